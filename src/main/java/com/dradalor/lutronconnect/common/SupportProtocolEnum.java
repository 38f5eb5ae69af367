/*
 * Constants are lower case, so name() gives "sftp" or "scp".
 */
package com.dradalor.lutronconnect.common;

public enum SupportProtocolEnum {
    sftp, scp
}
