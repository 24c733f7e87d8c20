/*
 * Shows an EditText overlay just above the Android soft keyboard and reports input events through
 * an OnEvent callback. The constructor queues configureNativeInput on the UI thread, which finds
 * or inflates the full-screen container, hides it and wires the field's listeners. open()
 * registers a global layout listener, fills the field and asks for the keyboard. On each layout
 * pass, detectOpenKeyboard compares the screen height with the visible frame, then either places
 * the field above the keyboard and reports its height or closes. close() hides the keyboard and
 * overlay, removes the listener and resets the stored height.
 */
package com.drabenex.nativeInput;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

@SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
public class NativeInput implements InputAction, NativeInputLayout.OnBackPressedListener {
    private static final String TAG = "NativeInput";
    private static final boolean LOG_ENABLED =  true;
    private static final boolean DONT_ATTACH_TO_ROOT = false;
    // Pixel height difference above which the keyboard counts as open. Differences from 1 to 300,
    // such as a navigation bar, close the input only while it is shown.
    private static final int KEYBOARD_MIN_SIZE = 300;

    // Event codes for OnEvent.onEvent: 0 carries the sent text, 1 the keyboard-plus-field height
    // in pixels (0 when closed), 2 the current text with newlines removed.
    public static final int ACTION_SEND_CODE = 0;
    public static final int KEYBOARD_HEIGHT_CODE = 1;
    public static final int TEXT_CHANGED_CODE = 2;

    private Activity activity;
    private ViewGroup rootView = null;
    private NativeInputLayout editTextContainer;
    private EditText editText;

    // Last height difference acted on. detectOpenKeyboard ignores layout passes that repeat it,
    // and close() resets it to 0 so the next open reacts even to the same height.
    private int lastEvalKeypadHeight = 0;
    private int screenHeight;
    private OnEvent onEvent;
    private InputMethodManager inputMethodManager;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public interface OnEvent {
        void onEvent(int code, Object data);
    }

    public NativeInput(Activity activity, OnEvent onEvent) {
        this.activity = activity;
        this.onEvent = onEvent;
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The views are touched only on the UI thread. If the constructor runs on another thread,
        // editTextContainer and editText stay null until this queued task runs.
        activity.runOnUiThread(this::configureNativeInput);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int calculateScreenHeightForLollipop() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decorations such as the navigation bar, so the height covers
        // the whole display rather than only the app area.
        display.getRealSize(point);
        return point.y;
    }

    private void calculateScreenHeight(){
        // Before Lollipop the decor view height can still be 0 if layout hasn't happened yet. The
        // <= 0 check in configureNativeInput lets a later call compute it again.
        screenHeight = isVersionAtLeastLollipop() ? calculateScreenHeightForLollipop() : activity.getWindow().getDecorView().getHeight();
    }

    private boolean isVersionAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    final void configureNativeInput() {
        // Reuses a container already added to this activity's content, so a second configuration
        // doesn't stack another overlay.
        editTextContainer = rootView.findViewById(R.id.nativeInputContainer);
        if (screenHeight <= 0) calculateScreenHeight();
        if (editTextContainer == null) {
            // The inflater gets rootView only for layout parameters. addContentView then attaches
            // the container over the existing content at full size.
            editTextContainer = (NativeInputLayout) activity.getLayoutInflater().inflate(R.layout.input, rootView, DONT_ATTACH_TO_ROOT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(editTextContainer, params);
            // The container covers the whole screen, so any touch-down that reaches it rather than
            // the field closes the input.
            editTextContainer.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    close();
                }
                return view.performClick();
            });
        }

        editText = editTextContainer.findViewById(R.id.textArea);
        editTextContainer.setOnBackPressedListener(this);
        // initEditText hides the container, so the overlay stays hidden until detectOpenKeyboard
        // sees a keyboard.
        initEditText();
    }

    private void listenWhenKeyboardOpens() {
        // Removing any earlier listener first keeps repeated open() calls from registering several
        // listeners.
        stopListeningWhenKeyboardOpens();
        onGlobalLayoutListener = () -> activity.runOnUiThread(this::detectOpenKeyboard);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void stopListeningWhenKeyboardOpens() {
        if (onGlobalLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }
    }

    final void detectOpenKeyboard() {
        Rect windowVisibleDisplayFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        // Example: screenHeight 2400 and visible bottom 1500 give 900. That is over 300, so with a
        // 120 px field it sits at y 1380 and reports 1020. A 130 px navigation bar alone gives
        // 130, which closes the input only if it is shown.
        int heightDifference = screenHeight - windowVisibleDisplayFrame.bottom;
        Log("Keyboard Height - " + heightDifference);

        if (lastEvalKeypadHeight != heightDifference) {
            lastEvalKeypadHeight = heightDifference;
            if (heightDifference > KEYBOARD_MIN_SIZE) { // if more than 300, means keyboard is open
                // measure(0, 0) asks for the field's natural size with no constraints, so its
                // height is known before it is positioned.
                editText.measure(0, 0);
                showEditText(windowVisibleDisplayFrame.bottom - editText.getMeasuredHeight());
                notifyKeyboardHeightChange(heightDifference + editText.getMeasuredHeight());
            } else if (heightDifference <= 0 || isNativeInputVisible()){
                close();
            }
        }
    }

    private void initEditText() {
        hideEditText();
        // After a send, clearing the field fires the text watcher, so a TEXT_CHANGED event with an
        // empty string follows the ACTION_SEND event.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                notifyActionSend(view.getText().toString());
                view.setText("");
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(createTextWatcher());
        editText.setFocusableInTouchMode(true);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the reported copy drops newlines; the field's own text keeps them.
                String text = charSequence.toString().replace("\n", "");
                notifyInputTextChange(text);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }


        };
    }

    private void hideEditText() {
        editTextContainer.setVisibility(View.GONE);
    }

    private void showEditText(int y) {
        Log("ShowEditText y = " + y);
        editTextContainer.setVisibility(View.VISIBLE);
        editText.setY(y);
        setTextFocus();
    }

    @Override
    public void open(String value) {
        // The layout listener is registered before the keyboard is requested, so the layout change
        // it causes is caught. value must not be null because its length sets the cursor position.
        activity.runOnUiThread(() -> {
            Log("open=" + value);
            listenWhenKeyboardOpens();
            configureEditText(value);
            openKeyboard();
            setTextFocus();
        });
    }

    private void openKeyboard() {
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void configureEditText(String value) {
        editText.setText(value);
        editText.setSelection(value.length());
        editText.requestFocus();
    }

    private void setTextFocus() {
        // Runs 300 ms later and raises the container and field above the other content views
        // before focusing. It is queued on every open() and every showEditText().
        editText.postDelayed(() -> {
            Log("editText requestFocus");
            editTextContainer.bringToFront();
            editText.bringToFront();
            editText.requestFocus();
        }, 300L);
    }

    @Override
    public void close() {
        activity.runOnUiThread(()->{
            // The keyboard is always hidden. Height 0 is reported only when the overlay was
            // visible, so repeated close() calls send it once.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (isNativeInputVisible()) {
                hideEditText();
                notifyKeyboardHeightChange(0);
            }
            stopListeningWhenKeyboardOpens();
            lastEvalKeypadHeight = 0;
        });
    }

    private boolean isNativeInputVisible() {
        return editTextContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void notifyKeyboardHeightChange(int keypadHeight) {
        Log("keypadHeight=" + keypadHeight);
        sendData(KEYBOARD_HEIGHT_CODE, keypadHeight);
    }

    private void notifyInputTextChange(String text) {
        sendData(TEXT_CHANGED_CODE, text);
    }

    private void notifyActionSend(String text) {
        sendData(ACTION_SEND_CODE, text);
    }

    // Every path here starts from UI-thread code (listeners, or tasks run through runOnUiThread),
    // so onEvent is called on that thread.
    private void sendData(int code, Object data) {
        onEvent.onEvent(code, data);
    }

    private void Log(String message) {
        Log.i(TAG, message);
    }

}
