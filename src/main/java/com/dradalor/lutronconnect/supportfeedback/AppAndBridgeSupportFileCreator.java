/*
 * Adds bridge logs fetched over SFTP and a text file of configured voice aliases to the app
 * support file. fetchAdditionalLogs runs synchronously on the calling thread. Over a remote
 * connection it may first ask for a fresh bridge IP and wait up to 5 s. It then sends a request
 * through TelnetManager for the bridge's support-package path and blocks up to 90 s. Finally it
 * downloads the file by SFTP and checks its size. Replies arrive through the receiver callbacks,
 * which store the result and release the latch the worker waits on. Each failure is recorded in
 * mSupportFileException instead of being thrown.
 */
package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.BridgeIPAddressHelper;
import com.dradalor.lutronconnect.common.BridgeIPResponseManager;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.JsonHelper;
import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.common.SupportProtocolEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NoConnectionClientInitializedException;
import com.dradalor.lutronconnect.common.parserrequestcreator.SupportLogLipRequestCreator;
import com.dradalor.lutronconnect.common.utils.FileUtils;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.SupportFilePackageModel;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;
import com.dradalor.sharedutils.CommonUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class AppAndBridgeSupportFileCreator extends AppSupportFileCreator implements TelnetManager.BridgeSupportFilePathReceiver, BridgeIPResponseManager.BridgeIPAddressReceiver {
    protected static final String LOGGER_TAG = "FeedbackDebug." + AppAndBridgeSupportFileCreator.class.getSimpleName();

    /**
     * A downloaded bridge file longer than this many bytes is flagged with
     * LOG_FILE_MAX_SIZE_LIMIT_EXCEED; the file is not removed here.
     */
    private static final long SUPPORT_FILE_MAX_SIZE = 14336000L;
    /**
     * Used as the SSH session connect timeout.
     */
    private static final int TIMEOUT = 10000;//in msec

    /**
     * Set by onSupportFilePathReceived and cleared by reset. While it is non-null, fetchBridgeLogs
     * does not request the path again.
     */
    private SupportFilePackageModel mFilePackageModel;
    /**
     * The last error from the bridge IP request. It is preferred over generic errors when no IP is
     * available or SFTP fails.
     */
    private ConnectivityErrorEnum mBridgeIPException;
    /**
     * Created with count 1 just before each wait. The callbacks count it down only if it exists.
     */
    private CountDownLatch mFilePathResponseLatch;
    private CountDownLatch mBridgeIPAddressResponseLatch;
    /**
     * A non-empty value overrides the saved system URL as the SFTP host.
     */
    private String mRequestedBridgeIPAddress;

    public AppAndBridgeSupportFileCreator(Context context) {
        super(context);
    }

    @Override
    protected void fetchAdditionalLogs() {
        fetchBridgeLogs();
        // The bridge fetch may record many errors, but only CANCELED, set when the path wait is
        // interrupted, skips alias logging.
        if (mSupportFileException != SupportFileExceptionEnum.CANCELED) {
            fetchConfiguredAliasLogs();
        }
    }

    private void fetchBridgeLogs() {
        // The default system's URL, or null if no system is loaded.
        String bridgeIpAddress = getBridgeIp();
        // When the bridge is not eligible, the eligibility result becomes the error and nothing
        // else is attempted.
        SupportFileExceptionEnum supportEligibility = SupportFileHelper.eligibleToFetchBridgeLog(mContext);
        if (SupportFileHelper.hasNoSupportFileException(supportEligibility)) {
            try {
                //Should get updated IP but if it is null or empty then we will use saved IP address
                if (StringUtils.isEmpty(mRequestedBridgeIPAddress) && isRemoteConnection()) {
                    // The receiver is registered before the request is sent, so a fast reply is
                    // not missed; the wait unregisters it afterwards.
                    BridgeIPResponseManager bridgeIPResponseManager = BridgeIPResponseManager.getInstance();
                    bridgeIPResponseManager.addBridgeIPAddressReceiver(this);
                    BridgeIPAddressHelper.sendBridgeIPAddressRequest();
                    waitForBridgeIPAddressResponse();
                }

                // The requested IP takes precedence, then the saved URL. For example, a remote
                // request that times out with no IP error and no saved URL records
                // IP_NOT_AVAILABLE and stops.
                if (!StringUtils.isEmpty(mRequestedBridgeIPAddress)) {
                    AppLog.i(LOGGER_TAG, "will try to get support file with updated IP address.");
                    bridgeIpAddress = mRequestedBridgeIPAddress;
                } else if (StringUtils.isEmpty(bridgeIpAddress)) {
                    if (SupportFileHelper.hasBridgeIPException(mBridgeIPException)) {
                        SupportFileExceptionEnum supportFileException = SupportFileHelper.getSupportFileException(mBridgeIPException);
                        setSupportFileException(supportFileException);
                    } else {
                        setSupportFileException(SupportFileExceptionEnum.IP_NOT_AVAILABLE);
                        AppLog.i(LOGGER_TAG, "Unable to fetch bridge ip address");
                    }
                    return;
                } else {
                    AppLog.i(LOGGER_TAG, "will try to get support file with saved IP address.");
                }

                // The path is requested once per reset; a model left from an earlier pass is
                // reused.
                if (mFilePackageModel == null) {
                    try {
                        generateSupportLogPackage();
                    } catch (InterruptedException e) {
                        AppLog.e(LOGGER_TAG, "Interrupted while trying to get support package, exiting!", e);
                        setSupportFileException(SupportFileExceptionEnum.CANCELED);
                        return;
                    }
                }

                tryToGetBridgeSupportFiles(bridgeIpAddress);
            } catch (NoConnectionClientInitializedException e) {
                setSupportFileException(SupportFileExceptionEnum.NO_CONNECTION);
                AppLog.e(e);
            }
        } else {
            setSupportFileException(supportEligibility);
        }
    }

    private void fetchConfiguredAliasLogs() {
        // The file is written inside this app directory, and FileWriter truncates it on each run.
        File internalStorageDir = FileUtils.createDirectory(mContext, "ConfiguredAliasLogDir");
        String fileName = internalStorageDir.getPath() + File.separator + "configured_aliases.txt";

        AppLog.d(LOGGER_TAG, "initialize Voice Integration communication manager");
        // The result selects the file's content: a table of aliases, the text "No Configured
        // Aliases", or the initialization error message.
        AliasErrorEnum aliasError = VoiceIntegrationCommunicationManager.getInstance().initializeAliasList();
        if (aliasError == AliasErrorEnum.NONE) {
            List<BaseVoiceCommandModel> configuredAliases = VoiceIntegrationCommunicationManager.getInstance().getAllConfiguredVoiceCommands();
            if (!GeneralHelper.isCollectionNullOrEmpty(configuredAliases)) {
                AppLog.d(LOGGER_TAG, "Configured alias size: " + configuredAliases.size());
                //write all configured aliases to file
                writeAlexaLogToFile(mContext, configuredAliases, fileName);
                AppLog.d(LOGGER_TAG, "All configured aliases logged to file.");
            } else {
                writeErrorInAlexaLogFile("No Configured Aliases", fileName);
                AppLog.d(LOGGER_TAG, "No configured aliases");
            }
        } else {
            String error = aliasError.getMessage(mContext);
            // String concatenation turns a null message into the text "null" instead of failing.
            writeErrorInAlexaLogFile("" + error, fileName);
            AppLog.d(LOGGER_TAG, "Errors while initializing voice integration communication manager");
        }
    }

    protected void addFilePathResponseListener() {
        TelnetManager telnetManager = TelnetManager.getInstance();
        telnetManager.addBridgeSupportFilePathReceiver(this);
    }

    protected void removeFilePathResponseListener() {
        TelnetManager telnetManager = TelnetManager.getInstance();
        telnetManager.removeBridgeSupportFilePathReceiver(this);
    }

    protected boolean isRemoteConnection() throws NoConnectionClientInitializedException {
        return TelnetManager.getInstance().isRemoteConnection();
    }

    /**
     * Returns on a reply or when the timeout ends, without telling the two apart. The receiver is
     * removed in every case, and an interrupt is rethrown as a new exception carrying only the
     * message.
     */
    protected void waitForSupportFilePathResponse(long blockTime) throws InterruptedException {
        try {
            mFilePathResponseLatch.await(blockTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            throw new InterruptedException(ex.getMessage());
        } finally {
            removeFilePathResponseListener();
        }
    }

    /**
     * Waits at most 5000 ms. On interrupt it restores the thread's interrupt flag and returns, and
     * the caller then proceeds as if no reply came.
     */
    private void waitForBridgeIPAddressResponse() {
        mBridgeIPAddressResponseLatch = new CountDownLatch(1);

        try {
            mBridgeIPAddressResponseLatch.await(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            AppLog.e(ex);
            Thread.currentThread().interrupt();
        } finally {
            BridgeIPResponseManager bridgeIPResponseManager = BridgeIPResponseManager.getInstance();
            bridgeIPResponseManager.removeBridgeIPAddressReceiver(this);
        }
    }

    @Override
    protected void tearDown() {
        removeFilePathResponseListener();
    }

    /**
     * The receiver is registered before the command is sent, so the reply can be delivered. The
     * returned 90000 ms is the wait limit used by generateSupportLogPackage.
     */
    protected long sendRequestForBridgeLogsPath() {
        addFilePathResponseListener();
        // The request carries this app's client id.
        String protocolRequestStr = JsonHelper.getJsonCommandString(new SupportLogLipRequestCreator().getSupportRequest(ConnectApplication.getClientId()));
        sendSupportFilePathCommand(protocolRequestStr);
        AppLog.i(LOGGER_TAG, "Request sent: " + protocolRequestStr);
        return 90000L;
    }

    protected void sendSupportFilePathCommand(String command) {
        TelnetManager.getInstance().sendCommands(command);
    }

    protected String getBridgeIp() {
        AppLog.i(LOGGER_TAG, "Get Bridge Ip Address");
        String bridgeUrl = null;
        try {
            bridgeUrl = SystemManager.getInstance().getDefaultSystem().getUrl();
        } catch (SystemNotLoadedException ex) {
            AppLog.e(ex);
        }
        return bridgeUrl;
    }

    @Override
    public void onSupportFilePathReceived(final SupportFilePackageModel filePackageModel) {
        // The model is stored before countDown, so the waiting thread sees it once await returns.
        mFilePackageModel = filePackageModel;
        if (mFilePathResponseLatch != null) {
            mFilePathResponseLatch.countDown();
        }
    }

    private void fetchBridgeLogsIfProtocolIsSFTP(final SupportFilePackageModel filePackageModel, final String bridgeIp) {
        // Only the sftp protocol is downloaded; any other protocol records PROTOCOL_MISMATCHED.
        if (filePackageModel.getProtocol() == SupportProtocolEnum.sftp) {
            File bridgeLogFile = getBridgeSupportFile(filePackageModel, bridgeIp);
            verifyBridgeLogFileSize(bridgeLogFile);
        } else {
            setSupportFileException(SupportFileExceptionEnum.PROTOCOL_MISMATCHED);
        }
    }

    protected File getBridgeSupportFile(SupportFilePackageModel filePackageModel, final String bridgeIp) {
        Session session = null;
        Channel channel = null;
        File bridgeLogFile = null;
        try {
            JSch jsch = new JSch();

            ApplicationCache applicationCache = ApplicationCache.getInstance();
            // Opens a session as user "support" on port 22 of the resolved bridge IP.
            session = jsch.getSession("support", bridgeIp, 22);
            final String privateKeyPath = applicationCache.getSftpPrivateKeyPath(mContext);
            final String publicKeyPath = applicationCache.getSftpPublicKeyPath(mContext);
            // The public key path serves as the known-hosts file. With strict checking on, an
            // unlisted host key makes connect throw JSchException, which is recorded as an SFTP
            // error.
            jsch.setKnownHosts(publicKeyPath);
            jsch.addIdentity(privateKeyPath, "<SFTP_KEY_PASSPHRASE>");
            session.setConfig("StrictHostKeyChecking", "yes");

            session.connect(TIMEOUT);

            // The channel type is the protocol's enum name. This method is reached only for sftp,
            // so the cast below holds.
            channel = session.openChannel(filePackageModel.getProtocol().name());
            channel.connect();

            ChannelSftp sftpChannel = (ChannelSftp) channel;
            final String path = filePackageModel.getPath();
            AppLog.i(LOGGER_TAG, "File path: " + path);
            final InputStream is = sftpChannel.get(path);

            final String savedFileName = FileUtils.getFileName(path);
            AppLog.i(LOGGER_TAG, "File Name: " + savedFileName);

            // Copies the remote stream into BridgeLogDir under the file name taken from the remote
            // path.
            bridgeLogFile = FileUtils.copyFileToInternalDirectory(mContext, is, "BridgeLogDir" + File.separator + savedFileName);
        } catch (JSchException | SftpException ex) {
            // A stored bridge IP error is reported in place of the generic SFTP_CONNECTION_ERROR.
            if (SupportFileHelper.hasBridgeIPException(mBridgeIPException)) {
                SupportFileExceptionEnum supportFileException = SupportFileHelper.getSupportFileException(mBridgeIPException);
                setSupportFileException(supportFileException);
            } else {
                setSupportFileException(SupportFileExceptionEnum.SFTP_CONNECTION_ERROR);
            }
            AppLog.e(ex);
        } finally {
            // The channel and session are closed on both success and failure. After a failure the
            // method returns null.
            if (channel != null)
                channel.disconnect();
            if (session != null)
                session.disconnect();
        }
        return bridgeLogFile;
    }

    private void verifyBridgeLogFileSize(final File bridgeLogFile) {
        if (bridgeLogFile != null) {
            final long fileSize = bridgeLogFile.length();
            // Only sizes strictly above the limit are flagged; a file exactly at the limit passes.
            if (fileSize > SUPPORT_FILE_MAX_SIZE) {
                //flag files larger than the allowed size
                setSupportFileException(SupportFileExceptionEnum.LOG_FILE_MAX_SIZE_LIMIT_EXCEED);
                AppLog.i(LOGGER_TAG, "Bridge file size is more than allowed size");
            }
        }
    }

    @Override
    public void onBridgeIPReceived(String bridgeIPAddress) {
        AppLog.i(LOGGER_TAG, "Received response of bridge IP Address request.");
        // A null or empty value leaves fetchBridgeLogs using the saved URL.
        mRequestedBridgeIPAddress = bridgeIPAddress;
        if (mBridgeIPAddressResponseLatch != null) {
            mBridgeIPAddressResponseLatch.countDown();
        }
    }

    @Override
    public void onBridgeIPExceptionReceived(ConnectivityErrorEnum errorEnum) {
        AppLog.i(LOGGER_TAG, "Received bridge IP address exception.");
        // The error is stored and the IP wait is released at once instead of running to its
        // timeout.
        mBridgeIPException = errorEnum;
        if (mBridgeIPAddressResponseLatch != null) {
            mBridgeIPAddressResponseLatch.countDown();
        }
    }

    protected void tryToGetBridgeSupportFiles(final String bridgeIpAddress) {
        AppLog.i(LOGGER_TAG, "We can fetch bridge logs. Ip address: " + bridgeIpAddress);
        // With a model and no error, the file is downloaded. With no model and no error, the wait
        // timed out or was released, so LOG_PATH_RESPONSE_TIMEOUT is recorded. Any earlier error
        // is left unchanged.
        if (mFilePackageModel != null && mSupportFileException == SupportFileExceptionEnum.NONE) {
            fetchBridgeLogsIfProtocolIsSFTP(mFilePackageModel, bridgeIpAddress);
        } else if (mSupportFileException == SupportFileExceptionEnum.NONE) {
            setSupportFileException(SupportFileExceptionEnum.LOG_PATH_RESPONSE_TIMEOUT);
        }
    }

    @Override
    public boolean stopAdditionalLogsProcessIfApplicable() {
        boolean abortRequested = false;
        // The path wait is released only while no usable path has arrived, and true is returned in
        // that case. The worker then usually finds no model and records LOG_PATH_RESPONSE_TIMEOUT.
        if ((mFilePackageModel == null || CommonUtils.isNullOrEmpty(mFilePackageModel.getPath())) && mFilePathResponseLatch != null) {
            mFilePathResponseLatch.countDown();
            abortRequested = true;
        }

        AppLog.i(LOGGER_TAG, "Returning from stopAdditionalLogsProcessIfApplicable with value " + abortRequested);
        return abortRequested;
    }

    @Override
    protected void reset() {
        super.reset();
        // Clearing the model makes the next fetchBridgeLogs request the path again.
        mFilePackageModel = null;
    }

    private void generateSupportLogPackage() throws InterruptedException {
        // A new latch is created before the request goes out, so the callback releases this wait
        // rather than an older one.
        mFilePathResponseLatch = new CountDownLatch(1);
        long blockTime = sendRequestForBridgeLogsPath();
        waitForSupportFilePathResponse(blockTime);
    }

    private static void writeAlexaLogToFile(Context context, List<BaseVoiceCommandModel> configuredAliases, String fileName) {
        try {
            File file = new File(fileName);
            // createNewFile does nothing if the file exists; the FileWriter below truncates it
            // either way.
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            // %1$50s right-aligns the header and each alias name in a 50-character field; longer
            // names are written in full.
            fileWriter.write(String.format("%1$50s", "ALIAS NAME") + " : PATH OF BUTTON(SCENE)\n");
            for (final BaseVoiceCommandModel model : configuredAliases) {
                fileWriter.write(String.format("%1$50s", model.getAliasName()) + " : " + model.getAreaHierarchy(context) + "\n");
            }
            fileWriter.close();
        } catch (IOException e) {
            AppLog.e(e);
        }
    }

    private static void writeErrorInAlexaLogFile(String error, String fileName) {
        try {
            File file = new File(fileName);
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            // Only the error text is written, with no header line.
            fileWriter.write(error);
            fileWriter.close();
        } catch (IOException e) {
            AppLog.e(e);
        }
    }
}
