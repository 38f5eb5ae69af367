package com.dradalor.lutronconnect.manager;

import android.content.Context;

import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.XMLDownload;
import com.dradalor.lutronconnect.common.lhcexceptions.PacketLostException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLRequestTimeoutException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLResponseTimeoutException;
import com.dradalor.lutronconnect.manager.strategy.XMLManagerStrategy;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XMLManager {
    private final static String LOGGER_TAG = XMLManager.class.getSimpleName();
    private static final String  COMMAND_TO_ENABLE_XML_MONITORING="#MONITORING,25,1";
    private final Context mContext;

    public XMLManager(Context context) {
        mContext = context;
    }

    /**
     * Return the runtime export date and time tracked for the default system
     * @return String
     */
    private static String getSystemRuntimeTimestamp() {
        // If the system is not loaded, a fixed non-empty placeholder is returned instead of null,
        // so callers will not see a missing timestamp and isInterimXMLUpdateRequired will pass
        // this text on to the processor check rather than forcing an update.
        String timestamp;
        try {
            ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            timestamp = RuntimeExportDataAndTimeTracker.getInstance().getRuntimeExportDateAndTimeForSystem(system);
        }
        catch (SystemNotLoadedException e) {
            timestamp = "AAAAHHH THE SYSTEM ISN'T LOADED";
        }
        return timestamp;
    }

    /**
     * Determine if a new XML file needs to be download/saved
     * @return boolean
     */
    public boolean getNeedToDownloadNewXMLFile() {
        // If app is in demo mode, it needs to download/save the initial XML
        if (ApplicationModeHelper.isDemoMode())
        {
            AppLog.d(LOGGER_TAG, "getNeedToDownloadNewXMLFile - isDemo Mode");
            return true;
        }
        else {
            try {
                // A missing local file always forces a download. If the system is not loaded, the
                // exception is only logged and control falls through to the interim check below,
                // which reads the timestamp placeholder.
                File xmlFile = mContext.getFileStreamPath(SystemManager.getInstance().getDefaultSystem().getFileName());
                if (!xmlFile.exists()) {
                    return true;
                }
            } catch (SystemNotLoadedException e) {
                AppLog.e(LOGGER_TAG, "getNeedToDownloadNewXMLFile : System Not Loaded", e);
            }
            AppLog.d(LOGGER_TAG, "getNeedToDownloadNewXMLFile - isInterimXMLUpdateRequired");
            return isInterimXMLUpdateRequired();
        }
    }

    /**
     * If there is no usable runtime timestamp an update is required, otherwise check with the processor to see if a newer XML file has been saved
     * @return boolean
     */
    public static boolean isInterimXMLUpdateRequired() {
        boolean interimRequired = false;

        // In demo mode this always returns false; the demo XML comes from bundled resources, so
        // there is nothing on a processor to compare against.
        if (! ApplicationModeHelper.isDemoMode()) {
            String timestamp = getSystemRuntimeTimestamp();

            // "null", "," and "" are treated like a real null: each means no usable export
            // timestamp was stored, so a fresh download is required without asking the processor.
            if (timestamp == null || timestamp.equals("null")
                    || timestamp.equals(",")
                    || timestamp.equals(""))
                interimRequired = true;
            else
                interimRequired = TelnetManager.getInstance().isInterimXmlUpdateReq(timestamp);
        }

        return interimRequired;
    }

    /**
     * Get the XML file from the processor (or the demo resources), open a file output stream and store xml into FileSystem
     * @param xmlProgress - Interface to register for listening to the XML download progress
     * @return boolean - true if the file is saved
     * @throws XMLResponseTimeoutException
     * @throws PacketLostException
     * @throws XMLRequestTimeoutException
     */
    public synchronized boolean downloadXMLFile(XmlProgress xmlProgress) throws XMLResponseTimeoutException, PacketLostException, XMLRequestTimeoutException {

        XMLDownload downloader = new XMLDownload();

        // If connected to a demo processor, open xml file from resources rather than get actual xml from processor
        if (ApplicationModeHelper.isDemoMode())
        {
            try {
                ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
                // A demo system that is neither RadioRA 2 nor HomeWorks QS saves no resource here,
                // but the code still goes on to open the output file and call saveXMLToFileSystem.
                if(SystemManager.getInstance().isRadioRa2Demo(system))
                    downloader.saveExternalXMLFile(mContext.getResources().openRawResource(R.raw.ra2_demo));
                else if(SystemManager.getInstance().isHomeWorksDemo(system))
                    downloader.saveExternalXMLFile(mContext.getResources().openRawResource(R.raw.hwqs_demo));
            }
            catch (SystemNotLoadedException e){
                return false;
            }
        }
        else
        {
            // The timeout and packet-lost exceptions declared by this method come from this call;
            // they reach the caller before any output file is opened.
            downloader.getXml();
        }

        FileOutputStream outputStream;
        try
        {
            // MODE_PRIVATE truncates any existing file of this name, so a failed save below can
            // leave it partly written.
            outputStream = mContext.openFileOutput(SystemManager.getInstance().getDefaultSystem().getFileName(), Context.MODE_PRIVATE);
            return downloader.saveXMLToFileSystem(outputStream, xmlProgress);
        }
        catch (FileNotFoundException e)
        {
            AppLog.e(LOGGER_TAG, "Unable to save xml into the File System", e);
            CrashReportingManager.logHandledException(e);
        } catch (SystemNotLoadedException e) {
            return false;
        }

        return false;
    }

    /**
     * Access the correct XmlManagerStrategy class to parse the XML file
     * @param system to parse the XML file
     * @return boolean - True if file is successfully parsed. False otherwise
     */
    public boolean parseXML(ProcessorSystem system)
    {
        AppLog.d("#Performance parseXML - Start");
        boolean isParsingSuccess = false;
        try {

            String fileName = system.getFileName();
            FileInputStream fileInputStream = mContext.openFileInput(fileName);

            XMLManagerStrategy strategy = (XMLManagerStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_MANAGER);

            // A null strategy is handled like a parse failure, so the file is renamed aside either
            // way.
            if(strategy != null && strategy.parseXML(mContext, fileInputStream,  system))
            {
                // The export timestamp is stored only after a successful parse; it is what
                // isInterimXMLUpdateRequired later sends to the processor.
                setExportDateAndTime(strategy.getFormattedExportDateAndTime(), system);
                fileInputStream.close();
                isParsingSuccess = true;
            }
            else
            {
                fileInputStream.close();
                // If the xml fails to parse change the file name to "bad" + file name
                File currentFile = new File(mContext.getFilesDir().toString() + "/" + fileName);
                // Example: "system1.xml" becomes "badsystem1.xml". Any older bad copy is deleted
                // first, so only the most recent failed file is kept. Because the original name no
                // longer exists, getNeedToDownloadNewXMLFile will request a new download.
                String newFileName = "bad"+fileName;
                File newFile = new File(mContext.getFilesDir().toString() + "/" + newFileName);

                if(newFile.exists())
                    newFile.delete();

                currentFile.renameTo(newFile);
            }

        }catch(IOException e) {
            AppLog.e(e);
        }
        // An empty timestamp is stored on every failure, including IOException, and
        // isInterimXMLUpdateRequired treats an empty timestamp as requiring an update.
        if (!isParsingSuccess) {
            setExportDateAndTime("", system);
        }
        AppLog.d("#Performance parseXML - End");
        return isParsingSuccess;
    }

    /**
     * This method is used to save the runtime export date, time in data base table for the particular system
     * @param exportDateTime
     */
    private void setExportDateAndTime(String exportDateTime, ProcessorSystem system) {
        system.setExportDateAndTime(exportDateTime);
        SystemManager.getInstance().updateSystem(system);
    }

    /**
     * This method is to enable the xml monitoring for HWQS & RA2 system.
     */
    public static void enableXMLMonitoring() {
        //Method to send telnet command to perform monitoring
        TelnetManager.getInstance().sendCommands(COMMAND_TO_ENABLE_XML_MONITORING);
    }

    /**
     * The listener interface for receiving notifications about file download progress.
     * The class interested in processing this event implements this interface
     */
    public interface XmlProgress {
        /**
         * listener method for receiving notifications about file download progress.
         * @param percent
         */
        void update(String percent);
    }
}
