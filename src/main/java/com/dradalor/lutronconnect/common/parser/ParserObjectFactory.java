/*
 * Lazily creates one shared ParsingUtils and hands it out as the JsonParser.
 */
package com.dradalor.lutronconnect.common.parser;

public class ParserObjectFactory {

    private static JsonParser jSonParser;

    private ParserObjectFactory() {
    }

    public static JsonParser getJsonParser() {
        // The first call builds the instance, and later calls return that same object.
        if (jSonParser == null) {
            jSonParser = new ParsingUtils();
        }
        return jSonParser;
    }

}
