package com.welvibex.tools.ui.activity.home

import com.google.gson.Gson
import com.welvibex.tools.bean.PayType
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

/**
 * payType is the chosen payment code; the first entry in the returned list with that code starts its
 * channel's flow.
 */
class OrderListCallback(val payType: String, val fragment: Home3Fragment, val id: Int, val money: String) :
        OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:${data}")
        val gson = Gson()
        val pay = gson.fromJson(data.toString(), PayType::class.java)
        if (pay.data != null && pay.data.size > 0) {
            // Only when the last entry does not match either is loading hidden and PayBealoon set
            // back to true.
            for (i in 0..pay.data.size - 1) {
                if (pay.data[i].code == payType) {
                    when (payType) {
                        "sand" -> {
                            fragment.payItem(id, pay.data[i].code, 0)
                        }
                        "alipay" -> {
                            fragment.requestOrder(id)
                        }
                        "reapal" -> {
                            fragment.showPopListView(id, money, pay.data[i].code)
                        }
                        "sxy" -> {
                            fragment.showPopListView(id, money, pay.data[i].code)
                        }
                    }
                    break
                } else if (i == pay.data.size - 1) {
                    fragment.hideLoading()
                    fragment.PayBealoon = true
                }
            }
        } else {
            fragment.toast("暂停会员充值业务！")
            fragment.hideLoading()
            fragment.PayBealoon = true
        }
    }

    /**
     * On error the fragment is reset exactly as when the list is missing.
     */
    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:${meg}")
        fragment.hideLoading()
        fragment.PayBealoon = true
    }
}
