/*
 * Empty view contract for the desktop-publish fragment, adding nothing to IView.
 */
package com.fenranor.sdk.ui.meeting.sharepublish

import com.fenranor.sdk.ui.IView

interface IDesktopPublishFragmentView : IView {

}
