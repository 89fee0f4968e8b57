package com.bbpos.wisepad;

import java.util.Hashtable;

import unnamed.PosTerminal;

/**
 * Every operation has two paths. With sessionActive set, it is forwarded to activeConnection
 * through PosTerminal calls. Otherwise it is framed as a Command and sent directly, and a failed
 * send is reported as DEVICE_BUSY.
 */
public class WisePadController {

	/**
	 * commandHeader is the first byte of every 0x86 start-EMV payload.
	 */
	protected static byte commandHeader;

	protected static PosTerminal activeConnection;
	private static ConnectionHelper commandBuffer;
	private static ConnectionMode connectionMode;
	private static AudioState audioState;

	/**
	 * A value of -1 means no application list is known yet.
	 */
	private static int appCount = -1;
	protected static byte[] firmwareVersion = null;

	protected static boolean sessionActive = false;

	public static enum EmvOption {
		START, START_WITH_FORCE_ONLINE
	}

	public static enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID,
		REVERSAL
	}

	@Deprecated
	public static enum ReferralResult {
		APPROVED, DECLINED
	}

	public static enum ConnectionMode {
		NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4, SERIAL, USB
	}

	public static enum CheckCardMode {
		SWIPE_OR_INSERT, SWIPE, INSERT,
		TAP,
		SWIPE_OR_TAP,
		INSERT_OR_TAP,
		SWIPE_OR_INSERT_OR_TAP
	}

	public static enum CurrencyCharacter {
		A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE,
		YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
	}

	public void startEmv(EmvOption emvOption) {
		Logger.debug("[WisePadController] [startEmv] emvOption : " + emvOption);
		if (sessionActive) {
			Hashtable<String, Object> emvData = new Hashtable<String, Object>();
			switch (emvOption) {
				case START:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START);
					break;
				case START_WITH_FORCE_ONLINE:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID, "");
					break;
			}
			// This overload always starts the session with a chip-insert read mode.
			emvData.put("checkCardMode", PosTerminal.CardReadMode.INSERT);
			activeConnection.startEmvTransaction((Hashtable<String, Object>) emvData);
		} else {
			// In audio mode, nothing is sent while no audio device is connected.
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// The buffer is prepared before the start command is sent.
			commandBuffer.prepare();
			boolean result = false;
			if (emvOption == EmvOption.START) {
				// The second payload byte selects the start mode: 0x00 for a normal start, 0x01 to
				// force online processing.
				result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x00 }));
			}
			else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
				result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x01 }));
			}
			else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void startEmv(Hashtable<String, Object> emvDataHashtable) {
		Logger.debug("[WisePadController] [startEmv] data : " + emvDataHashtable);
		if (sessionActive) {
			Hashtable<String, Object> emvData = new Hashtable<String, Object>();
			EmvOption emvOption = null;
			// A missing emvOption, an empty string or "START" all mean START. Any other type or
			// string is rejected before anything is sent.
			if (emvDataHashtable.get("emvOption") == null) {
				emvOption = EmvOption.START;
			}
			else if (emvDataHashtable.get("emvOption") instanceof EmvOption) {
				emvOption = (EmvOption) emvDataHashtable.get("emvOption");
			}
			else if (emvDataHashtable.get("emvOption") instanceof String) {
				if (emvDataHashtable.get("emvOption").equals("") || emvDataHashtable.get("emvOption").equals("START")) {
					emvOption = EmvOption.START;
				}
				else if (emvDataHashtable.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
					emvOption = EmvOption.START_WITH_FORCE_ONLINE;
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			switch (emvOption) {
				case START:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START);
					break;
				case START_WITH_FORCE_ONLINE:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID, "");
					return;
			}

			// Hashtable holds no null values, so every key found here carries a non-null value.
			// The value is copied through unchanged.
			if (emvDataHashtable.containsKey("orderID")) {
				emvData.put("orderID", emvDataHashtable.get("orderID"));
			}
			if (emvDataHashtable.containsKey("randomNumber")) {
				emvData.put("randomNumber", emvDataHashtable.get("randomNumber"));
			}
			if (emvDataHashtable.containsKey("epbRandomNumber")) {
				emvData.put("epbRandomNumber", emvDataHashtable.get("epbRandomNumber"));
			}
			if (emvDataHashtable.containsKey("checkCardTimeout")) {
				emvData.put("checkCardTimeout", emvDataHashtable.get("checkCardTimeout"));
			}
			if (emvDataHashtable.containsKey("pinEntryTimeout")) {
				emvData.put("pinEntryTimeout", emvDataHashtable.get("pinEntryTimeout"));
			}
			if (emvDataHashtable.containsKey("selectApplicationTimeout")) {
				emvData.put("selectApplicationTimeout", emvDataHashtable.get("selectApplicationTimeout"));
			}
			if (emvDataHashtable.containsKey("setAmountTimeout")) {
				emvData.put("setAmountTimeout", emvDataHashtable.get("setAmountTimeout"));
			}
			if (emvDataHashtable.containsKey("onlineProcessTimeout")) {
				emvData.put("onlineProcessTimeout", emvDataHashtable.get("onlineProcessTimeout"));
			}
			if (emvDataHashtable.containsKey("finalConfirmTimeout")) {
				emvData.put("finalConfirmTimeout", emvDataHashtable.get("finalConfirmTimeout"));
			}
			if (emvDataHashtable.containsKey("amount")) {
				emvData.put("amount", emvDataHashtable.get("amount"));
			}
			if (emvDataHashtable.containsKey("cashbackAmount")) {
				emvData.put("cashbackAmount", emvDataHashtable.get("cashbackAmount"));
			}
			if (emvDataHashtable.containsKey("currencyCode")) {
				emvData.put("currencyCode", emvDataHashtable.get("currencyCode"));
			}
			if (emvDataHashtable.containsKey("currencyCharacters")) {
				Object currencyCharacters = emvDataHashtable.get("currencyCharacters");
				// Currency characters must be a CurrencyCharacter array here. Any other type
				// rejects the whole request.
				if (currencyCharacters instanceof CurrencyCharacter[]) {
					emvData.put("currencyCharacters", DataConverter.encodeCurrencyCharacters((CurrencyCharacter[]) currencyCharacters));
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			if (emvDataHashtable.containsKey("encPinKey")) {
				emvData.put("encPinKey", emvDataHashtable.get("encPinKey"));
			}
			if (emvDataHashtable.containsKey("encDataKey")) {
				emvData.put("encDataKey", emvDataHashtable.get("encDataKey"));
			}
			if (emvDataHashtable.containsKey("encMacKey")) {
				emvData.put("encMacKey", emvDataHashtable.get("encMacKey"));
			}
			if (emvDataHashtable.containsKey("transactionType")) {
				TransactionType transactionType;
				try {
					// A value of the wrong type throws ClassCastException and is reported as
					// INPUT_INVALID. A mode the converter cannot map, which comes back null, is
					// rejected the same way.
					transactionType = (TransactionType) emvDataHashtable.get("transactionType");
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				PosTerminal.TransactionTypeValue transactionTypeValue = DataConverter.encodeTransactionType(transactionType);
				if (transactionTypeValue != null) {
					emvData.put("transactionType", transactionTypeValue);
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			if (emvDataHashtable.containsKey("terminalTime")) {
				emvData.put("terminalTime", emvDataHashtable.get("terminalTime"));
			}
			if (emvDataHashtable.containsKey("checkCardMode")) {
				CheckCardMode checkCardMode;
				try {
					checkCardMode = (CheckCardMode) emvDataHashtable.get("checkCardMode");
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				PosTerminal.CardReadMode cardReadMode = DataConverter.encodeCheckCardMode(checkCardMode);
				if (cardReadMode != null) {
					emvData.put("checkCardMode", cardReadMode);
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			else {
				// With no checkCardMode given, the read mode defaults to chip insert.
				emvData.put("checkCardMode", PosTerminal.CardReadMode.INSERT);
			}
			if (emvDataHashtable.containsKey("enableDisplayText")) {
				emvData.put("enableDisplayText", emvDataHashtable.get("enableDisplayText"));
			}
			if (emvDataHashtable.containsKey("systemRef")) {
				emvData.put("systemRef", emvDataHashtable.get("systemRef"));
			}
			if (emvDataHashtable.containsKey("transactionNo")) {
				emvData.put("transactionNo", emvDataHashtable.get("transactionNo"));
			}
			if (emvDataHashtable.containsKey("transactionDate")) {
				emvData.put("transactionDate", emvDataHashtable.get("transactionDate"));
			}
			if (emvDataHashtable.containsKey("voidType")) {
				emvData.put("voidType", emvDataHashtable.get("voidType"));
			}
			if (emvDataHashtable.containsKey("authCode")) {
				emvData.put("authCode", emvDataHashtable.get("authCode"));
			}
			activeConnection.startEmvTransaction((Hashtable<String, Object>) emvData);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			commandBuffer.prepare();
			EmvOption emvOption;
			// The emvOption parsing repeats the session path, so both paths accept the same
			// inputs.
			if (emvDataHashtable.get("emvOption") == null) {
				emvOption = EmvOption.START;
			} else if (emvDataHashtable.get("emvOption") instanceof EmvOption) {
				emvOption = (EmvOption) emvDataHashtable.get("emvOption");
			} else if (emvDataHashtable.get("emvOption") instanceof String) {
				if (emvDataHashtable.get("emvOption").equals("") || emvDataHashtable.get("emvOption").equals("START")) {
					emvOption = EmvOption.START;
				} else if (emvDataHashtable.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
					emvOption = EmvOption.START_WITH_FORCE_ONLINE;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			boolean result = false;
			// firmware 0338 and later take the parameters as TLV data
			boolean isTlvSupported = compareBytes(firmwareVersion, ByteUtils.hexToBytes("0338")) >= 0 ? true : false;
			if (isTlvSupported) {
				String tlv = "";
				// DF39 with value 100 is always the first TLV. Each later tag is appended only
				// when its key is present, so the order of the blocks below is the order on the
				// wire.
				tlv += DataConverter.encodeTlv(100, "DF39");

				try {
					Object object;
					if ((object = emvDataHashtable.get("checkCardTimeout")) != null) {
						String checkCardTimeoutTlv = DataConverter.encodeTlv(object, "DF60");
						if (checkCardTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += checkCardTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("pinEntryTimeout")) != null) {
						String pinEntryTimeoutTlv = DataConverter.encodeTlv(object, "DF61");
						if (pinEntryTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += pinEntryTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("selectApplicationTimeout")) != null) {
						String selectApplicationTimeoutTlv = DataConverter.encodeTlv(object, "DF64");
						if (selectApplicationTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += selectApplicationTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("setAmountTimeout")) != null) {
						String setAmountTimeoutTlv = DataConverter.encodeTlv(object, "DF65");
						if (setAmountTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += setAmountTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("onlineProcessTimeout")) != null) {
						String onlineProcessTimeoutTlv = DataConverter.encodeTlv(object, "DF67");
						if (onlineProcessTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += onlineProcessTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("finalConfirmTimeout")) != null) {
						String finalConfirmTimeoutTlv = DataConverter.encodeTlv(object, "DF68");
						if (finalConfirmTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += finalConfirmTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("systemRef")) != null) {
						String systemRefTlv = DataConverter.encodeTlv(object, "DF8236");
						if (systemRefTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						// systemRef must be exactly 24 characters. The length is checked only
						// after encoding succeeds.
						if (((String) object).length() != 24) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += systemRefTlv;
					}
					if ((object = emvDataHashtable.get("transactionNo")) != null) {
						String transactionNoTlv = DataConverter.encodeTlv(object, "DF826C");
						if (transactionNoTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += transactionNoTlv;
					}
					if ((object = emvDataHashtable.get("transactionDate")) != null) {
						String transactionDateTlv = DataConverter.encodeTlv(object, "DF826D");
						if (transactionDateTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						// transactionDate must be exactly 4 characters.
						if (((String) object).length() != 4) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += transactionDateTlv;
					}
					if ((object = emvDataHashtable.get("voidType")) != null) {
						String voidTypeTlv = DataConverter.encodeTlv(object, "DF8234");
						if (voidTypeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += voidTypeTlv;
					}
					if ((object = emvDataHashtable.get("authCode")) != null) {
						String authCodeTlv = DataConverter.encodeTlv(object, "DF8235");
						if (authCodeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						// authCode must be exactly 12 characters.
						if (((String) object).length() != 12) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += authCodeTlv;
					}
					if ((object = emvDataHashtable.get("checkCardMode")) != null) {
						String checkCardModeTlv = DataConverter.encodeTlv(object, "DF0E");
						if (checkCardModeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += checkCardModeTlv;
					}

					Object amount = emvDataHashtable.get("amount");
					Object cashbackAmount = emvDataHashtable.get("cashbackAmount");
					// Amount, cashback, currency code and transaction type are encoded together as
					// one block. They are written only when an amount or a cashback amount is
					// present.
					if (amount != null || cashbackAmount != null) {
						String amountTlv = DataConverter.encodeAmountTlv(amount,
								cashbackAmount,
								emvDataHashtable.get("currencyCode"),
								emvDataHashtable.get("transactionType"));
						if (amountTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += amountTlv;
					}
					if ((object = emvDataHashtable.get("currencyCharacters")) != null) {
						String currencyCharactersTlv = DataConverter.encodeTlv(object, "DF32");
						if (currencyCharactersTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += currencyCharactersTlv;
					}
					// cardScheme is sent only on this TLV path. The session path does not forward
					// it.
					if ((object = emvDataHashtable.get("cardScheme")) != null) {
						String cardSchemeTlv = DataConverter.encodeTlv(object, "DF8318");
						if (cardSchemeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += cardSchemeTlv;
					}
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}

				byte[] tlvBytes = DataConverter.hexToBytes(tlv);
				// The payload is commandHeader, the option byte, then the TLV bytes. For example,
				// 10 TLV bytes give a 12-byte payload.
				byte[] apduData = new byte[2 + tlvBytes.length];
				System.arraycopy(tlvBytes, 0, apduData, 2, tlvBytes.length);
				apduData[0] = commandHeader;

				if (emvOption == EmvOption.START) {
					apduData[1] = 0x00;
					result = send(new Command((byte) 0x86, apduData));
				} else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
					apduData[1] = 0x01;
					result = send(new Command((byte) 0x86, apduData));
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}

			} else {
				// Pre-TLV firmware takes only the header and option byte.
				if (emvOption == EmvOption.START) {
					result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x00 }));
				} else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
					result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x01 }));
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}

			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void selectApplication(int index) {
		Logger.debug("[WisePadController] [selectApplication] index : " + index);
		if (sessionActive) {
			activeConnection.selectApplication(index);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// appCount starts at -1, so every index is rejected until the application count has
			// been set. An out-of-range index also cancels the pending selection.
			if (index < 0 || index >= appCount) {
				notifyError(Error.INPUT_OUT_OF_RANGE, "");
				cancelSelectApplication();
				return;
			}
			// The index is zero-based for callers but sent one-based, because a zero byte on
			// command 0x06 means cancel (see cancelSelectApplication). Index 0 goes out as 1.
			boolean result = send(new Command((byte) 0x06, new byte[] { (byte) (index + 1) }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void cancelSelectApplication() {
		Logger.debug("[WisePadController] [cancelSelectApplication]");
		if (sessionActive) {
			activeConnection.cancelSelection();
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// A single zero byte on command 0x06 means cancel, not selection of an application.
			boolean result = send(new Command((byte) 0x06, new byte[1]));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void sendServerConnectivity(boolean isConnected) {
		Logger.debug("[WisePadController] [sendServerConnectivity] isConnected : " + isConnected);
		if (sessionActive) {
			// With a session active this call does nothing and reports no error.
			return;
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// The byte is inverted: connected sends 0x00 and disconnected sends 0x01.
			boolean result = send(new Command((byte) 0x0C, new byte[] { (byte) (isConnected ? 0x00 : 0x01) }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void sendOnlineProcessResult(String tlv) {
		Logger.debug("[WisePadController] [sendOnlineProcessResult] tlv : " + tlv);
		if (sessionActive) {
			activeConnection.sendOnlineResult(tlv);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = false;
			// A null tlv sends command 0x12 with no data instead of failing.
			if (tlv != null) {
				result = send(new Command((byte) 0x12, ByteUtils.hexToBytes(tlv)));
			} else {
				result = send(new Command((byte) 0x12, null));
			}
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	@Deprecated
	public void sendReferProcessResult(ReferralResult referalResult) {
		Logger.debug("[WisePadController] [sendReferProcessResult] referalResult : " + referalResult);
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// Approved sends 0x00 and declined sends 0x01. Any other value, including null, falls
			// back to 0x00.
			byte status = 0x00;
			if (referalResult == ReferralResult.APPROVED) {
				status = 0x00;
			}
			else if (referalResult == ReferralResult.DECLINED) {
				status = 0x01;
			}
			boolean result = send(new Command((byte) 0x1C, new byte[] { status }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	@Deprecated
	public void cancelReferProcess() {
		Logger.debug("[WisePadController] [cancelReferProcess]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// Command 0x1C with 0x02 cancels the referral, sharing the command used for the
			// approve and decline results.
			boolean result = send(new Command((byte) 0x1C, new byte[] { 0x02 }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void sendTerminalTime(String terminalTime) {
		Logger.debug("[WisePadController] [sendTerminalTime] terminalTime : " + terminalTime);
		if (sessionActive) {
			activeConnection.sendTerminalTime(terminalTime);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			// The time must be exactly 12 characters. A null value fails here, outside the try.
			if (terminalTime.length() != 12) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return;
			}

			byte[] timeBcdArr;
			try {
				// Each two-character pair is parsed as a decimal number and stored as that byte
				// value. For example, "123456789012" gives 12, 34, 56, 78, 90, 12. A non-numeric
				// pair gives INPUT_INVALID_FORMAT.
				timeBcdArr = new byte[terminalTime.length() / 2];
				for (int i = 0; i < terminalTime.length() - 1; i += 2) {
					timeBcdArr[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return;
			}

			boolean result = send(new Command((byte) 0x80, timeBcdArr));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		Logger.debug("[WisePadController] [sendFinalConfirmResult] isConfirmed : " + isConfirmed);
		if (sessionActive) {
			activeConnection.sendFinalConfirm(isConfirmed);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.connected) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = false;
			// Confirmed sends 0x00 and declined sends 0x01.
			if (isConfirmed) {
				result = send(new Command((byte) 0x24, new byte[1]));
			} else {
				result = send(new Command((byte) 0x24, new byte[] { (byte) 0x01 }));
			}
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}
}
