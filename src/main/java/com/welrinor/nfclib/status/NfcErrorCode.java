package com.welrinor.nfclib.status;

/**
 * Why an NFC read or write failed; the name travels in exception messages and to Dart.
 */
public enum NfcErrorCode {
    NOT_WRITEABLE,
    IS_FULL,
    FORMAT_FAIL,
    STAY_AWAY,
    IO_EXCEPTION,
    NOT_SUPPORT_FORMAT,
    NOT_NDEF,
    UNKNOWN,
    READ_EMPTY,
    READ_FAIL,
    NOT_SUPPORT
}
