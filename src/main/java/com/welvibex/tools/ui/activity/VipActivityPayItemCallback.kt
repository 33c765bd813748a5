/*
 * Handles the payment-information response by parsing it into a PayItem. Depending on the channel
 * code, it then passes the data to the activity, launches a WeChat mini program, or opens a URL in
 * a browser. A response with null data only shows a suspension toast, and a failed request is only
 * logged.
 */
package com.welvibex.tools.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvibex.tools.bean.PayItem
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger
import org.json.JSONObject

/**
 * Starts payment for the given channel code. payType is only checked for "sxy", where 1 launches a
 * WeChat mini program.
 */
class VipActivityPayItemCallback(private val code: String?, private val activity: VipActivity, private val payType: Int) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:$data")
        val item : PayItem = Gson().fromJson(data.toString(), PayItem::class.java)
        if (item.data!=null) {
            // Checks run in order, so "sxy" with any payType other than 1 falls through to the
            // browser branch and opens redirectUrl.
            if ("sand" == code) {
                activity.paymentInformation(item.data)
            }else if("sxy"==code && 1==payType){
                // The app id and original id come from the activity's config; a null config leaves
                // both null.
                val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, activity.config?.wx_app_id)
                val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
                //页面路径
                val redirectUrlTemp: String? =
                    Base64.encodeToString(item.data?.redirectUrl?.toByteArray(), Base64.DEFAULT)
                //原始id
                req.userName = activity.config?.gh_ori_id
                // The redirect URL is passed to the mini program Base64-encoded as the payUrl
                // query value.
                req.path = "pages/directPay/directPay?action=epPay&payUrl=$redirectUrlTemp"
                //可选打开的小程序版本类型
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                iwxapi.sendReq(req)
            }else {
                // reapal opens code_url and every other remaining code opens redirectUrl; the
                // catch turns a failed startActivity, such as no app handling the URL, into a
                // toast.
                if ("reapal" == code) {
                    try {
                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.data = Uri.parse(item.data?.code_url)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.toast("当前手机未安装浏览器")
                    }
                }else{
                    try {
                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.data = Uri.parse(item.data?.redirectUrl)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.toast("当前手机未安装浏览器")
                    }
                }
            }
        }else{
            activity.toast("暂停会员充值业务！")
        }
    }

    /**
     * Failures are only logged; the user sees no message here.
     */
    override fun onError(meg: String?) {
        Logger.d("test","获取支付信息 meg:$meg")
    }
}
