/*
 * Gateway record whose equality and hashCode cover id, area code and phone number.
 */
package com.fenranor.sdk.model.meeting

data class MeetingGateway (
    var id: String,
    var areaCode: String?,
    var phoneNumber: String?
)
