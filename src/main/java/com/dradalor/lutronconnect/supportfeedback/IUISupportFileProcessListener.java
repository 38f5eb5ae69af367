package com.dradalor.lutronconnect.supportfeedback;

import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;

import java.io.File;

/**
 * UI callbacks for support file creation. Progress and completion are delivered on the main thread
 * by SupportFileCreatorTask.
 */
public interface IUISupportFileProcessListener {
    /**
     * Invoked to set up UI for the processing
     */
    void doSetup();

    /**
     * Display a message representing the progress
     *
     * @param message The message to be displayed
     */
    void displayProgressMessage(String message);

    /**
     * Invoked when the file processing completed
     *
     * @param file The resultant file if processing has been successful, null otherwise.
     */
    void onFileProcessingCompleted(File file);

    /**
     * Invoked when the file processing completed but with some error
     *
     * @param file      The resultant file, may be null
     * @param exception The support file exception that occur
     */
    void onFileProcessingCompletedWithError(File file, SupportFileExceptionEnum exception);
}
