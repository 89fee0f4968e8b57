/*
 * Settlement result type that adds no fields to CLResponse.
 */
package com.prirerio.android.sdk.settlement;

import com.prirerio.android.sdk.CLResponse;

public class CLSettlementResponse extends CLResponse {
	
}
