/*
 * Forwards each deeplink to Unity's DeeplinkManager object as an OnDeeplink message, through a
 * single instance created when the class loads.
 */
package com.drabenex.deeplink;

import com.unity3d.player.UnityPlayer;

public class Deeplink {
    private static final Deeplink instance = new Deeplink();

    private Deeplink() {
    }

    public static Deeplink getInstance() {
        return instance;
    }

    public void sendDeeplinkFrom(String deeplink) {
        UnityPlayer.UnitySendMessage("DeeplinkManager", "OnDeeplink", deeplink == null ? "" : deeplink);
    }
}
