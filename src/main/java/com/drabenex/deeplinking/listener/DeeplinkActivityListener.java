/*
 * Picks a deep link out of an activity's intents and hands it to the Deeplink singleton. onCreate
 * reads the intent that started the current Unity activity and caches the singleton. onNewIntent
 * reuses that cached reference, so it relies on onCreate having run first.
 */
package com.drabenex.deeplinking.listener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.drabenex.activity_listener_helper.AbstractDrabenexActivityListener;
import com.drabenex.deeplink.Deeplink;
import com.unity3d.player.UnityPlayer;

public class DeeplinkActivityListener extends AbstractDrabenexActivityListener {

    private Deeplink _deeplink;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        _deeplink = Deeplink.getInstance();
        _deeplink.sendDeeplinkFrom(getDeeplinkFrom(UnityPlayer.currentActivity.getIntent()));

    }

    @Override
    public void onNewIntent(Intent newIntent) {
        _deeplink.sendDeeplinkFrom(getDeeplinkFrom(newIntent));
    }

    /**
     * Looks in the "deepLink" extra first, then the lowercase "deeplink" extra, then the intent's
     * data URI. If none is present, the result is null and is still passed to sendDeeplinkFrom.
     */
    private String getDeeplinkFrom(Intent intent) {
        String deepLink = intent.getStringExtra("deepLink");
        if (deepLink == null) {
            deepLink = intent.getStringExtra("deeplink");
        }
        if (deepLink == null) {
            Uri data = intent.getData();
            if (data != null) {
                deepLink = data.toString();
            }
        }
        Log.d("Drabenex", "###### Sending deeplink: " + deepLink);
        return deepLink;
    }
}
