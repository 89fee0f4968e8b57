/*
 * Lists the supported device kinds, each carrying a fixed int code from 0 to 5 read through
 * getDeviceType; toString prints only that code, not the constant's name.
 */
package com.prirerio.android.sdk.model;

/**
 * enum of device types.
 *
 */
public enum CLDeviceTypeEnum {

    CASH(0),

    PINPAD(1),

    INGENICO_ICMP_122(2),

    PAX(3),

    BLUEBIRD(4),

    BBPOS_WISEPAD2_PLUS(5);

    private final int deviceType;

    CLDeviceTypeEnum(int deviceType) {
        this.deviceType = deviceType;
    }

    public final int getDeviceType() {
        return deviceType;
    }

    @Override
    public final String toString() {
        return "CLDeviceTypeEnum{" +
                "deviceType=" + deviceType +
                '}';
    }
}
