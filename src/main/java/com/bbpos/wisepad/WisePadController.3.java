package com.bbpos.wisepad;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reports device events to the single static listener. Every field is static, so all instances
 * share one session state. Each dispatch method logs on the calling thread and then posts the
 * listener call to the main thread, so callbacks reach the app in the order they were dispatched.
 */
public class WisePadController {

	protected static boolean						aborted								= false;
	/**
	 * Bound to the main looper when the class loads. Because of this, listener callbacks never run
	 * on the thread that produced the event.
	 */
	private static Handler							mainHandler							= new Handler(Looper.getMainLooper());
	protected static WisePadController				instance;
	private static EmvDevice						audioController;
	private static DeviceConnection					deviceConnection;
	/**
	 * Every posted runnable reads this field when it runs, not when it is posted. A listener
	 * swapped in between the two receives the event. If the field is null at that point, the
	 * exception is thrown on the main thread, not to the dispatching caller.
	 */
	protected static WisePadControllerListener		listener;
	private static BluetoothManager					bluetoothManager;
	protected static boolean						isSending							= false;
	private static ConnectionMode					connectionMode;
	private static int								savedVolume							= 0;
	/**
	 * Holds -1 until the first application list arrives. After that it keeps the size of the most
	 * recent list.
	 */
	private static int								appCount							= -1;
	private static boolean							amountPending						= false;
	/**
	 * A non-null value lets an amount request from the device go straight to sendTransaction
	 * without asking the listener.
	 */
	private static TransactionType					transactionType						= null;
	// when set, EMV card data is reported as the masked card number only
	private static boolean							emvCardDataMasked;
	protected static boolean						sessionActive						= false;
	private static byte[]							buffer2;

	public enum CheckCardResult {
		/**
		 * The annotation applies to TRACK2_ONLY, the constant that follows it, even though it sits
		 * on this line.
		 */
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, @Deprecated
		TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR,
	}

	public enum TransactionResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NO_EMV_APPS, CARD_SCHEME_NOT_MATCHED,
	}

	public enum TerminalSettingStatus {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_CHANGE, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY,
	}

	public enum PinEntryResult {
		ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN, WRONG_PIN_LENGTH, INCORRECT_PIN
	}

	public enum PinEntrySource {
		PHONE, KEYPAD,
	}
	
	public enum PrintResult {
		SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
	}
	
	public enum PhoneEntryResult {
		ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS
	}
	
	protected final void dispatchTransactionResult( final TransactionResult transactionResult, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnTransactionResult] transResult : " + transactionResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnTransactionResult(transactionResult, data);
			}
		});
	}

	protected final void dispatchBatchData( final String tlvTable ) {
		Logger.debug("[WisePadController] [onReturnBatchData]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnBatchData(tlvTable);
			}
		});
	}

	protected final void dispatchReversalData( final String tlvTable ) {
		Logger.debug("[WisePadController] [onReturnReversalData]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReversalData(tlvTable);
			}
		});
	}

	/**
	 * The listener gets the confirmation about 100 ms after the post runs. The sleep happens
	 * inside the main-thread runnable, so the main looper is held for that time.
	 */
	protected final void dispatchAmountConfirmResult( final boolean isConfirmed ) {
		Logger.debug("[WisePadController] [onReturnAmountConfirmResult] isConfirmed : " + isConfirmed);
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					// An interrupt is swallowed, and the callback still fires, possibly earlier
					// than 100 ms.
					Thread.sleep(100);
				} catch (Exception e) {
				}

				WisePadController.listener.onReturnAmountConfirmResult(isConfirmed);
			}
		});
	}

	protected final void dispatchPinEntryResult( final PinEntryResult pinEntryResult, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnPinEntryResult] pinEntryResult : " + pinEntryResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPinEntryResult(pinEntryResult, data);
			}
		});
	}

	protected final void dispatchPhoneNumber( final PhoneEntryResult phoneEntryResult, final String phoneNumber ) {
		Logger.debug("[WisePadController] [onReturnPhoneNumber] phoneEntryResult : " + phoneEntryResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPhoneNumber(phoneEntryResult, phoneNumber);
			}
		});
	}

	protected final void dispatchEmvCardBalance( final boolean isSuccess, final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvCardBalance] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvCardBalance(isSuccess, tlv);
			}
		});
	}

	/**
	 * Reports through one of two callbacks, depending on emvCardDataMasked. When it is unset, the
	 * raw TLV goes to onReturnEmvCardDataResult. When it is set, only a card-number string goes to
	 * onReturnEmvCardNumber, and onReturnEmvCardDataResult is never called.
	 */
	protected final void dispatchEmvCardDataResult( final boolean isSuccess, final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvCardDataResult] isSuccess : " + isSuccess);

		if( !emvCardDataMasked ) {
			mainHandler.post(new Runnable() {
				public void run() {
					WisePadController.listener.onReturnEmvCardDataResult(isSuccess, tlv);
				}
			});
			return;
		}

		mainHandler.post(new Runnable() {
			public void run() {
				// In the masked path, a failed read is reported as an empty card number. The
				// isSuccess flag itself is not passed on.
				if( !isSuccess ) {
					WisePadController.listener.onReturnEmvCardNumber("");
					return;
				}

				// The TLV is decoded on the main thread, inside the posted runnable, not on the
				// dispatching thread.
				Hashtable<String, String> tlvData = WisePadController.decodeTlv(tlv);
				String maskedPAN = tlvData.get("maskedPAN");
				// A TLV without a maskedPAN entry yields an empty card number rather than null.
				if( maskedPAN == null ) {
					maskedPAN = "";
				}

				// Both cases of the hex digit F become X. Trailing X characters are then dropped,
				// while inner ones remain. For example, "123456FFFF7890FF" becomes
				// "123456XXXX7890XX", which is trimmed to "123456XXXX7890". An all-F value ends up
				// as "".
				String cardNumber = maskedPAN.replaceAll("f", "X").replaceAll("F", "X");
				while( cardNumber.endsWith("X") ) {
					cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
				}
				WisePadController.listener.onReturnEmvCardNumber(cardNumber);
			}
		});
	}

	protected final void dispatchEmvCardNumber( final String cardNumber ) {
		Logger.debug("[WisePadController] [onReturnEmvCardNumber]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvCardNumber(cardNumber);
			}
		});
	}

	protected final void dispatchCapkList( final List<CAPK> capkList ) {
		Logger.debug("[WisePadController] [onReturnCAPKList] capkList : " + capkList);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKList(capkList);
			}
		});
	}

	protected final void dispatchCapkDetail( final CAPK capk ) {
		Logger.debug("[WisePadController] [onReturnCAPKDetail] capk : " + capk);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKDetail(capk);
			}
		});
	}

	protected final void dispatchCapkLocation( final String location ) {
		Logger.debug("[WisePadController] [onReturnCAPKLocation] location : " + location);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKLocation(location);
			}
		});
	}

	protected final void dispatchUpdateCapkResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateCAPKResult(isSuccess);
			}
		});
	}

	protected final void dispatchEmvReportList( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEmvReportList]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvReportList(data);
			}
		});
	}

	protected final void dispatchEmvReport( final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvReport]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvReport(tlv);
			}
		});
	}

	/**
	 * Passes the check-card result through as given. The card number is forwarded exactly as the
	 * caller supplied it.
	 */
	protected final void dispatchMagStripeCardNumber( final CheckCardResult checkCardResult, final String cardNumber ) {
		Logger.debug("[WisePadController] [onReturnMagStripeCardNumber] checkCardResult : " + checkCardResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnMagStripeCardNumber(checkCardResult, cardNumber);
			}
		});
	}

	public void onReturnEncryptPinResult( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEncryptPinResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEncryptPinResult(data);
			}
		});
	}

	protected final void dispatchEncryptDataResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEncryptDataResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEncryptDataResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchInjectSessionKeyResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnInjectSessionKeyResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnInjectSessionKeyResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchViposBatchExchangeApduResult( final Hashtable<Integer, String> data ) {
		Logger.debug("[WisePadController] [onReturnViposBatchExchangeApduResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnViposBatchExchangeApduResult(data);
			}
		});
	}

	protected final void dispatchViposExchangeApduResult( final String apdu ) {
		Logger.debug("[WisePadController] [onReturnViposExchangeApduResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnViposExchangeApduResult(apdu);
			}
		});
	}

	protected final void dispatchPowerOnIccResult( final boolean isSuccess, final String ksn, final String atr, final int atrLength ) {
		Logger.debug("[WisePadController] [onReturnPowerOnIccResult] isSuccess : " + isSuccess + ", atr : " + atr + ", atrLength : "
				+ atrLength);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPowerOnIccResult(isSuccess, ksn, atr, atrLength);
			}
		});
	}

	protected final void dispatchPowerOffIccResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnPowerOffIccResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPowerOffIccResult(isSuccess);
			}
		});
	}

	protected final void dispatchApduResult( final boolean isSuccess, final String apdu, final int apduLength ) {
		Logger.debug("[WisePadController] [onReturnApduResult] isSuccess : " + isSuccess + ", apduLength : " + apduLength);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnApduResult(isSuccess, apdu, apduLength);
			}
		});
	}

	protected final void dispatchApduResultWithPkcs7Padding( final boolean isSuccess, final String apdu ) {
		Logger.debug("[WisePadController] [onReturnApduResultWithPkcs7Padding] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnApduResultWithPkcs7Padding(isSuccess, apdu);
			}
		});
	}

	protected final void dispatchPrintResult( final PrintResult printResult ) {
		Logger.debug("[WisePadController] [onReturnPrintResult] printResult : " + printResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPrintResult(printResult);
			}
		});
	}

	protected final void dispatchAmount( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnAmount] data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnAmount(data);
			}
		});
	}

	protected final void dispatchUpdateGprsSettingsResult( final boolean isSuccess, final Hashtable<String, TerminalSettingStatus> data ) {
		Logger.debug("[WisePadController] [onReturnUpdateGprsSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateGprsSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchUpdateTerminalSettingResult( final TerminalSettingStatus terminalSettingStatus ) {
		Logger.debug("[WisePadController] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateTerminalSettingResult(terminalSettingStatus);
			}
		});
	}

	protected final void dispatchUpdateWiFiSettingsResult( final boolean isSuccess, final Hashtable<String, TerminalSettingStatus> data ) {
		Logger.debug("[WisePadController] [onReturnUpdateWiFiSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateWiFiSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchReadGprsSettingsResult( final boolean isSuccess, final Hashtable<String, Object> data ) {
		Logger.debug("[WisePadController] [onReturnReadGprsSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadGprsSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchReadTerminalSettingResult( final TerminalSettingStatus terminalSettingStatus, final String value ) {
		Logger.debug("[WisePadController] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus + ", value : " + value);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadTerminalSettingResult(terminalSettingStatus, value);
			}
		});
	}

	protected final void dispatchReadWiFiSettingsResult( final boolean isSuccess, final Hashtable<String, Object> data ) {
		Logger.debug("[WisePadController] [onReturnReadWiFiSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadWiFiSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchEnableInputAmountResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnEnableInputAmountResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEnableInputAmountResult(isSuccess);
			}
		});
	}

	protected final void dispatchDisableInputAmountResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnDisableInputAmountResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnDisableInputAmountResult(isSuccess);
			}
		});
	}

	protected final void dispatchPrintDataCancelled() {
		Logger.debug("[WisePadController] [onPrintDataCancelled]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onPrintDataCancelled();
			}
		});
	}

	protected final void dispatchPrintDataEnd() {
		Logger.debug("[WisePadController] [onPrintDataEnd]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onPrintDataEnd();
			}
		});
	}

	/**
	 * The callback fires only when the listener also implements
	 * KeyManagement.KeyManagementListener; otherwise the event is dropped without notice. The
	 * listener method takes no arguments, so isSuccess and data appear only in the log.
	 */
	protected final void dispatchKeyExchangeResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnKeyExchangeResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnKeyExchangeResult();
				}
			}
		});
	}

	protected final void dispatchRequestPanConfirm() {
		Logger.debug("[WisePadController] [onRequestPanConfirm]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestPanConfirm();
			}
		});
	}

	protected final void dispatchPanConfirmResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnPanConfirmResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPanConfirmResult(isSuccess);
			}
		});
	}

	/**
	 * Same delivery rule as the key-exchange result: this needs a KeyManagementListener, and the
	 * listener receives no arguments.
	 */
	protected final void dispatchInjectMasterKeyResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnInjectMasterKeyResult();
				}
			}
		});
	}

	/**
	 * Same delivery rule: this needs a KeyManagementListener, and isSuccess is not passed to the
	 * listener.
	 */
	protected final void dispatchIntegrityCheckResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnIntegrityCheckResult();
				}
			}
		});
	}
	
	protected final void dispatchDisableInjectMasterKey( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnDisableInjectMasterKey] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * An amount request from the device is handled in one of two ways. If a transaction type is
	 * already stored, the transaction is sent directly and the listener never sees
	 * onRequestSetAmount. Otherwise the request is marked pending and forwarded to the listener.
	 */
	protected final void dispatchRequestSetAmount() {
		Logger.debug("[WisePadController] [onRequestSetAmount]");
		// The check and sendTransaction run on the dispatching thread, not on the main thread.
		if( transactionType != null ) {
			sendTransaction();
		} else {
			// Set before the post, so the flag is already true by the time the listener is asked
			// for an amount.
			amountPending = true;
			mainHandler.post(new Runnable() {
				public void run() {
					WisePadController.listener.onRequestSetAmount();
				}
			});
		}
	}

	protected final void dispatchRequestSelectApplication( final ArrayList<String> appList ) {
		Logger.debug("[WisePadController] [onRequestSelectApplication] appList : " + appList);
		// Recorded on the dispatching thread before the post, so appCount matches this list before
		// the listener sees it. An empty list stores 0.
		appCount = appList.size();
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestSelectApplication(appList);
			}
		});
	}

	protected final void dispatchRequestPinEntry( final PinEntrySource pinEntrySource ) {
		Logger.debug("[WisePadController] [onRequestPinEntry] pinEntrySource : " + pinEntrySource);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestPinEntry(pinEntrySource);
			}
		});
	}

	protected final void dispatchRequestCheckServerConnectivity() {
		Logger.debug("[WisePadController] [onRequestCheckServerConnectivity]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestCheckServerConnectivity();
			}
		});
	}

	/**
	 * The TLV passes to the listener unchanged. The listener is expected to take over the online
	 * step from here.
	 */
	protected final void dispatchRequestOnlineProcess( final String tlv ) {
		Logger.debug("[WisePadController] [onRequestOnlineProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestOnlineProcess(tlv);
			}
		});
	}

	protected final void dispatchRequestTerminalTime() {
		Logger.debug("[WisePadController] [onRequestTerminalTime]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestTerminalTime();
			}
		});
	}

	protected final void dispatchRequestDisplayText( final DisplayText displayText ) {
		Logger.debug("[WisePadController] [onRequestDisplayText] displayText : " + displayText);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestDisplayText(displayText);
			}
		});
	}

	protected final void dispatchRequestDisplayAsterisk( final int numofAsterisk ) {
		Logger.debug("[WisePadController] [onRequestDisplayAsterisk] numofAsterisk : " + numofAsterisk);
		mainHandler.post(new Runnable() {
			public void run() {
				// Only listeners that also implement AsteriskDisplayListener are notified. The
				// asterisk count is logged but not passed on.
				if( WisePadController.listener instanceof AsteriskDisplayListener ) {
					((AsteriskDisplayListener) WisePadController.listener).onRequestDisplayAsterisk();
				}
			}
		});
	}

	protected final void dispatchRequestClearDisplay() {
		Logger.debug("[WisePadController] [onRequestClearDisplay]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestClearDisplay();
			}
		});
	}

	/**
	 * The PAN string is forwarded unchanged. Only the event name is logged, not the PAN.
	 */
	protected final void dispatchRequestReferProcess( final String pan ) {
		Logger.debug("[WisePadController] [onRequestReferProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestReferProcess(pan);
			}
		});
	}

	protected final void dispatchRequestAdviceProcess( final String resultTable ) {
		Logger.debug("[WisePadController] [onRequestAdviceProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestAdviceProcess(resultTable);
			}
		});
	}

	protected final void dispatchRequestFinalConfirm() {
		Logger.debug("[WisePadController] [onRequestFinalConfirm]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestFinalConfirm();
			}
		});
	}

	/**
	 * Only the event name is logged. The TLV goes to the listener as received.
	 */
	protected final void dispatchRequestVerifyId( final String tlv ) {
		Logger.debug("[WisePadController] [onRequestVerifyID]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestVerifyID(tlv);
			}
		});
	}
}
