package com.dradalor.leaplib.leapmodel;

/**
 * The camera group a detection group belongs to, given as a link: only its href comes from
 * LeapHrefModel.
 */
public class LeapCameraGroupModel extends LeapHrefModel
{
}
