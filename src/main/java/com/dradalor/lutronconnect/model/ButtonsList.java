/*
 * A named ArrayList of Button that adds only a serialVersionUID.
 */
package com.dradalor.lutronconnect.model;

import java.util.ArrayList;

public class ButtonsList extends ArrayList<Button> {
    private static final long serialVersionUID = 4370789235826705026L;
}
