package com.dradalor.lutronconnect.communication.connectivityerror;

/**
 * Receives the actions that the user picks on a connectivity error panel.
 */
public interface IConnectivityErrorUIListener {
    /**
     * Each method stands for one action the panel can offer the user; the listener gets the one
     * that was picked.
     */
    void onRetryClicked();

    void onHelpClicked();

    void onReSignInClicked();

    void onUpdateClicked();

    void onAddHomeClicked();

    void onChooseAnotherHomeClicked();

    void onLogoutClicked();
}
