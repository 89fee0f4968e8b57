/*
 * Entry points for reader work, implemented by CLReaderHandler, which routes each call to a
 * controller by device type. Some calls carry the companion, some carry only its CLDeviceTypeEnum,
 * and doInitReaderConnection carries nothing.
 */
package com.prirerio.android.sdk.companion.reader;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLDeviceTypeEnum;

import unnamed.ApplicationState;

public interface ICLReaderHandler {

    /**
     * Takes no argument, so it relies on the companion stored by an earlier doRegisterReceiver
     * call.
     */
    void doInitReaderConnection();
    void onGetSerialNumber(CLDeviceTypeEnum deviceTypeEnum);
    void onCloseConnection(CLReaderCompanion readerCompanion);
    /**
     * Stores the companion for a later doInitReaderConnection when its type has a controller.
     */
    void doRegisterReceiver(CLReaderCompanion readerCompanion);
    void onUnRegisterReceiver(CLReaderCompanion readerCompanion);
    boolean isBtEnabled();

    void onStartNonCashTransactionFlow(CLDeviceTypeEnum deviceTypeEnum, CLPayment payment);
    void onProceedTransactionSuccess(CLReaderCompanion readerCompanion, JSONServiceDTO data);
    void doProceedTransactionFailed(CLReaderCompanion readerCompanion, JSONServiceDTO JSONServiceDTO);
    void onExitApplication(ApplicationState applicationState);

    void doProceedReaderNotLinked(CLReaderCompanion readerCompanion, JSONServiceDTO JSONServiceDTO);

    void onCancelTransaction(ApplicationState applicationState, JSONServiceDTO JSONServiceDTO);
    void onProceedTransactionError(CLReaderCompanion readerCompanion, JSONServiceDTO JSONServiceDTO);

    void onDisplaySignatureTransactionResult(CLReaderCompanion companion);

    void onCancelCheckingHandler(CLDeviceTypeEnum deviceTypeEnum);
}
