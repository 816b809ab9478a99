/*
 * Defines integer result codes shared by the SDK: ERROR_OK is 0, ERROR_NETWORK is -1, and the
 * remaining constants are fixed codes grouped under the maxme heading.
 */
package com.fenranor.sdk.constants

const val ERROR_OK = 0
const val ERROR_NETWORK = -1

/**
 * maxme 错误码
 */
const val MAXME_IN_MEETING = 9997
const val MAXME_NETWORK_ERROR = 99997
const val MAXME_MEETING_LOCK = 403111023
const val MAXME_REJOIN_MEETING = 403111031
const val MAXME_CAN_NOT_SET_MAIN_VENUE_APPLETS = 403111052
const val MAXME_CAN_NOT_SET_MAIN_VENUE_CUSTOMIZING_THE_LAYOUT = 403111066
const val MAXME_CAN_NOT_APPOINTED_APPLETS = 403111051
const val MAXME_DISMISSED = 1004
const val MEETING_ROOM_EXIST = 403103014
const val MEETING_ROOM_NOT_EXIST = 404111003
const val MAXME_PERMISSION_DENIED = 403111006
const val JOIN_PASSWORD_ERROR = 403111044
const val JOIN_PASSWORD_LIMIT = 403111046
const val MAXME_UNAUTH_SDK = 4011000
