// Stand-in for the GeTui push SDK's com.igexin.sdk.message.GTTransmitMessage, which no registry
// serves: a pass-through message carrying the payload bytes the server sent.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
