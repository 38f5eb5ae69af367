package com.dradalor.sharedutils.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Provides a unified interface to interact with different kinds of parsing mechanisms.
 */
public interface IParser {

  /**
   * Parses a string input to a specific instance of the POJO class.
   */
  Object parse(String inputJson, Class<?> classType) throws IOException;

  /**
   * Parses a JsonNode to a specific instance of the POJO class.
   */
  <T> T parse(JsonNode inputJson, Class<T> classType) throws IOException;

  /**
   * Parses InputStream to a specific instance of the POJO class.
   */
  Object parse(InputStream inputStream, Class<?> classType) throws IOException;

  /**
   * Parses an input which represents a list of objects of the given class.
   */
  <T> List<T> parseArray(Object inputJson, Class<T> classType) throws IOException;

  /**
   * Serializes a model to compact JSON text.
   */
  String parseToString(Object inputModel) throws IOException;

  /**
   * Like parseToString, but indented.
   */
  String parseToFormattedString(Object inputModel) throws IOException;

  /**
   * The whole JSON is held in memory before the stream is returned.
   */
  InputStream parseToStream(Object model) throws IOException;

  /**
   * Converts a model to a tree; the model must serialize to a JSON object.
   */
  ObjectNode valueToTree(Object object);
}
