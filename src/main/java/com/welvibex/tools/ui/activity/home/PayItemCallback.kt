/*
 * Handles the server's reply for a chosen payment item. It parses the JSON into PayItem, then
 * picks an action by the channel code. For sand it hands the data back to Home3Fragment. For sxy
 * with payType 1 it launches a WeChat mini program that carries the redirect URL. Every other case
 * opens a URL in a browser. A null data field only shows a toast, and an error is only logged.
 */
package com.welvibex.tools.ui.activity.home

import android.content.Intent
import android.net.Uri
import android.util.Base64

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvibex.tools.bean.PayItem
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

/**
 * code picks the payment channel; payType is checked only for "sxy", where 1 launches the WeChat mini
 * program.
 */
class PayItemCallback(val code: String, val fragment: Home3Fragment, val payType: Int) :
        OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:${data}")
        val gson = Gson()
        val items = gson.fromJson(data.toString(), PayItem::class.java)
        // A null data field is treated as the recharge service being paused, so none of the
        // channel branches run.
        if (items.data != null) {
            if ("sand" == code) {
                fragment.paymentInformation(items.data)
            } else if ("sxy" == code && 1 == payType) {
                // The WeChat app id and the mini program user name both come from fragment.config.
                val api = WXAPIFactory.createWXAPI(fragment.activity, fragment.config.wx_app_id)
                val req = WXLaunchMiniProgram.Req()
                // Base64 keeps the URL's own ? and & characters from splitting the mini program's
                // query string; it is written on one line and its + / = are percent-encoded.
                val encodedString = Uri.encode(Base64.encodeToString(items.data.redirectUrl.toByteArray(), Base64.NO_WRAP))
                req.userName = fragment.config.gh_ori_id
                req.path =
                    "pages/directPay/directPay?action=epPay&payUrl=" + encodedString  //拉起的小程序的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                api.sendReq(req)
            } else if ("reapal" == code) {
                // For reapal the page to open is code_url rather than redirectUrl. Any exception
                // from startActivity, such as no app handling the URL, is reported as no browser
                // being installed.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(items.data.code_url)
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    fragment.toast("当前手机未安装浏览器")
                }
            } else {
                // This branch covers every other code, including sxy when payType is not 1.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(items.data.redirectUrl)
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    fragment.toast("当前手机未安装浏览器")
                }
            }
        } else {
            fragment.toast("暂停会员充值业务！")
        }
    }

    /**
     * Unlike OrderListCallback, this error path only logs: it neither hides loading nor resets
     * PayBealoon.
     */
    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:${meg}")
    }
}
