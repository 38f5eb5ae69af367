/*
 * Callback through which Logger hands on exceptions from log encryption setup and metadata
 * writing.
 */
package com.dradalor.logginglib;

public interface ErrorReporter {
    void reportError(final Exception e);
}
