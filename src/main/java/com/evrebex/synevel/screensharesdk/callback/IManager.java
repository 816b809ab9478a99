/*
 * Gives managers a destroy hook; implementers needing no teardown inherit the empty default.
 */
package com.evrebex.synevel.screensharesdk.callback;

public interface IManager {
    default void destroy() {

    }
}
