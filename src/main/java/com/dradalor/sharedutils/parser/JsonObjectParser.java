package com.dradalor.sharedutils.parser;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * An implementation of {@link IParser} which allows parsing Json input to objects or
 * {@link List}s of objects and also serializing an object to its Json string.
 */
public class JsonObjectParser implements IParser {

  private final ObjectMapper mObjectMapper;

  /**
   * Instantiates a {@link com.fasterxml.jackson.databind.ObjectMapper} and configures the object
   * with the properties needed.
   */
  public JsonObjectParser() {
    // KotlinModule lets Kotlin data classes be bound through their constructors.
    mObjectMapper = new ObjectMapper();
    mObjectMapper.registerModule(new KotlinModule());

    // To ignore null values ObjectMapper is configured with @JsonInclude.Include.NON_NULL
    mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

    // To ignore any additional properties in the JSON objects, DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES is disabled
    mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // Field, getter, is-getter and creator auto-detection are switched off. Only members
    // annotated, for example with @JsonProperty, are read or written. An unannotated field is
    // silently skipped in both directions.
    mObjectMapper.setVisibility(mObjectMapper.getSerializationConfig()
        .getDefaultVisibilityChecker()
        .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
        .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
  }

  /**
   * Parses a string input to a specific instance of the POJO class.
   *
   * @param inputJson string to parse
   * @param classType category which inputJson will be converted to
   * @return an object with the inputted class type which was converted from string
   * @throws IOException when parsing results in a null object
   */
  @Override
  public Object parse(String inputJson, Class<?> classType) throws IOException {
    // validations on inputJson is not needed since parseObject() will fail gracefully if inputJson is null.
    return parseObject(inputJson, classType);
  }

  /**
   * Parses a JsonNode to a specific instance of the POJO class.
   */
  @Override
  public <T> T parse(JsonNode inputNode, Class<T> classType) throws IOException {
    // validations on inputNode is not needed since parseObject() will fail gracefully if inputJson is null.
    return classType.cast(parseObject(inputNode, classType));
  }

  //helper method for parsing purposes. inputType and data types are checked before conversion
  private Object parseObject(Object inputJson, Class<?> classType) throws IOException {
    // Any input that is neither a String nor a JsonNode leaves this null, so it ends in the
    // IOException below.
    Object returnObject = null;
    ObjectReader objectReader = mObjectMapper.reader();

    if (inputJson instanceof String) {
      returnObject = objectReader.forType(classType).readValue((String) inputJson);
    } else if (inputJson instanceof JsonNode) {
      returnObject = objectReader.forType(classType).readValue((JsonNode) inputJson);
    }

    // A literal JSON "null" input also binds to null and throws here.
    if (returnObject == null) {
      throw new IOException("Parsing JsonNode inputJson resulted in null.");
    }

    return returnObject;
  }

  /**
   * Parses InputStream to a specific instance of the POJO class.
   */
  @Override
  public Object parse(InputStream inputStream, Class<?> classType) throws IOException {
    // The stream is read but not closed here; the caller owns it.
    Object returnObject = mObjectMapper.reader()
        .forType(classType)
        .readValue(inputStream);

    if (returnObject == null) {
      throw new IOException("Parsing inputStream resulted in null.");
    }

    return returnObject;
  }

  /**
   * Parses a string or {@link JsonParser} input which represents a list of objects of the given
   * class.
   */
  @Override
  public <T> List<T> parseArray(Object inputJson, Class<T> classType) throws IOException {
    List<T> returnObject;

    // Only String or JsonParser input is accepted; a JsonNode goes to the exception below.
    if (inputJson instanceof String) {
      returnObject = mObjectMapper.readValue((String) inputJson,
          mObjectMapper.getTypeFactory().constructCollectionType(List.class, classType));
    } else if (inputJson instanceof JsonParser) {
      returnObject = mObjectMapper.readValue((JsonParser) inputJson,
          mObjectMapper.getTypeFactory().constructCollectionType(List.class, classType));
    } else {
      throw new IOException("inputJson cannot be parsed because it is an unrecognized type.");
    }

    return returnObject;
  }

  @Override
  public String parseToString(Object model) throws JsonProcessingException {
    ObjectWriter objectWriter = mObjectMapper.writer();
    return objectWriter.writeValueAsString(model);
  }

  @Override
  public String parseToFormattedString(Object model) throws JsonProcessingException {
    ObjectWriter objectWriter = mObjectMapper.writer();
    return objectWriter.withDefaultPrettyPrinter().writeValueAsString(model);
  }

  @Override
  public InputStream parseToStream(Object model) throws IOException {
    ByteArrayOutputStream json = new ByteArrayOutputStream();
    ObjectWriter objectWriter = mObjectMapper.writer();
    objectWriter.writeValue(json, model);
    return convertToInputStream(json);
  }

  private static InputStream convertToInputStream(OutputStream outputStream) {
    // The cast is safe only because parseToStream always passes a ByteArrayOutputStream.
    byte[] data = ((ByteArrayOutputStream) outputStream).toByteArray();
    return new ByteArrayInputStream(data);
  }

  @Override
  public ObjectNode valueToTree(Object object) {
    return mObjectMapper.valueToTree(object);
  }
}
