package com.dradalor.leaplib.leapmodel.sonos.sonosenums;

import java.util.HashMap;
import java.util.Map;

/**
 * This Enum represents the different types of Sonos speakers
 */
public enum SonosSpeakerTypeEnum {
    Play1("Play1"),
    Play3("Play3"),
    Play5("Play5"),
    PlayBar("PlayBar"),
    Connect("Connect"),
    ConnectAmp("ConnectAmp"),
    PlayBase("PlayBase"),

    // Unknown is not returned by the device, but added for this enum to handle conversion failures.
    Unknown("Unknown");

    private final String mSpeakerType;
    /**
     * Filled once when the class loads, keyed by each constant's speaker-type string, so getEnum
     * is a single hash lookup.
     */
    private static final Map<String, SonosSpeakerTypeEnum> map = new HashMap<>();

    static {
        for (SonosSpeakerTypeEnum sste : SonosSpeakerTypeEnum.values()) {
            map.put(sste.mSpeakerType, sste);
        }
    }

    SonosSpeakerTypeEnum(String speakerType) {
        mSpeakerType = speakerType;
    }

    /**
     * Get the enum for a given SonosSpeakerType string
     *
     * @param speakerType speakerType string used to determine the Enum
     * @return SonosSpeakerTypeEnum for speakerType string
     */
    public static SonosSpeakerTypeEnum getEnum(String speakerType) {
        // A null or unmatched string gives Unknown rather than null, so callers never need a null
        // check.
        SonosSpeakerTypeEnum sste = map.get(speakerType);
        return sste == null ? Unknown : sste;
    }
}
