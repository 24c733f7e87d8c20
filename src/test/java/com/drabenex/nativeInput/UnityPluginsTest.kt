/*
 * Robolectric tests for the Unity-facing plugins: a UnityNativeInput opened on the test activity,
 * a DeeplinkActivityListener fed intents, and the generated resource ids. What reaches Unity is
 * read back as the messages logged under the tag UnityPlayer, so each check compares the exact
 * ordered list of those messages. A keyboard is simulated by shrinking the shadow display's
 * height, dispatching a global layout and running the main looper.
 */
package com.drabenex.nativeInput

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.drabenex.deeplinking.listener.DeeplinkActivityListener
import com.drabenex.nativeInput.unity.UnityNativeInput
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class UnityPluginsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plugins under test are given no activity directly, so it is published here before
        // each test builds them.
        UnityPlayer.currentActivity = activity
        ShadowLog.clear()
    }

    private fun unityMessages() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    @Test
    fun nativeInputSendsKeyboardHeightTextAndClose() {
        val input = UnityNativeInput()
        input.open("hi")
        idle()
        // The visible frame shrinks by 500 px below the screen height taken at start: a keyboard.
        val display = ShadowDisplay.getDefaultDisplay()
        val height = display.height
        // With a 500 px drop, the expected height is 500 plus the text field's height, so the
        // report covers the keyboard and the field above it.
        shadowOf(display).setHeight(height - 500)
        ShadowLog.clear()
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        val editText = activity.requireViewById<EditText>(R.id.textArea)
        // Zero specs mean UNSPECIFIED, giving the field's natural height to match the height
        // expected in the event.
        editText.measure(0, 0)
        assertEquals(
            listOf("NativeInputManager.OnEvent({\"code\":1,\"data\":${500 + editText.measuredHeight}})"),
            unityMessages()
        )

        ShadowLog.clear()
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(
            listOf(
                "NativeInputManager.OnEvent({\"code\":0,\"data\":\"hi\"})",
                "NativeInputManager.OnEvent({\"code\":2,\"data\":\"\"})"
            ),
            unityMessages()
        )

        ShadowLog.clear()
        // Closing reports a height of 0 even though the display is still 500 px short.
        input.close()
        idle()
        assertEquals(listOf("NativeInputManager.OnEvent({\"code\":1,\"data\":0})"), unityMessages())

        // Dismissed directly, the keyboard leaves a 100 px navigation bar below the frame.
        input.open("")
        idle()
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        // A first layout at full height comes before the 100 px drop; the drop is then reported as
        // 0, not 100.
        shadowOf(display).setHeight(height - 100)
        ShadowLog.clear()
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        assertEquals(listOf("NativeInputManager.OnEvent({\"code\":1,\"data\":0})"), unityMessages())
    }

    @Test
    fun deeplinkPrefersDeepLinkThenDeeplinkThenData() {
        activity.intent = Intent().putExtra("deepLink", "app://a").putExtra("deeplink", "app://b")
        val listener = DeeplinkActivityListener()
        listener.onCreate(null)
        listener.onNewIntent(Intent().putExtra("deeplink", "app://b").setData(Uri.parse("app://c")))
        listener.onNewIntent(Intent().setData(Uri.parse("app://c")))
        // An intent with neither extra nor data still sends a message, with an empty link.
        listener.onNewIntent(Intent())
        assertEquals(
            listOf("app://a", "app://b", "app://c", "").map { "DeeplinkManager.OnDeeplink($it)" },
            unityMessages()
        )
    }

    @Test
    fun committedIdsMatchCompiledResources() {
        val res = activity.resources
        // getIdentifier resolves names at run time and gives 0 for an unknown name, so each check
        // catches an R constant that no longer matches the compiled resources.
        assertEquals(R.layout.input, res.getIdentifier("input", "layout", activity.packageName))
        assertEquals(R.id.nativeInputContainer, res.getIdentifier("nativeInputContainer", "id", activity.packageName))
        assertEquals(R.id.textArea, res.getIdentifier("textArea", "id", activity.packageName))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
