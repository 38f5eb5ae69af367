package com.dradalor.lutronconnect.voice.helper;

import android.content.Context;

import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provide helper methods to generate prefill, validate alias etc
 */

public class AliasRuleEngine {

    /**
     * Matches "on" or "off" only as whole words, in any case, so "Office" or "Online" are not hit
     * but "Lights On" is; both prefill stripping and validation rely on this same rule.
     */
    private static final Pattern PATTERN_RESTRICTED_KEYWORDS = Pattern.compile("\\b(?:on|off)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * private default constructor
     */
    private AliasRuleEngine() {
    }

    /**
     * Method is responsible for generating pre-fill alias for the alexa alias.
     *
     * @param context                Context
     * @param voiceCommandModel      BaseVoiceCommandModel
     * @param mapDirtyAliasList      map of edited aliases which are not saved yet
     * @return String pre filled alias name
     */
    public static String generatePreFillAlias(Context context, VoiceIntegrationCommunicationManager mVoiceIntegrationCommunicationManager,
                                              BaseVoiceCommandModel voiceCommandModel,
           Map<String, AliasModel> mapDirtyAliasList) {

        // A stored alias wins over any generated name, so an existing alias is never rewritten by
        // the prefill rules.
        AliasModel prevAliasModel = mVoiceIntegrationCommunicationManager.getExistingAliasForVoiceCommand(voiceCommandModel.getUUID());
        String preFillName = null;

        // If alias already exists in local copy, then prefill with it
        if ((prevAliasModel != null) && (prevAliasModel.getName() != null)) {
            // The stored name is used as is, without stripping symbols or keywords; it is only
            // space-normalised on return.
            preFillName = prevAliasModel.getName();
        } else {
            String aliasName = voiceCommandModel.getName(context);

            // Replace all non alphanumeric and non space characters with spaces.
            aliasName = stripNonLetterOrDigitCharsFromString(aliasName);

            // Remove restricting key words
            aliasName = PATTERN_RESTRICTED_KEYWORDS.matcher(aliasName).replaceAll("");

            // Removing keywords and symbols leaves gaps, e.g. "Kitchen - On" becomes "Kitchen   "
            // and then "Kitchen"; a name made only of symbols or keywords ends up empty.
            preFillName = StringUtils.normalizeSpace(aliasName);

            // If prefill name is still having conflict with other entries, then add Area-Name to prefill name
            if (!verifyIfAliasNameValid(mapDirtyAliasList, preFillName)) {
                // The area prefix is added once without re-checking, so the result can still clash
                // with another alias; validateAliasName reports that later as DUPLICATE.
                preFillName = voiceCommandModel.getAreaName() + " " + preFillName;
            }
        }

        //return local alias if found, else return created alias name

        return StringUtils.normalizeSpace(preFillName);
    }

    /**
     * Util method to replace all non letter/ digit/ space characters in a string with spaces
     *
     * @param originalString originalString
     * @return string after replacing all non letter/ digit/ space characters
     */
    public static String stripNonLetterOrDigitCharsFromString(String originalString) {
        // Each replaced character becomes exactly one space, so the output has the same length as
        // the input; callers normalise spaces afterwards.
        StringBuilder sb = new StringBuilder();
        char currentChar;

        for (int i = 0; i < originalString.length(); i++) { // Iterate through the chars.
            currentChar = originalString.charAt(i); // Get the current char.
            // Character.isSpaceChar accepts Unicode space separators but not tabs or newlines, so
            // those are replaced too.
            if (!Character.isLetterOrDigit(currentChar) && !Character.isSpaceChar(currentChar)) { // If the current char is not a letter, a number or a space
                sb.append(" ");
                // Replace the character with a space.
            } else {
                sb.append(currentChar); // Add the valid char to the string builder.
            }
        }

        return sb.toString();
    }

    /**
     * Check if an alias name has any special characters
     *
     * @param aliasName String name of the alias
     * @return true if it has a special character
     */
    private static boolean containsSpecialCharacter(String aliasName) {
        // A null name counts as having no special characters; validateAliasName already rejects
        // null as EMPTY before reaching this check.
        if (aliasName != null) {
            for (int i = 0; i < aliasName.length(); i++) {
                Character current_char = aliasName.charAt(i);
                if ((!Character.isLetterOrDigit(current_char) && !Character.isSpaceChar(current_char))) { // If the current char is not a letter, a number or a space
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Method to validate новый alias name - NONE, EMPTY, DUPLICATE, RESTRICTED_KEYWORDS,  SPECIAL_CHARACTERS
     *
     * @param voiceCommandModel  BaseVoiceCommandModel object
     * @param mallDirtyAliasList map of button UUID to alexa alias
     * @return AliasErrorEnum validation error
     */
    public static AliasErrorEnum validateAliasName(BaseVoiceCommandModel voiceCommandModel,
                                                   HashMap<String, AliasModel> mallDirtyAliasList) {
        AliasErrorEnum aliasError = AliasErrorEnum.NONE;
        String aliasName = voiceCommandModel.getAliasName();
        // Checks run in a fixed order and only the first failure is reported; for example "On!"
        // gives SPECIAL_CHARACTERS, not RESTRICTED_KEYWORDS.
        if (StringUtils.isBlank(aliasName)) {
            aliasError = AliasErrorEnum.EMPTY;
        } else if (containsSpecialCharacter(aliasName)) {
            aliasError = AliasErrorEnum.SPECIAL_CHARACTERS;
        } else if (PATTERN_RESTRICTED_KEYWORDS.matcher(aliasName).find()) {
            aliasError = AliasErrorEnum.RESTRICTED_KEYWORDS;
        } else if (!verifyIfAliasNameValid(mallDirtyAliasList, aliasName, voiceCommandModel.getUUID())) {
            aliasError = AliasErrorEnum.DUPLICATE;
        }

        return aliasError;
    }

    /**
     * Method to validate if an Alexa Alias name is duplicate - new or existing.
     *
     * @param mapDirtyAliasList map of button UUID to alexa alias
     * @param aliasName         alias name to be verified
     * @return true if the alias name is not a duplicate else return false
     */
    private static boolean verifyIfAliasNameValid(Map<String, AliasModel> mapDirtyAliasList, String aliasName) {
        // With a null UUID no entry is excluded, so any case-insensitive match in the map counts
        // as a conflict.
        return verifyIfAliasNameValid(mapDirtyAliasList, aliasName, null);
    }

    /**
     * Method to validate if an Alexa Alias name is duplicate - new or existing.
     *
     * @param mapDirtyAliasList map of button UUID to alexa alias
     * @param aliasName         alias name to be verified
     * @param aliasButtonUUID   the button UUID associated with this alias. It can be null
     * @return true if the alias name is not a duplicate else return false
     */
    private static boolean verifyIfAliasNameValid(Map<String, AliasModel> mapDirtyAliasList, String aliasName, String aliasButtonUUID) {
        return StringUtils.isEmpty(getDuplicatedAliasButtonUUID(mapDirtyAliasList, aliasName, aliasButtonUUID));
    }

    /**
     * Method to get the button UUID associated with a duplicated alias name - new or existing.
     *
     * @param mapDirtyAliasList map of button UUID to alexa alias
     * @param aliasName         alias name to be validated
     * @param aliasButtonUUID   the button UUID associated with this alias. It can be null
     * @return if there is another alias with the same name it returns the button UUID associated with that alias. Otherwise null
     */
    public static String getDuplicatedAliasButtonUUID(Map<String, AliasModel> mapDirtyAliasList, String aliasName, String aliasButtonUUID) {
        if (mapDirtyAliasList != null) {
            // Returns the first conflicting entry in HashMap order; with several conflicts which
            // one comes back is not fixed.
            for (String buttonUUID : mapDirtyAliasList.keySet()) {
                AliasModel alias = mapDirtyAliasList.get(buttonUUID);
                // Every map value must be non-null, or this throws; a null name simply never
                // matches because equalsIgnoreCase(null) is false.
                String name = alias.getName();
                // Both the UUID and the name compare ignoring case; the UUID check is skipped for
                // the entry whose key equals aliasButtonUUID.
                if (!buttonUUID.equalsIgnoreCase(aliasButtonUUID) &&
                        aliasName.equalsIgnoreCase(name)) {
                    return buttonUUID;
                }
            }
        }

        return null;
    }
}
