/*
 * Maps a firmware status text to a status constant by its numeric code. The static block indexes
 * every constant by code in a SparseArray. The string lookup pulls the first integer out of the
 * text and looks it up there, falling back to InstallFailed for empty text, text with no number,
 * or an unknown code.
 */
package com.dradalor.lutronconnect.communication.discovery;

import android.util.SparseArray;

import com.dradalor.lutronconnect.common.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum FirmwareStatusEnum {
    Error(-1),
    Rebooting(0),
    NoUpdate(1),
    Installing(2),
    InstallFailed(3),
    PerformingPostInstallationStep(4),
    UpgradeSuccess(5),
    UpgradeFailed(6),
    NoInternet(7),
    InternetWorking(8),
    InvalidFirmwareUrl(9),
    CheckingUpdate(10),
    StartingFirmwareUpgrade(11);

    /**
     * Must be declared before the static block, because static initializers run in textual order
     * and the block needs this map already created.
     */
    private static final SparseArray<FirmwareStatusEnum> values = new SparseArray<>();

    static {
        for (FirmwareStatusEnum firmwareStatus : FirmwareStatusEnum.values()) {
            values.put(firmwareStatus.getValue(), firmwareStatus);
        }
    }

    private static final String LOGGER_TAG = FirmwareStatusEnum.class.getSimpleName();
    private final int mStatusCode;

    FirmwareStatusEnum(int value) {
        this.mStatusCode = value;
    }

    public int getValue() {
        return mStatusCode;
    }

    private static FirmwareStatusEnum getFirmwareStatus(int value) {
        // Unknown codes fall back to InstallFailed; for example, 12 or 99 both yield
        // InstallFailed.
        return values.get(value, InstallFailed);
    }

    public static FirmwareStatusEnum getFirmwareStatus(String firmwareStatus) {
        if (StringUtils.isEmpty(firmwareStatus)) {
            AppLog.d(LOGGER_TAG, "Firmware status is null." );

            return FirmwareStatusEnum.InstallFailed;
        }

        // use the first (possibly negative) integer found in the status string
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(firmwareStatus);

        // find() takes the first match anywhere in the text, so "status: 5" gives UpgradeSuccess
        // and "-1" gives Error; a digit run too long for an int makes parseInt throw
        // NumberFormatException.
        boolean isMatched = matcher.find();
        if (isMatched) {
            return getFirmwareStatus(Integer.parseInt(matcher.group()));
        } else {
            AppLog.d(LOGGER_TAG, "Invalid firmware status " + firmwareStatus);
            return FirmwareStatusEnum.InstallFailed;
        }
    }
}
