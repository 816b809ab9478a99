package com.fenranor.sdk.ui.memberlist

/**
 * Top-level constant, so every file in this package can use it as plain TAG unless it declares its
 * own.
 */
const val TAG = "MemberListPresenter"
