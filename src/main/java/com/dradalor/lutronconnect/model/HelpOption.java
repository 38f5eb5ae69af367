/*
 * Immutable holder for a help entry's title, detail text and HelpFragment.HelpOptionType, all
 * fixed at construction.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.fragments.setting.HelpFragment;

public class HelpOption {
    private final HelpFragment.HelpOptionType mHelpType;
    private final String mDetail;
    private final String mTitle ;

    /**
     * The second argument, value, becomes the text returned by getDetail.
     */
    public HelpOption(String title,String value, HelpFragment.HelpOptionType helpType) {
        this.mHelpType = helpType;
        this.mTitle=title;
        this.mDetail=value;
    }
    public HelpFragment.HelpOptionType getHelpType(){
        return this.mHelpType;
    }
    public String getTitle(){
        return this.mTitle;
    }
    public String getDetail(){
        return this.mDetail;
    }
}
