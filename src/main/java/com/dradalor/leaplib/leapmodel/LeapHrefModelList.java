/*
 * Gives a list of LeapHrefModel its own named class by extending ArrayList.
 */
package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * @deprecated use List<LeapHrefModel> instead.
 *
 */
@Deprecated
public class LeapHrefModelList extends ArrayList<LeapHrefModel>
{
    /**
     * ArrayList is Serializable, so a fixed UID keeps the serialized form steady.
     */
    private static final long serialVersionUID = -6581291147879646994L;
}
