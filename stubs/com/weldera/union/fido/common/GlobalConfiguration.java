// Stand-in for the FIDO UAF SDK's GlobalConfiguration: RSA keys (true) or the symmetric table check (false).
package com.weldera.union.fido.common;

public class GlobalConfiguration {
    public static boolean isRSA;
}
