/*
 * Startup flags that MaxApiEngine.initSingleton hands to the native engine. Every flag defaults to
 * off except bMobilePlatform and bVideoHardwareEncodeAndroid, and logPath starts empty.
 */
package altalor.com.fenranor.maxme

class MaxOption {
     var bEnableLog = false
     var bEnableConsoleLog = false
     var bEnableEncryptedLog = false
     /**
      * Nullable, even though it defaults to an empty string.
      */
     var logPath: String? = ""
     var bMobilePlatform = true
     var bVideoHardwareEncodeAndroid = true
     var bExternalAudio = false
     var bExternalContent = false
     var bExternalContentAudio = false
     var bExternalEncodeCamera = false
     var bExternalVideoH264 = false
     var bExternalVideoYUV = false
     var bInternalAudioPlayThread = false
}
