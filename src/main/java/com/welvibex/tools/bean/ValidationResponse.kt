/*
 * Validation reply that carries only msg_id, which defaults to an empty string.
 */
package com.welvibex.tools.bean

data class ValidationResponse(val msg_id: String = "")
