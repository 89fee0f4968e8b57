package com.prirerio.android.sdk.printing;

import com.prirerio.android.sdk.companion.printer.CLPrinterResponse;

/**
 * Receives every printer status. Some warnings, such as overheating, arrive with success set to
 * true.
 */
public interface ICLPrintingService {

    /**
     * @param response contain of all data listed on captured
     *                 {@link com.prirerio.android.sdk.companion.printer.CLPrinterResponse}
     *                 and detail status of the last call
     */

    void onGetPrintingResponse(CLPrinterResponse response);
}
