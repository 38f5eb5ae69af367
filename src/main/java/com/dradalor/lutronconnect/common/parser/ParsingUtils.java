/*
 * Puts one configured Jackson ObjectMapper behind JsonParser, turning JSON text into typed objects
 * or lists and objects back into JSON. The mapper is set up once in the constructor and reused by
 * every method, so its settings apply to all conversions.
 */
package com.dradalor.lutronconnect.common.parser;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.List;

public class ParsingUtils implements JsonParser {


    private ObjectMapper mObjectMapper;

    ParsingUtils() {
        mObjectMapper = new ObjectMapper();
        // Properties whose value is null are left out of the JSON that convertTextToJsonString
        // writes.
        mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);  // Fail gracefully if the JSON contains an unknown property
        // Auto-detection of fields, getters, is-getters and creators is turned off, so those
        // members take part only when annotated, for example with JsonProperty.
        mObjectMapper.setVisibilityChecker(mObjectMapper.getSerializationConfig().getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    }

    @Override
    public <T> T parseJsonToText(Object data, Class<T> class_name) throws IOException {
        ObjectReader objReader = mObjectMapper.reader();
        // Only String input is parsed; any other type, including null, returns null instead of
        // throwing.
        if (data instanceof String) {
            return objReader.withType(class_name).readValue((String) data);
        }
        return null;
    }


    @Override
    public List<?> parseJsonToList(String json, Class<?> class_name) throws IOException {
        // Builds a List-of-class_name type so that Jackson creates elements of that class instead
        // of generic maps.
        return mObjectMapper.readValue(json, mObjectMapper.getTypeFactory().constructCollectionType(List.class, class_name));
    }

    @Override
    public String convertTextToJsonString(Object data) throws JsonProcessingException {
        ObjectWriter objWriter = mObjectMapper.writer();
        return objWriter.writeValueAsString(data);
    }


}
