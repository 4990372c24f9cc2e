// Stand-in for the Getui push SDK: lets the code run; no push service is reached and no message arrives.
package com.igexin.sdk.message;

/** A pass-through push message: its payload bytes. */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
