package com.prirerio.android.sdk.managepassword;

import com.prirerio.android.sdk.CLResponse;

/**
 * Response for manage password
 */
public class CLManagePasswordResponse extends CLResponse {
    //Empty class just for response
}
