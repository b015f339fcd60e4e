// Stand-in for the FIDO UAF SDK's authenticator SignResponse (sent to the SDK in a Message's data).
package com.weldera.union.fido.bean.authenticator.command;

import java.io.Serializable;

public class SignResponse implements Serializable {
    public final String userName, dataToSign, signature;

    public SignResponse(String userName, String dataToSign, String signature) {
        this.userName = userName;
        this.dataToSign = dataToSign;
        this.signature = signature;
    }
}
