/*
 * Abstracts an image source: open returns a stream and may throw IOException, close releases it,
 * and getPath names it.
 */
package com.evrebex.synevel.screensharesdk.common.photocompress;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

    String getPath();
}
