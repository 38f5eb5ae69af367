package com.dradalor.lutronconnect.common;

/**
 * Implemented by activities that want to know when the whole app goes to the background or
 * comes back to the foreground. {@link com.dradalor.lutronconnect.ConnectApplication} calls it on
 * the activity that was last stopped or first started.
 */
public interface ActivityStateListener {

    /**
     * The app has no started activity left; this one was the last to stop.
     */
    void activityIsNowInBackground();

    /**
     * The app came back to the foreground with this activity.
     */
    void activityIsNowInForeground();

    /**
     * @return how long the bridge connection is kept after the app went to the background
     */
    int getSecondsToWaitBeforeDisconnect();
}
