/*
 * Handles the list of available payment channels by finding the entry whose code equals the
 * requested payType. It then routes to the activity's next step for that channel. Other outcomes
 * hide the loading view and set PayBealoon back to true.
 */
package com.welvibex.tools.ui.activity

import com.google.gson.Gson
import com.welvibex.tools.bean.PayType
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger
import org.json.JSONObject

class VipActivityRequestOrderListCallback(
    private val payType: String,
    private val activity: VipActivity,
    private val id: Int,
    private val money: String
) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:$data")
        val typeData: PayType = Gson().fromJson(data.toString(), PayType::class.java)
        if (typeData.data != null){
            // Entries before the match each reset the loading state. For codes ["alipay","sand"]
            // and payType "sand", the first pass hides loading, and the second calls payItem(id,
            // "sand", 0) and returns. An empty list runs no pass and resets nothing.
            for (i in typeData.data!!.indices) {
                if (typeData.data!![i].code==payType){
                    // alipay orders directly, reapal and sxy show a popup first, and sand pays
                    // with pay type 0. The return skips the reset below.
                    when(payType){
                        "alipay" -> activity.requestOrder(id)
                        "reapal" -> activity.showPopListView(id,money,typeData.data!![i].code)
                        "sxy" -> activity.showPopListView(id,money,typeData.data!![i].code)
                        "sand" -> activity.payItem(id, typeData.data!![i].code,0)
                    }
                    return
                }
                activity.hideLoading()
                activity.PayBealoon = true
            }
        }else{
            activity.toast("暂停会员充值业务！")
            activity.hideLoading()
            activity.PayBealoon = true
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:$meg")
        activity.hideLoading()
        activity.PayBealoon = true
    }
}
