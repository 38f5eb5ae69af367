package com.dradalor.sharedutils.parser;

/**
 * A factory class which provides {@link IParser} implementations.
 */
public class ParserFactory {

  /**
   * One mapper is shared by every caller once it is created.
   */
  private static JsonObjectParser sJsonParser = null;

  /**
   * Returns a Json based implementation of {@link IParser}.
   */
  public static IParser getJsonParser() {
    // Lazy creation without locking: concurrent first calls may each build a parser, and the last
    // one assigned is kept.
    if (sJsonParser == null) {
      sJsonParser = new JsonObjectParser();
    }
    return sJsonParser;
  }

}
