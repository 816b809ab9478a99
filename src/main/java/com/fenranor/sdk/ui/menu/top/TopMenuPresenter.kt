package com.fenranor.sdk.ui.menu.top

/**
 * File-private, so other files can declare their own TAG constant.
 */
private const val TAG = "TopMenuPresenter"
