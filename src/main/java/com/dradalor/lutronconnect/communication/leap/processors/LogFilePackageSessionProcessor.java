/*
 * Takes the GenerateLogPackageSession child of a response body, maps it to a
 * LeapGenerateLogPackageSessionModel and posts it sticky on the EventBus. A subscriber waiting for
 * the session token therefore receives it even if it registers after the response. Log lines come
 * before and after the parse step; the remaining three callbacks are empty.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapmodel.supportlogs.LeapGenerateLogPackageSessionModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Processes the log package generation session (token) returned by the bridge in response to a new logfile generation request.
 */
public class LogFilePackageSessionProcessor
        implements ILeapResponseProcessor {
    private static final String LOGGER_TAG = "FeedbackDebug." + LogFilePackageProcessor.class.getSimpleName();

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        // If the body has no GenerateLogPackageSession field, get returns null, and that null is
        // what gets passed to the parser.
        JsonNode sessionNode = body.get("GenerateLogPackageSession");
        AppLog.i(LOGGER_TAG, "About to parse log file generation session (token) response.");
        LeapGenerateLogPackageSessionModel logSessionModel = ParserFactory.getJsonParser().parse(sessionNode, LeapGenerateLogPackageSessionModel.class);
        AppLog.i(LOGGER_TAG, "Successfully got a generation session token from response.");
        // Being sticky, this latest session model stays on the bus until it is replaced or
        // removed. It is delivered to each subscriber when that subscriber registers.
        EventBus.getDefault().postSticky(logSessionModel);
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
