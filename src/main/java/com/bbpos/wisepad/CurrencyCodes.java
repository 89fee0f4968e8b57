package com.bbpos.wisepad;

import java.util.Hashtable;

/**
 * The byte the reader shows for each currency character: the letters, space, dot, slash and
 * dollar as their ASCII codes, the other symbols from 0x80 on.
 */
final class CurrencyCodes {

	protected static final Hashtable<WisePadController.CurrencyCharacter, byte[]> codeTable = new Hashtable<WisePadController.CurrencyCharacter, byte[]>();

	static {
		int symbol = 0x80;
		for (WisePadController.CurrencyCharacter c : WisePadController.CurrencyCharacter.values()) {
			String name = c.name();
			byte code;
			if (name.length() == 1) {
				code = (byte) name.charAt(0);
			} else if (c == WisePadController.CurrencyCharacter.SPACE) {
				code = ' ';
			} else if (c == WisePadController.CurrencyCharacter.DOT) {
				code = '.';
			} else if (c == WisePadController.CurrencyCharacter.SLASH_AND_DOT) {
				code = '/';
			} else if (c == WisePadController.CurrencyCharacter.DOLLAR) {
				code = '$';
			} else {
				code = (byte) symbol++;
			}
			codeTable.put(c, new byte[] { code });
		}
	}

	private CurrencyCodes() {
	}
}
