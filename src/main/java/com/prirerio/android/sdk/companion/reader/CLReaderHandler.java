/*
 * Dispatches reader operations to one ICLReaderController per supported device type, chosen by the
 * CLDeviceTypeEnum of the companion or of the argument. Both constructors fill readerTypes with an
 * Ingenico and a BBPOS controller; the public one then replaces them with controllers that also
 * receive the PaymentView. doRegisterReceiver is the only place that stores the companion, and
 * doInitReaderConnection uses that stored companion, so registration must come first. Some methods
 * skip a null companion or an unmapped type, while the transaction-result methods require a
 * companion whose type has a controller.
 */
package com.prirerio.android.sdk.companion.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLDeviceTypeEnum;

import java.util.HashMap;

import unnamed.ApplicationState;
import unnamed.CardReaderController;
import unnamed.IcmpController;
import unnamed.PaymentView;
import unnamed.ReaderListener;

public class CLReaderHandler implements ICLReaderHandler {

    private static final String TAG = CLReaderHandler.class.getSimpleName();
    private Context context;
    private BluetoothAdapter btAdapter;
    private CLReaderCompanion companion;
    private ReaderListener readerConnection;
    /**
     * Hashmap to hold the mapping between LIVE Reader to its controller
     */
    private HashMap<CLDeviceTypeEnum, ICLReaderController> readerTypes = new HashMap<>();

    /**
     * Runs the package-private constructor first, then put() overwrites the same two keys, so the
     * PaymentView-aware controllers replace the ones it created.
     */
    public CLReaderHandler(Context context, ReaderListener listener, PaymentView paymentView) {
        this(context, listener);

        readerTypes.put(CLDeviceTypeEnum.INGENICO_ICMP_122, new IcmpController(context, listener, paymentView));
        readerTypes.put(CLDeviceTypeEnum.BBPOS_WISEPAD2_PLUS, new CardReaderController(context, listener, paymentView));
    }

    /**
     * Builds controllers without a PaymentView and caches the default Bluetooth adapter that
     * isBtEnabled reads.
     */
    CLReaderHandler(Context context, ReaderListener listener) {
        this.context = context;
        this.readerConnection = listener;

        readerTypes.put(CLDeviceTypeEnum.INGENICO_ICMP_122, new IcmpController(context, listener));
        readerTypes.put(CLDeviceTypeEnum.BBPOS_WISEPAD2_PLUS, new CardReaderController(context, listener));

        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void doInitReaderConnection() {
        // companion stays null until doRegisterReceiver accepts one, so calling this first only
        // sends the cash-only message to the listener.
        if (companion != null) {
            //Initiate connection to live reader
            readerTypes.get(companion.getDeviceTypeEnum()).onStartConnection(companion.getBtAddress());
        } else {
            //Delegate the error to the listener
            readerConnection.onMessage("You're not connecting with your Reader companion, only CASH Transaction can be proceed.");
        }
    }

    @Override
    public void onGetSerialNumber(CLDeviceTypeEnum deviceTypeEnum) {
        // Looks the controller up by the given type rather than by the stored companion.
        readerTypes.get(deviceTypeEnum).onGetSerialNumber();
    }

    @Override
    public void onCloseConnection(CLReaderCompanion readerCompanion) {
        // A null companion or a type with no controller makes this a no-op.
        if (readerCompanion != null && readerTypes.get(readerCompanion.getDeviceTypeEnum()) != null)
            readerTypes.get(readerCompanion.getDeviceTypeEnum()).onCloseReaderConnection();
    }

    @Override
    public void doRegisterReceiver(CLReaderCompanion readerCompanion) {
        // Only a companion with a mapped type replaces the stored one; otherwise the previously
        // stored companion, if any, stays in place.
        if (readerCompanion != null && readerTypes.get(readerCompanion.getDeviceTypeEnum()) != null) {
            this.companion = readerCompanion;

            readerTypes.get(companion.getDeviceTypeEnum()).onRegisterReceiver(companion.getBtAddress());
        } else {
            // Without a companion that a controller serves, the listener gets a pairing prompt
            // through onTransactionData rather than onMessage.
            readerConnection.onTransactionData(context.getResources().getString(R.string.please_paired_your_reader));
        }
    }

    @Override
    public void onUnRegisterReceiver(CLReaderCompanion readerCompanion) {
        // Uses the argument's own address, not the stored companion's.
        if (readerCompanion != null && readerTypes.get(readerCompanion.getDeviceTypeEnum()) != null)
            readerTypes.get(readerCompanion.getDeviceTypeEnum()).onUnRegisterReceiver(readerCompanion.getBtAddress());
    }

    @Override
    public boolean isBtEnabled() {
        // False when Bluetooth is switched off, as reported by the adapter cached at construction.
        return btAdapter.isEnabled();
    }

    @Override
    public void onStartNonCashTransactionFlow(CLDeviceTypeEnum deviceTypeEnum, CLPayment payment) {
        // A device type without a controller makes this call do nothing, so no controller is
        // asked to start a transaction.
        if (readerTypes.get(deviceTypeEnum) != null)
            readerTypes.get(deviceTypeEnum).onStartNonCashTransaction(payment);
    }

    @Override
    public void onProceedTransactionSuccess(CLReaderCompanion readerCompanion, JSONServiceDTO data) {
        // Requires a non-null companion whose device type is in readerTypes.
        readerTypes.get(readerCompanion.getDeviceTypeEnum()).onTransactionSuccess(data);
    }

    @Override
    public void doProceedTransactionFailed(CLReaderCompanion readerCompanion, JSONServiceDTO data) {
        readerTypes.get(readerCompanion.getDeviceTypeEnum()).onTransactionFailed(data);
    }

    @Override
    public void onExitApplication(ApplicationState applicationState) {
    }

    @Override
    public void doProceedReaderNotLinked(CLReaderCompanion readerCompanion, JSONServiceDTO data) {
        // A reader-not-linked outcome is handed to the controller's onTransactionFailed, the same
        // call doProceedTransactionFailed makes.
        readerTypes.get(readerCompanion.getDeviceTypeEnum()).onTransactionFailed(data);
    }

    @Override
    public void onCancelTransaction(ApplicationState applicationState, JSONServiceDTO data) {
    }

    @Override
    public void onProceedTransactionError(CLReaderCompanion readerCompanion, JSONServiceDTO data) {
        readerTypes.get(readerCompanion.getDeviceTypeEnum()).onTransactionError(data);
    }

    @Override
    public void onDisplaySignatureTransactionResult(CLReaderCompanion readerCompanion) {
        readerTypes.get(readerCompanion.getDeviceTypeEnum()).onDisplaySignatureTransactionResult();
    }

    @Override
    public void onCancelCheckingHandler(CLDeviceTypeEnum deviceTypeEnum) {
        // Guarded like onStartNonCashTransactionFlow, so an unmapped type does nothing.
        if (readerTypes.get(deviceTypeEnum) != null) {
            readerTypes.get(deviceTypeEnum).onCancelReadingCheckingHandler();
        }
    }
}
