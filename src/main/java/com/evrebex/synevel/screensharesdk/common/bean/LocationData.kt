package com.evrebex.synevel.screensharesdk.common.bean

/**
 * Body of the ip/rest location lookup; no caller reads its fields.
 */
class LocationData
