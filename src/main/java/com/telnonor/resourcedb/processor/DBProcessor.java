package com.telnonor.resourcedb.processor;

public class DBProcessor {

    /**
     * Every character other than a letter, digit or underscore becomes an underscore.
     */
    public static String checkAndReplaceSpecialChars(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
