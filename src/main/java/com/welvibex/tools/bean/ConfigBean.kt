/*
 * Configuration payload whose property names match the server's keys as they are; every field is a
 * nullable String that defaults to null.
 */
package com.welvibex.tools.bean

data class ConfigBean(
    val mer_app_id: String? = null,
    val openid: String? = null,
    val buyer_id: String? = null,
    val wx_app_id: String? = null,
    val gh_ori_id: String? = null,
    val path_url: String? = null,
    val miniProgramType: String? = null,
    val accsplit_flag: String? = null,
    val jump_scheme: String? = null,
    val activity_no: String? = null,
    val benefit_amount: String? = null
)
