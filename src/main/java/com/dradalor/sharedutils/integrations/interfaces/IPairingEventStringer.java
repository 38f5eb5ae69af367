/*
 * Converts a pairing Date to a String; implementations choose the format.
 */
package com.dradalor.sharedutils.integrations.interfaces;

import java.util.Date;

public interface IPairingEventStringer {

  String getString(Date date);
}
