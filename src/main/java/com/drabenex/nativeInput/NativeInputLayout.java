/*
 * A RelativeLayout that catches the Back key before the input method handles it and passes it to a
 * listener, which NativeInput uses to close. A Back press counts only when a first key-down was
 * tracked and the matching, uncancelled key-up arrives. Without a listener, keys take the default
 * path.
 */
package com.drabenex.nativeInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class NativeInputLayout extends RelativeLayout {
    private OnBackPressedListener onBackPressedListener;

    public NativeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeInputLayout(Context context) {
        super(context);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // With no listener set, Back takes the normal route, where the input method handles it
        // itself.
        if (onBackPressedListener != null && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

            KeyEvent.DispatcherState state = getKeyDispatcherState();

            if (state != null) {
                // Only the first key-down, with repeat count 0, starts tracking. Consuming it
                // stops the input method from acting on the down itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    onBackPressedListener.onBackPressed();
                    return true;
                }
            }

        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener on detach means a detached layout no longer calls back into
        // NativeInput.
        onBackPressedListener = null;
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
