package com.telnonor.admin.utils;

/**
 * There is no sign-in in this program: the user is the operating system's user.
 */
public class AuthenticationUtils {

    public static String getUserId() {
        return System.getProperty("user.name");
    }
}
