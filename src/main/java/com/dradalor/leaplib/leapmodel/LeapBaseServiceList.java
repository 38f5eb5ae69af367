package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * A list of LeapBaseServices.
 *
 * <pre>
 * Type:
 * 	LeapBaseServices
 * </pre>
 */
public class LeapBaseServiceList extends ArrayList<LeapBaseServiceModel> {
  /**
   * ArrayList is Serializable, and the fixed serialVersionUID keeps the serialized form stable
   * across edits to this class.
   */
  private static final long serialVersionUID = 4440397989040984577L;
}
