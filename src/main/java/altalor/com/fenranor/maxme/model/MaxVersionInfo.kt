/*
 * Holds three version strings, each of which is empty until assigned.
 */
package altalor.com.fenranor.maxme.model

class MaxVersionInfo {
    var sdkVersion: String = ""
    var sdkCommitID: String = ""
    var webrtcCommitID: String = ""
}
