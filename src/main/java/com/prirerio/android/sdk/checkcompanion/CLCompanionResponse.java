/*
 * Extends the shared CLResponse with the DeviceInfo of the companion a check reports; null until
 * set.
 */
package com.prirerio.android.sdk.checkcompanion;

import com.prirerio.android.sdk.CLResponse;

import unnamed.DeviceInfo;

public class CLCompanionResponse extends CLResponse {

    private DeviceInfo companion;

    public DeviceInfo getCompanion() {
        return companion;
    }

    public void setCompanion(DeviceInfo companion) {
        this.companion = companion;
    }
}
