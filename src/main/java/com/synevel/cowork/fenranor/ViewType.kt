/*
 * Tags each view kind with a fixed integer id, 0 through 3.
 */
package com.synevel.cowork.fenranor

enum class ViewType(val id: Int) {
    LOCAL(0),
    REMOTE(1),
    CONTENT_SHARE(2),
    CALLING(3)
}
