/*
 * Keeps a file of per-object metadata as JSON shaped {"ENC_DICT": {objectName: {"Key", "IV",
 * "Type"}}}. Each public call reads the whole file into a name-to-model map, changes that map in
 * memory and rewrites the file in full, so entries under other names survive adds and removes.
 * Reading pulls out the root node with org.json and binds it with Jackson; writing serializes each
 * entry through the shared JSON parser.
 */
package com.dradalor.sharedutils.metadata;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataUtils {

  /**
   * Top-level JSON key wrapping every entry; reading and writing must agree on it.
   */
  private static final String META_DATA_ROOT_NODE = "ENC_DICT";

  public static void addMetaDataToFile(File metaDataFile, String objectName,
      MetaDataModel metaDataModel) throws IOException, JSONException {
    HashMap<String, MetaDataModel> metaDataHashMap;

    // A missing file is created empty first; if createNewFile returns false the call returns
    // without storing anything.
    if (!metaDataFile.exists()) {
      if (!metaDataFile.createNewFile()) {
        return;
      }
    }

    // An empty file yields null, so the map starts empty.
    metaDataHashMap = readExistingMetaDataFromFile(metaDataFile);
    if (metaDataHashMap == null) {
      metaDataHashMap = new HashMap<>();
    }

    // put replaces any existing entry stored under the same objectName.
    metaDataHashMap.put(objectName, metaDataModel);
    writeFile(metaDataFile, createMetaData(metaDataHashMap));
  }

  /**
   * Returns null when the file is missing, empty, or holds no entry for objectName.
   */
  public static MetaDataModel readMetaDataFromFile(File metaDataFile, String objectName)
      throws IOException, JSONException {
    MetaDataModel metaDataModel = null;
    if (metaDataFile.exists()) {
      HashMap<String, MetaDataModel> metaDataHashMap = readExistingMetaDataFromFile(metaDataFile);
      if (metaDataHashMap != null) {
        metaDataModel = metaDataHashMap.get(objectName);
      }
    }
    return metaDataModel;
  }

  public static void removeMetaDataFromFile(File metaDataFile, String objectName)
      throws IOException, JSONException {
    HashMap<String, MetaDataModel> metaDataHashMap;

    // A missing or empty file leaves nothing to remove, and the file is not rewritten.
    if (!metaDataFile.exists()) {
      return;
    }

    metaDataHashMap = readExistingMetaDataFromFile(metaDataFile);
    if (metaDataHashMap == null) {
      return;
    }

    // Removing an absent name still rewrites the file from the map.
    metaDataHashMap.remove(objectName);
    writeFile(metaDataFile, createMetaData(metaDataHashMap));
  }

  private static HashMap<String, MetaDataModel> readExistingMetaDataFromFile(File metaDataFile)
      throws JSONException, IOException {
    String fileOutput;

    fileOutput = readFile(metaDataFile);
    // readFile adds a newline per line, so whitespace-only content passes this check and then
    // fails in the JSONObject constructor with JSONException.
    if (!fileOutput.isEmpty()) {
      JSONObject metaDataRootJsonObject = new JSONObject(fileOutput);
      // org.json getJSONObject throws JSONException when ENC_DICT is absent or not an object.
      JSONObject metaDataJsonObject = metaDataRootJsonObject.getJSONObject(META_DATA_ROOT_NODE);
      if (metaDataJsonObject != null) {
        // The inner object is turned back into text so Jackson can bind it to a name-to-model map.
        return fetchMetaDataFromJson(metaDataJsonObject.toString());
      } else {
        return null;
      }
    }
    return null;
  }

  private static String createMetaData(HashMap<String, MetaDataModel> metaDataObjectHashMap)
      throws IOException {
    Set<String> metaDataObjectHashMapKeys = metaDataObjectHashMap.keySet();

    ObjectMapper mapper = new ObjectMapper();
    ObjectNode root = mapper.createObjectNode();
    ObjectNode metaDataNode = mapper.createObjectNode();

    for (String key : metaDataObjectHashMapKeys) {
      MetaDataModel metaDataModel = metaDataObjectHashMap.get(key);
      // Each model is serialized, then re-read as a JsonNode so it can be nested under its name;
      // null Key or IV fields are dropped because the shared parser omits nulls.
      String metaDataModelString = ParserFactory.getJsonParser().parseToString(metaDataModel);

      JsonNode modelNode = (JsonNode) ParserFactory.getJsonParser()
          .parse(metaDataModelString, JsonNode.class);
      metaDataNode.set(key, modelNode);
    }

    // For one entry "a" with key "k", IV "v", type 1 this yields
    // {"ENC_DICT":{"a":{"Key":"k","IV":"v","Type":1}}}.
    root.set(META_DATA_ROOT_NODE, metaDataNode);

    return root.toString();
  }


  private static String readFile(File metaDataFile) throws IOException {
    BufferedReader reader;
    String line;
    StringBuilder stringBuilder = new StringBuilder();

    // FileReader decodes with the platform default charset, matching data.getBytes() in writeFile.
    reader = new BufferedReader(new FileReader(metaDataFile));
    while ((line = reader.readLine()) != null) {
      stringBuilder.append(line);
      stringBuilder.append('\n');
    }
    reader.close();
    return stringBuilder.toString();
  }


  private static void writeFile(File metaDataFile, String data) throws IOException {
    FileOutputStream fileOutputStream = null;
    try {
      // append=false truncates, so the file holds only the latest full dictionary.
      fileOutputStream = new FileOutputStream(metaDataFile, false);
      fileOutputStream.write(data.getBytes());
      fileOutputStream.flush();
      fileOutputStream.close();
    } finally {
      if (fileOutputStream != null) {
        fileOutputStream.close();
      }
    }
  }


  private static HashMap<String, MetaDataModel> fetchMetaDataFromJson(String data)
      throws IOException {

    // Unlike the shared parser, this default mapper fails on unknown properties inside an entry.
    ObjectMapper objectMapper = new ObjectMapper();
    // The anonymous subclass keeps the generic map type available to Jackson at runtime.
    TypeReference<HashMap<String, MetaDataModel>> type = new TypeReference<HashMap<String, MetaDataModel>>() {
    };

    return objectMapper.readValue(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)),
        type);
  }
}
