/*
 * Starts an in-app payment with a fixed signed order string when start runs. executePay calls
 * PayTask.payV2 on a new thread and sends the result map to mHandler as a Message whose what is
 * SDK_PAY_FLAG. requestOrderInfo posts to an order endpoint and passes one element of the reply to
 * executePay.
 */
package com.welvibex.tools

import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.utils.OkHttpUtils
import com.wudao.supersend.utils.Logger
import org.json.JSONObject

class TestAlipayActivity : BaseActivity() {

    private var SDK_PAY_FLAG = 0
    /**
     * A Handler built with no arguments binds to the looper of the thread creating it. Here that
     * is the activity's thread, so results sent from the pay thread are handled there.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // payV2 delivers its result as a map
            val payResult = msg.obj as Map<*, *>
        }
    }

    override fun start() {
        executePay(
            "alipay_root_cert_sn=687b59193f3f462dd5336e5abf83c5d8_02941eef3187dddf3d3b83462e1dfcf6&alipay_sdk=alipay-sdk-php-2020-04-15&app_cert_sn=YOUR_APP_CERT_SN&app_id=YOUR_APP_ID&biz_content=%7B%22out_trade_no%22%3A%221631678278%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%2C%22total_amount%22%3A%220.01%22%2C%22subject%22%3A%22%E8%AE%A2%E5%8D%95%E6%A0%87%E9%A2%98%22%2C%22body%22%3A%22%E8%AE%A2%E5%8D%95%E6%8F%8F%E8%BF%B0%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=https%3A%2F%2Fshop.example%2Fdemo1&sign_type=RSA2&timestamp=2021-09-15+11%3A57%3A58&version=1.0&sign=YOUR_SIGN"
        )
    }

    /**
     * 调用支付宝
     * @param  payInfo  签名信息
     */
    private fun executePay(payInfo: String) {
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(payInfo, true)
            // what carries SDK_PAY_FLAG, which is never reassigned and stays 0, and obj carries
            // payV2's result.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }


    override fun initView() {
    }

    override fun initData() {
    }

    /**
     * 订单信息
     */
    private fun requestOrderInfo() {
        val json = JSONObject()
        // The request body is an empty JSON object. On error the reply is only logged.
        OkHttpUtils.getInstance().postJson("store.example/demo", json.toString(), object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","订单信息 data:"+data)
                val bean: List<String> = Gson().fromJson(data.toString(), MutableList::class.java) as MutableList<String>
                // The second element of the reply is taken as the signed order string for payment.
                executePay(bean[1])
            }

            override fun onError(meg: String) {
                Logger.d("test","订单信息 meg:"+meg)
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_camera
    }
}
