/*
 * A build-variant check that is hard-wired to return false for every caller.
 */
package com.symezo.app.shoppinglist.utils;

public class BuildConfigHelper {
    public static boolean isGooglePlayVersion(){
        return false;
    }
}
