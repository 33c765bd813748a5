/*
 * VIP settings reply nested twice, so callers read data?.data to reach the Setting, and Outer.data
 * defaults to a Setting of zeros and nulls. Each Text section holds one optional string, while
 * Remark holds a list of strings.
 */
package com.welvibex.tools.bean

data class VipSetBean(val data: Outer? = null) {
    data class Outer(val data: Setting = Setting())

    data class Setting(
        val is_head: Int = 0,
        val dis_v: Int = 0,
        val is_typeset: Int = 0,
        val visit_id: Int = 0,
        val material_id: Int = 0,
        val is_top: Int = 0,
        val is_exchange: Int = 0,
        val head_id: Int = 0,
        val remark_id: Int = 0,
        val visit: Text? = null,
        val material: Text? = null,
        val top: Text? = null,
        val head: Text? = null,
        val remark: Remark? = null
    )

    data class Text(val content: String? = null)

    data class Remark(val content: List<String> = emptyList())
}
