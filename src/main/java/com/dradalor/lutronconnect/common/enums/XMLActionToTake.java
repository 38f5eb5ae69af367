/*
 * Next step for project XML: parse it, download then parse it, or nothing.
 */
package com.dradalor.lutronconnect.common.enums;

public enum XMLActionToTake {
    PARSE_XML,
    DOWNLOAD_AND_PARSE_XML,
    XML_UP_TO_DATE
}
