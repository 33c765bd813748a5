/*
 * Contact-support screen with two actions. One button opens the dialer with the phone number from
 * tvContent, and the other copies the text of tvContent1 to the clipboard. start requests the
 * service info from the server and, on success, puts the first entry's email into tvContent1, so
 * the copy button copies the fetched email once it has arrived.
 */
package com.welvibex.tools.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.bean.ServiceBean
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import org.json.JSONObject
import java.util.HashMap

class CustomerServiceActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun initData() {
    }

    override fun initView() {
        setTop("联系客服")
        // The phone text is read once, when the view is set up, so the dial handler never sees
        // later changes to tvContent.
        val content=findViewById<TextView>(R.id.tvContent).text.toString()
        findViewById<ImageView>(R.id.ivCopy).click {
            if (content.isNotEmpty()){
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                val intent =  Intent(Intent.ACTION_DIAL, Uri.parse("tel:$content"))
                startActivity(intent)
            }
        }


        findViewById<ImageView>(R.id.ivCopy1).click {
            // This handler reads the text when tapped, not at setup, so it copies the email from
            // start if the request has finished.
            val content =findViewById<TextView>(R.id.tvContent1).text.toString()
            if (content.isNotEmpty()){
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", content)
                clipboard.setPrimaryClip(clip)
                toast(this,"复制成功")
            }
        }
    }

    override fun start() {
        // The map stays empty, so the request sends no parameters.
        var map = HashMap<String, String>()
        OkHttpUtils.getInstance()
            .getJson(ApiConfig.requestService, map, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {

                    val serviceBean = Gson().fromJson(data.toString(), ServiceBean::class.java)
                    // Only the first entry's email is shown. If data is null or empty, tvContent1
                    // keeps its layout text.
                    if (!serviceBean.data.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvContent1).text = serviceBean.data!![0].email

                    }
                }

                // Failures are only logged, and the screen keeps its default text.
                override fun onError(meg: String?) {
                    Logger.d(TAG, "onSuccess: ++++++++++++++0")
                }
            })

    }


}
