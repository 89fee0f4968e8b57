package com.prirerio.android.sdk.help;

import com.prirerio.android.sdk.CLResponse;

/**
 * Response for sending a help message.
 *
 */
public class CLHelpResponse extends CLResponse {
    //Empty class just for response
}
