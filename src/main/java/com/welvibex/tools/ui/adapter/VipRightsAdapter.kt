package com.welvibex.tools.ui.adapter

/** Membership rights grid of the membership pop-up: the same grid as the VIP page's. */
typealias VipRightsAdapter = RightsAdapter
