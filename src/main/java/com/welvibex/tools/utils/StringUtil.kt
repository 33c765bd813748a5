package com.welvibex.tools.utils

object StringUtil {

    /** Money text without trailing zero decimals: "68.00" -> "68", "9.90" -> "9.9"; non-numbers give "0". */
    fun ifMoney(money: String?): String =
        money?.trim()?.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: "0"
}
