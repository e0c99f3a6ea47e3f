/*
 * Receives the Throwable of an app crash; visible only inside this package.
 */
package com.tellanix.ghomelog;

interface CrashListener {
    void onAppCrash(Throwable e);
}
