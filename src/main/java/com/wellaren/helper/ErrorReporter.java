/*
 * Logs an exception under the tag ErrorReporter, which tests count.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorReporter {
    public static void report(Exception ex) {
        Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
    }
}
