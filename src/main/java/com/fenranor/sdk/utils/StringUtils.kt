/*
 * Formats strings for display. formatNumber removes spaces and splits the text into up to three
 * space-separated groups, formatWaterMark joins a shortened nickname to the last four characters
 * of a mobile string, and truncateText cuts text and adds "...".
 */
package com.fenranor.sdk.utils

object StringUtils {

    fun formatNumber(str: String, location: Int = 4, location2: Int = 8): String {
        var s = str
        s = stringNoBlank(s)
        // With the defaults, "138 1234 5678" becomes "13812345678" (11 characters) and then "1381
        // 2345 678". "123456" becomes "1234 56", and "1234" is returned unchanged. location must
        // not exceed location2.
        s = if (s.length > location2) {
            val front = s.substring(0, location)
            val back = s.substring(location, location2)
            val tail = s.substring(location2)
            "$front $back $tail"
        } else if (s.length > location) {
            val frontNum = s.substring(0, location)
            val backNum = s.substring(location)
            "$frontNum $backNum"
        } else {
            s
        }
        return s
    }

    fun stringNoBlank(str: String): String {
        // 去除所有空格
        return str.replace(" ", "").trim()
    }

    fun formatWaterMark(nickname: String, mobile: String): String {
        var nickname = nickname
        if (nickname.length > 17) {
            // A nickname longer than 17 characters becomes its first 17 characters plus "...", so
            // the result is at most 20 characters.
            nickname = nickname.subSequence(0, 17).toString() + "..."
        }

        var mobile = mobile
        if (mobile.length > 4) {
            // Keeps only the last four characters, so "13812345678" becomes "5678".
            mobile = mobile.substring(mobile.length - 4, mobile.length)
        }

        return nickname + "-" + mobile
    }


    /**
     * 只保留字符串前7位，多余的部分用...代替
     */
    fun truncateText(text: String, length: Int = 7): String {
        var text = text
        // "abcdefghij" with length 7 becomes "abcdefg...". Text exactly 7 characters long is
        // returned unchanged.
        if (text.length > length) {
            val newText = text.substring(0, length)
            text = "$newText..."
        }
        return text
    }
}
