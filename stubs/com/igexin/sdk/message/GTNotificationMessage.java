// Stand-in for the GeTui push SDK's com.igexin.sdk.message.GTNotificationMessage, which no registry
// serves. The app only names the type (its notification callbacks ignore the message).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
