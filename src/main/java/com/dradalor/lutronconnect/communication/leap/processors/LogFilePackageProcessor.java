/*
 * Takes the FilePackage child out of a response body, maps it to a SupportFilePackageModel through
 * the shared JSON parser, and publishes it as a sticky EventBus event. A log line is written
 * before and after parsing. Sticky delivery lets a subscriber that registers later still pick up
 * the package; the three other callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;
import com.dradalor.lutronconnect.model.SupportFilePackageModel;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Processes the file package returned by the bridge in response to a new logfile generation request.
 */
public class LogFilePackageProcessor
        implements ILeapResponseProcessor {
    /**
     * Putting a prefix before the simple class name gives the tag
     * FeedbackDebug.LogFilePackageProcessor, so a log filter on the prefix catches these lines.
     */
    private static final String LOGGER_TAG = "FeedbackDebug." + LogFilePackageProcessor.class.getSimpleName();

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode filePackageNode = body.get("FilePackage");
        AppLog.i(LOGGER_TAG, "About to parse log file generation response.");
        SupportFilePackageModel filePackageModel = ParserFactory.getJsonParser().parse(filePackageNode, SupportFilePackageModel.class);
        // This line is reached only if parse returned without throwing, so the pair of log lines
        // shows whether parsing finished.
        AppLog.i(LOGGER_TAG, "Successfully got a SupportFilePackageModel from response.");
        EventBus.getDefault().postSticky(filePackageModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
