/*
 * Watches telnet chatter for a ~SYSTEM timestamp reply and reports the outcome through two
 * one-shot flags. A caller may first store a known timestamp with setTimestamp. checkForStatus
 * then sets done with status false when that exact timestamp appears, or done with status true
 * when another parsable timestamp appears. updateDefaultSystemTimestamp separately takes the first
 * valid timestamp in the chatter and records it for the default system.
 */
package com.dradalor.lutronconnect.manager.strategy;

import android.text.TextUtils;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class QSInterimXmlUpdateStrategy implements InterimXmlUpdateStrategy {

    private static final String DB_TIMESTAMP_QUERY_COMMAND = "?SYSTEM,10";
    /**
     * Both prefixes are "~SYSTEM," followed by 0 or 1. Dropping the last character gives
     * "~SYSTEM,", which is the split separator and the prefix that setTimestamp adds.
     */
    private static final String LEGIT_TIMESTAMP_RESPONSE_1 = "~SYSTEM,0";
    private static final String LEGIT_TIMESTAMP_RESPONSE_2 = "~SYSTEM,1";
    private boolean mDone = false;
    private boolean mStatus = false;
    private String mTimestampToken;
    /**
     * The pattern is nineteen characters wide, e.g. "03/04/2020,12:00:00", which is why each piece
     * is cut at substring(0,19). Joda formatters are immutable, so one static instance is shared.
     */
    private final static DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormat.forPattern("MM/dd/YYYY,HH:mm:ss");

    @Override
    public boolean done(){
        // Read-and-clear: a completion is reported once, and a second call returns false until
        // checkForStatus sets the flag again.
        if (mDone) {
            mDone = false;
            return true;
        }
        else return false;
    }

    @Override
    public boolean status() {
        if (mStatus) {
            mStatus = false;
            return true;
        }
        else return false;
    }

    @Override
    public void checkForStatus(String lastChatter) {
        // This is checked first, so chatter holding the stored timestamp counts as done with
        // status false even if it also holds another timestamp.
        if ((mTimestampToken != null) && (lastChatter.contains(mTimestampToken))) {
            mDone = true;
            mStatus = false;
        }
        // two lines of ~SYSTEM, exist in response. currently, it is hard to predict/handle, which one exists at this point on the tcp queue
        // -- so handling both
        else if (lastChatter.contains(LEGIT_TIMESTAMP_RESPONSE_1) || lastChatter.contains(LEGIT_TIMESTAMP_RESPONSE_2)) {
            // each response may have multiple Export lines
            String[] systemLines = lastChatter.split(LEGIT_TIMESTAMP_RESPONSE_1.substring(0, LEGIT_TIMESTAMP_RESPONSE_1.length() - 1));
            // For "x~SYSTEM,03/04/2020,12:00:00" the pieces are "x", which throws on substring and
            // is skipped, and the date, which parses. If no piece parses, both flags keep their
            // values.
            for (String sysData : systemLines) {
                try {
                    String timestamp = sysData.substring(0,19).trim();
                    TIMESTAMP_FORMATTER.parseDateTime(timestamp);
                    mDone = true;
                    mStatus = true;
                    break;
                }
                catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {} // ignore and move to next line.
            }
        }
    }

    @Override
    public void setTimestamp(String token){
        // E.g. token "03/04/2020,12:00:00" gives "~SYSTEM,03/04/2020,12:00:00", the exact text
        // that checkForStatus searches for.
        mTimestampToken = LEGIT_TIMESTAMP_RESPONSE_1.substring(0, LEGIT_TIMESTAMP_RESPONSE_1.length() - 1) + token;
    }

    @Override
    public boolean updateDefaultSystemTimestamp(String lastChatter) {
        if (lastChatter.contains(LEGIT_TIMESTAMP_RESPONSE_1) || lastChatter.contains(LEGIT_TIMESTAMP_RESPONSE_2)) {
            String timestamp = formatForTimestamp(lastChatter);
            if (TextUtils.isEmpty(timestamp)) return false;

            try {
                ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
                RuntimeExportDataAndTimeTracker.getInstance().trackRuntimeExportDateAndTimeForSystem(defaultSystem,timestamp);
            } catch (SystemNotLoadedException ex) {
                //ignore
            }
            // Returns true once a timestamp parsed, even when no default system is loaded and
            // nothing was recorded.
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String formatForTimestamp(String lastChatter) {
        String[] systemLines = lastChatter.split(LEGIT_TIMESTAMP_RESPONSE_1.substring(0, LEGIT_TIMESTAMP_RESPONSE_1.length() - 1));
        for (String sysData : systemLines) {
            try {
                String timestamp = sysData.substring(0,19).trim();
                DateTime dateTime = TIMESTAMP_FORMATTER.parseDateTime(timestamp);
                return dateTime.toString(TIMESTAMP_FORMATTER);
            }
            catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {AppLog.e(e);} // ignore and move to next line.
        }
        return "";
    }

    @Override
    public String getDBTimestampQuery() {
        return DB_TIMESTAMP_QUERY_COMMAND;
    }
}
