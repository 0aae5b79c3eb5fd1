// Stand-in for the Getui push SDK's GTCmdMessage (the SDK is not served): the receipt of a command.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
