/*
 * A preset assignment holding spectrum tuning values: level, vibrancy, auto vibrancy state, hue,
 * saturation, cct, fade and a dimming curve href. It is a plain holder that does no range checks
 * and keeps no links between its fields, so any mix of them may be set, and each unset field reads
 * as null. accept routes it to the visitor's spectrum tuning method, and the base gets a null name
 * and the href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

import org.joda.time.Period;

public class SpectrumTuningAssignment extends ZoneAssignmentBase implements IPresetAssignment  {

    private Integer mLevel;
    private Integer mVibrancy;
    /**
     * This is a free string, not an enum, so any value is stored as given.
     */
    private String mAutoVibrancyState;
    private Float mHue;
    private Float mSaturation;
    private Integer mCct;
    /**
     * This is a Joda-Time Period, so it keeps its units separately rather than as a single
     * millisecond count.
     */
    private Period mFade;
    private String mDimmingCurveHref;

    public SpectrumTuningAssignment(String areaHref) {
        super(null,areaHref);
    }

    public Integer getLevel() {
        return mLevel;
    }

    public void setLevel(Integer level) {
        mLevel = level;
    }

    public Integer getVibrancy() {
        return mVibrancy;
    }

    public void setVibrancy(Integer vibrancy) {
        mVibrancy = vibrancy;
    }

    public String getAutoVibrancyState() {
        return mAutoVibrancyState;
    }

    public void setAutoVibrancyState(String autoVibrancyState) {
        mAutoVibrancyState = autoVibrancyState;
    }

    public Float getHue() {
        return mHue;
    }

    public void setHue(Float hue) {
        mHue = hue;
    }

    public Float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(Float saturation) {
        mSaturation = saturation;
    }

    public Integer getCct() {
        return mCct;
    }

    public void setCct(Integer cct) {
        mCct = cct;
    }

    public Period getFade() {
        return mFade;
    }

    public void setFade(Period fade) {
        mFade = fade;
    }

    public String getDimmingCurveHref() {
        return mDimmingCurveHref;
    }

    public void setDimmingCurveHref(String dimmingCurveHref) {
        mDimmingCurveHref = dimmingCurveHref;
    }

    @Override
    public void accept(IPresetAssignmentVisitor pav) {
        pav.visitSpectrumTuningAssignment(this);
    }
}
