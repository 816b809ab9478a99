/*
 * Carries the data part of the link-code lookup from ApiService.getLinkCodeInfo, with a nested
 * PropertiesDTO for the password and user fields.
 */
package com.evrebex.synevel.screensharesdk.common.bean

class LinkCodeInfo {

    var linkCode: String? = null
    var meetingCode: String? = null
    var pubAirCode: String? = null
    var priAirCode: String? = null
    var properties: PropertiesDTO? = null
    var webAirCode: String? = null
    /**
     * properties is left out here, so this output shows the codes but none of the nested values.
     */
    override fun toString(): String {
        return "LinkCodeInfo(linkCode=$linkCode, meetingCode=$meetingCode, pubAirCode=$pubAirCode, priAirCode=$priAirCode, webAirCode=$webAirCode)"
    }


    class PropertiesDTO {

        var masterPassword: String? = null
        var meetingPassword: String? = null
        var userId: String? = null
        override fun toString(): String {
            return "PropertiesDTO(meetingPassword=$meetingPassword, masterPassword=$masterPassword, userId=$userId)"
        }

    }
}
