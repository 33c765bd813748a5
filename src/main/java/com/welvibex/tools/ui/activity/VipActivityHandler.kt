/*
 * Handler subclass whose handleMessage ignores every message it receives.
 */
package com.welvibex.tools.ui.activity

import android.os.Handler
import android.os.Message

class VipActivityHandler : Handler(){

    override fun handleMessage(msg: Message) {
    }

}
