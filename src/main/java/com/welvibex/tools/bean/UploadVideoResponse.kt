/*
 * Upload reply: a numeric status and a result string that defaults to empty.
 */
package com.welvibex.tools.bean

data class UploadVideoResponse(val status: Int = 0, val result: String = "")
