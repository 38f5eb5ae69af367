/*
 * Receives raw telnet response strings plus connect and disconnect notices, with a
 * ConnectivityErrorEnum cause on disconnect.
 */
package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;

public interface TelnetDataReceiver {

    void telnetDataReceived(String response);

    void onTelnetConnected();

    void onTelnetDisconnected(ConnectivityErrorEnum connectivityError);
}
