/*
 * Per-device contract that CLReaderHandler calls after choosing an implementation by
 * CLDeviceTypeEnum. Connection and receiver methods take the companion's Bluetooth address, and
 * result methods take the JSONServiceDTO the handler was given.
 */
package com.prirerio.android.sdk.companion.reader;

import android.content.Context;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.bean.JSONServiceDTO;

/**
 * Define the Controller to the each Reader
 */
public interface ICLReaderController {
    void onStartConnection(String btAddress);
    void onCloseReaderConnection();
    void onGetSerialNumber();
    void onCheckConnectionStatus(String btAddress);
    void onRegisterReceiver(String btAddress);
    void onUnRegisterReceiver(String btAddress);
    /**
     * Receives the payment unchanged from onStartNonCashTransactionFlow.
     */
    void onStartNonCashTransaction(CLPayment payment);
    void onTransactionSuccess(JSONServiceDTO jsonServiceDTO);
    void onTransactionFailed(JSONServiceDTO jsonServiceDTO);
    void onExitApplication(Context mContext);
    void onCancelTransaction(JSONServiceDTO jsonServiceDTO);
    void onTransactionError(JSONServiceDTO jsonServiceDTO);
    void onDisplaySignatureTransactionResult();
    void onCancelReadingCheckingHandler();
}
