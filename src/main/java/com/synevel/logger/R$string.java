/*
 * Holds a single string resource id constant; the private constructor prevents instantiation.
 */
package com.synevel.logger;

public final class R$string {
    public static final int app_name = 0x7f100023;

    private R$string() {
    }
}
