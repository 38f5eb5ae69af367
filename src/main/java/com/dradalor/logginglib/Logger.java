/*
 * Process-wide file logger for Android: one shared instance is made in a static block and must be
 * configured by init from a LoggerBuilder before any log call, or writeLogToFile throws
 * InstantiationError. Each level method (v, d, w, i, e) builds the message, with any stack trace
 * appended, tells the optional listener at once, then queues the file write on a single-thread
 * executor and can echo to Android Log. The executor thread writes to the current log file and
 * rolls to a new one when its size in KB reaches the limit. When console printing is off, each new
 * file gets its own EncryptionHelper, whose key and IV go into a metadata file under the log
 * file's name. Each roll also deletes files older than the retention window.
 */
package com.dradalor.logginglib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.device.DeviceName;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.encryptionUtils.EncryptionException;
import com.dradalor.sharedutils.encryptionUtils.EncryptionHelper;
import com.dradalor.sharedutils.encryptionUtils.PublicKeyNotFoundException;
import com.dradalor.sharedutils.metadata.MetaDataModel;
import com.dradalor.sharedutils.metadata.MetaDataUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class Logger {

    /**
     * The only instance: the constructor is private, and builders call init on this object instead
     * of making new ones.
     */
    private static final Logger sLogger;
    private static final String LOGGER_TAG = Logger.class.getSimpleName();

    private static final String LOG_INFO = "INFO";
    private static final String LOG_DEBUG = "DEBUG";
    private static final String LOG_ERROR = "ERROR";
    private static final String LOG_VERBOSE = "VERBOSE";
    private static final String LOG_WARNING = "WARNING";
    private static final String APP_TAG = "APP: ";
    private static final String OS_TAG = "OS: ";
    private static final String DEVICE_TAG = "DEVICE: ";
    private static final String LOCALE_TAG = "LOCALE: ";

    private static final String CORRUPTED_LOG_FILE_POSTFIX = "_corrupted_";
    private static final String NEW_LINE = "\n";
    private static final String TAB = "\t";
    private static final String FILE_EXTENSION = ".txt";

    /**
     * Non-null only after init, so isInitialized uses it as the setup flag.
     */
    private File mLogDir = null;
    /**
     * Current target file; null means the next write creates a new file, which init forces by
     * resetting it.
     */
    private File mLogFile;
    private File mMetaDataFile = null;
    private String mlogFileNamePrefix = null;
    private String mAppVersion;
    private int mAppCode;
    /**
     * Limit in kilobytes, compared against length() / 1024 when deciding whether to roll to a new
     * file.
     */
    private int maxLogSize;
    private int maxDaysToKeepLogs;
    /**
     * One worker thread runs write tasks in the order they were queued, so lines keep call order
     * and file rolling never runs on two threads at once.
     */
    private ExecutorService mExec;
    private boolean mPrintToConsole;
    private Locale mLocale;
    private byte[] mPublicKey;
    private OnLogWriteCompleteListener mOnLogWriteCompleteListener = null;
    /**
     * Used both for each line's timestamp and in new file names; Locale.US keeps the digits and
     * format fixed whatever the device locale.
     */
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Stays null until a file is created with encryption; each new encrypted file replaces it, so
     * every file has its own key and IV.
     */
    private EncryptionHelper mEncryptionHelper;
    private ErrorReporter mErrorReporter;

    private Logger() {
        mAppCode = 0;
        mPrintToConsole = false;
    }

    public boolean isInitialized() {
        return mLogDir != null;
    }

    public static Logger getInstance() {
        return sLogger;
    }

    static {
        sLogger = new Logger();
    }

    /**
     * Call this before any logging. getDir with mode 0 opens or creates a directory private to the
     * app. The public key stream is read fully into bytes so a new EncryptionHelper can be built
     * from it for each file. An IOException while reading it is rethrown as a RuntimeException.
     */
    public void init(LoggerBuilder logBuilder) {
        mLogDir = logBuilder.getContext().getDir(logBuilder.getLogDirectoryName(), 0);
        mMetaDataFile = new File(mLogDir, logBuilder.getMetaDataFileName());
        mlogFileNamePrefix = logBuilder.getLogFilePrefix();
        maxLogSize = logBuilder.getMaxLogSize();
        maxDaysToKeepLogs = logBuilder.getMaxDaysToKeepLogs();
        mExec = Executors.newSingleThreadExecutor();
        mAppVersion = getAppVersion(logBuilder.getContext());
        mAppCode = getAppCode(logBuilder.getContext());
        mPrintToConsole = logBuilder.isPrintToConsole();
        mErrorReporter = logBuilder.getErrorReporter();
        mLocale = logBuilder.getContext().getResources().getConfiguration().locale;
        try {
            mPublicKey = CommonUtils.getByteArrayFromInputStream(logBuilder.getPublicKey());
        } catch (IOException e) {
            throw new RuntimeException("Problem while setting public key ", e);
        }
        // Forces the next write to start a new file that uses the settings just applied.
        mLogFile = null;
    }

    /**
     * Set a listener who listens when log write operation gets completed.
     *
     * @param onLogWriteCompleteListener
     */
    public void setOnLogWriteCompleteListener(OnLogWriteCompleteListener onLogWriteCompleteListener) {
        this.mOnLogWriteCompleteListener = onLogWriteCompleteListener;
    }

    public int v(final String tag, final String msg) {
        return v(tag, msg, null);
    }

    /**
     * A null msg skips the file write, but Log.v is still called when console printing is on. With
     * a throwable, its stack trace goes after a newline in the file entry. Returns Log's result
     * when printing, otherwise 0.
     */
    public int v(final String tag, final String msg, Throwable tr) {
        if (msg != null) {
            writeLogToFile(LOG_VERBOSE, tag, tr == null ? msg : concat(msg, NEW_LINE, Log.getStackTraceString(tr)));
        }
        if (mPrintToConsole) {
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    public int d(final String tag, final String msg) {
        return d(tag, msg, null);
    }

    /**
     * Same flow as v(tag, msg, tr) at DEBUG level.
     */
    public int d(final String tag, final String msg, Throwable tr) {
        if (msg != null) {
            writeLogToFile(LOG_DEBUG, tag, tr == null ? msg : concat(msg, NEW_LINE, Log.getStackTraceString(tr)));
        }
        if (mPrintToConsole) {
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    public int w(final String tag, final String msg) {
        return w(tag, msg, null);
    }

    /**
     * Same flow as v(tag, msg, tr) at WARNING level.
     */
    public int w(final String tag, final String msg, Throwable tr) {
        if (msg != null) {
            writeLogToFile(LOG_WARNING, tag, tr == null ? msg : concat(msg, NEW_LINE, Log.getStackTraceString(tr)));
        }
        if (mPrintToConsole) {
            return Log.w(tag, msg, tr);
        }
        return 0;
    }

    public int i(final String tag, final String msg) {
        return i(tag, msg, null);
    }

    /**
     * Same flow as v(tag, msg, tr) at INFO level.
     */
    public int i(final String tag, final String msg, Throwable tr) {
        if (msg != null) {
            writeLogToFile(LOG_INFO, tag, tr == null ? msg : concat(msg, NEW_LINE, Log.getStackTraceString(tr)));
        }
        if (mPrintToConsole) {
            return Log.i(tag, msg, tr);
        }
        return 0;
    }

    public int e(final String tag, final String msg) {
        return e(tag, msg, null);
    }

    /**
     * Unlike the other levels, a null msg becomes "Null", so an error entry is always written to
     * the file.
     */
    public int e(final String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "Null";
        }
        writeLogToFile(LOG_ERROR, tag, tr == null ? msg : concat(msg, NEW_LINE, Log.getStackTraceString(tr)));
        if (mPrintToConsole) {
            return Log.e(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Checks setup and calls the listener on the caller's thread, before the write task has even
     * run; the file write itself happens later on the executor.
     */
    private void writeLogToFile(final String logType, final String tag, final String logMessage) {
        if (!isInitialized()) {
            throw new InstantiationError("LoggerManager is not initialized, call init(Context, String, String, int, int) before using it");
        }
        // Read into a local so a concurrent setOnLogWriteCompleteListener cannot change the value
        // between the null check and the call.
        OnLogWriteCompleteListener listener = mOnLogWriteCompleteListener;
        if (listener != null) {
            // The listener gets "TYPE\ttag\tmessage" with no timestamp; the file line also carries
            // a timestamp after the type.
            listener.onLogWriteComplete(concat(logType, TAB, tag, TAB, logMessage));
        }
        Runnable loggerRunnable = new Runnable() {
            @Override
            public void run() {
                final SimpleDateFormat sf = mTimestampFormat;
                // The timestamp is taken when the task runs, not when the log method was called.
                final Date now = new Date();
                FileOutputStream fileOutputStream = null;
                String timestamp = sf.format(now);
                File file = getLogFileFromDir(now);
                // Null when encryption setup for a new file failed, and then this entry is
                // dropped.
                if (file == null) {
                    return;
                }
                try {
                    // Opened in append mode, so the header written by createNewLogFile and earlier
                    // entries stay in place.
                    fileOutputStream = new FileOutputStream(file, true);
                    String data = concat(logType, TAB, timestamp, TAB, tag, TAB, logMessage, NEW_LINE);
                    // Each entry is encrypted separately, which matches the LINE_BY_LINE type
                    // recorded in the metadata.
                    if (mEncryptionHelper != null) {
                        data = encryptMessage(data);
                    }
                    if (data != null) {
                        fileOutputStream.write(data.getBytes());
                    }
                    fileOutputStream.flush();
                } catch (IOException e) {
                    if (mPrintToConsole) {
                        Log.e(tag, e.getMessage(), e);
                    }
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            if (mPrintToConsole) {
                                Log.e(tag, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        };
        mExec.execute(loggerRunnable);
    }

    /**
     * Wraps EncryptionHelper and adds a newline after the ciphertext, so each encrypted entry
     * takes one line of the file.
     */
    private String encryptMessage(String data) {
        String encryptedData = null;
        try {
            encryptedData = mEncryptionHelper.encryptMessage(data);
        } catch (EncryptionException e) {
            if (mPrintToConsole) {
                Log.e(LOGGER_TAG, e.getMessage(), e);
            }
        }
        return encryptedData + NEW_LINE;
    }

    /**
     * Runs on the executor thread. It recreates the directory if it was removed and rolls the file
     * when there is none yet or it has reached the size limit. Example with maxLogSize 1024: at
     * 1,048,575 bytes, integer division gives 1023 and the file is kept; at 1,048,576 bytes it
     * gives 1024 and a new file is made.
     */
    private File getLogFileFromDir(Date currentTime) {
        if (!mLogDir.exists()) {
            mLogDir.mkdir();
        }
        if (mLogFile == null || ((mLogFile.length() / 1024) >= maxLogSize)) {
            mLogFile = createNewLogFile(mLogDir, currentTime);
        }
        return mLogFile;
    }

    /**
     * Names the file prefix, "_", the formatted time and ".txt". It sets up encryption and
     * metadata if needed, writes a plain or encrypted header, and then prunes old files. Returns
     * null only when encryption setup fails.
     */
    private File createNewLogFile(File logDir, Date currentTime) {
        synchronized (this) {
            File newLogFile = new File(logDir, concat(mlogFileNamePrefix, "_", mTimestampFormat.format(currentTime), FILE_EXTENSION));
            FileOutputStream fileOutputStream = null;
            try {
                // Logs are encrypted only when they are not printed to the console
                if (!mPrintToConsole) {
                    try {
                        // A fresh helper per file, built from the stored key bytes; its key and IV
                        // are saved in the metadata under this file's name.
                        mEncryptionHelper = new EncryptionHelper(new ByteArrayInputStream(mPublicKey));
                        MetaDataModel metaDataObject = new MetaDataModel();
                        metaDataObject.setKey(mEncryptionHelper.getKey());
                        metaDataObject.setIV(mEncryptionHelper.getIV());
                        metaDataObject.setType(EncryptionTypeConstant.LINE_BY_LINE);
                        // Written before any content, so the metadata entry for the file exists
                        // before encrypted lines are added to it.
                        addMetaDataToFileWithCorruptionHandling(newLogFile.getName(), metaDataObject);
                    } catch (EncryptionException | PublicKeyNotFoundException | JSONException | IOException e) {
                        if (mPrintToConsole) {
                            Log.e(LOGGER_TAG, e.getMessage(), e);
                        }
                        if (mErrorReporter != null) {
                            mErrorReporter.reportError(e);
                        }
                        // Returning null makes getLogFileFromDir store null, so the next write
                        // tries again to create a file. Cleanup is skipped on this path.
                        return null;
                    }
                }
                fileOutputStream = new FileOutputStream(newLogFile, true);
                // The header holds the app version name and code, device name, SDK level and
                // release, locale and time zone, then a separator line.
                String headerAppVersion = APP_TAG + mAppVersion + " / " + mAppCode + NEW_LINE;
                String headerDeviceName = DEVICE_TAG + DeviceName.getDeviceName() + NEW_LINE;
                String headerOSName = OS_TAG + Build.VERSION.SDK_INT + " / " + Build.VERSION.RELEASE + NEW_LINE;
                String headerLocale = LOCALE_TAG + mLocale.getLanguage() + "-" + mLocale.getCountry() + " / " + TimeZone.getDefault().getDisplayName() + NEW_LINE;
                String line = "==================================================\n\n";

                // Header lines are encrypted one by one, just like log entries.
                if (mEncryptionHelper != null) {
                    headerAppVersion = encryptMessage(headerAppVersion);
                    headerDeviceName = encryptMessage(headerDeviceName);
                    headerOSName = encryptMessage(headerOSName);
                    headerLocale = encryptMessage(headerLocale);
                    line = encryptMessage(line);
                }

                fileOutputStream.write(headerAppVersion.getBytes());
                fileOutputStream.write(headerDeviceName.getBytes());
                fileOutputStream.write(headerOSName.getBytes());
                fileOutputStream.write(headerLocale.getBytes());
                fileOutputStream.write(line.getBytes());
                fileOutputStream.flush();
            } catch (IOException e) {
                if (mPrintToConsole) {
                    Log.e(Logger.class.getSimpleName(), e.getMessage(), e);
                }
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    if (mPrintToConsole) {
                        Log.e(Logger.class.getSimpleName(), e.getMessage(), e);
                    }
                }
            }
            // Runs on every roll, after the header is written. The new file is returned even if
            // writing the header hit an IOException.
            cleanUpLog();
            return newLogFile;
        }
    }

    /**
     * On a JSON or IO failure it reports the error and moves the metadata file aside as name +
     * "_corrupted_" + current millis, deleting it if the rename fails. It then retries once with a
     * new file of the original name. A second failure propagates to createNewLogFile, which
     * reports it and returns null.
     */
    private void addMetaDataToFileWithCorruptionHandling(String newLogFileName, MetaDataModel metaDataObject) throws JSONException, IOException {
        try {
            MetaDataUtils.addMetaDataToFile(mMetaDataFile, newLogFileName, metaDataObject);
        } catch (JSONException | IOException e) {
            if (mPrintToConsole) {
                Log.e(LOGGER_TAG, "Got exception while adding meta data, trying one more time with new meta data file.", e);
            }
            if (mErrorReporter != null) {
                mErrorReporter.reportError(e);
            }
            String oldMetaDataFileName = mMetaDataFile.getName();
            File newCorruptedMetaDataFile = new File(mLogDir, concat(oldMetaDataFileName, CORRUPTED_LOG_FILE_POSTFIX, System.currentTimeMillis()));
            if (!mMetaDataFile.renameTo(newCorruptedMetaDataFile)) {
                mMetaDataFile.delete();
            }
            // After the rename the old object points at a name that no longer exists, so a new
            // File for the original path is built for the retry.
            mMetaDataFile = new File(mLogDir, oldMetaDataFileName);
            MetaDataUtils.addMetaDataToFile(mMetaDataFile, newLogFileName, metaDataObject);
        }
    }

    /**
     * Deletes every file in the log directory last modified before now minus maxDaysToKeepLogs
     * days. With 15, a file untouched for 16 days is removed. This covers all files there,
     * including renamed corrupted metadata copies, not only log files. Each file's metadata entry
     * is removed first; if that fails, the error is logged and the file is still deleted.
     */
    private void cleanUpLog() {
        Calendar expirationDate = Calendar.getInstance();
        expirationDate.setTime(new Date());
        expirationDate.add(Calendar.DATE, -maxDaysToKeepLogs);
        Long expiredDate = expirationDate.getTimeInMillis();
        if (mLogDir.exists()) {
            File[] files = mLogDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (expiredDate > file.lastModified()) {
                        try {
                            MetaDataUtils.removeMetaDataFromFile(mMetaDataFile, file.getName());
                        } catch (JSONException | IOException e) {
                            if (mPrintToConsole) {
                                Log.e(LOGGER_TAG, e.getMessage(), e);
                            }
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Skips null parts instead of appending "null", so a null tag or stack trace adds nothing.
     * Non-string parts, such as the millis value used in corrupted file names, are appended via
     * their string form.
     */
    private String concat(Object... strToConcat) {
        StringBuilder sb = new StringBuilder();
        for (Object str : strToConcat) {
            if (str != null) {
                sb.append(str);
            }
        }
        return sb.toString();
    }

    /**
     * Returns "" if the package lookup fails.
     */
    private String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    private int getAppCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Listener that gets notified when write operation for logging into a file
     * gets completed
     */
    public interface OnLogWriteCompleteListener {
        /**
         * Called on the thread that made the log call, with "TYPE\ttag\tmessage", before the entry
         * reaches the file.
         */
        void onLogWriteComplete(String logMessage);
    }
}
