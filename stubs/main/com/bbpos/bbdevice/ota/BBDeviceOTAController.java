// Stand-in for the reader vendor's OTA controller (not served): the called members only; it keeps
// the last state it was told.
package com.bbpos.bbdevice.ota;

import android.content.Context;

public class BBDeviceOTAController {
    private static BBDeviceOTAController instance;
    private boolean flag;
    private String text;

    public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        return instance;
    }

    public void internalFunction1(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }
}
