/*
 * Shows the account screen: a fixed menu list, a profile header and shortcuts that open the video
 * list screen with different extras. Each resume posts the stored token to the user-detail
 * endpoint, fills the avatar, ID, name and membership expiry from the reply, and caches the
 * returned id in userId. Renaming and account deletion post JSON to their own endpoints; deletion
 * sends the cached userId, so it depends on an earlier successful detail request. Signing out and
 * a successful deletion both clear the token, reset the header to placeholder text and open the
 * login screen.
 */
package com.welvibex.tools.ui.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.mumu.dialog.MMAlertDialog
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.base.BaseApplication
import com.welvibex.tools.bean.PublicBean
import com.welvibex.tools.bean.UserDetailBean
import com.welvibex.tools.bean.UserEdit
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.ui.adapter.MineAdapter
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.welvibex.tools.utils.DateUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.isNotNull
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog

import org.json.JSONObject

class UserActivity : BaseActivity() {

    /**
     * Menu rows in display order; the item click handler reads mList[position], so this order must
     * match what the adapter shows.
     */
    private val mList = mutableListOf<PublicBean>()
    /**
     * Stays 0 until a detail reply arrives in start(); requestLogout sends whatever value is here
     * at that moment.
     */
    private var userId = 0

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

    override fun initData() {
        // Each label is also the key matched in the item click handler, so changing a label's text
        // here requires the same change in that when block.
        mList.add(PublicBean(R.drawable.img_mine_vip, "会员专属权益"))
        mList.add(PublicBean(R.drawable.img_mine_setting, "设置"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "注册协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
    }

    /**
     * Requesting details on every resume lets the header refresh after coming back from the login
     * or VIP screens.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_back).click {
            finish()
        }
        findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(this)
        val adapter = MineAdapter()
        adapter.setList(mList)
        findViewById<RecyclerView>(R.id.rvMine).adapter = adapter
        // Each of the four shortcuts opens VideoListActivity and differs only in its extras; this
        // one sets "type" but no "release".
        findViewById<TextView>(R.id.tvPublish).click {
            val intent = Intent(this, VideoListActivity::class.java)
            intent.putExtra("type", "3")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.publishLayout).click {
            val intent = Intent(this, VideoListActivity::class.java)
            intent.putExtra("type", "2")
            intent.putExtra("release", "1")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.auditLayout).click {
            val intent = Intent(this, VideoListActivity::class.java)
            intent.putExtra("type", "1")
            intent.putExtra("release", "1")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.deleteLayout).click {
            val intent = Intent(this, VideoListActivity::class.java)
            intent.putExtra("type", "-1")
            intent.putExtra("release", "1")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.edition).setText("版本" + APKVersionCodeUtils.getVerName(this))
        findViewById<LinearLayout>(R.id.tvName_layout).click {
            // With no stored token, tapping the name opens the login screen instead of the rename
            // dialog.
            if (SaveUtil.getToken() == null) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                ActionConfirmEditTextDialog(this)
                    .setTitle("修改用户名称")
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .setOnClickListener(object : ActionConfirmEditTextDialog.OnClickListener {
                        override fun onClick(etContent: EditText) {
                            // The text is trimmed first, so an all-blank entry reaches editName as
                            // an empty string.
                            editName(etContent.getText().toString().trim())
                        }
                    })
                    .show()
            }
        }
        // The lambda's adapter parameter shadows the local adapter; only position is used, as an
        // index into mList.
        adapter.setOnItemClickListener { adapter, view, position ->
            Log.d("test", "click position" + position)
            when (mList[position].content) {
                "会员专属权益" -> {//会员专属权益
                    startActivity(Intent(this, VipActivity::class.java))
                }
                "设置" -> {
                    startActivity(Intent(this, SettingActivity::class.java))
                }
                "隐私协议" -> {
                    startActivity(Intent(this, PrivateActivity::class.java))
                }
                "注册协议" -> {
                    startActivity(Intent(this, ClauseActivity::class.java))
                }
                "客服" -> {
                    startActivity(Intent(this, CustomerServiceActivity::class.java))
                }
                "退出账户" -> {
                    // Sign-out happens only on the second button; the first just dismisses the
                    // dialog.
                    MMAlertDialog.showDialog(
                        this,
                        "提示",
                        "是否要退出当前账号？",
                        "取消",
                        "退出",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        },
                        { dialog, which ->
                            startActivity(Intent(this, LoginActivity::class.java))
                            // The token is cleared locally only; no server request is made on
                            // sign-out.
                            SaveUtil.setToken(null)
                            // Glide is bound to the application context rather than this activity,
                            // and the default avatar replaces the loaded one.
                            Glide.with(BaseApplication.mContext)
                                .load(R.drawable.img_headview_default)
                                .into(findViewById<RoundedImageView>(R.id.head_view))
                            findViewById<TextView>(R.id.tvID)?.text =
                                "用户ID：暂未登录"
                            findViewById<TextView>(R.id.tvName)?.text = "用户名称：暂未登录"
                            findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                            dialog.dismiss()
                        }
                    )
                }
                "注销账户" -> {
                    // The confirm button starts requestLogout and dismisses the dialog at once
                    // without waiting; the screen reset happens later in that request's callback.
                    MMAlertDialog.showDialog(
                        this,
                        "提示",
                        "是否要注销当前账号？",
                        "取消",
                        "确定",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        },
                        { dialog, which ->
                            requestLogout()
                            dialog.dismiss()
                        }
                    )
                }
            }
        }
    }

    private fun requestLogout() {
        // The body carries the token and the cached userId; with no prior detail reply the id sent
        // is 0.
        var json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("id", userId)
        Logger.d("test", "注销账户 json:" + json)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestLogout, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:" + data)
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Only status 1 ends the session; any other status or an unparsable reply
                    // leaves the token and header unchanged and shows nothing.
                    if (bean.status == 1) {
                        startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                        SaveUtil.setToken(null)
                        Glide.with(BaseApplication.mContext)
                            .load(R.drawable.img_headview_default)
                            .into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvID)?.text =
                            "用户ID：暂未登录"
                        findViewById<TextView>(R.id.tvName)?.text =
                            "用户名称：暂未登录"
                        findViewById<TextView>(R.id.tvTime)?.text =
                            "会员有效期：暂无开通会员"
                    }
                }

                // Network failures are only logged; the user gets no feedback.
                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:" + meg)
                }
            })
    }

    fun editName(content: String) {
        var json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("name", content)
        // org.json's put with a null value removes the key, so the body actually holds only token
        // and name.
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // The new name is shown from the local content value, not from the reply, and
                    // only when the server reports status 1.
                    if (bean.status == 1) {
                        // If the token was cleared while the request was in flight, the
                        // placeholder name is kept.
                        if (isNotNull(SaveUtil.getToken())) {
                            findViewById<TextView>(R.id.tvName)?.text = "用户名称："+content
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:" + meg)
                }
            })
    }

    override fun start() {
        // 请求用户详情
        var json = JSONObject()
        // When signed out the token is null, and put with null drops the key, so the body is just
        // {}.
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A reply without data leaves the header exactly as it was, whether
                    // placeholder text or earlier values.
                    if (bean.data == null) return
                    Glide.with(BaseApplication.mContext)
                        .load(bean.data.avatar)
                        .into(findViewById<RoundedImageView>(R.id.head_view))
                    findViewById<TextView>(R.id.tvID)?.text =
                        "用户ID：" + bean.data.id
                    findViewById<TextView>(R.id.tvName)?.text =
                        "用户名称：" + bean.data.name
                    // Stored so a later account deletion can send this id.
                    userId = bean.data.id
                    // When member_time is null the expiry line keeps its previous text.
                    if (bean.data.member_time != null) {
                        // member_time is treated as whole seconds and scaled to milliseconds
                        // before formatting, for example 3600 becomes 3600000; the multiply
                        // happens in Long, so large second counts do not overflow Int.
                        findViewById<TextView>(R.id.tvTime)?.text =
                            "会员有效期：" + DateUtil.TimeYMDHM((bean.data.member_time.toInt()*1000L).toString())
                    }
                }

                // Errors are only logged, so the header keeps its previous or placeholder content.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:" + meg)
                }
            })
    }
}
