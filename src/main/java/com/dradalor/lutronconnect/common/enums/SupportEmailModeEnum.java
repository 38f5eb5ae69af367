/*
 * Support email target: the vendor's own support or the dealer's support.
 */
package com.dradalor.lutronconnect.common.enums;

public enum SupportEmailModeEnum {
    DRADALOR_SUPPORT,
    DEALER_SUPPORT
}
