/*
 * Edit reply: a numeric status plus result text, shaped like UploadVideoResponse.
 */
package com.welvibex.tools.bean

data class UserEdit(val status: Int = 0, val result: String = "")
