/*
 * Declares three JSON conversions: text to a typed object, text to a typed list, and an object
 * back to JSON text.
 */
package com.dradalor.lutronconnect.common.parser;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

public interface JsonParser {

    <T> T parseJsonToText(Object data, Class<T> class_object) throws IOException;

    List<?> parseJsonToList(String json, Class<?> class_object) throws IOException;

    String convertTextToJsonString(Object data) throws JsonProcessingException;

}
