// Stand-in for the FIDO UAF SDK's authenticator SignCommand: the user an operation is for.
package com.weldera.union.fido.bean.authenticator.command;

public class SignCommand {
    public String userName;
}
