package com.prirerio.android.sdk.help;

/**
 * Sends the user's help message to the gateway.
 */
public interface ICLHelpHandler {
    void doSendMessage(String message);
}
