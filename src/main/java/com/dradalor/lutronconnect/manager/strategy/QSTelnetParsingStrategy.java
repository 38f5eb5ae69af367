package com.dradalor.lutronconnect.manager.strategy;

import android.util.SparseArray;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.communication.DeviceStatusCommunicator;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceBatteryResponseTable;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusHeaderUpdateEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateTable;
import com.dradalor.lutronconnect.communication.events.batterystatus.TerminateHeaderEnum;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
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
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class QSTelnetParsingStrategy implements TelnetParsingStrategy
{
    private static final String LOGGER_TAG = QSTelnetParsingStrategy.class.getSimpleName();
    private static final int DEVICE_BUTTON_ACTION_RESPONSE_LENGTH = 4;

    // device update notification tokens
    private static final String ZONE_LOCKED_ACTION = "30";
    private static final String OUTPUT_TOKEN = "OUTPUT";
    private static final String OUTPUT_TELNET_COMMAND_UPDATE_TOKEN = "~OUTPUT,";
    private static final String SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN = "~SHADEGRP,";
    private static final String DEVICE_TOKEN = "DEVICE";
    private static final String DEVICE_UPDATE_TOKEN = "~" + DEVICE_TOKEN + ",";
    private static final String RESPONSE_PREFIX_OPERATOR = "~";
    private static final String HVAC_UPDATE_TOKEN = "~HVAC,";
    private static final String XML_MONITORING_UPDATE_TOKEN = "~SYSTEM,";
    private static final String TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN = "~TIMECLOCK,";
    private static final String GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN = "~MODE,";
    private static final String RESPONSE_EXTRA_CHARS = "[QG]NET>|\\r|\\n|\\s";
    private static final String ERROR_UNSUPPORTED = "~ERROR,3";

    // deliminator
    private static final String TELNET_COMMAND_DELIMITER = ",";

    // system info
    private static final String SERIAL_NUMBER = "Serial No.: ";
    private static final String GUID = "GUID: ";
    private static final String MAC = "MAC: ";
    private static final String IP = "IP: ";
    private static final String GATEWAY = "Gateway: ";
    private static final String DNS = "DNS: ";
    private static final String ALTDNS = "Alt. DNS: ";
    private static final String DHCP = "DHCP Enabled: ";
    private static final String NEWLINE = "\r\n";

    private String mSystemInfoBuffer = "";
    private SystemInfoUpdateReceiver.SystemInfoResponse mSystemInfoResponse;
    private final String SYSTEM_INFO_RESPONSE_START = "Remote Access on this";
    private boolean mReceivingSystemInfoResponse;

    public QSTelnetParsingStrategy()
    {
    }

    @Override
    public void parseForZoneUpdates( final String networkData, final Collection<ZoneUpdateReceiver> zoneListeners )
    {
        if (!zoneListeners.isEmpty())
        {
            // handle output commands
            if (networkData.contains(OUTPUT_TELNET_COMMAND_UPDATE_TOKEN))
            {
                // filter out other junk that comes before any useful command responses in case of changes in network telnet protocol.
                final String[] responses = networkData.substring(networkData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                        .split(RESPONSE_PREFIX_OPERATOR);

                // create a map of responses that occurred. a given response will be mapped from output to value.
                final Hashtable<Integer, String> updateResponses = new Hashtable<>();
                final int responseLength = responses.length;

                // going over each response
                for (int i = 0; i < responseLength; i++)
                {
                    // check if current string represents a valid response
                    final String currentResponse = RESPONSE_PREFIX_OPERATOR + responses[i];
                    final String[] enableResponses = currentResponse.split(TELNET_COMMAND_DELIMITER);
                    if (enableResponses.length > 3)
                    {
                        // if device is locked:
                        // enableResponses[2] is "30" and
                        // enableResponses[3] is the numeric value of the lock zone: "2" for locked, "1" for unlock, "0" still unknown
                        // if device is not locked: 3 places "0": otherwise "1" for off and "100" for on
                        // e.g., ~OUTPUT,2,1,104.00 or ~OUTPUT,6,0,0.00 or ~OUTPUT,3,0,1.00
                        // and in the case set color, 3 place is drive mode 3 and 4 place is brightness level
                        // e.g. ~OUTPUT,2,3,0.02
                        for ( final ZoneUpdateReceiver receiver : zoneListeners )
                        {
                            if (currentResponse.startsWith(OUTPUT_TELNET_COMMAND_UPDATE_TOKEN))
                            {
                                // A locked zone reports action 30, with the lock state in index 3
                                // and the level one field further on, so the value is read from
                                // index 4 instead of 3.
                                final boolean isLocked = enableResponses[2].equals(ZONE_LOCKED_ACTION);
                                final int actionIndex = isLocked ? 4 : 3;
                                // A locked response with only four fields has no level yet and is
                                // skipped, which avoids an ArrayIndexOutOfBoundsException.
                                if (actionIndex < enableResponses.length)
                                {
                                    try
                                    {
                                        // Stored as "action,value" with anything after whitespace
                                        // dropped, e.g. "~OUTPUT,2,1,104.00 QNET>" maps 2 to
                                        // "1,104.00". A later response for the same output
                                        // overwrites an earlier one.
                                        updateResponses.put(Integer.parseInt(enableResponses[1]), enableResponses[2] + TELNET_COMMAND_DELIMITER + ( enableResponses[actionIndex].split("\\s+" ) )[0]);
                                    }
                                    catch (NumberFormatException nfe)
                                    {
                                        AppLog.e(nfe);
                                    }
                                }
                            }
                        }

                        // send updates if we have at least one
                        if (!updateResponses.isEmpty())
                        {
                            for (ZoneUpdateReceiver receiver : zoneListeners)
                            {
                                receiver.zoneUpdateReceived(updateResponses);
                            }
                        }
                    }
                }
            }

            // handle shade group commands
            if (networkData.contains(SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN))
            {
                // filter out other junk that comes before any useful command responses in case of changes in network telnet protocol.
                final String[] responses = networkData.substring( networkData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                        .split(RESPONSE_PREFIX_OPERATOR);

                // create a map of responses that occurred. a given response will be mapped from output to value.
                final Hashtable<Integer, String> updateResponses = new Hashtable<>();
                final int responseLength = responses.length;

                // going over each response
                for ( int i = 0; i < responseLength; i++ )
                {
                    // check if current string represents a valid response
                    final String currentResponse = RESPONSE_PREFIX_OPERATOR + responses[i];
                    final String[] enableResponses = currentResponse.split(TELNET_COMMAND_DELIMITER);
                    // Three fields are enough to pass here, but a value is only stored when a
                    // fourth field exists.
                    if ( enableResponses.length >= 3 )
                    {
                        // ~SHADEGRP,[integration id],[action],[value]
                        for (final ZoneUpdateReceiver receiver : zoneListeners)
                        {
                            int integrationId;
                            // a receiver without its own integration id takes the one from the response
                            if (receiver.integrationID() == -1)
                            {
                                try
                                {
                                    integrationId = Integer.valueOf(enableResponses[1]);
                                }
                                catch (NumberFormatException nfe)
                                {
                                    AppLog.e(nfe);
                                    // An unparsable id skips only this receiver; the others are
                                    // still checked against the same response.
                                    continue;
                                }
                            }
                            else
                            {
                                integrationId = receiver.integrationID();
                            }

                            // Matching on the full "~SHADEGRP,id,action," prefix stops id 1 from
                            // also matching responses for 10, 11 and so on.
                            if ( enableResponses.length > 3 && currentResponse.contains( SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN + integrationId + TELNET_COMMAND_DELIMITER + enableResponses[2] + TELNET_COMMAND_DELIMITER ) )
                            {
                                updateResponses.put(integrationId, enableResponses[2] + TELNET_COMMAND_DELIMITER + (enableResponses[3].split("\\s+"))[0]);
                            }
                        }

                        // send updates if we have at least one
                        if (!updateResponses.isEmpty())
                        {
                            for (ZoneUpdateReceiver receiver: zoneListeners)
                            {
                                receiver.zoneUpdateReceived(updateResponses);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any listener's "~DEVICE,id" appears. This is a prefix match, so id 1 also
     * matches 12; the exact check happens later in parseForLEDUpdates.
     */
    private boolean checkIfDeviceToMonitorPresent(final String networkData, final Collection<LEDUpdateReceiver> ledListeners)
    {
        // verify that at least one device we are looking for is present in buffer
        for ( final LEDUpdateReceiver receiver : ledListeners )
        {
            // No trailing comma, so this only screens the buffer cheaply before the full split.
            final String lookFor = DEVICE_UPDATE_TOKEN + receiver.integrationID() ;

            if (networkData.contains(lookFor))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void parseForLEDUpdates(final String networkData, final Collection<LEDUpdateReceiver> ledListeners)
    {
        if (!ledListeners.isEmpty() && checkIfDeviceToMonitorPresent(networkData, ledListeners))
        {
            // split on separators
            final String[] responses = networkData.split(RESPONSE_PREFIX_OPERATOR);

            // create a map of responses that occurred. a given response will be mapped from output to value.
            final Hashtable<Integer, Integer> updateResponses = new Hashtable<>();

            for (final LEDUpdateReceiver receiver : ledListeners)
            {
                for (final String response : responses)
                {
                    final String[] enableResponses = response.split(TELNET_COMMAND_DELIMITER);

                    // An LED response has the form DEVICE,id,led,action,value, so at least five
                    // fields are needed before index 4 is read.
                    if (enableResponses.length >= 5)
                    {
                        final Iterable<Integer> ledCollection = receiver.getLEDCollectionForDevice();

                        // look for delimiters that mark an update to an LED
                        if ( response.contains(DEVICE_TOKEN) )
                        {
                            // for each LED that is marked as monitored, see if we have it in the response string
                            for ( Integer ledNumber : ledCollection )
                            {
                                // The trailing commas keep LED 1 from matching LED 10 and device 1
                                // from matching device 12.
                                final String command = DEVICE_TOKEN +
                                        TELNET_COMMAND_DELIMITER +
                                        ( receiver.integrationID() ) +
                                        TELNET_COMMAND_DELIMITER +
                                        ledNumber +
                                        TELNET_COMMAND_DELIMITER;

                                try
                                {
                                    if ( response.contains(command) && ( enableResponses.length > 4 ) )
                                    {
                                        // e.g., ~DEVICE,[number],[LED],3,[value],[deltatime] and then Q or G NET > 0 # or user turns LED of different device
                                        final String value = enableResponses[4];
                                        if (value != null)
                                        {
                                            // Only the first whitespace token is parsed, which
                                            // drops a trailing prompt such as "QNET>". A value
                                            // like "1.00" still throws, gets logged, and is
                                            // skipped.
                                            updateResponses.put(ledNumber, Integer.valueOf((value.split("\\s+"))[0]));
                                        }
                                    }
                                }
                                catch (NumberFormatException nfe)
                                {
                                    AppLog.e(nfe);
                                }
                            }
                        }
                    }
                }

                // The receiver gets its own copy because updateResponses is cleared and reused for
                // the next receiver.
                Hashtable<Integer, Integer> tempUpdate = new Hashtable<>(updateResponses);

                // make sure there is something to change
                if (!tempUpdate.isEmpty())
                {
                    // send updates to receiver. note that tempUpdate is a copy
                    receiver.ledUpdateReceived( tempUpdate );
                }

                updateResponses.clear();
            }
        }
    }

    private double[] parseNextParam(String string)
    {
        return parseParams(string, 1);
    }

    private double[] parseTwoParam(String string)
    {
        return parseParams(string, 2);
    }

    private double[] parseThreeParam(String string)
    {
        return parseParams(string, 3);
    }

    /**
     * Reads numOfParams numbers made of digits and '.', skipping one separator character after
     * each. For example "71.5,68,2" with 2 gives [71.5, 68.0]. If a separator is missing or the
     * text is empty, the number string is "" and Double.parseDouble throws NumberFormatException,
     * which callers catch.
     */
    private double[] parseParams(String string, int numOfParams)
    {
        double[] result = new double[numOfParams];
        int stringIteration = 0;
        for(int ithParam = 0; ithParam < numOfParams; ithParam++)
        {
            String numberStr = "";

            while(stringIteration < string.length() && (string.charAt(stringIteration) >= '0' && string.charAt(stringIteration) <= '9' || string.charAt(stringIteration) == '.'))
            {
                numberStr += string.charAt(stringIteration);
                stringIteration++;
            }
            result[ithParam] = Double.parseDouble(numberStr);
            // Only one separator character is skipped, so "1, 2" would make the next number empty.
            stringIteration++;  // this is for skipping the separator
        }
        return result;
    }

    @Override
    public void parseForHVACUpdates(final String networkData, final Collection<HVACUpdateReceiver> hvacListeners)
    {
        if (!hvacListeners.isEmpty() && networkData.contains(HVAC_UPDATE_TOKEN))
        {
            for (HVACUpdateReceiver receiver : hvacListeners)
            {
                HVACState hvacState = new HVACState();
                // Every update type is checked against the buffer for each receiver, so one buffer
                // can fill several fields of the same HVACState.
                HVACState.HVACUpdate[] hvacUpdates = HVACState.HVACUpdate.values();
                boolean isDriftChanged = false;
                for (HVACState.HVACUpdate hvacUpdate : hvacUpdates)
                {
                    int update = hvacUpdate.getValue();
                    String buffer = "~HVAC" + TELNET_COMMAND_DELIMITER + receiver.integrationID() +
                            TELNET_COMMAND_DELIMITER + update + TELNET_COMMAND_DELIMITER;

                    if (networkData.contains(buffer))
                    {
                        // Only the first occurrence is parsed, so when one update type appears
                        // twice in a buffer the earlier value is used.
                        int actionIndex = networkData.indexOf(buffer) + buffer.length();
                        try
                        {
                            // The setpoints update carries two values (three for the drift
                            // variant), while every other type carries one.
                            if (update == HVACState.HVACUpdate.SETPOINTS.getValue())
                            {
                                hvacState.addUpdate(hvacUpdate, parseTwoParam(networkData.substring(actionIndex)));
                            }
                            else if (update == HVACState.HVACUpdate.SINGLE_SETPOINT_DRIFT.getValue())
                            {
                                double[] setPointAndDrifts = parseThreeParam(networkData.substring(actionIndex));
                                hvacState.setSingleSetPointWithDrift(setPointAndDrifts[0]);
                                hvacState.setNegativeDrift(setPointAndDrifts[1]);
                                hvacState.setPositiveDrift(setPointAndDrifts[2]);
                                isDriftChanged = true;
                            }
                            else
                            {
                                hvacState.addUpdate(hvacUpdate, parseNextParam(networkData.substring(actionIndex)));
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            AppLog.e(nfe);
                        }
                    }
                }

                if (!hvacState.contents().isEmpty())
                {
                    if (receiver.getHvac() != null)
                    {
                        // Update the heat setpoint value with the latest correct drifted value.
                        if (receiver.getHvac().getControlType() == DradalorConstant.ControlTypeModes.Drift && receiver.getHvac().isSingleSetpoint())
                        {
                            if(isDriftChanged)
                            {
                                hvacState.setHeatSetPoint(hvacState.getSingleSetPointWithDrift(), true);
                            }
                        }
                    }
                    receiver.hvacUpdateReceived(hvacState);
                }
            }
        }
    }

    @Override
    public void parseForSystemNaturalTimeUpdated(final String networkData, final Collection<SystemNaturalTimerReceiver> systemTimeListeners)
    {
        // check whether any of the natural time updates is present
        if (!systemTimeListeners.isEmpty() &&
                (networkData.contains("~SYSTEM,7,") ||
                        networkData.contains("~SYSTEM,6,") ||
                        networkData.contains("~SYSTEM,1,") ||
                        networkData.contains("~SYSTEM,2,")))
        {
            // Splitting data by ~ symbol and interating through this array of information
            final String[] responses = networkData.substring( networkData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                    .split(RESPONSE_PREFIX_OPERATOR);

            // Iterate through all the responses and parse for system time updates and notify listeners
            for (final String response : responses)
            {
                final String[] enableResponses = response.split(TELNET_COMMAND_DELIMITER);
                if (enableResponses.length >= 3)
                {
                    // Go through the list of receivers and sends them updates
                    for (final SystemNaturalTimerReceiver receiver : systemTimeListeners)
                    {
                        // The piece only selects which type is present. The value is then cut from
                        // the first occurrence in the whole buffer, so repeated responses of one
                        // type all yield the first value.
                        if ( response.contains( "~SYSTEM,7,".replace("~", "")) )
                        {
                            // 10 is the length of "~SYSTEM,7,". The next 5 characters are taken as
                            // the value, and the substring is skipped if the buffer is shorter.
                            final int parsingStartPoint = networkData.indexOf("~SYSTEM,7,") + 10; // +10 is for indexes of string
                            final int parsingEndPoint = parsingStartPoint + 5; // end point + the last digit
                            if (parsingEndPoint <= networkData.length())
                            {
                                receiver.naturalTimeReceived("~SYSTEM,7,", networkData.substring( parsingStartPoint, parsingEndPoint ));
                            }
                        }
                        else if ( response.contains( "~SYSTEM,6,".replace("~", "")) )
                        {
                            final int parsingStartPoint = networkData.indexOf("~SYSTEM,6,") + 10; // +10 is for indexes of string
                            final int parsingEndPoint = parsingStartPoint + 5; // end point + the last digit
                            if (parsingEndPoint <= networkData.length())
                            {
                                receiver.naturalTimeReceived("~SYSTEM,6,", networkData.substring( parsingStartPoint, parsingEndPoint ));
                            }
                        }
                        else if ( response.contains( "~SYSTEM,1,".replace("~", "")) )
                        {
                            final int parsingStartPoint = networkData.indexOf("~SYSTEM,1,") + 10; // +10 is for indexes of string
                            final int parsingEndPoint = parsingStartPoint + 5; // end point + the last digit
                            if (parsingEndPoint <= networkData.length())
                            {
                                receiver.naturalTimeReceived("~SYSTEM,1,", networkData.substring( parsingStartPoint, parsingEndPoint ));
                            }
                        }
                        else if ( response.contains( "~SYSTEM,2,".replace("~", "")) )
                        {
                            final int parsingStartPoint = networkData.indexOf("~SYSTEM,2,") + 10; // +10 is for indexes of string
                            // The date value is 10 characters long, not 5 like the time values.
                            final int parsingEndPoint = parsingStartPoint + 10; // the date takes 10 characters
                            if (parsingEndPoint <= networkData.length())
                            {
                                receiver.naturalTimeReceived("~SYSTEM,2,", networkData.substring( parsingStartPoint, parsingEndPoint ));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void parseForTimeclockUpdates(final String networkData, final Collection<TimeclockUpdateReceiver> timeclockUpdateReceivers)
    {
        if (!timeclockUpdateReceivers.isEmpty() && networkData.contains(TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN))
        {
            final String[] responses = networkData.substring(networkData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1).split(RESPONSE_PREFIX_OPERATOR);

            final int responseLength = responses.length;

            for (int i = 0; i < responseLength; i++)
            {
                // check if current string represents a valid response
                final String currentResponse = RESPONSE_PREFIX_OPERATOR + responses[i].split("\\s+")[0];
                final String[] enableResponses = currentResponse.split(TELNET_COMMAND_DELIMITER);
                if (enableResponses.length >= 4)
                {
                    for (final TimeclockUpdateReceiver receiver : timeclockUpdateReceivers)
                    {
                        //Iterate through all the responses and notify timeclockUpdateReceivers
                        String timeclockResponse = TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN + receiver.getIntegrationId() + TELNET_COMMAND_DELIMITER + enableResponses[2] + TELNET_COMMAND_DELIMITER;
                        if (currentResponse.contains(timeclockResponse))
                        {
                            if (enableResponses[2].equals("1"))
                            {
                                receiver.timeclockModeReceived(enableResponses[3]);
                            }
                            else if (enableResponses[2].equals("6") && enableResponses.length > 4)
                            {
                                try
                                {
                                    receiver.timeclockEventEnabledUpdateReceived(Integer.parseInt(enableResponses[3]), Integer.parseInt(enableResponses[4]));
                                }
                                catch (NumberFormatException nfe)
                                {
                                    AppLog.e(nfe);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void parseForGreenModesUpdate(final String networkData, final Collection<GreenModeReceiver> greenModeListeners)
    {
        if (!greenModeListeners.isEmpty() && networkData.contains(GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN))
        {
            final String[] command = networkData.substring( networkData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1).split(RESPONSE_PREFIX_OPERATOR);

            // iterate through all the responses and parse for green mode updates and notify greenModeUpdate listeners
            for (final String response : command)
            {
                final String[] enableResponses = response.split(TELNET_COMMAND_DELIMITER);
                if (enableResponses.length >= 4)
                {
                    // go through the list of greenMode receivers and send them updates
                    for (final GreenModeReceiver receiver : greenModeListeners)
                    {
                        final String query =  GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN + enableResponses[1] + TELNET_COMMAND_DELIMITER + enableResponses[2] +
                                TELNET_COMMAND_DELIMITER;
                        // If the query is missing, indexOf gives -1 and this becomes
                        // query.length() - 1. The contains check guards that case.
                        final int greenModeStatus = networkData.indexOf(query) + query.length();
                        if (networkData.contains(query) && greenModeStatus < networkData.length())
                        {
                            try
                            {
                                receiver.greenModeCommandReceived(Integer.valueOf(enableResponses[1]),
                                        Integer.valueOf(networkData.substring(greenModeStatus, greenModeStatus + 1)));
                            }
                            catch (NumberFormatException nfe)
                            {
                                AppLog.e(nfe);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void parseForSecurityModeUpdates(final String networkData, final Collection<SecurityUpdateReceiver> securityListeners)
    {
        // Unlike the other parsers, this does not return early when there are no listeners. The
        // parse still runs, and the notification loop is simply empty.
        if (CompatibilityManager.isSecurityModeSupported() && ( networkData.contains(DEVICE_UPDATE_TOKEN) || networkData.contains( OUTPUT_TELNET_COMMAND_UPDATE_TOKEN ) ) )
        {
            // remove nasty extra chars
            final String betterString = networkData.replaceAll("(\\r|\\n)", "");

            // filter out other junk that comes before any useful command responses in case of changes in network telnet protocol.
            final String[] responses = betterString.substring( betterString.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                    .split(RESPONSE_PREFIX_OPERATOR);

            // create a map of responses that occurred. a given response will be mapped from output to value.
            final SparseArray<Boolean> updateResponses = new SparseArray<>();

            // iterate over each response
            for ( final String response : responses )
            {
                // check if current string represents a valid response
                final String[] enableResponses = response.split(TELNET_COMMAND_DELIMITER);

                // check if this is a switch and if the string contains enough elements
                boolean isOn = false;
                // Exactly five fields: DEVICE,id,component,1,value or OUTPUT,id,30,value,extra.
                // Any other length is ignored.
                if ( enableResponses.length == 5 && enableResponses[ 3 ].equals( "1" ) && enableResponses[ 0 ].equals( DEVICE_TOKEN ) )
                {
                    // the value is on when its first char is '2'
                    isOn = enableResponses[ 4 ].startsWith( "2" );
                }
                else if ( enableResponses.length == 5 && enableResponses[ 2 ].equals( ZONE_LOCKED_ACTION ) && enableResponses[ 0 ].equals( OUTPUT_TOKEN ) )
                {
                    // the value is on when its first char is '2'
                    isOn = enableResponses[ 3 ].startsWith( "2" );
                }
                else
                {
                    continue;
                }

                // insert the response
                try
                {
                    // Keyed by integration id, so a later response for the same id replaces an
                    // earlier one.
                    updateResponses.put( Integer.parseInt(enableResponses[ 1 ]), isOn );
                }
                catch ( NumberFormatException nfe )
                {
                    AppLog.e(nfe);
                }
            }

            // notify all receivers what they were looking for
            for ( final SecurityUpdateReceiver receiver : securityListeners )
            {
                // attempt to get the security truth from the response
                final Boolean isOn = updateResponses.get( receiver.getIntegrationId() );

                // if we have a valid result, notify the receiver
                if ( isOn != null )
                {
                    receiver.securityModeReceived( isOn );
                }
            }
        }
    }

    @Override
    public void parseForSystemInfo(final String networkData, final Collection<SystemInfoUpdateReceiver> systemInfoUpdateListeners)
    {
        if ( !systemInfoUpdateListeners.isEmpty() )
        {
            // A null response means no system info exchange is in progress, so the buffer and flag
            // are reset.
            if ( mSystemInfoResponse == null )
            {
                this.mSystemInfoBuffer = "";
                mSystemInfoResponse = new SystemInfoUpdateReceiver.SystemInfoResponse();
                mReceivingSystemInfoResponse = false;
            }

            // Reports the error using whatever response object currently exists. It is nulled
            // afterwards, so the next attempt starts with a fresh response.
            if (networkData.contains(ERROR_UNSUPPORTED))
            {
                mSystemInfoResponse.Error = true;

                for (final SystemInfoUpdateReceiver receiver : systemInfoUpdateListeners)
                {
                    receiver.systemInfoUpdateReceived(mSystemInfoResponse);
                }

                mSystemInfoResponse = null;
                mReceivingSystemInfoResponse = false;
            }
            else
            {
                // check if we are starting to receive a system info string
                if ( networkData.contains(SYSTEM_INFO_RESPONSE_START) )
                {
                    mReceivingSystemInfoResponse = true;
                }

                // if we are receiving system info response, append the new data and look for the return to system prompt delimiter
                if ( mReceivingSystemInfoResponse )
                {
                    // append data to current buffer
                    mSystemInfoBuffer = mSystemInfoBuffer.concat( networkData );

                    // look for the conclusion of the response
                    if ( networkData.contains( "NET>" ) )
                    {
                        // parse out all values
                        String tempData = mSystemInfoBuffer;
                        mSystemInfoResponse.Serial = findSystemInfoValue( tempData, SERIAL_NUMBER );

                        mSystemInfoResponse.GUID = findSystemInfoValue( tempData, GUID );

                        mSystemInfoResponse.MacAddress = findSystemInfoValue( tempData, MAC );

                        try
                        {
                            // Host lookup of a numeric address string only parses it. Any
                            // UnknownHostException abandons the remaining address fields in this
                            // block.
                            final String ipValue = findSystemInfoValue( tempData, IP );
                            if ( ipValue != null )
                            {
                                mSystemInfoResponse.IpAddress = InetAddress.getByName( ipValue );
                            }

                            final String gatewayValue = findSystemInfoValue( tempData, GATEWAY );
                            if ( gatewayValue != null )
                            {
                                mSystemInfoResponse.Gateway = InetAddress.getByName( gatewayValue );
                            }

                            final String dnsValue = findSystemInfoValue( tempData, DNS );
                            if ( dnsValue != null )
                            {
                                mSystemInfoResponse.DNS = InetAddress.getByName( dnsValue );
                            }

                            final String altDnsValue = findSystemInfoValue( tempData, ALTDNS );
                            if ( altDnsValue != null )
                            {
                                mSystemInfoResponse.AltDNS = InetAddress.getByName( altDnsValue );
                            }
                        }
                        catch ( UnknownHostException e )
                        {
                            AppLog.e( LOGGER_TAG, "parseForSystemInfo InetAddress doesn't able to get IP address from Name", e );
                        }

                        mSystemInfoResponse.DhcpEnabled = "TRUE".equals( findSystemInfoValue( tempData, DHCP ) );

                        // notify receivers
                        for ( final SystemInfoUpdateReceiver receiver : systemInfoUpdateListeners )
                        {
                            receiver.systemInfoUpdateReceived( mSystemInfoResponse );
                        }

                        // Clearing the response object makes the next call start over with a fresh
                        // buffer.
                        mSystemInfoResponse = null;
                        mReceivingSystemInfoResponse = false;
                    }
                }
            }
        }
    }

    private static String findSystemInfoValue(final String data, final String label)
    {
        final int labelIndex = data.indexOf( label );
        if ( labelIndex < 0 )
        {
            return null;
        }
        final int valueStart = labelIndex + label.length();
        final int valueEnd = data.indexOf( NEWLINE, valueStart );
        if ( valueEnd < 0 )
        {
            return null;
        }
        return data.substring( valueStart, valueEnd );
    }

    @Override
    public void parseForXMLMonitoring(final String networkData, final Collection<XMLMonitoringNoticeReceiver> xmlMonitoringListeners)
    {
        // if there are no listeners, don't do anything
        if (!xmlMonitoringListeners.isEmpty() && networkData.contains(XML_MONITORING_UPDATE_TOKEN) )
        {
            // check if XML has  been modified. if we see a digit directly flanked by commas, then it is not an XML notification
            if (Pattern.compile(",[0-9],").matcher( networkData ).find())
            {
                return;
            }

            for (XMLMonitoringNoticeReceiver receiver : xmlMonitoringListeners)
            {
                // this token is removed from the networkData
                String token = "~SYSTEM,";

                // this string has the token delimiter and line breaks removed so we can compare and see if they are different
                String comparisonString = networkData.replace(token, "").replaceAll("(\\r|\\n)", "");
                ProcessorSystem processorSystem;

                try
                {
                    // Looked up once per listener. If no system is loaded, the error is logged and
                    // that listener is skipped.
                    processorSystem = SystemManager.getInstance().getDefaultSystem();
                    final String generationTime = RuntimeExportDataAndTimeTracker.getInstance().getRuntimeExportDateAndTimeForSystem(processorSystem);

                    // compare to XML database and reload if different
                    if (generationTime != null && !( generationTime.contains(comparisonString.trim()) ) )
                    {
                        receiver.reloadXML(comparisonString);
                    }
                }
                catch ( SystemNotLoadedException e )
                {
                    AppLog.e( LOGGER_TAG, "System not loaded while parsing xml for monitoring", e );
                }
            }
        }
    }

    @Override
    public void parseForBatteryStatusUpdates(final String networkData)
    {
        // only look for responses relevant to battery status
        if ( isForDeviceStatus(networkData) )
        {
            final String trimmedData = networkData.trim();
            final String[] responses = trimmedData.substring( trimmedData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                    .split(RESPONSE_PREFIX_OPERATOR);

            // create a map of responses that occurred. a given response will be mapped from device id to its status event.
            final DeviceStatusUpdateTable tempUpdate = new DeviceStatusUpdateTable();
            final DeviceBatteryResponseTable mDeviceBatteryResponseTable = new DeviceBatteryResponseTable();

            // going over each response
            for (final String response : responses)
            {
                // The prompt is removed so that the last field parses cleanly.
                final String currentResponse = RESPONSE_PREFIX_OPERATOR + response.replaceAll( "(Q|G)NET>", "" ).trim();
                if (isForDeviceStatus(currentResponse))
                {
                    final String[] params = currentResponse.split(TELNET_COMMAND_DELIMITER);
                    // Only responses whose fourth field is 22 are treated as battery status.
                    if ( params.length > 3 && "22".equals(params[3].trim()) )
                    {
                       final DeviceStatusUpdateEvent deviceStatusUpdateEvent = DeviceStatusCommunicator.getInstance().verifyDeviceStatusResponse(new DeviceStatusUpdateEvent(params));
                        if (deviceStatusUpdateEvent != null)
                        {
                            tempUpdate.put(deviceStatusUpdateEvent.getDeviceUniqueId(), deviceStatusUpdateEvent);
                            mDeviceBatteryResponseTable.put(deviceStatusUpdateEvent.getIntegrationId(), deviceStatusUpdateEvent);
                        }
                    }
                }
            }

            // Both tables are posted only when at least one response passed verification.
            if (!tempUpdate.isEmpty())
            {   //Post the updates keyed by device unique id
                EventBus.getDefault().post( tempUpdate );
                //Post the updates keyed by integration id
                EventBus.getDefault().post( mDeviceBatteryResponseTable );
            }
        }

        // Runs whether or not device data was present, so terminator headers in the same buffer
        // are always handled.
        parseForBatteryStatusHeaderUpdates(networkData, true);
    }

    @Override
    public void parseForBatteryStatusHeaderUpdates(final String networkData)
    {
        parseForBatteryStatusHeaderUpdates(networkData, false);
    }

    @Override
    public void parseForDeviceButtonActionUpdates(final String networkData, final Set<DeviceActionUpdateReceiver> deviceActionUpdateReceivers)
    {
        // only send updates if there are any receivers
        if ( CommonUtils.isNullOrEmpty( deviceActionUpdateReceivers ) )
        {
            return;
        }

        // only look for responses relevant to device button actions
        if ( networkData.contains(DEVICE_UPDATE_TOKEN) )
        {
            // parse for integrationId, localButtonNumber, and actionTaken
            // ~DEVICE,IntegrationID,LocalButton,ActionTaken#<CR><LF>

            // split the buffer into single responses
            final String[] responses = networkData.split(RESPONSE_PREFIX_OPERATOR);
            for (String response : responses)
            {
                if (response.contains(DEVICE_TOKEN))
                {
                    // The prompt, CR, LF and all whitespace are removed so that
                    // "~DEVICE,5,3,4\r\nQNET> " splits into exactly four fields.
                    final String[] enableResponses = response.replaceAll(RESPONSE_EXTRA_CHARS, "").trim().split(TELNET_COMMAND_DELIMITER);

                    // check if this is really a device action update
                    if ( enableResponses.length == DEVICE_BUTTON_ACTION_RESPONSE_LENGTH )
                    {
                        try
                        {
                            final int integrationId = Integer.parseInt(enableResponses[1]);
                            final int localButtonNumber = Integer.parseInt(enableResponses[2]);
                            // ActionType.getActionType can give null for unknown codes, and
                            // notifyDeviceActionUpdate ignores those.
                            final ActionType actionTaken = ActionType.getActionType(Integer.parseInt(enableResponses[3]));
                            notifyDeviceActionUpdate(integrationId, localButtonNumber, actionTaken, deviceActionUpdateReceivers);
                        }
                        catch ( NumberFormatException ex )
                        {
                            AppLog.e(LOGGER_TAG, ex.getLocalizedMessage(), ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Function to send device button action update to the notifier
     * @param integrationId  device id from the network which is used to update the specific device.
     * @param localButtonNumber  LocalButton of the specific device.
     * @param actionTaken  ActionTaken of specific device.
     * @param deviceActionUpdateReceivers holds the list of receiver to get updated.
     */
    private void notifyDeviceActionUpdate( final int integrationId,
                                           final int localButtonNumber,
                                           final ActionType actionTaken,
                                           final Set<DeviceActionUpdateReceiver> deviceActionUpdateReceivers )
    {
        if (actionTaken == null)
        {
            return;
        }

        // Only presses and releases are forwarded. Other action types are dropped.
        switch ( actionTaken )
        {
            case PRESS:
                for ( final DeviceActionUpdateReceiver deviceActionUpdateReceiver : deviceActionUpdateReceivers )
                {
                    deviceActionUpdateReceiver.onPress(integrationId, localButtonNumber);
                }
                break;
            case RELEASE:
                for ( final DeviceActionUpdateReceiver deviceActionUpdateReceiver : deviceActionUpdateReceivers )
                {
                    deviceActionUpdateReceiver.onRelease(integrationId, localButtonNumber);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Function to process buffer for battery status related header information in it
     *
     * @param networkData A complete string buffer read from the network
     * @param isLookingForTerminator a boolean flag that if true means we should look for terminator header else normal header
     */
    private void parseForBatteryStatusHeaderUpdates(final String networkData, final boolean isLookingForTerminator)
    {
        // only look for responses relevant to battery status
        if ( isBatteryStatusHeader(networkData) )
        {
            final String trimmedData = networkData.trim();
            final String[] responses = trimmedData.substring( trimmedData.indexOf(RESPONSE_PREFIX_OPERATOR.charAt(0)) + 1)
                    .split(RESPONSE_PREFIX_OPERATOR);

            // going over each response
            for (final String response : responses)
            {
                String currentResponse = RESPONSE_PREFIX_OPERATOR + response.replace(" ", "").trim();
                if (isBatteryStatusHeader(currentResponse))
                {
                    final String[] params = currentResponse.split(TELNET_COMMAND_DELIMITER);
                    // At least four fields are needed, because field 3 holds the value that
                    // decides terminator or not.
                    if (params.length <= 3)
                    {
                        continue;
                    }

                    // the following command is of the type ~SYSTEM,22,action,-1 and so on...
                    // -1 tells us this is a terminator command
                    try
                    {
                        // A value of -1 marks the end of the header sequence, and any other value
                        // is a normal header.
                        final boolean isTerminator = ( Integer.valueOf( params[ 3 ].replaceAll( "(Q|G)NET>", "" ).trim() ) == -1 );

                        // The two public entry points split the work: the battery status path
                        // handles only terminators, and the header path handles only the rest.
                        // This way each header is posted once.
                        if (isLookingForTerminator && isTerminator)
                        {
                            //Send the terminator event to the listeners
                            EventBus.getDefault().postSticky(TerminateHeaderEnum.SYSTEM);
                        }
                        else if (!isLookingForTerminator && !isTerminator)
                        {
                            final DeviceStatusHeaderUpdateEvent headerUpdateEvent =
                                    new DeviceStatusHeaderUpdateEvent(DeviceStatusCommandConstants.DeviceStatusSystemActions.valueOf( Integer.valueOf(params[2]).intValue()), Integer.valueOf(params[ 3 ].replaceAll( "(Q|G)NET>", "" ).trim()));
                            EventBus.getDefault().post( headerUpdateEvent );
                        }
                    }
                    catch (NumberFormatException e)
                    {
                       AppLog.e(e);
                    }
                }
            }
        }
    }

    /**
     * Function to check if the data coming in from the server is HEADER Type
     *
     * @param networkData The current buffer read from device
     * @return The result of the check -> true if the networkData is from HEADER
     */
    private boolean isBatteryStatusHeader(final String networkData)
    {
        // This also matches "~SYSTEM,220" and similar values, because there is no trailing comma.
        return networkData.contains("~SYSTEM,22");
    }

    /**
     * Function to check if the data coming in from the server is relevant for
     * Device Type
     *
     * @param networkData The current buffer read from device
     * @return The result of the check -> true if the networkData is from Device
     */
    private boolean isForDeviceStatus(final String networkData)
    {
        return networkData.contains(DEVICE_UPDATE_TOKEN);
    }

    @Override
    public String getNewLineString()
    {
        return NEWLINE;
    }

    @Override
    public boolean isBufferTruncated(final String networkData)
    {
        // Never reports truncation, so every buffer is passed to the parsers as it is.
        return false;
    }
}
