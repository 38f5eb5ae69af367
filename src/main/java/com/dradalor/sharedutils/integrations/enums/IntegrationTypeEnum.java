/*
 * Integration kinds returned by getType and passed to revocation status listeners.
 */
package com.dradalor.sharedutils.integrations.enums;

public enum IntegrationTypeEnum {
  LOCAL,
  REMOTE
}
