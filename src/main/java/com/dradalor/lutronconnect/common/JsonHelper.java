/*
 * Turns a RequestModel into a JSON command string through the parser from ParserObjectFactory. A
 * null payload, or a logged JsonProcessingException, makes the method return the initial empty
 * string instead of throwing.
 */
package com.dradalor.lutronconnect.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class JsonHelper {
    private static final String TAG = JsonHelper.class.getSimpleName();

    private JsonHelper() {
    }

    public static String getJsonCommandString(RequestModel requestPayload) {
        String jsonCommandString = "";
        try {
            if (requestPayload != null) {
                jsonCommandString = ParserObjectFactory.getJsonParser().convertTextToJsonString(requestPayload);
            }
        } catch (JsonProcessingException e) {
            AppLog.e(TAG, "Exception while converting Text to Json String", e);
        }
        return jsonCommandString;
    }
}
