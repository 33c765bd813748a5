package com.welvibex.tools.mvvm.repository

import com.welvibex.tools.base.BaseRepository

/**
 * Describe:
 * 统一管理 仓库类 负责获取数据
 */
open class CommonRepository : BaseRepository() {
}
