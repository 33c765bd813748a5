package com.welvibex.tools.base

import android.app.Application
import android.content.Context

class BaseApplication : Application() {
    companion object {
        /** The application context, set before any activity or fragment is created. */
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
    }
}
