/*
 * Callback through which activation responses, success or failure, are delivered.
 */
package com.prirerio.android.sdk.activation;

import com.prirerio.android.sdk.CLResponse;

public interface ICLActivationService {

    void onGetActivationResponse(CLResponse response);
}
