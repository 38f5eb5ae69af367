package com.dradalor.leaplib.leapmodel;

/**
 * Phase setting resource; PhaseSettingRequestCreator addresses reads and updates to the href that
 * comes from LeapHrefModel.
 */
public class LeapPhaseSettingModel extends LeapHrefModel
{
}
