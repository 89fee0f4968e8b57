/*
 * Runs card reader payments over a PCL service: it starts and binds the service, tracks connection
 * state through broadcasts and delayed Handler checks, and sends hex command strings as bytes
 * through TransactionTask or a CLBridgeServer. A payment starts with onStartNonCashTransaction,
 * which resets the outcome flags and may open a bridge on port 8888, then continues with
 * sendPaymentCommand and the result callbacks. onTransactionSuccess, onTransactionError,
 * onCancelTransaction and (with a bridge socket) onTransactionFailed pass into finishTransaction,
 * which sets transactionApproved and, for a cancelled transaction, writes an issuer script. Reader
 * replies come back through onResponseReceived and onResponseComplete, which map response codes to
 * PaymentView calls; sendStatusDisplay builds the closing status command. The outcome flags,
 * lastResult and currentPayment are shared across these callbacks, and every delayed task runs on
 * the Handler's thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ResponseCodeStatus;
import com.prirerio.android.sdk.companion.reader.ICLReaderController;
import com.prirerio.android.sdk.companion.reader.ingenico.CLBridgeServer;
import com.prirerio.android.sdk.payment.CLVerificationMode;
import com.prirerio.android.sdk.util.CLLoggingHelper;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.alnolix.pclutilities.PclUtilities;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public final class IcmpController implements ICLReaderController, MessageListener, PaymentEventListener, ReaderResponseListener {
    /**
     * Hex text fragments that the builders below concatenate into reader commands;
     * startPaymentTask turns each finished string into bytes, so the concatenated result must hold
     * an even number of hex digits. sessionKeyHex also closes every status display script.
     */
    private static String sessionKeyHex = "DD2438353662343064652D653738332D346536362D623330612D636239386661363566333061";
    /**
     * Built once when the class loads; onTransactionFinished sends it after a cancelled
     * transaction.
     */
    private static final String sessionKeyCommand = new StringBuilder("FC29DC0149").append(sessionKeyHex).toString();
    /**
     * pinAuthTemplate and plainAuthTemplate differ in a single digit; sendPaymentCommand picks one
     * by verification mode and appends the 12-digit amount and a transaction type tag.
     */
    private static String pinAuthTemplate = "FC4CDC0146DD2430666130363734612D643532652D346462372D623138662D373134363535383861613166DF92040102DF920606";
    private static String plainAuthTemplate = "FC4CDC0146DD2430666130363734612D643532652D346462372D623138662D373134363535383861613166DF92040101DF920606";
    /**
     * transactionTypeTag appends one of these four to match the payment's ApplicationType.
     */
    private static String saleTag = "DF92071020202020202053414C45202020202020";
    private static String cardVerifyTag = "DF92071020202020434152442056455220202020";
    private static String completionTag = "DF920710202020434F4D504C4554494F4E202020";
    private static String billTag = "DF92071020202020205441474948414E20202020";
    /**
     * tagPrefix, issuerScriptTag, the statusTag values, the pin flags and the labels are the
     * pieces sendStatusDisplay assembles; tagPrefix is written ahead of the byte count.
     */
    private static String tagPrefix = "FC";
    private static String issuerScriptTag = "DC014C";
    private static String statusTagA = "DF920910";
    private static String statusTagB = "DF920A10";
    private static String statusTagC = "DF920B10";
    private static String statusTagD = "DF920C10";
    private static String pinFlagOn = "DF920D0101";
    private static String pinFlagOff = "DF920D0100";
    private static String transactionLabel = "202020205452414E53414B5349202020";
    private static String approvedLabel = "20202020424552484153494C20202020";
    private static String declinedLabel = "202020202020474147414C2020202020";
    private static String approvalCodeLabel = "2020202041505020434F44453A202020";
    private static String errorCodeLabel = "2020202045525220434F44453A202020";
    /**
     * Compared with the output of extractResponseCode; a match selects the path that shows the
     * payment result or hides loading.
     */
    private static String zeroResponseCode = "00000000";
    /**
     * Lowercase marker searched for in raw responses; the 8 characters after it are taken as the
     * code.
     */
    private static String hostResponseMarker = "ce04";
    /**
     * Passed to TransactionTask with each command: pinRequestCode for both payment commands,
     * scriptRequestCode for sessionKeyCommand and statusRequestCode for status displays.
     */
    protected static int pinRequestCode = ResultKind.RESPONSE_RECEIVED;
    protected static int scriptRequestCode = ResultKind.RESPONSE_COMPLETE;
    protected static int statusRequestCode = ResultKind.READER_MESSAGE;

    /**
     * Set by onStartNonCashTransaction; startPaymentTask, sendPaymentCommand and the completion
     * handlers dereference it, so a payment must be started first.
     */
    private CLPayment currentPayment;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; isServiceReady and
     * SerialNumberTask check for null before use.
     */
    private PclService pclService = null;
    private final PclUtilities pclUtilities;
    private StateReceiver stateReceiver = null;
    private PclServiceConnection serviceConnection;
    private PaymentView paymentCallback;
    private ReaderListener readerCallback;
    /**
     * serviceBound and serviceStarted keep onStartConnection from binding or starting twice, and
     * they let unbind and stop run only once.
     */
    private boolean serviceBound = false;
    /**
     * Delays in milliseconds: the connection check after 5 s, cancelCheckTask after 150 s,
     * responseTimeoutTask after 30 s.
     */
    private int connectionCheckDelay = 5000;
    private int nonCashTimeout = 150000;
    private int responseTimeout = 30000;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this controller; that thread needs a Looper and runs every posted task.
     */
    private Handler handler;
    private boolean serviceStarted;
    /**
     * The three outcome flags are shared by the callbacks: finishTransaction sets
     * transactionApproved, and onTransactionFinished, onResponseComplete and responseTimeoutTask
     * branch on them.
     */
    private boolean transactionApproved;
    private boolean transactionCancelled;
    private String lastResponse;
    /**
     * Used only for the waiting-duration log in onResponseReceived.
     */
    private long startTimeMillis;
    private SerialNumberTask serialNumberTask = null;
    /**
     * Last result from the payment callbacks; finishTransaction reads it to build the issuer
     * script and sendStatusDisplay to build the status screen, where null gives the declined
     * variant.
     */
    private JSONServiceDTO lastResult;
    /**
     * A default instance means bridgeServer is never null before a payment;
     * onStartNonCashTransaction replaces it with a port 8888 server only when the reader is ready.
     */
    private CLBridgeServer bridgeServer = new CLBridgeServer();
    private boolean transactionErrored;
    private Context context;

    /**
     * Posted by scheduleConnectionCheck; it reports readiness once and never reposts itself, so
     * another check needs onStartConnection or onCheckConnectionStatus.
     */
    Runnable connectionCheckTask = new Runnable() {
        @Override
        public final void run() {
            IcmpController.this.readerCallback.onUpdateConnection(IcmpController.this.isServiceReady());
            if (IcmpController.this.isServiceReady()) {
                IcmpController.this.cancelConnectionCheck();
                CLLoggingHelper.verbose("CLICMPController", "on service is Ready");
                return;
            }
            // Not ready after the delay, so the listener is told to reset.
            IcmpController.this.readerCallback.onReset();
        }
    };

    /**
     * Posted for nonCashTimeout by onStartNonCashTransaction and removed in onResponseReceived and
     * onResponseTimeout.
     */
    Runnable cancelCheckTask = new Runnable() {
        @Override
        public final void run() {
            boolean z = IcmpController.this.transactionCancelled;
        }
    };

    /**
     * Fires when onResponseComplete has not arrived within responseTimeout after a script was
     * sent. It picks the same screen as onResponseComplete but has no response to inspect:
     * approved hides loading, after a status display for PIN; otherwise a status display is
     * followed by showFailure if errored or showLoading.
     */
    Runnable responseTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            IcmpController.this.cancelResponseTimeout();
            if (IcmpController.this.transactionApproved) {
                if (IcmpController.this.currentPayment.getVerificationMode() == CLVerificationMode.PIN) {
                    IcmpController.this.sendStatusDisplay(IcmpController.this.lastResult);
                    IcmpController.this.paymentCallback.hideLoading();
                    return;
                }
                IcmpController.this.paymentCallback.hideLoading();
                return;
            }
            IcmpController.this.sendStatusDisplay(IcmpController.this.lastResult);
            if (IcmpController.this.transactionErrored) {
                IcmpController.this.paymentCallback.showFailure();
                return;
            }
            IcmpController.this.paymentCallback.showLoading();
        }
    };

    /**
     * Filled by SerialNumberTask from the first four buffer bytes read little-endian; for example,
     * bytes 01 02 00 00 give 513.
     */
    int serialNumber;

    /**
     * With this constructor paymentCallback stays null, so payment flows need the three-argument
     * one.
     */
    public IcmpController(Context context, ReaderListener readerCallback) {
        this.context = context;
        this.readerCallback = readerCallback;
        // Uses the same pairing file name that onStartConnection puts on the service intents.
        pclUtilities = new PclUtilities(context, context.getPackageName(), "pairing_addr.txt");
        handler = new Handler();
    }

    public IcmpController(Context context, ReaderListener readerCallback, PaymentView paymentCallback) {
        this(context, readerCallback);
        this.paymentCallback = paymentCallback;
    }

    private void scheduleConnectionCheck() {
        handler.postDelayed(connectionCheckTask, (long) connectionCheckDelay);
    }

    private void cancelConnectionCheck() {
        handler.removeCallbacks(connectionCheckTask);
    }

    private void scheduleResponseTimeout() {
        handler.postDelayed(responseTimeoutTask, (long) responseTimeout);
    }

    private void cancelResponseTimeout() {
        handler.removeCallbacks(responseTimeoutTask);
    }

    /**
     * Activates the companion, starts the service once and binds once. pclService is set later in
     * onServiceConnected, so the check scheduled at the end sees a ready reader only if binding
     * finished within connectionCheckDelay.
     */
    @Override
    public final void onStartConnection(String bdAddress) {
        pclUtilities.ActivateCompanion(bdAddress);
        if (!serviceStarted) {
            CLLoggingHelper.verbose("CLICMPController", "startPclService");
            Intent startService = new Intent(context, PclService.class);
            startService.putExtra("PACKAGE_NAME", context.getPackageName());
            startService.putExtra("FILE_NAME", "pairing_addr.txt");
            // serviceStarted is set only when startService returns a component name; a null return
            // leaves it false, so the next call tries again.
            if (context.startService(startService) != null) {
                serviceStarted = true;
            }
        }
        CLLoggingHelper.verbose("CLICMPController", "mServiceStarted");
        if (!serviceBound) {
            CLLoggingHelper.verbose("CLICMPController", "initService");
            serviceConnection = new PclServiceConnection();
            Intent bindService = new Intent(context, PclService.class);
            bindService.putExtra("PACKAGE_NAME", context.getPackageName());
            bindService.putExtra("FILE_NAME", "pairing_addr.txt");
            // Flag 1 is Context.BIND_AUTO_CREATE; the boolean from bindService decides whether
            // unbindPclService unbinds later.
            serviceBound = context.bindService(bindService, serviceConnection, 1);
        }
        scheduleConnectionCheck();
    }

    @Override
    public final void onCloseReaderConnection() {
        // Unbinds before stopping, because an auto-created bound service keeps running while a
        // binding exists.
        unbindPclService(context);
        stopPclService(context);
    }

    /**
     * Marks the transaction cancelled and writes the fixed script at once; finishTransaction then
     * builds and writes a second script from lastResult and starts the response timeout.
     */
    @Override
    public final void onCancelTransaction(JSONServiceDTO paymentResult) {
        transactionCancelled = true;
        transactionApproved = false;
        bridgeServer.writeIssuerScriptThread("FD08DF920100");
        finishTransaction();
    }

    /**
     * Stores the error result; finishTransaction then sets transactionApproved from it and, if the
     * transaction was already cancelled, writes an issuer script.
     */
    @Override
    public final void onTransactionError(JSONServiceDTO paymentResult) {
        transactionErrored = true;
        lastResult = paymentResult;
        finishTransaction();
    }

    /**
     * Cancels a running serial number task before releasing the service, and uses the passed
     * context rather than the stored one.
     */
    @Override
    public final void onExitApplication(Context context) {
        if (serialNumberTask != null) {
            serialNumberTask.cancel(true);
        }
        unbindPclService(context);
        stopPclService(context);
    }

    @Override
    public final void onGetSerialNumber() {
        // Creates a new task per call, since an AsyncTask instance can execute only once.
        serialNumberTask = new SerialNumberTask();
        serialNumberTask.execute();
    }

    @Override
    public final void onCheckConnectionStatus(String bluetoothAddress) {
        boolean isConnected = false;
        // Scans a copy of the paired companions and compares addresses with case-sensitive equals.
        Iterator iterator = new ArrayList(pclUtilities.GetPairedCompanions()).iterator();
        while (iterator.hasNext()) {
            if (((PclUtilities.BluetoothCompanion) iterator.next()).getBluetoothDevice().getAddress().equals(bluetoothAddress)) {
                isConnected = true;
            }
        }
        // A connection check is scheduled whether or not the address matched.
        scheduleConnectionCheck();
        if (isConnected) {
            isServiceReady();
        }
    }

    @Override
    public final void onRegisterReceiver(String bluetoothAddress) {
        if (stateReceiver == null) {
            stateReceiver = new StateReceiver(this);
            IntentFilter stateFilter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
            // The overload with flags exists from API 33; RECEIVER_NOT_EXPORTED stops other apps
            // from delivering this action.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(stateReceiver, stateFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(stateReceiver, stateFilter);
            }
        }
    }

    @Override
    public final void onUnRegisterReceiver(String bluetoothAddress) {
        // Nulling the field lets onRegisterReceiver register again and stops a second call from
        // unregistering twice, which would throw.
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public final void onStartNonCashTransaction(CLPayment payment) {
        currentPayment = payment;
        // each payment starts with the flags of no outcome yet
        transactionCancelled = false;
        transactionApproved = false;
        transactionErrored = false;
        lastResult = null;
        startTimeMillis = System.currentTimeMillis();
        handler.postDelayed(cancelCheckTask, (long) nonCashTimeout);
        // The bridge server is rebuilt only when the service is ready and the companion serial
        // number is non-empty; otherwise the previous bridgeServer stays in use.
        if (isServiceReady() && !TextUtils.isEmpty(currentPayment.getReaderCompanion().getSerialNumber())) {
            if (pclService != null) {
                // Opens port 8888 on the service side before a CLBridgeServer is created for the
                // same port.
                pclService.addDynamicBridge(8888, 1);
            }
            bridgeServer = new CLBridgeServer(8888, 2000, 5000, true, this);
            CLLoggingHelper.verbose("CLICMPController", DeviceLookup.tag() + ": " + bridgeServer.getPort());
        }
    }

    @Override
    public final void onTransactionSuccess(JSONServiceDTO paymentResult) {
        lastResult = paymentResult;
        finishTransaction();
    }

    @Override
    public final void onTransactionFailed(JSONServiceDTO paymentResult) {
        lastResult = paymentResult;
        // finishTransaction runs only when the bridge has a TCP socket; otherwise loading is shown
        // and transactionApproved keeps its value.
        if (bridgeServer.getTcpSocket() != null) {
            finishTransaction();
        } else {
            paymentCallback.showLoading();
        }
    }

    @Override
    public final void onDisplaySignatureTransactionResult() {
        sendStatusDisplay(lastResult);
    }

    @Override
    public final void onCancelReadingCheckingHandler() {
        cancelConnectionCheck();
    }

    /**
     * Sets transactionApproved from lastResult: a transaction detail means approved, anything else
     * means not. Only a cancelled transaction gets an issuer script written back and a response
     * timeout started; otherwise the bridge server is destroyed.
     */
    private void finishTransaction() {
        String script;
        if (transactionCancelled) {
            if (lastResult != null) {
                if (lastResult.getTransactionDetail() != null) {
                    transactionApproved = true;
                    // Script body: DF9201 with a byte count and the response container (or 00 when
                    // it is empty), then 8A02 with the hex host response code, then 8906 with the
                    // hex approval code.
                    if (TextUtils.isEmpty(lastResult.getResponseContainer())) {
                        StringBuilder mesg = new StringBuilder();
                        mesg.append("DF9201").append("00").append("8A02").append(HexCodec.stringToHex(lastResult.getTransactionDetail().getHostResponseCode())).append("8906").append(HexCodec.stringToHex(lastResult.getTransactionDetail().getApprovalCode()));
                        // The outer length is half the hex character count; for example, a
                        // 40-character mesg passes 20 to byteToHex, and the result is placed after
                        // FD.
                        script = String.format("%s%s%s", "FD", HexCodec.byteToHex(mesg.length() / 2), mesg);
                    } else {
                        StringBuilder mesg = new StringBuilder();
                        mesg.append("DF9201").append(HexCodec.byteToHex(lastResult.getResponseContainer().length() / 2) + lastResult.getResponseContainer()).append("8A02").append(HexCodec.stringToHex(lastResult.getTransactionDetail().getHostResponseCode())).append("8906").append(HexCodec.stringToHex(lastResult.getTransactionDetail().getApprovalCode()));
                        script = String.format("%s%s%s", "FD", HexCodec.byteToHex(mesg.length() / 2), mesg);
                    }
                } else if (lastResult.getError() != null) {
                    transactionApproved = false;
                    // An error with a host code gets the same layout without the approval code
                    // part; an error without one gets the fixed script.
                    if (lastResult.getError().getHostResponseCode() != null) {
                        if (lastResult.getError().getResponseContainer() == null) {
                            StringBuilder mesg = new StringBuilder();
                            mesg.append("DF9201").append("00").append("8A02").append(HexCodec.stringToHex(lastResult.getError().getHostResponseCode()));
                            script = String.format("%s%s%s", "FD", HexCodec.byteToHex(mesg.length() / 2), mesg);
                        } else {
                            StringBuilder mesg = new StringBuilder();
                            mesg.append("DF9201").append(HexCodec.byteToHex(lastResult.getError().getResponseContainer().length() / 2)).append(lastResult.getError().getResponseContainer()).append("8A02").append(HexCodec.stringToHex(lastResult.getError().getHostResponseCode()));
                            script = String.format("%s%s%s", "FD", HexCodec.byteToHex(mesg.length() / 2), mesg);
                        }
                    } else {
                        script = "FD08DF920100";
                    }
                } else {
                    transactionApproved = false;
                    script = "FD08DF920100";
                }
            } else {
                transactionApproved = false;
                script = "FD08DF920100";
            }
            // responseTimeoutTask fires after 30 s unless onResponseComplete or onCancelReader
            // removes it first.
            scheduleResponseTimeout();
            CLLoggingHelper.verbose("CLICMPController", new StringBuilder("Issuerscript: ").append(script).toString());
            bridgeServer.writeIssuerScriptThread(script);
            return;
        } else if (lastResult != null) {
            if (lastResult.getTransactionDetail() != null) {
                transactionApproved = true;
            } else {
                transactionApproved = false;
            }
        } else {
            transactionApproved = false;
        }
        bridgeServer.onDestroy();
    }

    // Zero padding that fills the amount up to 12 digits
    private static String padAmount(String amount) {
        // With amount "1500", the 12 - 4 = 8 NUL chars become "00000000"; an amount longer than 12
        // characters makes the array size negative and throws.
        return new String(new char[12 - amount.length()]).replace("\0", "0");
    }

    /**
     * Branches in priority order. Cancelled sends sessionKeyCommand and shows success; errored
     * shows a status display and failure; approved hides loading, after a status display for PIN;
     * anything else shows a status display and loading.
     */
    @Override
    public final void onTransactionFinished() {
        if (transactionCancelled) {
            scheduleResponseTimeout();
            startPaymentTask(sessionKeyCommand, scriptRequestCode);
            paymentCallback.showSuccess();
        } else if (transactionErrored) {
            sendStatusDisplay(lastResult);
            paymentCallback.showFailure();
        } else if (transactionApproved) {
            if (currentPayment.getVerificationMode() == CLVerificationMode.PIN) {
                sendStatusDisplay(lastResult);
            }
            paymentCallback.hideLoading();
        } else {
            sendStatusDisplay(lastResult);
            paymentCallback.showLoading();
        }
    }

    private void startPaymentTask(String encodeHexHex, int requestCode) {
        TransactionIn pod = new TransactionIn();
        TransactionOut answer = new TransactionOut();
        // Only the amount comes from the payment; the other fields are fixed values.
        pod.setAmount(currentPayment.getAmount());
        pod.setCurrencyCode("978");
        pod.setOperation("C");
        pod.setTermNum("58");
        pod.setAuthorizationType("2");
        pod.setCtrlCheque("2");
        pod.setUserData1("");
        try {
            // Convert the hex string into raw bytes
            byte[] data = encodeHexHex.getBytes("ISO-8859-1");
            // Produces half as many bytes as characters; the input needs an even length, because
            // an odd one makes data[i + 1] run past the end.
            byte[] param = new byte[(data.length / 2)];
            int j = 0;
            // The first pass turns each ASCII hex digit, in either case, into its value 0 to 15 in
            // place; any other byte keeps its character code.
            for (int i = 0; i < data.length; i++) {
                if (data[i] >= 97 && data[i] <= 102) {
                    data[i] = (byte) ((data[i] - 97) + 10);
                } else if (data[i] >= 65 && data[i] <= 70) {
                    data[i] = (byte) ((data[i] - 65) + 10);
                } else if (data[i] >= 48 && data[i] <= 57) {
                    data[i] = (byte) (data[i] - 48);
                }
            }
            for (int i = 0; i < data.length; i += 2) {
                // Combines each pair as high and low nibble, and the format-and-parse round trip
                // returns the same number; for example, "FC" gives 15 * 16 + 12 = 252, stored as
                // byte -4.
                param[j] = (byte) Integer.parseInt(String.format("%02x", data[i] * 16 + data[i + 1]), 16);
                j++;
            }
            byte[] out = new byte[5000];
            CLLoggingHelper.verbose("CLICMPController", new StringBuilder("Amount:").append(pod.getAmount()).append(" Currency:").append(pod.getCurrencyCode()).append(" Operation:").append(pod.getOperation()).toString());
            CLLoggingHelper.verbose("CLICMPController", new StringBuilder("TermNum:").append(pod.getTermNum()).append(" AuthoType:").append(pod.getAuthorizationType()).append(" CtrlCheque:").append(pod.getCtrlCheque()).toString());
            CLLoggingHelper.verbose("CLICMPController", new StringBuilder("UserData:").append(pod.getUserData1()).toString());
            new TransactionTask(this, pclService, pod, answer, param, out, requestCode).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a reader reply to a payment command. The all-zero code hands the raw response to
     * showPaymentResult and leaves the bridge open; any other code picks a message and then
     * destroys the bridge. A cancelled transaction only records the response.
     */
    @Override
    public final void onResponseReceived(String response) {
        CLLoggingHelper.verbose("CLICMPController", new StringBuilder("Response Via TransactionEx: ").append(response).toString());
        // Any reply removes the pending cancelCheckTask.
        handler.removeCallbacks(cancelCheckTask);
        lastResponse = response;
        if (!transactionCancelled) {
            lastResponse = response;
            String string = extractResponseCode(response);
            if (string.equals(zeroResponseCode)) {
                paymentCallback.showPaymentResult(response, currentPayment);
                return;
            }
            transactionApproved = false;
            CLLoggingHelper.verbose("CLICMPController", new StringBuilder("ICMP waiting duration: ").append(System.currentTimeMillis() - startTimeMillis).append(" ms.").toString());
            // Works in two steps: the code string picks a reason number, and the reason picks a
            // message. Unlisted codes keep -1 and fall to the default transaction_failed message;
            // for example, "200c0038" gives reason 3 and the expired_card string.
            int reason = -1;
            switch (string) {
                case "200c0024":
                    reason = 5;
                    break;
                case "200c0008":
                    reason = 0;
                    break;
                case "200c0009":
                    reason = 1;
                    break;
                case "200c0020":
                    reason = 2;
                    break;
                case "200c0038":
                    reason = 3;
                    break;
                case "200c008c":
                    reason = 4;
                    break;
                case "ipek_null":
                    reason = 6;
                    break;
                default:
                    break;
            }
            switch (reason) {
                case 0:
                    paymentCallback.showMessage(context.getResources().getString(R.string.reader_waiting_timeout), ResponseCodeStatus.SESSION_TIMED_OUT.getCode());
                    break;
                case 1:
                    paymentCallback.showMessage(context.getResources().getString(R.string.aborted_by_user), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                case 2:
                    // Only this reason also marks the transaction cancelled, which sends a later
                    // onTransactionFinished down the cancelled branch.
                    transactionCancelled = true;
                    paymentCallback.showMessage(context.getResources().getString(R.string.processing_error), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                case 3:
                    paymentCallback.showMessage(context.getResources().getString(R.string.expired_card), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                case 4:
                    paymentCallback.showMessage(context.getResources().getString(R.string.invalid_card_data), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                case 5:
                    paymentCallback.showMessage(context.getResources().getString(R.string.transaction_declined), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                case 6:
                    paymentCallback.showMessage(context.getResources().getString(R.string.ipek_null), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
                default:
                    paymentCallback.showMessage(context.getResources().getString(R.string.transaction_failed), ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
                    break;
            }
            bridgeServer.onDestroy();
        }
    }

    /**
     * Takes the 8 hex digits that follow the 4-character marker. It returns "" without the marker or
     * when fewer than 12 characters remain from it. Matching is case-sensitive, so callers compare against
     * codes in the case the reader sends.
     */
    private static String extractResponseCode(String response) {
        // For example, in "xxce04200c0008yy" the marker is at index 2, so characters 6 to 13 give
        // "200c0008"; only the first marker counts.
        int index = response.indexOf(hostResponseMarker);
        String string = index >= 0 && index + 12 <= response.length() ? response.substring(index + 4, index + 12) : "";
        // A "df9201" tag whose length byte is "00" overrides any host code and yields "ipek_null".
        int containerIndex = response.indexOf("df9201");
        // The two characters checked sit right after the six-character tag, at its first
        // occurrence only.
        if (containerIndex >= 0 && containerIndex + 8 <= response.length() && response.substring(containerIndex + 6, containerIndex + 8).equals("00")) {
            return "ipek_null";
        }
        return string;
    }

    @Override
    public final void logReaderMessage(String string) {
        CLLoggingHelper.verbose("CLICMPController", string);
    }

    /**
     * Handles the reader's reply to a written script and cancels its timeout. Approved with a
     * non-empty response container checks the reply code: all zero hides loading, otherwise
     * failure if errored, else loading. Approved without a container hides loading, and approved
     * with no lastResult shows nothing more. Not approved shows a status display, then failure or
     * loading.
     */
    @Override
    public final void onResponseComplete(String response) {
        cancelResponseTimeout();
        if (transactionApproved) {
            if (currentPayment.getVerificationMode() == CLVerificationMode.PIN) {
                sendStatusDisplay(lastResult);
            }
            if (lastResult != null) {
                if (!TextUtils.isEmpty(lastResult.getResponseContainer())) {
                    lastResponse = response;
                    if (extractResponseCode(response).equals(zeroResponseCode)) {
                        paymentCallback.hideLoading();
                    } else if (transactionErrored) {
                        paymentCallback.showFailure();
                    } else {
                        paymentCallback.showLoading();
                    }
                } else {
                    paymentCallback.hideLoading();
                }
            }
        } else {
            sendStatusDisplay(lastResult);
            if (transactionErrored) {
                paymentCallback.showFailure();
            } else {
                paymentCallback.showLoading();
            }
        }
    }

    @Override
    public final void onResponseTimeout() {
        cancelResponseTimeout();
        handler.removeCallbacks(cancelCheckTask);
        // The flag shown carries whether the transaction was cancelled.
        paymentCallback.showFlag(context.getResources().getString(R.string.no_response_from_reader), transactionCancelled);
    }

    /**
     * Builds a status display script and sends it with statusRequestCode. The null variant fills
     * only statusTagB and statusTagC, while the other two fill statusTagA to statusTagD; pinFlagOn
     * is left out only when a declined result is present. Each body ends with sessionKeyHex and is
     * prefixed by tagPrefix and its byte count.
     */
    private void sendStatusDisplay(JSONServiceDTO infoCard) {
        String script;
        if (infoCard == null) {
            StringBuilder data = new StringBuilder();
            data.append(issuerScriptTag).append(statusTagB).append(transactionLabel).append(statusTagC).append(declinedLabel).append(pinFlagOn).append(sessionKeyHex);
            script = String.format("%s%s%s", tagPrefix, HexCodec.byteToHex(data.length() / 2), data);
        } else if (transactionApproved) {
            StringBuilder data = new StringBuilder();
            // Expects a result that carries a transaction detail, since it reads its approval
            // code.
            data.append(issuerScriptTag).append(statusTagA).append(transactionLabel).append(statusTagB).append(approvedLabel).append(statusTagC).append(approvalCodeLabel).append(statusTagD).append(padHexTo32(infoCard.getTransactionDetail().getApprovalCode())).append(pinFlagOn).append(sessionKeyHex);
            script = String.format("%s%s%s", tagPrefix, HexCodec.byteToHex(data.toString().length() / 2), data);
        } else {
            StringBuilder data = new StringBuilder();
            // Chooses the error code: no error object gives padded "00000", an error without a
            // host code gives its numeric code as text, and otherwise the host response code is
            // used.
            data.append(issuerScriptTag).append(statusTagA).append(transactionLabel).append(statusTagB).append(declinedLabel).append(statusTagC).append(errorCodeLabel).append(statusTagD).append(infoCard.getError() == null ? padHexTo32("00000") : infoCard.getError().getHostResponseCode() == null ? padHexTo32(Integer.valueOf(infoCard.getError().getCode()).toString()) : padHexTo32(infoCard.getError().getHostResponseCode())).append(sessionKeyHex);
            script = String.format("%s%s%s", tagPrefix, HexCodec.byteToHex(data.length() / 2), data);
        }
        CLLoggingHelper.verbose("CLICMPController", new StringBuilder("TransactionStatusDisplay: ").append(script).toString());
        startPaymentTask(script, statusRequestCode);
    }

    /**
     * Centres the hex of message in 32 hex characters with "20" pairs, and any odd leftover goes
     * to the left. For a 10-character hex string, (32 - 10) / 4 = 5 pads per side give 30, so (32
     * - 30) / 2 = 1 more goes on the left: 12 + 10 + 10 = 32.
     */
    private static String padHexTo32(String message) {
        String string = HexCodec.stringToHex(message);
        int noOfPadding = (32 - string.length()) / 4;
        String padded = String.format("%s%s%s", spacePadding(noOfPadding), string, spacePadding(noOfPadding));
        if (padded.length() != 32) {
            int increasePadding = (32 - padded.length()) / 2;
            padded = String.format("%s%s%s", spacePadding(noOfPadding + increasePadding), string, spacePadding(noOfPadding));
        }
        return padded;
    }

    // Hex-encoded spaces, one "20" per character
    private static String spacePadding(int length) {
        return new String(new char[length]).replace("\0", "20");
    }

    /**
     * Receives the state string from StateReceiver; only "CONNECTED" cancels the connection check
     * and reports true, and any other state reports false.
     */
    @Override
    public final void onResult(String result) {
        boolean connected = false;
        if (result.equals("CONNECTED")) {
            connected = true;
            cancelConnectionCheck();
        }
        readerCallback.onUpdateConnection(connected);
    }

    /**
     * Builds template, zero padding, amount and type tag; for example, amount "1500" puts
     * "000000001500" after the template. Both modes use pinRequestCode.
     */
    @Override
    public final void sendPaymentCommand() {
        if (currentPayment.getVerificationMode() == CLVerificationMode.PIN) {
            startPaymentTask(String.format("%s%s%s%s", pinAuthTemplate, padAmount(currentPayment.getAmount()), currentPayment.getAmount(), transactionTypeTag()), pinRequestCode);
            return;
        }
        startPaymentTask(String.format("%s%s%s%s", plainAuthTemplate, padAmount(currentPayment.getAmount()), currentPayment.getAmount(), transactionTypeTag()), pinRequestCode);
    }

    /**
     * Returns null when the transaction type is none of the four listed.
     */
    private String transactionTypeTag() {
        String transactionTypeTag = null;
        if (currentPayment.getTransactionNameEnum().equals(ApplicationType.SALE)) {
            transactionTypeTag = saleTag;
        } else if (currentPayment.getTransactionNameEnum().equals(ApplicationType.CARD_VER)) {
            transactionTypeTag = cardVerifyTag;
        } else if (currentPayment.getTransactionNameEnum().equals(ApplicationType.COMPLETION)) {
            transactionTypeTag = completionTag;
        } else if (currentPayment.getTransactionNameEnum().equals(ApplicationType.BILL)) {
            transactionTypeTag = billTag;
        }
        return transactionTypeTag;
    }

    /**
     * Stores the raw response and marks the transaction cancelled before showing it, so later
     * finish and timeout handling take the cancelled paths.
     */
    @Override
    public final void onReaderAborted(String response) {
        lastResponse = response;
        transactionCancelled = true;
        paymentCallback.showPaymentResult(response, currentPayment);
    }

    /**
     * Stops waiting for a script reply and destroys the bridge server.
     */
    @Override
    public final void onCancelReader() {
        cancelResponseTimeout();
        bridgeServer.onDestroy();
    }

    private void unbindPclService(Context context) {
        // Guarded because unbindService throws IllegalArgumentException for a connection that is
        // not bound.
        if (serviceBound) {
            CLLoggingHelper.verbose("CLICMPController", "releaseService");
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Ready only when a connected service answers the status call successfully and its status byte
     * reads 16.
     */
    private boolean isServiceReady() {
        boolean result = false;
        if (pclService != null) {
            byte[] pStatus = new byte[1];
            boolean serverCallOverallResult = pclService.serverStatus(pStatus);
            if (serverCallOverallResult && pclService.serverStatus(pStatus) && pStatus[0] == 16) {
                result = true;
            }
        }
        return result;
    }

    private void stopPclService(Context context) {
        // stopService returns true only when the service was running; only then is the flag
        // cleared and the listener reset.
        if (serviceStarted && context.stopService(new Intent(context, PclService.class))) {
            serviceStarted = false;
            readerCallback.onReset();
        }
    }

    /**
     * Receives binding results; the cast to PclService.LocalBinder needs the service to run in
     * this process.
     */
    final class PclServiceConnection implements ServiceConnection {
        private PclServiceConnection() {
        }

        public final void onServiceConnected(ComponentName name, IBinder service) {
            pclService = ((PclService.LocalBinder) service).getService();
            CLLoggingHelper.verbose("CLICMPController", "onServiceConnected");
        }

        /**
         * Clearing pclService makes isServiceReady false until the next connection.
         */
        public final void onServiceDisconnected(ComponentName name) {
            pclService = null;
            CLLoggingHelper.verbose("CLICMPController", "onServiceDisconnected");
            readerCallback.onReset();
        }
    }

    /**
     * Reads the serial number off the main thread: doInBackground fills a 20-byte buffer, and
     * onPostExecute reports it on the main thread. A cancelled task skips onPostExecute, which is
     * how onExitApplication suppresses the callback.
     */
    final class SerialNumberTask extends AsyncTask<Void, Void, Boolean> {
        byte[] serialBuffer;

        private SerialNumberTask() {
        }

        protected final Boolean doInBackground(Void... voidArr) {
            boolean result;
            CLLoggingHelper.verbose("CLICMPController", "isCancelled: " + !isCancelled());
            // Without a service the result is false, and onPostExecute reports
            // failed_get_serial_number.
            if (!isCancelled() && pclService != null) {
                this.serialBuffer = new byte[20];
                result = pclService.getFullSerialNumber(this.serialBuffer);
                ByteBuffer byteBuffer = ByteBuffer.wrap(this.serialBuffer);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                serialNumber = byteBuffer.getInt();
            } else {
                result = false;
            }
            return Boolean.valueOf(result);
        }

        protected final void onPostExecute(Boolean obj) {
            boolean result = obj.booleanValue();
            if (result) {
                // Decodes the whole buffer with the platform default charset; trim drops
                // surrounding NUL padding and spaces.
                readerCallback.onGetReaderSerialInfo(new String(this.serialBuffer).trim());
            } else {
                readerCallback.onReaderError(context.getResources().getString(R.string.failed_get_serial_number));
            }
        }
    }

    /**
     * Forwards the "state" extra of each STATE_CHANGED broadcast to the listener, which is this
     * controller's onResult.
     */
    final class StateReceiver extends BroadcastReceiver {
        private MessageListener listener = null;

        @SuppressLint({"UseValueOf"})
        public final void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            CLLoggingHelper.verbose("CLICMPController", String.format("receiver: State %s", state));
            // Any broadcast, whatever its state, removes the pending connection check.
            cancelConnectionCheck();
            listener.onResult(state);
        }

        StateReceiver(MessageListener obj) {
            listener = obj;
        }
    }
}
