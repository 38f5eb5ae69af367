/*
 * One pairing record: its date, a name and a device UID string.
 */
package com.dradalor.sharedutils.integrations.interfaces;

import java.util.Date;

public interface IIntegrationPairingEvent {

  Date getDate();

  String getName();

  String getDeviceUID();
}
