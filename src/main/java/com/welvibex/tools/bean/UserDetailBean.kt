/*
 * User detail reply; here is_tourist is a nullable String, while LoginResponse.User holds it as an
 * Int.
 */
package com.welvibex.tools.bean

data class UserDetailBean(val data: Data? = null) {
    data class Data(
        val id: Int = 0,
        val name: String? = null,
        val avatar: String? = null,
        val member_time: String? = null,
        val member_type: Int = 0,
        val login_num: Int = 0,
        val is_tourist: String? = null
    )
}
