/*
 * Builds a deflate-compressed zip support file in the app's internal files directory. It adds
 * bridge logs, configured alias logs, a freshly written system-data file, the app's own logs, a
 * JSON metadata file and each non-demo system's XML. Alias and system-data files are encrypted in
 * place before they are zipped, and each encryption's key and IV go into the metadata file. App
 * logs are added newest first until the size check fails, with mSupportFileSize as the running
 * total. The metadata file must be zipped after every encrypted entry and log transfer so that it
 * holds all their records. Afterwards the system-data file and the alias directory are removed.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.utils.FileUtils;
import com.dradalor.lutronconnect.listener.FileProgressListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TrackableObjectManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.supportfeedback.SupportFileHelper;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.encryptionUtils.EncryptionException;
import com.dradalor.sharedutils.encryptionUtils.EncryptionHelper;
import com.dradalor.sharedutils.metadata.MetaDataModel;
import com.dradalor.sharedutils.metadata.MetaDataUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;

public class SupportFileCreator {

    private static final String LOGGER_TAG = "FeedbackDebug." + SupportFileCreator.class.getSimpleName();
    private static final String SYSTEM_DATA_FILE_NAME = "SystemData.txt";
    private static final String SUPPORT_FILE_NAME = "/DradalorConnectSupportFile.lc";
    /**
     * Chunk size for both the buffered reader and each read in writeFileToZip.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Running total of uncompressed bytes that writeFileToZip has copied into entries on this
     * instance. The app-log loop checks it against the size limit.
     */
    private long mSupportFileSize = 0;

    private final Context mContext;

    public SupportFileCreator(Context c) {
        mContext = c;
    }

    /**
     * Returns the copy made by FileUtils.copyToInternalDirectory, or null when an IOException
     * escapes. The progressListener may be null, in which case no progress is reported.
     */
    public File createSupportFile(final FileProgressListener progressListener) {
        try {
            File systemDataDir = getSystemDataDir();
            File internalFilesDir = mContext.getFilesDir();
            File dradalorLogsDir = mContext.getDir("lutronlogs", mContext.MODE_PRIVATE);
            // Listed before writeSystemData runs. Sorted below so that the newest logs win when
            // the size limit stops the loop.
            File logFiles[] = dradalorLogsDir.listFiles();
            String securityMetaDataFileName = "SecurityMetaData.json";
            // Per-file metadata kept next to the app logs. Each log's record is copied out of it
            // as that log is zipped.
            File dradalorLogsMetaData = new File(dradalorLogsDir, securityMetaDataFileName);
            // Collects the metadata records for this zip only. It is zipped near the end and then
            // deleted.
            File dradalorSupportMetaData = FileUtils.createNewFileInInternalStorage(mContext, securityMetaDataFileName);
            // SUPPORT_FILE_NAME starts with a slash because it is appended directly to the
            // absolute directory path.
            String supportFileName = internalFilesDir.getAbsolutePath() + SUPPORT_FILE_NAME;
            FileOutputStream fout = new FileOutputStream(supportFileName);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fout));
            // determine which compression method we are using deflate = 8 and store = 0
            zos.setMethod(ZipOutputStream.DEFLATED);

            // Write bridge log files if any in support directory
            File bridgeSupFileDir = SupportFileHelper.getBridgeLogFileDirectory(mContext);
            if (bridgeSupFileDir.isDirectory()) {
                for (File supportFile : bridgeSupFileDir.listFiles()) {
                    String supportFileToZipName = supportFile.getName();
                    AppLog.i(LOGGER_TAG, "Added bridge support file in zip. " + supportFileToZipName);
                    // Transfer bridge meta data to support meta data file
                    MetaDataModel metaDataModel = new MetaDataModel();
                    // Bridge files are zipped as they are, and their record carries only type 2
                    // with no key or IV. Files encrypted here are recorded as type 1 by
                    // encryptFile.
                    metaDataModel.setType(2);

                    try {
                        MetaDataUtils.addMetaDataToFile(dradalorSupportMetaData, supportFile.getName(), metaDataModel);
                    } catch (JSONException | IOException e) {
                        AppLog.i(LOGGER_TAG, "Error while writing bridge logs to metadata. ", e);
                    }

                    writeFileToZip(new FileInputStream(supportFile), supportFileToZipName, zos);
                }
            }

            // Write configured alias log files
            File configuredAliasLogFileDir = SupportFileHelper.getConfiguredAliasLogFileDirectory(mContext);
            if (configuredAliasLogFileDir.isDirectory()) {
                for(File supportFile : configuredAliasLogFileDir.listFiles()) {
                    String supportFileToZipName = supportFile.getName();
                    AppLog.i(LOGGER_TAG, "Added configured alias log file in zip. " + supportFileToZipName);
                    // Each alias log is rewritten encrypted before zipping. The whole directory is
                    // deleted once the zip is closed.
                    writeEncryptedFileToZip(new FileInputStream(supportFile), supportFileToZipName, zos, supportFile, dradalorSupportMetaData);
                }
            }

            // This must run before systemDataDir is listed below, so the listing includes the
            // fresh file.
            writeSystemData();

            File systemDataFiles[] = systemDataDir.listFiles();
            Arrays.sort(logFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Arguments are reversed so the newest file sorts first.
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });

            // Counts files, not bytes. For example, 1 system-data file plus 5 logs gives 6. The
            // index may stop short of it, because the metadata log is skipped and the loop can
            // break early. Bridge and alias files are not counted.
            long totalSize = 0;
            if (systemDataFiles != null) {
                totalSize += systemDataFiles.length;
            }
            if (logFiles != null) {
                totalSize += logFiles.length;
            }
            int index = 0;


            if(systemDataFiles != null) {
                for (File systemDataFile : systemDataFiles) {
                    writeEncryptedFileToZip(new FileInputStream( systemDataFile), systemDataFile.getName(), zos, systemDataFile, dradalorSupportMetaData);
                    if (progressListener != null) {
                        index++;
                        progressListener.onDisplayProgress(getFormattedProgressMessage(totalSize, index));
                    }
                }
            }

            if(logFiles.length > 0) {
                for (File logFile : logFiles) {
                    AppLog.d(LOGGER_TAG, "SupportFile size " + mSupportFileSize);
                    // The logs' own metadata file is not zipped whole; its records are transferred
                    // one per log instead.
                    if (logFile.getName().contains("SecurityMetaData")) {
                        continue;
                    }
                    // The check adds the logs-metadata file's length as headroom. For example, 900
                    // bytes already written, a 200-byte log and a 50-byte metadata file ask for
                    // 1150. The first log that fails ends the loop, so older logs are not tried
                    // even if they are smaller.
                    if(SupportFileHelper.hasSpaceToWriteInSupportZip(mSupportFileSize + logFile.length() + dradalorLogsMetaData.length())) {
                        // Copying the record before zipping puts each zipped log's key data into
                        // the support metadata file.
                        transferMetadataFromFile(dradalorSupportMetaData, dradalorLogsMetaData, logFile.getName());
                        writeFileToZip(new FileInputStream(logFile), logFile.getName(), zos);
                        if (progressListener != null) {
                            ++index;
                            progressListener.onDisplayProgress(getFormattedProgressMessage(totalSize, index));
                        }
                    } else {
                        break;
                    }
                }
            }

            // This comes after every encrypted entry and log transfer, so the metadata file holds
            // all of their records. It is deleted once it has been zipped.
            if(dradalorSupportMetaData != null && dradalorSupportMetaData.exists()) {
                writeFileToZip(new FileInputStream(dradalorSupportMetaData), dradalorSupportMetaData.getName(), zos);
                dradalorSupportMetaData.delete();
            }
         

            for(ProcessorSystem system : SystemManager.getInstance().getSystems())
            {
                // Demo systems contribute no XML.
                if(SystemManager.getInstance().isDemoSystem(system))
                    continue;
                // getXMLFile returns null for a missing file, and writeFileToZip then adds no
                // entry.
                writeFileToZip(getXMLFile(system), system.getFileName(), zos);
                FileInputStream junkFile = getJunkXmlFile(system);
                if ( junkFile != null) {
                    // The entry name uses the same "bad" prefix that getJunkXmlFile uses to locate
                    // the file.
                    writeFileToZip(junkFile, "bad" + system.getFileName(), zos);
                }
            }

            // Closing writes the zip's central directory, so it must happen before the file is
            // copied.
            zos.close();
            // Removes the system-data file and its record in the logs metadata, so the next run
            // writes a fresh one.
            deleteSupportFile(getSystemDataFile());

            // Need to delete this directory after zipping
            FileUtils.deleteFile(SupportFileHelper.getConfiguredAliasLogFileDirectory(mContext));
            return FileUtils.copyToInternalDirectory(mContext, new File(supportFileName));
        }
        catch(IOException io) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to create SupportFile", io);
            return null;
        }
    }

    /**
     * The file is deleted even when removing its metadata entry fails.
     */
    private void deleteSupportFile(File systemDataFile) {
        File dradalorLogsDir = mContext.getDir("lutronlogs", mContext.MODE_PRIVATE);
        String securityMetaDataFileName = "SecurityMetaData.json";
        File dradalorLogsMetaData = new File(dradalorLogsDir, securityMetaDataFileName);
        try {
            MetaDataUtils.removeMetaDataFromFile(dradalorLogsMetaData, systemDataFile.getName());
        } catch (JSONException | IOException e) {
            AppLog.e(LOGGER_TAG, "Error while removing metaData"+e);
        }
        systemDataFile.delete();
    }

    /**
     * Copies the record stored under keyOfData from fileFrom into metadataFile. If there is no
     * record, nothing is written.
     */
    private void transferMetadataFromFile(File metadataFile, File fileFrom, String keyOfData) {
        try {
            MetaDataModel metaDataModel = MetaDataUtils.readMetaDataFromFile(fileFrom, keyOfData);
            if(metaDataModel != null) {
                MetaDataUtils.addMetaDataToFile(metadataFile, keyOfData, metaDataModel);
            }
        } catch (JSONException | IOException e) {
            AppLog.e(LOGGER_TAG, "Error while writing to support metadata file", e);
        }
    }

    /**
     * Overwrites the system-data file with a CRLF-terminated support-id line followed by the saved
     * raw system data. On failure it only logs, and the build goes on with whatever file exists.
     */
    private void writeSystemData()
    {
        try {
            FileOutputStream out = new FileOutputStream(getSystemDataFile(), false);
            String supportId = "Support Id: " + CommonUtils.getDeviceSupportID(mContext) + "\r\n";
            out.write(supportId.getBytes());
            out.write(SystemManager.getInstance().getRawSavedSystemData().getBytes());

            out.close();
        } catch (FileNotFoundException e) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to write System data to sdcard", e);
            return;
        } catch (IOException e) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to write System data to sdcard", e);
            return;
        }
    }

    private void writeTrackingToSDCard()
    {
        try {
            FileOutputStream out = new FileOutputStream(getTrackingDataFile(), false);
            out.write(TrackableObjectManager.getInstance().getRawZoneData().getBytes());
            out.write(TrackableObjectManager.getInstance().getRawButtonData().getBytes());

            out.close();
        } catch (FileNotFoundException e) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to write file to zip", e);
            return;
        } catch (IOException e) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to write file to zip", e);
            return;
        }
    }

    private File getTrackingDataFile()
    {
        return new File(GeneralHelper.getExternalStorageLocation(mContext).getAbsolutePath()
                + File.separator +"lutronlogs" + File.separator, "TrackingData.txt");
    }


    private File getSystemDataDir()
    {
        File returnVal;
        returnVal = mContext.getDir("systemdata", mContext.MODE_PRIVATE);
        // getDir normally creates the directory already; mkdir covers the case where it is still
        // missing.
        if (!returnVal.exists())
            returnVal.mkdir();

        return returnVal;
    }

    private File getSystemDataFile()
    {
        return new File(getSystemDataDir() + File.separator, SYSTEM_DATA_FILE_NAME);
    }

    /**
     * Copies fin into a new entry in 2048-byte chunks and adds every chunk to mSupportFileSize.
     * For example, a 5000-byte file is read as 2048, 2048 and 904 bytes, adding 5000 in total. A
     * null stream adds no entry.
     */
    private void writeFileToZip(FileInputStream fin, String entryPath, ZipOutputStream zos)
    {
        byte data[] = new byte[BUFFER_SIZE];
        int count;

        if(fin==null)
            return;

        BufferedInputStream in = new BufferedInputStream(fin, BUFFER_SIZE);

        ZipEntry entry = new ZipEntry(entryPath);

        try {
            zos.putNextEntry(entry);
            while((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            {
                zos.write(data, 0, count);
                mSupportFileSize += count;
            }
            in.close();
            zos.closeEntry();
        } catch (IOException e) {
            AppLog.e(LOGGER_TAG, "Error occurred: Unable to write file to zip", e);
            return;
        }
    }

    /**
     * The caller's stream has not been read when the file is rewritten, so the entry holds the
     * file's contents after the rewrite. If encryption fails, the file is left as it was and is
     * zipped either way.
     */
    private void writeEncryptedFileToZip(FileInputStream fin, String entryPath,ZipOutputStream zos, File file, File dradalorSupportMetaData) {
        if (file != null) {
            String decryptedContent = readFile(file);
            try {
                String encryptedContent = encryptFile(decryptedContent, file, dradalorSupportMetaData);
                writeEncryptedTextToFile(encryptedContent, file);
            } catch (EncryptionException|IOException e) {
                 AppLog.e(e);
            }
        }
        writeFileToZip(fin, entryPath, zos);
    }

    private void writeEncryptedTextToFile(String textToWrite, File file) {
        // A null result from encryptFile leaves the file untouched.
        if(textToWrite == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file,false);
            outputStream.write(textToWrite.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            AppLog.e(e);
        } finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLog.e(e);
                }
            }
        }
    }

    private String readFile(File file) {
        // The buffer is sized to the file's length with a single read. The bytes are decoded with
        // the platform default charset.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            inputStream.read(buffer);
        } catch (IOException e) {
            AppLog.e(e);
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLog.e(e);
                }
            }
        }
        return new String(buffer);
    }

    private String encryptFile(String decryptedString, File fileToEncrypt, File dradalorSupportMetaData) throws EncryptionException, IOException {
        // A new helper is built for each file from the bundled public-key asset. It supplies the
        // key and IV recorded in the metadata.
        EncryptionHelper helper =  new EncryptionHelper(mContext.getAssets().open("rsapublic.pem"));
        String encryptedMessage = null;
        MetaDataModel metaDataModel = new MetaDataModel();
        // The record is written before encrypting. If writing it fails, null is returned, so the
        // file is never rewritten without a matching type-1 record.
        try {
            metaDataModel.setKey(helper.getKey());
            metaDataModel.setIV(helper.getIV());
            metaDataModel.setType(1);
            MetaDataUtils.addMetaDataToFile(dradalorSupportMetaData, fileToEncrypt.getName(), metaDataModel);
        } catch (Exception e) {
            AppLog.e(e);
            return encryptedMessage;
        }
        // Exceptions from encryption propagate, and writeEncryptedFileToZip catches them.
        encryptedMessage = helper.encryptMessage(decryptedString);
        return encryptedMessage;
    }

    /**
     * Opens the system's XML by name from the app's private files directory. If the file is
     * missing, it logs and returns null.
     */
    private FileInputStream getXMLFile(ProcessorSystem system)
    {
        FileInputStream returnVal = null;

        try {
            returnVal = mContext.openFileInput(system.getFileName());
        } catch (FileNotFoundException e) {
            AppLog.e(LOGGER_TAG, "Unable to find file: " + system.getFileName(), e);
            returnVal = null;
        }

        return returnVal;
    }

    private FileInputStream getJunkXmlFile(ProcessorSystem system)
    {
        FileInputStream returnVal = null;

        try {
            // Same "bad" prefix as the zip entry name used in createSupportFile.
            String fileToLoad = mContext.getFilesDir().toString() + "/bad" + system.getFileName();
            File file = new File(fileToLoad);
            if (file.exists()) {
                returnVal = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            AppLog.e(LOGGER_TAG, "Unable to find file for Junk XML", e);
        }

        return returnVal;
    }

    private String getFormattedProgressMessage(final long totalSize, final int index) {
        // The string resource is formatted with the finished-file index and the file total, in
        // that order.
        return mContext.getString(R.string.support_file_progress, index, totalSize);
    }
}
