/*
 * Login reply: a status, a token, per-channel statuses and user fields, each with a default value.
 */
package com.welvibex.tools.bean

data class LoginResponse(
    val status: Int = 0,
    val token: String? = null,
    val channel: List<Channel>? = null,
    val user: User? = null
) {
    data class Channel(val status: Int = 0, val status_num: Int = 0)

    data class User(val member_time: String? = null, val login_num: Int = 0, val is_tourist: Int = 0)
}
