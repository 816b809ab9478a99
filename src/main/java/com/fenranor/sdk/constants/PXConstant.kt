/*
 * Holds float sizes keyed by a pixel count in each name; every value is half that count, so PX_24
 * is 12f and PX_274 is 137f.
 */
package com.fenranor.sdk.constants

object PXConstant {
    const val PX_6 = 3f

    const val PX_12 = 6f

    const val PX_16 = 8f

    const val PX_24 = 12f

    const val PX_32 = 16f

    const val PX_36 = 18f

    const val PX_60 = 30f

    const val PX_72 = 36f

    const val PX_88 = 44f

    const val PX_100 = 50f

    const val PX_126 = 63f

    const val PX_168 = 84f

    const val PX_130 = 65f


    const val PX_366 = 183f
    const val PX_324 = 162f
    const val PX_192 = 96f

    const val PX_274 = 137f
}
