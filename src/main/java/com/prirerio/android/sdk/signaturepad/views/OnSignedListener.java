/*
 * Callbacks for signature pad events: signing started, signature completed, pad cleared.
 */
package com.prirerio.android.sdk.signaturepad.views;

public interface OnSignedListener {
    public void onStartSigning();
    public void onSigned();
    public void onClear();
}
