// Stand-in for the FIDO UAF SDK's UafOperation: the operations of a UAF message.
package com.weldera.union.fido.bean.uafclient;

public enum UafOperation {
    Reg, Auth
}
