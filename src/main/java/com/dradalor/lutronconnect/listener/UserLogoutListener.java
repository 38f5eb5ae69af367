package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to provide logout in the scope of the onUserLogout event
 */
public interface UserLogoutListener {
    /**
     * This method should provide cleanup for the class that implements it
     */
    public void onUserLogout();

}
