/*
 * Stand-in for a third-party library that no registry serves. It does nothing: test(...) always
 * answers false, so the caller goes on with its normal selection.
 */
package com.code.eparse;

import java.io.File;

/** Called on Ctrl+click of a focal action node; true would mean the click was handled. */
public class EParse {

    public static boolean test(String actionName, File pluginDir, boolean log) {
        return false;
    }
}
