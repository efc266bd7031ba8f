/*
 * Escapes only plus signs and spaces: "a b+c" becomes "a%20b%2Bc".
 */
package com.mirafen.angel.util.crypto;

public class UrlEncoder {
    public static String encodeUrlParam(String param) {
        param = param.replaceAll("\\+", "%2B");
        param = param.replaceAll("\\ ", "%20");
        return param;
    }
}
