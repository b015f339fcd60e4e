// Stand-in for the GeTui push SDK's com.igexin.sdk.message.GTCmdMessage, which no registry serves.
// The app only names the type (its command-result callback ignores the message).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
