/*
 * Contract for parsing buffered telnet chatter. getNewLineString gives the line separator,
 * isBufferTruncated tests a buffer, and each parseFor method scans the text for one kind of
 * update. Ten of the twelve parseFor methods also take the receivers of that kind. The two battery
 * methods take only the text.
 */
package com.dradalor.lutronconnect.manager.strategy;

import com.dradalor.lutronconnect.listener.DeviceActionUpdateReceiver;
import com.dradalor.lutronconnect.listener.GreenModeReceiver;
import com.dradalor.lutronconnect.listener.HVACUpdateReceiver;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.listener.SecurityUpdateReceiver;
import com.dradalor.lutronconnect.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronconnect.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronconnect.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronconnect.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;

import java.util.Collection;
import java.util.Set;

public interface TelnetParsingStrategy {

     String getNewLineString();

     boolean isBufferTruncated(String donePath);

     void parseForZoneUpdates(String donePath, Collection<ZoneUpdateReceiver> receiverCollection);

     /**
      * Only this method takes a Set of receivers; all the others take any Collection.
      */
     void parseForDeviceButtonActionUpdates(String donePath, Set<DeviceActionUpdateReceiver> receiverSet);

     void parseForLEDUpdates(String donePath, Collection<LEDUpdateReceiver> receiverCollection);

     void parseForHVACUpdates(String donePath, Collection<HVACUpdateReceiver> receiverCollection);

     /**
      * This method and parseForBatteryStatusUpdates both take the text alone, with no receivers.
      */
     void parseForBatteryStatusHeaderUpdates(String donePath);

     void parseForBatteryStatusUpdates(String donePath);

     void parseForXMLMonitoring(String donePath, Collection<XMLMonitoringNoticeReceiver> receiverCollection);

     void parseForSecurityModeUpdates(String donePath, Collection<SecurityUpdateReceiver> receiverCollection);

     void parseForGreenModesUpdate(String donePath, Collection<GreenModeReceiver> receiverCollection);

     void parseForTimeclockUpdates(String s, Collection<TimeclockUpdateReceiver> receiverCollection);

     void parseForSystemInfo(String s, Collection<SystemInfoUpdateReceiver> receiverCollection);

     void parseForSystemNaturalTimeUpdated(String mChatterBuffer, Collection<SystemNaturalTimerReceiver> receiverCollection);

}
