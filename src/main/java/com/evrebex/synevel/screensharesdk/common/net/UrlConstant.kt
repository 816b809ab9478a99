/*
 * Supplies the base URL that RetrofitManager uses by default.
 */
package com.evrebex.synevel.screensharesdk.common.net

class UrlConstant {
    companion object{
        const val BASE_URL = "https:www.baidu.com/"
    }

}
