/*
 * Validates the eligible aliases from the callback on a background thread behind a loading dialog
 * and, only when every selected alias passes, saves them through the voice integration
 * communication manager. The returned list holds the aliases carrying errors: client-side failures
 * from the rule engine, or failures the save call reports; it is empty when neither step finds
 * one. hasClientValidationFailed tells callers which of those two sources filled the list.
 */
package com.dradalor.lutronconnect.voice.asynctask;

import android.app.Activity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.helper.AliasRuleEngine;
import com.dradalor.lutronconnect.voice.listeners.AliasListCallback;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SaveVoiceAliasesAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, List<BaseVoiceCommandModel>>
{
    private final AliasListCallback mAliasListCallback;

    /**
     * Set true when a rule-engine check rejects a selected alias, and false when the save call
     * returns errors.
     */
    private boolean mClientValidationFailed;

    public boolean hasClientValidationFailed()
    {
        return mClientValidationFailed;
    }

    public SaveVoiceAliasesAsyncTask(final Activity parentActivity, final AliasListCallback aliasListCallback)
    {
        super(parentActivity, R.string.loading);
        this.mAliasListCallback = aliasListCallback;
    }

    @Override
    protected final List<BaseVoiceCommandModel> background(final Void... aVoid) throws Exception
    {
        final List<BaseVoiceCommandModel> resultAliases = new ArrayList<>(0);
        final List<BaseVoiceCommandModel> aliasesToSend = new ArrayList<>(0);
        final List<BaseVoiceCommandModel> aliases = mAliasListCallback.getAllCurrentEligibleAliases();

        // With a null or empty list nothing is validated, and save below is still called with an
        // empty list.
        if (!(GeneralHelper.isCollectionNullOrEmpty(aliases)))
        {
            for (BaseVoiceCommandModel alias : aliases)
            {
                // Unselected aliases are sent without validation
                if (!alias.isSelected())
                {
                    aliasesToSend.add(alias);
                    continue;
                }

                // Validate the alias name against the dirty aliases
                AliasErrorEnum errorValue = AliasRuleEngine.validateAliasName(alias, VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList());

                if (errorValue == AliasErrorEnum.NONE)
                {
                    // normalizeSpace trims and collapses inner whitespace runs, so "  Den   Lamp "
                    // is sent as "Den Lamp".
                    alias.setAliasName(StringUtils.normalizeSpace(alias.getAliasName()));
                    alias.setErrorType(errorValue);
                    aliasesToSend.add(alias);
                }
                else
                {
                    alias.setErrorType(errorValue);
                    // Rejected aliases keep their error type and form the returned list; a single
                    // rejection is enough to skip the save below.
                    resultAliases.add(alias);
                }
            }
        }

        // If we don't find any validations errors, then send to processor to run rules again
        if (resultAliases.isEmpty())
        {
            // If have processor validation response - populate errors and added in current resultAliases
            List<BaseVoiceCommandModel> resultError = VoiceIntegrationCommunicationManager.getInstance().save(aliasesToSend);

            if (!GeneralHelper.isCollectionNullOrEmpty(resultError))
            {
                resultAliases.addAll(resultError);
                mClientValidationFailed = false;
            }
        }
        else
        {
            mClientValidationFailed = true;
        }

        return resultAliases;
    }
}
