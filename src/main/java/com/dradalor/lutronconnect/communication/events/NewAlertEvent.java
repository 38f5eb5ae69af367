package com.dradalor.lutronconnect.communication.events;

import android.content.DialogInterface;

/**
 * Wrapper class to hold onto alert information that can be used to display a new alert.
 */
public class NewAlertEvent {

    /**
     * All six fields are stored as given, with no null checks, so a listener may be null and the
     * receiver must handle that.
     */
    private final String mHeader;
    private final String mMessage;
    private final String mPositiveButtonText;
    private final String mNegativeButtonText;
    private final DialogInterface.OnClickListener mPositiveButtonClick;
    private final DialogInterface.OnClickListener mNegativeButtonClick;

    /**
     * Constructor for a new alert.
     *
     * @param header            The header to display in the alert dialog.
     * @param message           The message to display in the alert dialog.
     * @param positiveButton    The positive button text to display.
     * @param negativeButton    The negative button text to display.
     * @param positiveButtonClick    The OnClickListener to set when the positive button is clicked.
     * @param negativeButtonClick    The OnClickListener to set when the negative button is clicked.
     */
    public NewAlertEvent(String header, String message,
                         String positiveButton, String negativeButton,
                         final DialogInterface.OnClickListener positiveButtonClick, final DialogInterface.OnClickListener negativeButtonClick) {
        // The listeners are kept by reference; whoever shows the dialog decides when they run.
        this.mHeader = header;
        this.mMessage = message;
        this.mPositiveButtonText = positiveButton;
        this.mNegativeButtonText = negativeButton;
        this.mPositiveButtonClick = positiveButtonClick;
        this.mNegativeButtonClick = negativeButtonClick;
    }

    public String getDialogHeader() {
        return this.mHeader;
    }

    public String getDialogMessage() {
        return this.mMessage;
    }

    public String getDialogPositiveButtonText() {
        return this.mPositiveButtonText;
    }

    public String getDialogNegativeButtonText() {
        return this.mNegativeButtonText;
    }

    public DialogInterface.OnClickListener getDialogPositiveButtonClick() {
        return this.mPositiveButtonClick;
    }

    public DialogInterface.OnClickListener getDialogNegativeButtonClick() {
        return this.mNegativeButtonClick;
    }
}
