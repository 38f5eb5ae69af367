/*
 * Describes one virtual button as JSON data bound by Jackson. It holds its own href, name and
 * number, and whether it is programmed. It also holds links to its parent and its programming
 * model, given as href objects, plus a category. The accessors only read and write the fields;
 * nothing is checked or derived.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapVirtualButtonModel {
    @JsonProperty("href")
    private String mHref;

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("Parent")
    private LeapHrefModel mParent;

    /**
     * Boxed Boolean, so a button whose JSON lacks IsProgrammed reads back null rather than false.
     */
    @JsonProperty("IsProgrammed")
    private Boolean mIsProgrammed;

    @JsonProperty("ButtonNumber")
    private Integer mButtonNumber;

    /**
     * The JSON key is Category while the field is named mCategoryModel; the getCategory and
     * setCategory pair below reaches it.
     */
    @JsonProperty("Category")
    private LeapCategoryModel mCategoryModel;

    @JsonProperty("ProgrammingModel")
    private LeapHrefModel mProgrammingModel;

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public LeapHrefModel getParent() {
        return mParent;
    }

    public void setParent(LeapHrefModel parent) {
        mParent = parent;
    }

    public Boolean getIsProgrammed() {
        return mIsProgrammed;
    }

    public void setIsProgrammed(Boolean programmed) {
        mIsProgrammed = programmed;
    }

    public Integer getButtonNumber() {
        return mButtonNumber;
    }

    public void setButtonNumber(Integer buttonNumber) {
        mButtonNumber = buttonNumber;
    }

    public LeapHrefModel getProgrammingModel() {
        return mProgrammingModel;
    }

    public void setProgrammingModel(LeapHrefModel programmingModel) {
        mProgrammingModel = programmingModel;
    }

    public LeapCategoryModel getCategory() {
        return mCategoryModel;
    }

    public void setCategory(LeapCategoryModel categoryModel) {
        mCategoryModel = categoryModel;
    }
}
