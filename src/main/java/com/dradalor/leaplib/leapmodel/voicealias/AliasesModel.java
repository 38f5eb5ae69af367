/*
 * Wraps the alias list under the JSON key Aliases.
 */
package com.dradalor.leaplib.leapmodel.voicealias;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class AliasesModel {
    /**
     * Starts as an empty list, so getAliases returns a non-null list unless setAliases was given
     * null.
     */
    @JsonProperty("Aliases")
    private AliasList mAliases = new AliasList();

    public AliasList getAliases() {
        return mAliases;
    }

    public void setAliases(AliasList aliases) {
        mAliases = aliases;
    }
}
