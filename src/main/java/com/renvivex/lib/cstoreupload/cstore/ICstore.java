/*
 * Fetches an upload policy from a URL, with optional request headers.
 */
package com.renvivex.lib.cstoreupload.cstore;

import java.util.Map;

public interface ICstore {
    void requestUploadPolicy(String url, Map<String, String> headers);
}
