/*
 * Contract for starting and stopping desktop publishing, extending IService.
 */
package com.fenranor.sdk.service.meeting.desktopPublish

import com.fenranor.sdk.service.IService

interface IDesktopPublishService : IService {
    fun startDesktopPublish()

    fun stopDesktopPublish()
}
