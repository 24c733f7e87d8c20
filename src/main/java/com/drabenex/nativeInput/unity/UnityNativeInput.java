/*
 * Bridges NativeInput to Unity: each event is turned into JSON with a "code" and an optional
 * "data" key and sent with UnitySendMessage to the "OnEvent" method of the "NativeInputManager"
 * object. open and close just forward to NativeInput.
 */
package com.drabenex.nativeInput.unity;

import android.util.Log;

import com.drabenex.nativeInput.InputAction;
import com.drabenex.nativeInput.NativeInput;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityNativeInput implements InputAction {
    private NativeInput nativeInput;
    /**
     * One JSONObject is reused for every event. Its keys are removed first so that an event with
     * null info doesn't carry over the previous data.
     */
    private JSONObject data = new JSONObject();

    public UnityNativeInput() {
        nativeInput = new NativeInput(UnityPlayer.currentActivity, new NativeInput.OnEvent() {
            @Override
            public void onEvent(int code, Object info) {
                try {
                    data.remove("code");
                    data.remove("data");
                    // Example: code 1 with info 540 gives {"code":1,"data":540}. With null info
                    // the result is only {"code":1}.
                    data.put("code", code);
                    if (info != null) {
                        data.put("data", info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("UnityNativeInput", "SendData code=" + code+ " info=" + info);
                // The message is sent even if a put failed, using whatever the object holds.
                UnityPlayer.UnitySendMessage("NativeInputManager", "OnEvent", data.toString());
            }
        });
    }

    @Override
    public void open(String value) {
        nativeInput.open(value);
    }

    @Override
    public void close() {
        nativeInput.close();
    }
}
