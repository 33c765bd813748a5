package com.welvibex.tools.utils

object BooleanUtil {
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** Mainland mobile number: 11 digits starting 13-19. */
    fun isPhone(phone: String): Boolean = PHONE.matches(phone)
}
