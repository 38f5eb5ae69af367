package com.dradalor.lutronconnect.procloghelper;

/**
 * Describes one processor log: its name, file, timeout and how the downloaded output is split and
 * terminated.
 */
public interface IProcLogInfo {
    // Retrieve a printable version of this logger's name
    String getLogName();

    // Retrieve the name of the log file on the processor
    String getLogFilename();

    // Retrieve the timeout for log collection
    int getCommandTimeout();

    // Retrieve the "end tag" for a full log download
    String getEndTag();

    // Retrieve the subarray(s) for combining the full log output string
    // into the file string
    String[] getLogChunks();
}
