package com.prirerio.android.sdk.companion.reader;

import com.prirerio.android.sdk.model.CLDeviceTypeEnum;

import unnamed.DeviceInfo;

/**
 * A DeviceInfo that also records the reader type. CLReaderHandler uses that type to pick the
 * controller.
 */
public class CLReaderCompanion extends DeviceInfo {

    private CLDeviceTypeEnum deviceTypeEnum;


    public CLDeviceTypeEnum getDeviceTypeEnum() {
        return deviceTypeEnum;
    }

    public void setDeviceTypeEnum(CLDeviceTypeEnum deviceTypeEnum) {
        this.deviceTypeEnum = deviceTypeEnum;
    }

    /**
     * Check whether Reader Companion contains no data
     * @return
     * TRUE if name, BT address and serial number are empty and no device type is set
     * FALSE if any of these attributes has a value
     */
    public boolean isReaderCompanionEmpty(){
        boolean isEmpty;
        // The three strings must be non-null, because equals is called on them. If only
        // deviceTypeEnum is set, the companion is not empty. Three "" strings and a null type
        // count as empty.
        if((!this.companionName.equals("") && this.companionName.length() != 0 ) ||
                (!this.btAddress.equals("") && this.btAddress.length() != 0 ) ||
                (!this.serialNumber.equals("") &&  this.serialNumber.length() != 0) ||
                (this.deviceTypeEnum != null )) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        return isEmpty;
    }
}
