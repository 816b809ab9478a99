/*
 * Per-session view settings; a fresh instance holds empty strings, the content-share pattern and
 * watermark off instead of nulls.
 */
package com.fenranor.maxme.model;

public class MaxViewSetting {
    public String sessionId = "";
    public com.fenranor.maxme.model.MaxMediaPattern viewState = com.fenranor.maxme.model.MaxMediaPattern.PATTERN_CONTENT_SHARE;
    public boolean enableWatermark = false;
    public String endpointId = "";
    public String userId = "";
    public String nickName = "";
}
