/*
 * Backs the profile screen. It shows a fixed menu in a RecyclerView, reloads the user's details
 * from the server every time the fragment resumes, and handles renaming, account deletion and
 * logout. Each server call sends a JSON body with the saved token through OkHttpUtils.postJson and
 * parses the reply with Gson. A successful reply updates the header views (avatar, ID, name,
 * membership time). The field userId is filled by the detail request in start() and later read by
 * requestLogout(). Menu clicks are dispatched by the item's label text, so the labels added in
 * initData() must match the branches in initView().
 */
package com.welvibex.tools.ui.activity.home

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseApplication
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.bean.PublicBean
import com.welvibex.tools.bean.UserDetailBean
import com.welvibex.tools.bean.UserEdit
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.ui.activity.ClauseActivity
import com.welvibex.tools.ui.activity.CustomerServiceActivity
import com.welvibex.tools.ui.activity.LoginActivity
import com.welvibex.tools.ui.activity.PrivateActivity
import com.welvibex.tools.ui.activity.SettingActivity
import com.welvibex.tools.ui.activity.VideoListActivity
import com.welvibex.tools.ui.activity.VipActivity
import com.welvibex.tools.ui.adapter.MineAdapter
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.welvibex.tools.utils.DateUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.isNotNull
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject

class Home4Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * Stays 0 until a user-detail reply with data arrives in start(). requestLogout() sends
     * whatever value it holds at that moment.
     */
    private var userId: Int = 0
    /**
     * Menu rows in display order. Clicks are matched on each row's content text, not its position,
     * so a label edited here needs the same edit in the click handler.
     */
    private val mList = mutableListOf<PublicBean>()

    companion object {

        fun newInstance() = Home4Fragment()
    }

    /**
     * Appends seven rows without clearing the list first, so each call adds another full set.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_vip, "会员专属权益"))
        mList.add(PublicBean(R.drawable.img_mine_setting, "设置"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "注册协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
    }

    /**
     * Refreshing here updates the header each time the user comes back to this screen, for example
     * after finishing LoginActivity.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    override fun initView() {
        rvMine.layoutManager = LinearLayoutManager(context)
        val adapter = MineAdapter()
        adapter.setList(mList)
        rvMine.adapter = adapter
        // Shows the app's version name as reported by APKVersionCodeUtils for the hosting
        // activity.
        edition.text = "版本" + APKVersionCodeUtils.getVerName(activity)

        // These four entries open the same list screen and differ only in their extras. This one
        // passes type "3" and no release extra. The other three pass type "2", "1" or "-1"
        // together with release "1".
        tvPublish.click {
            startActivity(Intent(activity, VideoListActivity::class.java).apply {
                putExtra("type", "3")
            })
        }

        publishLayout.click {
            startActivity(Intent(activity, VideoListActivity::class.java).apply {
                putExtra("type", "2")
                putExtra("release", "1")
            })
        }

        auditLayout.click {
            startActivity(Intent(activity, VideoListActivity::class.java).apply {
                putExtra("type", "1")
                putExtra("release", "1")
            })
        }

        deleteLayout.click {
            startActivity(Intent(activity, VideoListActivity::class.java).apply {
                putExtra("type", "-1")
                putExtra("release", "1")
            })
        }

        // Without a saved token the user is sent to login instead of being shown the rename
        // dialog.
        tvName_layout.click {
            if (SaveUtil.token == null) {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                // The `!!` throws if the fragment is no longer attached to a context when tapped.
                val renameDialog = ActionConfirmEditTextDialog(context!!)
                renameDialog.setTitle("修改用户名称")
                renameDialog.setConfirmText("确定").setCancelText("取消")
                renameDialog.setOnClickListener(object :
                    ActionConfirmEditTextDialog.OnClickListener {
                    // The input is trimmed and sent as-is. An empty result is not rejected here.
                    override fun onClick(etContent: EditText) {
                        val content = etContent.text.toString().trim()
                        editName(content)
                    }
                })
                renameDialog.show()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            Log.d("test", "click position" + position)
            // Dispatches on the row's label. A label with no matching branch does nothing.
            when (mList[position].content) {
                "隐私协议" -> {
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }
                "注册协议" -> {
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }
                "设置" -> {
                    startActivity(Intent(activity, SettingActivity::class.java))
                }
                "会员专属权益" -> {
                    startActivity(Intent(activity, VipActivity::class.java))
                }
                "客服" -> {
                    startActivity(Intent(activity, CustomerServiceActivity::class.java))
                }
                "注销账户" -> {
                    // Only the confirm button calls requestLogout(). The dialog closes right away,
                    // before the server replies.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要注销当前账号？",
                        "取消",
                        "确定",
                        false,
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                        DialogInterface.OnClickListener { dialog, _ ->
                            requestLogout()
                            dialog.dismiss()
                        }
                    )
                }
                "退出账户" -> {
                    // Logging out is local only. No request is sent. The confirm handler opens the
                    // login screen, drops the token and resets the header to its logged-out text
                    // and default avatar.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要退出当前账号？",
                        "取消",
                        "退出",
                        false,
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                        DialogInterface.OnClickListener { dialog, _ ->
                            startActivity(Intent(activity, LoginActivity::class.java))
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext)
                                .load(R.drawable.img_headview_default).into(head_view)
                            tvID?.text = "用户ID：暂未登录"
                            tvName?.text = "用户名称：暂未登录"
                            tvTime?.text = "会员有效期：暂无开通会员"
                            dialog.dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Asks the server to delete the account identified by the token and userId. If start() never
     * received data, the id sent is 0. On status 1 it applies the same local reset as the logout
     * dialog.
     */
    private fun requestLogout() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("id", userId)

        // Copies the body through a toString round trip and removes the token from the copy, so
        // the log omits it while the request body keeps it.
        Logger.d("test", "注销账户 json:${JSONObject(jsonObject.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLogout,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:${data}")
                    val userInfo = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Any status other than 1 ends here silently, leaving the session and views as
                    // they were.
                    if (userInfo.status != 1) {
                        return
                    }
                    startActivity(Intent(activity, LoginActivity::class.java))
                    SaveUtil.token = null
                    // Glide is given the application context, so the image load is not bound to
                    // this fragment's lifecycle.
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.img_headview_default).into(head_view)
                    // The `?.` skips an update when the synthetic view lookup returns null, for
                    // example once the fragment's view is gone.
                    tvID?.text = "用户ID：暂未登录"
                    tvName?.text = "用户名称：暂未登录"
                    tvTime?.text = "会员有效期：暂无开通会员"
                }

                override fun onError(meg: String) {
                    Logger.d("test", "注销账户 meg:${meg}")
                }
            })
    }

    /**
     * Sends the new name with the token. org.json removes a key that is put with a null value, so
     * "avatar" is not in the serialized body.
     */
    fun editName(content: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("name", content)
        jsonObject.put("avatar", null)
        Logger.d("test", "用户详情 json:${JSONObject(jsonObject.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserEdit,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:${data}")
                    val userInfo = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // On any status other than 1 the displayed name is left unchanged.
                    if (userInfo.status != 1) {
                        return
                    }
                    // Updates the label only when a token is still saved. A reply that arrives
                    // after logout therefore does not overwrite the logged-out text.
                    if (SaveUtil.token.isNotNull()) tvName?.text =
                        "用户名称：${content}"
                }

                override fun onError(meg: String) {
                    Logger.d("test", "用户详情 meg:${meg}")
                }
            })
    }

    /**
     * Fetches the current user's details. Views change only when the reply contains a data object.
     * Errors are only logged, so earlier values stay on screen.
     */
    override fun start() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:${JSONObject(jsonObject.toString()).apply { remove("token") }}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:${data}")
                    val userdata = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    userdata.data?.let {
                        head_view?.let { head -> Glide.with(BaseApplication.mContext).load(it.avatar).into(head) }
                        tvID?.text = "用户ID：${it.id}"
                        tvName?.text = "用户名称：${it.name}"
                        // Saved here so a later requestLogout() can send the account id.
                        userId = it.id
                        // member_time is multiplied by 1000 as a Long before formatting, so a
                        // value of 90 is passed to DateUtil as "90000". A null value shows the
                        // no-membership text instead.
                        if (it.member_time != null) tvTime?.text =
                            "会员有效期：" + DateUtil.TimeYMDHM((it.member_time.toInt() * 1000L).toString())
                        else tvTime?.text = "会员有效期：暂无开通会员"
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "用户详情 meg:${meg}")
                }
            })
    }

    /**
     * Tells the base fragment which view model class to create for this screen.
     */
    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }

}
