package com.alnolix.pclservice;

/**
 * Printer fonts of the terminal. PclService keeps the chosen one as its ordinal and picks the
 * text encoding and the font file from it.
 */
public enum Fonts {
	ISO8859_1,
	ISO8859_2,
	ISO8859_3,
	ISO8859_5,
	ISO8859_6,
	ISO8859_7,
	ISO8859_15
}
