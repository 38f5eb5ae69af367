package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to receive updates of changes within paths being monitored.
 */
public interface XMLMonitoringNoticeReceiver {
    /**
     * This method will be used to repull XML files
     *
     * @param path path of XML that has been updated
    */
    void reloadXML(String path);
}
