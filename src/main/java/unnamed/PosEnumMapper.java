package unnamed;

import com.bbpos.wisepad.WisePadController;

/**
 * Tables for WisePadListener's switches over the controller's enums, built on first use: entry
 * i is the case number of the constant at position i, which is its position plus one. Also the
 * direct conversions of a check-card result and a terminal-setting status.
 */
final class PosEnumMapper {

	private static int[] batteryStatus;
	private static int[] checkCardMode;
	private static int[] displayText;
	private static int[] error;
	private static int[] phoneEntryResult;
	private static int[] pinEntryResult;
	private static int[] pinEntrySource;
	private static int[] printResult;
	private static int[] transactionResult;

	private PosEnumMapper() {
	}

	private static int[] cases(int count) {
		int[] cases = new int[count];
		for (int i = 0; i < count; i++) {
			cases[i] = i + 1;
		}
		return cases;
	}

	static int[] batteryStatusOrdinalMap() {
		if (batteryStatus == null)
			batteryStatus = cases(WisePadController.BatteryStatus.values().length);
		return batteryStatus;
	}

	static int[] checkCardModeOrdinalMap() {
		if (checkCardMode == null)
			checkCardMode = cases(WisePadController.CheckCardMode.values().length);
		return checkCardMode;
	}

	static int[] displayTextOrdinalMap() {
		if (displayText == null)
			displayText = cases(WisePadController.DisplayText.values().length);
		return displayText;
	}

	static int[] errorOrdinalMap() {
		if (error == null)
			error = cases(WisePadController.Error.values().length);
		return error;
	}

	static int[] phoneEntryResultOrdinalMap() {
		if (phoneEntryResult == null)
			phoneEntryResult = cases(WisePadController.PhoneEntryResult.values().length);
		return phoneEntryResult;
	}

	static int[] pinEntryResultOrdinalMap() {
		if (pinEntryResult == null)
			pinEntryResult = cases(WisePadController.PinEntryResult.values().length);
		return pinEntryResult;
	}

	static int[] pinEntrySourceOrdinalMap() {
		if (pinEntrySource == null)
			pinEntrySource = cases(WisePadController.PinEntrySource.values().length);
		return pinEntrySource;
	}

	static int[] printResultOrdinalMap() {
		if (printResult == null)
			printResult = cases(WisePadController.PrintResult.values().length);
		return printResult;
	}

	static int[] transactionResultOrdinalMap() {
		if (transactionResult == null)
			transactionResult = cases(WisePadController.TransactionResult.values().length);
		return transactionResult;
	}

	/** The terminal's result of the same name; NONE is NO_CARD, and a result the terminal lacks is null. */
	static PosTerminal.ConnectivityHelper checkCardResultMap(WisePadController.CheckCardResult result) {
		if (result == null)
			return null;
		if (result == WisePadController.CheckCardResult.NONE)
			return PosTerminal.ConnectivityHelper.NO_CARD;
		for (PosTerminal.ConnectivityHelper helper : PosTerminal.ConnectivityHelper.values()) {
			if (helper.name().equals(result.name()))
				return helper;
		}
		return null;
	}

	static PosTerminal.TerminalSetting terminalSettingStatusMap(WisePadController.TerminalSettingStatus status) {
		return status == null ? null : PosTerminal.TerminalSetting.valueOf(status.name());
	}
}
