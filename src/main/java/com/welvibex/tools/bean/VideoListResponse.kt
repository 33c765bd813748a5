package com.welvibex.tools.bean

data class VideoListResponse(val data: List<DataBean>? = null) {
    data class DataBean(val list: List<ListBean> = emptyList()) {
        data class ListBean(
            val id: Int = 0,
            val title: String = "",
            val long_link: String? = null,
            val image_long_link: String? = null,
            /** Length in seconds. */
            val time: Long = 0L,
            /** Size in MB. */
            val size: String? = null
        ) {
            // Edit-mode selection; kept private so Java-style isCheck()/setCheck() are the accessors.
            private var check = false

            fun isCheck(): Boolean = check

            fun setCheck(b: Boolean) {
                check = b
            }
        }
    }
}
