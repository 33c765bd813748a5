package com.welvibex.tools.bean

/** A menu/rights row: img is a drawable id (or an index for remarks), content its text. */
data class PublicBean(val img: Int = 0, val content: String = "")
