// Stand-in for the FIDO UAF SDK's authenticator RegisterResponse (sent to the SDK in a Message's data).
package com.weldera.union.fido.bean.authenticator.command;

import java.io.Serializable;

public class RegisterResponse implements Serializable {
    public final String userName, dataToSign, publicKey;

    public RegisterResponse(String userName, String dataToSign, String publicKey) {
        this.userName = userName;
        this.dataToSign = dataToSign;
        this.publicKey = publicKey;
    }
}
