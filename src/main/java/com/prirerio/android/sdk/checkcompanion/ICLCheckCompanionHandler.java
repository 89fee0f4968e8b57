package com.prirerio.android.sdk.checkcompanion;

import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

/**
 * Asks the gateway whether a reader is linked to the merchant.
 */
public interface ICLCheckCompanionHandler {
    void doCheckCompanion(CLReaderCompanion readerCompanion);
}
