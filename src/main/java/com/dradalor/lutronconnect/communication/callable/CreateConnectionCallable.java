/*
 * Timed task that asks the shared Telnet manager to reconnect and turns a false result into a
 * ConnectException. The task framework therefore sees a failed connection as an error rather than
 * as a null success.
 */
package com.dradalor.lutronconnect.communication.callable;

import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.net.ConnectException;
import java.util.List;

public class CreateConnectionCallable implements TimedCallable<Void> {

    @Override
    public Void call() throws Exception {
        if (!TelnetManager.getInstance().reconnectTelnet()) {
            throw new ConnectException("Unable to establish connection");
        }
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public void setParams(List params) {
    }
}
