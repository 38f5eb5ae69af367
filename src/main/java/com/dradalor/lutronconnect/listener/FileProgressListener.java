package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to Progress updates via file.
 */
public interface FileProgressListener {

    /**
     * This method will be called to update Progress dialog text.
     *
     * @param progressFileName for which progress dialog text needs to be updated.
     */
    void onDisplayProgress(final String progressFileName);

}
