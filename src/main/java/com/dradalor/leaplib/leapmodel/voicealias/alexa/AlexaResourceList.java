/*
 * Named ArrayList of AlexaResourceModel entries, used for each association list in the Alexa
 * configuration.
 */
package com.dradalor.leaplib.leapmodel.voicealias.alexa;

import java.util.ArrayList;

/**
 * List of AlexaResourceModel
 */
public class AlexaResourceList extends ArrayList<AlexaResourceModel> {

    private static final long serialVersionUID = 1043609321381976169L;
}
