package com.drabenex.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.drabenex.deeplinking.listener.DeeplinkActivityListener
import com.drabenex.nativeInput.R
import com.drabenex.nativeInput.unity.UnityNativeInput
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog

/** The hosts' part, run with `mvn -B test -Dtest=Example`: prints what reaches Unity. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("deepLink", "game://level/3"))
            .setup().get()
        UnityPlayer.currentActivity = activity
        ShadowLog.stream = System.out

        println("== Unity native input")
        val input = UnityNativeInput()
        input.open("hello")
        idle()
        // The keyboard opens: the display shrinks by 600 px under the input.
        val display = ShadowDisplay.getDefaultDisplay()
        shadowOf(display).setHeight(display.height - 600)
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        activity.requireViewById<EditText>(R.id.textArea).onEditorAction(EditorInfo.IME_ACTION_SEND)
        input.close()
        idle()

        println("== Unity deeplink")
        val listener = DeeplinkActivityListener()
        listener.onCreate(null)
        listener.onNewIntent(Intent().setData(Uri.parse("game://shop")))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
