/*
 * Maps the numeric firmware status codes parsed from the FW_STATUS property to named states; the
 * codes do not form a continuous range.
 */
package com.dradalor.networkclient.discoveryhelper;

import androidx.annotation.Nullable;

public enum FirmwareStatusEnum {
    InternalError(-1),
    Rebooting(0),
    NoUpdate(1),
    Installing(2),
    InstallFailed(3),
    PostInstall(4),
    UpgradeSuccess(5),
    UpgradeFailed(6),
    InvalidFwServerUrl(9),
    CheckingUpdate(10),
    StartingFirmwareUpgrade(11);

    final int mStatusCode;

    FirmwareStatusEnum(final int statusCode) {
        mStatusCode = statusCode;
    }

    public int getValue() {
        return mStatusCode;
    }

    /**
     * Scans every constant in turn; a code with no constant, such as 7, 8 or 12, returns null, so
     * callers must handle null.
     */
    @Nullable
    public static FirmwareStatusEnum getStatus(final int statusCode) {
        for (FirmwareStatusEnum status : FirmwareStatusEnum.values()) {
            if (statusCode == status.getValue())
                return status;
        }
        return null;
    }
}
