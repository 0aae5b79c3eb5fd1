// Stand-in for the Getui push SDK's EncryptUtils (the SDK is not served): its last error message.
package com.igexin.push.util;

public class EncryptUtils {
    public static String errorMsg = "";
}
