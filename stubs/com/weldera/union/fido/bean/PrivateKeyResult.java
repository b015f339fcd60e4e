// Stand-in for the FIDO UAF SDK's PrivateKeyResult: status 1 and the key when it was unlocked, else status 0.
package com.weldera.union.fido.bean;

public class PrivateKeyResult {
    private final int status;
    private final Object key;

    public PrivateKeyResult(int status, Object key) {
        this.status = status;
        this.key = key;
    }

    public int getStatus() {
        return status;
    }

    public Object getKey() {
        return key;
    }
}
