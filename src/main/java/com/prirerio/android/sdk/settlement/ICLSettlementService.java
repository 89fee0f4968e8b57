/*
 * Receives settlement results, typed as plain CLResponse, from the settlement handler.
 */
package com.prirerio.android.sdk.settlement;

import com.prirerio.android.sdk.CLResponse;

public interface ICLSettlementService {

	public void onGetSettlementResponse(CLResponse clResponse);
	
}
