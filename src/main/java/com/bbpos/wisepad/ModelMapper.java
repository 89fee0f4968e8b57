package com.bbpos.wisepad;

import java.util.Hashtable;

/**
 * Barcode symbol tables for getBarcodeCommand: each pattern is a text of modules, "1" for a bar
 * and "0" for a space, as the printer draws them.
 */
final class ModelMapper {

	/** Code 39 characters in table order. */
	private static final String CODE39_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

	/**
	 * Narrow (n) and wide (w) elements of each Code 39 character, bar first, alternating bar and
	 * space. A narrow element is one module and a wide one two.
	 */
	private static final String[] CODE39_ELEMENTS = { "nnnwwnwnn", "wnnwnnnnw", "nnwwnnnnw", "wnwwnnnnn", "nnnwwnnnw", "wnnwwnnnn",
			"nnwwwnnnn", "nnnwnnwnw", "wnnwnnwnn", "nnwwnnwnn", "wnnnnwnnw", "nnwnnwnnw", "wnwnnwnnn", "nnnnwwnnw", "wnnnwwnnn",
			"nnwnwwnnn", "nnnnnwwnw", "wnnnnwwnn", "nnwnnwwnn", "nnnnwwwnn", "wnnnnnnww", "nnwnnnnww", "wnwnnnnwn", "nnnnwnnww",
			"wnnnwnnwn", "nnwnwnnwn", "nnnnnnwww", "wnnnnnwwn", "nnwnnnwwn", "nnnnwnwwn", "wwnnnnnnw", "nwwnnnnnw", "wwwnnnnnn",
			"nwnnwnnnw", "wwnnwnnnn", "nwwnwnnnn", "nwnnnnwnw", "wwnnnnwnn", "nwwnnnwnn", "nwnwnwnnn", "nwnwnnnwn", "nwnnnwnwn",
			"nnnwnwnwn" };

	/**
	 * Module widths of each Code 128 symbol value 0 to 105, bar first, alternating bar and space,
	 * eleven modules each.
	 */
	private static final String[] CODE128_WIDTHS = { "212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312",
			"132212", "221213", "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
			"221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211", "212123", "212321",
			"232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313", "231113", "231311", "112133", "112331",
			"132131", "113123", "113321", "133121", "313121", "211331", "231131", "213113", "213311", "213131", "311123", "311321",
			"331121", "312113", "312311", "332111", "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122",
			"141221", "112214", "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
			"111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141", "214121", "412121",
			"111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141", "114131", "311141", "411131", "211412",
			"211214", "211232" };

	protected static final String[] code39Patterns = new String[CODE39_ELEMENTS.length];
	protected static final Hashtable<Character, Integer> code39CharIndexes = new Hashtable<Character, Integer>();
	protected static final String[] code128Patterns = new String[CODE128_WIDTHS.length];
	/** Code set B: a character from space to DEL has the value of its code minus 32. */
	protected static final Hashtable<Character, Integer> code128CharIndexes = new Hashtable<Character, Integer>();

	static {
		for (int i = 0; i < CODE39_ELEMENTS.length; i++) {
			StringBuilder pattern = new StringBuilder();
			for (int e = 0; e < 9; e++) {
				String module = e % 2 == 0 ? "1" : "0";
				pattern.append(module);
				if (CODE39_ELEMENTS[i].charAt(e) == 'w') {
					pattern.append(module);
				}
			}
			code39Patterns[i] = pattern.toString();
			code39CharIndexes.put(CODE39_CHARACTERS.charAt(i), i);
		}
		for (int i = 0; i < CODE128_WIDTHS.length; i++) {
			StringBuilder pattern = new StringBuilder();
			for (int e = 0; e < 6; e++) {
				for (int w = 0; w < CODE128_WIDTHS[i].charAt(e) - '0'; w++) {
					pattern.append(e % 2 == 0 ? '1' : '0');
				}
			}
			code128Patterns[i] = pattern.toString();
		}
		for (char c = 32; c < 128; c++) {
			code128CharIndexes.put(c, c - 32);
		}
	}

	private ModelMapper() {
	}
}
