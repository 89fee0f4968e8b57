/*
 * A printer-specific CLResponse that adds no fields of its own.
 */
package com.prirerio.android.sdk.companion.printer;

import com.prirerio.android.sdk.CLResponse;

public class CLPrinterResponse extends CLResponse {
}
