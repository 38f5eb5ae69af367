/*
 * Named ArrayList subclass whose element type, AliasModel, stays fixed for reflection-based
 * binding.
 */
package com.dradalor.leaplib.leapmodel.voicealias;

import java.util.ArrayList;

/**
 * List of AliasModel
 */
public class AliasList extends ArrayList<AliasModel> {

    private static final long serialVersionUID = 428539185274200201L;
}
