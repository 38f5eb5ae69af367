/*
 * Font styles, each a weight with or without small caps.
 */
package com.dradalor.lutronconnect.common.enums;

public enum FontVariantEnum {
    ExtraLightSmallCaps,
    LightSmallCaps,
    Light,
    MediumSmallCaps,
    RegularSmallCaps,
    Regular
}
