package com.evrebex.synevel.screensharesdk.connection;

import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;

/**
 * A failed connect attempt, carrying the error it ended with.
 */
public class SessionException extends Exception {
    private final ErrorInfo mErrorInfo;

    public SessionException(ErrorInfo errorInfo) {
        super(errorInfo == null ? null : errorInfo.name());
        mErrorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }
}
