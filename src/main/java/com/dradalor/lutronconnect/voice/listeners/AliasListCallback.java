package com.dradalor.lutronconnect.voice.listeners;

import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

import java.util.List;

/**
 * Interface class which provide callback for VoiceIntegration Base Activity
 */

public interface AliasListCallback {

    /**
     * Method returns list of all eligibles alias, and its synced status
     * Eligible = Alexa Button, App Button, Scenes
     *
     * @return List<BaseVoiceCommandModel> ModesList
     */
    public List<BaseVoiceCommandModel> getAllCurrentEligibleAliases();

    /**
     * This method will return List of server stored aliases
     *
     * @return List<BaseVoiceCommandModel> ModesList which the item selected is true. Null or empty list if the no selection.
     */
    public List<BaseVoiceCommandModel> getServerAliases();
}
