/*
 * Access scope values returned by IIntegration.getAccessScope: SINGLE_HOME or MULTI_HOME.
 */
package com.dradalor.sharedutils.integrations.enums;

public enum IntegrationAccessScopeEnum {
  SINGLE_HOME,
  MULTI_HOME
}
