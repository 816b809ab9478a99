/*
 * Single-method test that takes a path string and returns a boolean verdict for that path.
 */
package com.evrebex.synevel.screensharesdk.common.photocompress;

public interface CompressionPredicate {
    boolean apply(String path);
}
