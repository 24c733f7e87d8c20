// Stand-in for Fyber's ad spot with its fullscreen unit: requests an ad at once (an empty spot id
// fails) and, when shown, makes its impression, then is dismissed.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveAdSpot {
    private RequestListener requestListener;
    private EventsListener eventsListener;
    private boolean ready;

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void setEventsListener(EventsListener listener) {
        eventsListener = listener;
    }

    public void requestAd(String spotId) {
        if (spotId.isEmpty()) {
            requestListener.onInneractiveFailedAdRequest(this, 1);
        } else {
            ready = true;
            requestListener.onInneractiveSuccessfulAdRequest(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        eventsListener.onAdImpression(this);
        eventsListener.onAdDismissed(this);
    }

    public void destroy() {
        ready = false;
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, int errorCode);
    }

    public interface EventsListener {
        void onAdImpression(InneractiveAdSpot adSpot);

        void onAdClicked(InneractiveAdSpot adSpot);

        void onAdDismissed(InneractiveAdSpot adSpot);
    }
}
