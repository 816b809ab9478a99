/*
 * Maps the device's Build.BRAND onto a fixed enum of manufacturers and offers boolean checks for
 * most of its constants. getPhoneBrand does the matching, and each check calls it again and
 * compares the result with one constant, so nothing is cached. A brand that is null or not in the
 * table becomes Unknown.
 */
package com.evrebex.synevel.screensharesdk.common.utils

import android.os.Build

object PhoneBrandUtil {

    /**
     * Keys are lowercase because Build.BRAND is lowercased before matching, and the match is
     * exact, so a brand value with extra text or spaces falls through to Unknown.
     */
    private const val BRAND_HUAWEI = "huawei"
    private const val BRAND_HONOR = "honor"
    private const val BRAND_XIAOMI = "xiaomi"
    private const val BRAND_SAMSUNG = "samsung"
    private const val BRAND_HTC = "htc"
    private const val BRAND_OPPO = "oppo"
    private const val BRAND_VIVO = "vivo"
    private const val BRAND_MEIZU = "meizu"
    private const val BRAND_SMARTISAN = "smartisan"
    private const val BRAND_NUBIA = "nubia"

    private const val BRAND_ONEPLUS = "oneplus"
    private const val BRAND_SONY = "sony"
    private const val BRAND_QIONEE = "gionee"
    // ZUK 设备归为联想
    private const val BRAND_LENOVO = "lenovo"
    private const val BRAND_ZUK = "zuk"
    private const val BRAND_NOKIA = "nokia"

    /**
     * Kotlin's lowercase() ignores the locale, so "HUAWEI" becomes "huawei" and maps to Huawei on
     * any device. A null brand passes through the safe call as null, matches no branch and returns
     * Unknown.
     */
    fun getPhoneBrand(): BrandEnum {
        return when(Build.BRAND?.lowercase()) {
            BRAND_HTC -> BrandEnum.HTC
            BRAND_HONOR -> BrandEnum.Honor
            BRAND_HUAWEI -> BrandEnum.Huawei
            BRAND_LENOVO -> BrandEnum.Lenovo
            BRAND_MEIZU -> BrandEnum.Meizu
            BRAND_NOKIA -> BrandEnum.Nokia
            BRAND_NUBIA -> BrandEnum.Nubia
            BRAND_ONEPLUS -> BrandEnum.OnePlus
            BRAND_OPPO -> BrandEnum.Oppo
            BRAND_QIONEE -> BrandEnum.Qionee
            BRAND_SAMSUNG -> BrandEnum.Samsung
            BRAND_SONY -> BrandEnum.Sony
            BRAND_VIVO -> BrandEnum.Vivo
            BRAND_XIAOMI -> BrandEnum.Xiaomi
            // Two keys lead to Lenovo, so isLenovo() is true for devices reporting either brand.
            BRAND_ZUK -> BrandEnum.Lenovo
            else -> BrandEnum.Unknown
        }
    }

    /**
     * getPhoneBrand returns one value and each check below tests a different constant, so at most
     * one of these checks is true on a given device.
     */
    fun isHTC(): Boolean {
        return getPhoneBrand() == BrandEnum.HTC
    }

    fun isHonor(): Boolean {
        return getPhoneBrand() == BrandEnum.Honor
    }

    fun isHuawei(): Boolean {
        return getPhoneBrand() == BrandEnum.Huawei
    }

    fun isLenovo(): Boolean {
        return getPhoneBrand() == BrandEnum.Lenovo
    }

    fun isMeizu(): Boolean {
        return getPhoneBrand() == BrandEnum.Meizu
    }

    fun isNokia(): Boolean {
        return getPhoneBrand() == BrandEnum.Nokia
    }

    fun isNubia(): Boolean {
        return getPhoneBrand() == BrandEnum.Nubia
    }

    fun isOnePlus(): Boolean {
        return getPhoneBrand() == BrandEnum.OnePlus
    }

    fun isOppo(): Boolean {
        return getPhoneBrand() == BrandEnum.Oppo
    }

    fun isQionee(): Boolean {
        return getPhoneBrand() == BrandEnum.Qionee
    }

    fun isSamsung(): Boolean {
        return getPhoneBrand() == BrandEnum.Samsung
    }

    fun isSmartisan(): Boolean {
        return getPhoneBrand() == BrandEnum.Smartisan
    }

    fun isVivo(): Boolean {
        return getPhoneBrand() == BrandEnum.Vivo
    }

    fun isXiaomi(): Boolean {
        return getPhoneBrand() == BrandEnum.Xiaomi
    }

    /**
     * Sony and Unknown have no is-check here, so they are only seen by comparing getPhoneBrand()
     * directly.
     */
    enum class BrandEnum {
        Huawei,
        Honor,
        Oppo,
        Vivo,
        Xiaomi,
        Meizu,
        Samsung,
        HTC,
        OnePlus,
        Smartisan,
        Sony,
        Qionee,
        Lenovo,
        Nubia,
        Nokia,
        Unknown
    }
}
