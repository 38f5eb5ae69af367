/*
 * Collects logger settings, each with a default, through chained setters; the package-private
 * getters are read by Logger.init. build() configures the shared Logger instance and returns it,
 * so every build reconfigures that same instance rather than making a new one.
 */
package com.dradalor.logginglib;

import android.content.Context;

import java.io.InputStream;

public class LoggerBuilder {

    private static final String DEFAULT_LOG_DIR_NAME = "lutronlogs";
    private static final String DEFAULT_META_DATA_FILE_NAME = "metadata.json";
    private static final String DEFAULT_LOG_FILE_PREFIX = "log";
    /**
     * Kilobytes per log file before rolling, so the default 1024 rolls at 1,048,576 bytes.
     */
    private static final int DEFAULT_MAX_LOG_SIZE = 1024;
    /**
     * Files last modified longer ago than this many days are deleted each time a new log file is
     * created.
     */
    private static final int DEFAULT_MAX_DAYS_TO_KEEP_LOGS = 15;
    private static final boolean DEFAULT_PRINT_TO_CONSOLE = false;

    private Context mContext;
    private String mLogDirName = DEFAULT_LOG_DIR_NAME;
    private String mMetaDatafileName = DEFAULT_META_DATA_FILE_NAME;
    private String mLogFilePrefix = DEFAULT_LOG_FILE_PREFIX;
    private int mMaxLogSize = DEFAULT_MAX_LOG_SIZE;
    private int mMaxDaysToKeepLogs = DEFAULT_MAX_DAYS_TO_KEEP_LOGS;
    private boolean mPrintToConsole = DEFAULT_PRINT_TO_CONSOLE;
    /**
     * Read to its end by Logger.init during build().
     */
    private InputStream mPublicKey;
    private ErrorReporter mErrorReporter;

    public LoggerBuilder(Context context) {
        this.mContext = context;
    }

    public LoggerBuilder setLogDirectoryName(String logDirName) {
        this.mLogDirName = logDirName;
        return this;
    }

    public LoggerBuilder setMetaDataFileName(String metaDataFileName) {
        this.mMetaDatafileName = metaDataFileName;
        return this;
    }

    public LoggerBuilder setLogFilePrefix(String logFilePrefix) {
        this.mLogFilePrefix = logFilePrefix;
        return this;
    }

    public LoggerBuilder setMaxLogSize(int maxLogSize) {
        this.mMaxLogSize = maxLogSize;
        return this;
    }

    public LoggerBuilder setMaxDaysToKeepLogs(int maxDaysToKeepLogs) {
        this.mMaxDaysToKeepLogs = maxDaysToKeepLogs;
        return this;
    }

    /**
     * Besides echoing to Android Log, this turns off log encryption and metadata, because Logger
     * creates an EncryptionHelper only when console printing is off.
     */
    public LoggerBuilder printToConsole() {
        this.mPrintToConsole = true;
        return this;
    }

    public LoggerBuilder setPublicKey(InputStream publicKey) {
        this.mPublicKey = publicKey;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    String getLogDirectoryName() {
        return mLogDirName;
    }

    String getMetaDataFileName() {
        return mMetaDatafileName;
    }

    String getLogFilePrefix() {
        return mLogFilePrefix;
    }

    int getMaxLogSize() {
        return mMaxLogSize;
    }

    int getMaxDaysToKeepLogs() {
        return mMaxDaysToKeepLogs;
    }

    boolean isPrintToConsole() {
        return mPrintToConsole;
    }

    InputStream getPublicKey() {
        return mPublicKey;
    }

    ErrorReporter getErrorReporter() {
        return mErrorReporter;
    }

    public LoggerBuilder setErrorReporter(ErrorReporter reporter) {
        this.mErrorReporter = reporter;
        return this;
    }

    /**
     * Applies these settings to the shared instance at once, replacing any earlier configuration
     * and starting a new log file on the next write.
     */
    public Logger build() {
        Logger logger = Logger.getInstance();
        logger.init(this);
        return logger;
    }
}
