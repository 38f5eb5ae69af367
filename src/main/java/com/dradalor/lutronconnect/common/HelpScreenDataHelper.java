/*
 * Builds the help screen data as an ordered map from section header titles to lists of HelpOption
 * rows. getRequiredSections decides which sections appear and in what order, using the system type
 * and the default project's dealer info from ProjectManager. getAdapterDataSource then pairs each
 * section's title from getHeaderTitle with its rows from getHelpSections. Text comes from string
 * resources through the Context passed in, and one shared instance is reached through getInstance.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.DealerInfo;
import com.dradalor.lutronconnect.model.HelpOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpScreenDataHelper {

    private static final String TAG = HelpScreenDataHelper.class.getSimpleName();

    /**
     * Returns the instance held by SingletonHolder, which is created when the holder class is
     * first initialized, that is on the first call here.
     */
    public static HelpScreenDataHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The order is fixed: remote assistance first when present, then dealer info, then contact,
     * license and privacy. For example, a system type other than "user_id_remote" with no dealer
     * info yields CONTACT_DRADALOR, LICENSE_OPEN_SOURCE, PRIVACY_SETTINGS. A null systemType just
     * skips the remote section, since equals is called on the literal.
     */
    public List<HelpItemSectionsEnum> getRequiredSections(String systemType) {
        List<HelpItemSectionsEnum> requiredSectionsList = new ArrayList<>();

        /* Check for remote */
        if ("user_id_remote".equals(systemType)) {

            requiredSectionsList.add(HelpItemSectionsEnum.REMOTE_ASSISTANCE);
        }

        // Dealer info is listed only when it exists and areMandatoryFieldsEmpty returns false; its
        // rows and title are read again later in getHelpSections and getHeaderTitle.
        if (ProjectManager.getInstance().getDefaultProject().getDealerInfo() != null && !ProjectManager.getInstance().getDefaultProject().getDealerInfo().areMandatoryFieldsEmpty()) {
            requiredSectionsList.add(HelpItemSectionsEnum.DEALER_INFO);
        }

        // These three sections are added for every system type, so the returned list is never
        // empty.
        requiredSectionsList.add(HelpItemSectionsEnum.CONTACT_DRADALOR);
        requiredSectionsList.add(HelpItemSectionsEnum.LICENSE_OPEN_SOURCE);
        requiredSectionsList.add(HelpItemSectionsEnum.PRIVACY_SETTINGS);

        return requiredSectionsList;
    }

    /**
     * Returns the rows for one section; each HelpOption pairs a display title with an optional
     * value and a HelpFragment.HelpOptionType. A section with no data gives an empty list rather
     * than null.
     */
    public List<HelpOption> getHelpSections(Context context, HelpItemSectionsEnum header) {
        List<HelpOption> mitems = new ArrayList<>();

        switch (header) {
            case REMOTE_ASSISTANCE:
                String remoteAssistanceTitle = context.getString(R.string.lbl_get_remote_assistance);
                String remoteAssistanceSubtitle = context.getString(R.string.lbl_get_remote_assistance_subtitle);
                // Remote assistance always has two rows: the actionable one, then its subtitle as
                // an INFO row with no value.
                mitems.add(new HelpOption(remoteAssistanceTitle, null, HelpFragment.HelpOptionType.REMOTE_ASSISTANCE));
                mitems.add(new HelpOption(remoteAssistanceSubtitle, null, HelpFragment.HelpOptionType.INFO));
                break;

            case DEALER_INFO:
                DealerInfo dealerInfo = ProjectManager.getInstance().getDefaultProject().getDealerInfo();
                // Each dealer field is added only when non-null, in the order web site, email,
                // cell, phone. An empty string still produces a row because only null is checked.
                // A dealer with only email and phone gives two rows, DEALER_FEEDBACK then
                // CONTACT_NUMBER.
                if (dealerInfo != null) {
                    String website = dealerInfo.getWebSite();
                    if (website != null) {
                        mitems.add(new HelpOption(context.getString(R.string.contact_web),
                                website, HelpFragment.HelpOptionType.WEB_LINK));
                    }

                    String email = dealerInfo.getEmail();
                    if (email != null) {
                        mitems.add(new HelpOption(context.getString(R.string.email_hint), email, HelpFragment.HelpOptionType.DEALER_FEEDBACK));
                    }

                    String cellNumber = dealerInfo.getCellNumber();
                    if (cellNumber != null) {
                        mitems.add(new HelpOption(context.getString(R.string.contact_cell), cellNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                    }

                    String phone = dealerInfo.getPhoneNumber();
                    if (phone != null) {
                        mitems.add(new HelpOption(context.getString(R.string.contact_phone_title), phone, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                    }
                }
                break;

            case CONTACT_DRADALOR:
                String chatAndResourcesTitle = context.getString(R.string.chat_and_resources);
                String chatAndResourcesWebUrl = context.getString(R.string.contact_web_link);
                String emailTitle = context.getString(R.string.email_support_title);
                String supportEmail = context.getString(R.string.support_email);
                String contactCanadaName = context.getString(R.string.contact_canada_title);
                String contactCanadaNumber = context.getString(R.string.contact_number_canada);
                String contactAsiaAustraliaName = context.getString(R.string.contact_asia_australia_mid_east);
                String contactAsiaAustraliaNumber = context.getString(R.string.contact_number_asia_australia);
                String contactEuropeName = context.getString(R.string.contact_europe);
                String contactEuropeNumber = context.getString(R.string.contact_number_europe);
                String contactIndiaName = context.getString(R.string.contact_india);
                String contactIndiaNumber = context.getString(R.string.contact_number_india);
                String contactLatinAmericaName = context.getString(R.string.contact_latin_america);
                String contactLatinAmericaNumber = context.getString(R.string.contact_number_latin_america);
                String contactMexicoName = context.getString(R.string.contact_mexico);
                String contactMexicoNumber = context.getString(R.string.contact_number_mexico);

                // Eight rows in fixed order: the support web link, the support email as FEEDBACK,
                // then six regional phone numbers, all from string resources.
                mitems.add(new HelpOption(chatAndResourcesTitle, chatAndResourcesWebUrl, HelpFragment.HelpOptionType.WEB_LINK));
                mitems.add(new HelpOption(emailTitle, supportEmail, HelpFragment.HelpOptionType.FEEDBACK));
                mitems.add(new HelpOption(contactCanadaName, contactCanadaNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                mitems.add(new HelpOption(contactAsiaAustraliaName, contactAsiaAustraliaNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                mitems.add(new HelpOption(contactEuropeName, contactEuropeNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                mitems.add(new HelpOption(contactIndiaName, contactIndiaNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                mitems.add(new HelpOption(contactLatinAmericaName, contactLatinAmericaNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                mitems.add(new HelpOption(contactMexicoName, contactMexicoNumber, HelpFragment.HelpOptionType.CONTACT_NUMBER));
                break;

            case LICENSE_OPEN_SOURCE:
                String licenseTitle = context.getString(R.string.license_open_source);
                mitems.add(new HelpOption(licenseTitle, null, HelpFragment.HelpOptionType.LICENSE));
                break;

            case PRIVACY_SETTINGS:
                String privacySettingsHeader = context.getString(R.string.lbl_privacy_settings);
                mitems.add(new HelpOption(privacySettingsHeader, null, HelpFragment.HelpOptionType.PRIVACY_SETTINGS));
                break;

            // Reached only for a value not handled above; the error is logged and the empty list
            // is returned.
            default:
                AppLog.e(TAG, "Default : Not handling this header value - " + header);
        }


        return mitems;
    }

    /**
     * PRIVACY_SETTINGS has no case here, so its title stays the initial empty string. Because
     * titles are map keys in getAdapterDataSource, "" for privacy and " " for licenses remain
     * distinct entries.
     */
    private String getHeaderTitle(Context context, HelpItemSectionsEnum header) {
        String headerTitle = "";

        switch (header) {
            case REMOTE_ASSISTANCE:
                headerTitle = context.getString(R.string.section_title_remote_assistance);
                break;

            case DEALER_INFO:
                // Returns null when there is no dealer info or no dealer name; LinkedHashMap
                // accepts a null key, so the section is still listed with a null title.
                if (ProjectManager.getInstance().getDefaultProject().getDealerInfo() == null || ProjectManager.getInstance().getDefaultProject().getDealerInfo().getDealerName() == null) {
                    headerTitle = null;
                } else {
                    String installerName = ProjectManager.getInstance().getDefaultProject().getDealerInfo().getDealerName().trim();
                    // The contact_installer resource serves as the format pattern for the trimmed
                    // dealer name, and the whole title is then upper-cased in the default locale.
                    headerTitle = String.format(context.getString(R.string.contact_installer), installerName);
                    headerTitle = headerTitle.toUpperCase(Locale.getDefault());
                }
                break;

            case CONTACT_DRADALOR:
                headerTitle = context.getString(R.string.contact_dradalor);
                break;

            case LICENSE_OPEN_SOURCE:
                headerTitle = " ";  //Special case to avoid overriding header from XML for licenses
                break;

        }
        return headerTitle;
    }

    /***
     * Returns the adapter data source map of section header titles to their help options.
     *
     * @param context     Context
     * @param sectionList List of sections
     * @return map of header title to help options, in section order
     */
    public Map<String, List<HelpOption>> getAdapterDataSource(Context context, List<HelpItemSectionsEnum> sectionList) {

        // LinkedHashMap keeps insertion order, so sections appear in the order of sectionList.
        Map<String, List<HelpOption>> dataSource = new LinkedHashMap<>();

        for (HelpItemSectionsEnum section : sectionList) {
            // Titles act as keys: if two sections produce the same title, the later section's rows
            // replace the earlier ones while the entry keeps its first position.
            dataSource.put(getHeaderTitle(context, section),
                    getHelpSections(context, section));
        }

        return dataSource;
    }

    /**
     * Section identifiers; display order comes from getRequiredSections, not from the order of
     * these constants.
     */
    public enum HelpItemSectionsEnum {
        REMOTE_ASSISTANCE, DEALER_INFO, CONTACT_DRADALOR, LICENSE_OPEN_SOURCE, PRIVACY_SETTINGS
    }

    /**
     * Thread safe singleton initialization using holder class
     */
    private static final class SingletonHolder {
        private static final HelpScreenDataHelper INSTANCE = new HelpScreenDataHelper();
    }
}
