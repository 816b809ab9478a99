package com.evrebex.synevel.screensharesdk.connection.linkcode;

import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo;

/**
 * Outcome of a link-code lookup. The info is never null: on failure it is empty and errorMsg
 * says why.
 */
public interface LinkCodeParseResult {
    void onResult(boolean success, LinkCodeInfo linkCodeInfo, String errorMsg);
}
