package com.prirerio.android.sdk.model;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

/**
 * Keys of a session: the client's RSA key pair, the gateway's RSA public key and the client id and
 * secret that the handshake hands out.
 */
public class CLKeyJCE {

    private KeyPair keyPair;
    private RSAPublicKey rsaPublicKey;
    private String clientId;
    private String secretKey;

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public RSAPublicKey getRsaPublicKey() {
        return rsaPublicKey;
    }

    public void setRsaPublicKey(RSAPublicKey rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
