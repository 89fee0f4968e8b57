package unnamed;

/**
 * Conversions for PaymentEventForwarder: the tables of its switches over the EMV facade's enums
 * (entry i is the case number of the constant at position i, which is its position plus one), and
 * the key record and terminal-setting result in the terminal's own types.
 */
final class ReaderConverter {

	private ReaderConverter() {
	}

	private static int[] cases(int count) {
		int[] cases = new int[count];
		for (int i = 0; i < count; i++) {
			cases[i] = i + 1;
		}
		return cases;
	}

	static int[] errorCodeCases() {
		return cases(EmvSwipeController.ErrorCode.values().length);
	}

	static int[] batteryLevelCases() {
		return cases(EmvSwipeController.BatteryLevel.values().length);
	}

	static int[] displayMessageCases() {
		return cases(EmvSwipeController.DisplayMessage.values().length);
	}

	static int[] cardDetectionStatusCases() {
		return cases(EmvSwipeController.CardDetectionStatus.values().length);
	}

	static int[] transactionOutcomeCases() {
		return cases(EmvSwipeController.TransactionOutcome.values().length);
	}

	static int[] cardEntryModeCases() {
		return cases(EmvSwipeController.CardEntryMode.values().length);
	}

	/** The fields both records hold; a null record stays null. */
	static Capk fromApdu(ApduInfo apdu) {
		if (apdu == null)
			return null;
		Capk capk = new Capk();
		capk.location = apdu.location;
		capk.rid = apdu.rid;
		capk.index = apdu.index;
		capk.exponent = apdu.exponent;
		capk.modulus = apdu.modulus;
		capk.checksum = apdu.checksum;
		return capk;
	}

	/** The terminal's result of the same name. */
	static PosTerminal.TerminalSetting fromTagWriteResult(EmvSwipeController.TagWriteResult result) {
		return result == null ? null : PosTerminal.TerminalSetting.valueOf(result.name());
	}
}
