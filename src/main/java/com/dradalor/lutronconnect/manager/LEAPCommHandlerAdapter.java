/*
 * Default LEAPCommHandler that forwards every request batch unchanged to the TelnetManager
 * singleton's sendLeapCommands.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class LEAPCommHandlerAdapter implements LEAPCommHandler{
    @Override
    public void sendCommand(LeapRequestResponseModel... leapRequestModels) {
        TelnetManager.getInstance().sendLeapCommands(leapRequestModels);
    }
}
