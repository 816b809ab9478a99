/*
 * Receiver feature flags parsed by Gson; fields missing from the JSON keep these defaults.
 */
package com.evrebex.synevel.screensharesdk.config

data class FunConfig(
    var camera: Boolean = true,
    var remoteControl: Boolean = true,
    var mark: Boolean = false,
    var speechRecognition: Boolean = false,
    var supportByod: Boolean = false,
    var supportKeyboard: Boolean = true,
    var supportMenu: Boolean = true
)
