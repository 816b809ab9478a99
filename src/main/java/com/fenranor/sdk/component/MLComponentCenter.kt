/*
 * Global slots for the current components; null when not initialised.
 */
package com.fenranor.sdk.component

object MLComponentCenter {
    var app: AppComponent? = null
    var meeting: MeetingComponent? = null
    var user: UserComponent? = null
}
