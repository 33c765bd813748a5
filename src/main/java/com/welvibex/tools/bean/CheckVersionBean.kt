/*
 * Payload of ApiService.requestVersion: version code, version name and url.
 */
package com.welvibex.tools.bean

data class CheckVersionBean(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val url: String? = null
)
