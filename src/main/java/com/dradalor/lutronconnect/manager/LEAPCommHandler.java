/*
 * Abstraction for transmitting one or more LEAP requests in a single call.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public interface LEAPCommHandler {

    void sendCommand(LeapRequestResponseModel... leapRequestModels);
}
