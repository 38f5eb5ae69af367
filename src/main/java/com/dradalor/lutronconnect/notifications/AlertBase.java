package com.dradalor.lutronconnect.notifications;

/**
 * Common contract for alerts shown in the notification list.
 */
public abstract class AlertBase {

    /**
     * Checks to see if this is a new alert
     *
     * @return boolean representing if the alert is new
     */
    public abstract boolean isNew();

    /**
     * Sets the new status of this alert
     *
     * @param isNew boolean to replace old isNew status of the alert
     */
    public abstract void setIsNew(boolean isNew);

    /**
     * Gets the display text of the alert
     *
     * @return String of the display text of the alert
     */
    public abstract String getDisplayText();

    /**
     * Returns the string of the type of this notification.
     *
     * @return String to use for identifying the type of the notification
     */
    public abstract String getType();
}
