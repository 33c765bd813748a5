/*
 * Payment type list; each entry carries only a code, empty by default.
 */
package com.welvibex.tools.bean

data class PayType(val data: List<Type>? = null) {
    data class Type(val code: String = "")
}
