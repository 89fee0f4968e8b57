/*
 * Callback that receives each CLCompanionResponse built by CLCheckCompanionHandler.
 */
package com.prirerio.android.sdk.checkcompanion;

public interface ICLCheckCompanionService {
    void onGetCompanionResponse(CLCompanionResponse clCompanionResponse);

}
