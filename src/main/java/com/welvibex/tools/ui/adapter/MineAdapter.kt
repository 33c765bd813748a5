package com.welvibex.tools.ui.adapter

import com.welvibex.tools.R

/** Menu rows of the profile page: icon and label. */
class MineAdapter : RightsAdapter(R.layout.item_mine)
