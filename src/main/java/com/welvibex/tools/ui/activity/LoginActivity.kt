/*
 * Drives a login screen with two panels: one-tap login through the verification SDK, and a phone
 * plus SMS code login. Clicks toggle the agreement tick (the visibility of ivSelect), switch
 * panels and start network calls through OkHttpUtils. Each JSON reply is parsed with Gson. On
 * success the returned token is saved with SaveUtil, and the activity opens HomeActivity or
 * VipActivity and finishes. Order matters here: requestValidation stores msg_id and starts the
 * TimeCount countdown, and requestValidationLogin later sends that msg_id with the typed code.
 * requestChannel chains into requestUserDetail, which applies the same VIP rule as the code login.
 */
package com.welvibex.tools.ui.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.google.gson.Gson
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.bean.ChannelBean
import com.welvibex.tools.bean.LoginResponse
import com.welvibex.tools.bean.UserDetailBean
import com.welvibex.tools.bean.ValidationResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.welvibex.tools.utils.BooleanUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.StatusBarUtil2
import com.welvibex.tools.utils.isNotNull
import com.welvibex.tools.utils.toast
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Countdown for the resend button. It is created in initData and is null before that, so every
     * use goes through ?.
     */
    private var time: TimeCount? = null

    override fun onResume() {
        super.onResume()
        // Calls the timer's onFinish directly, which puts tvValidation back to its idle label and
        // makes it clickable whenever the screen returns.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so that no further onTick updates tvValidation after the activity
        // is destroyed.
        time?.cancel()
    }

    override fun initData() {
        // 60 000 ms in 1 000 ms steps, so the resend label counts down in whole seconds from just
        // under 60 to 0 before onFinish runs.
        time = TimeCount(60000, 1000)
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        StatusBarUtil2.with(this)
            .init()
        setTop("")
        // The back arrow returns from the code-login panel (status2Layout) to the first panel and
        // hides itself again.
        toolbar_left_image_back.click {
            status1Layout.visibility = View.VISIBLE
            status2Layout.visibility = View.GONE
            toolbar_left_image_back.visibility = View.GONE
        }
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        // Starts hidden; tvMsg shows it when the second panel opens.
        toolbar_left_image_back.visibility = View.GONE
        // The agreement tick exists only as the visibility of ivSelect. checkSelect reads the same
        // flag, so toggling it here is what unlocks both login buttons.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        tvMsg.click {
            status1Layout.visibility = View.GONE
            status2Layout.visibility = View.VISIBLE
            toolbar_left_image_back.visibility = View.VISIBLE
        }

        //用户注册
        tvUserRegister.click {
            val intent = Intent(this@LoginActivity, ClauseActivity::class.java)
            startActivity(intent)
        }
        //隐私政策
        tvPrivate.click {
            val intent = Intent(this@LoginActivity, PrivateActivity::class.java)
            startActivity(intent)
        }

        //一键登录
        tvPhoneFast.click {
            // One-tap login needs the tick; otherwise a toast asks the user to tick the agreement.
            if (checkSelect()) {
                requestPhoneFast()
            } else {
                toast(this, "请勾选协议")
            }
        }

        //获取验证码
        tvValidation.click {
            // Requesting a code checks only the phone format through BooleanUtil.isPhone, not the
            // agreement tick.
            if (BooleanUtil.isPhone(etPhone.text.toString().trim())) {
                requestValidation()
            } else {
                toast(this, "请输入正确的手机号")
            }
        }

        //验证码登录
        tvValidationLogin.click {
            if (checkSelect()) {
                // Loading is shown here, and the request's callbacks hide it again.
                showLoading()
                requestValidationLogin()
            } else {
                toast(this, "请勾选协议")
            }
        }
    }

    /**
     * Message id from the last successful code request. requestValidationLogin sends it together
     * with the code, and each newly fetched code replaces it.
     */
    private var msg_id = ""

    //请求验证码登录
    private fun requestValidationLogin() {
        // The body carries app_id 2, the trimmed phone and code, the stored msg_id, and the
        // channel from APKVersionCodeUtils rather than from getChannelName.
        val json = JSONObject()
        json.put("app_id", 2)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getChannelName(this))
        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求验证码登录 data:$data")
                    val result: LoginResponse =
                            Gson().fromJson(data.toString(), LoginResponse::class.java)
                    Log.d(TAG, "onSuccess: +++++++++++" + result.status)
                    // Status 1 saves the token and routes by the first channel entry. -1 asks for
                    // a new code, -2 reports a wrong code, -4 reports failed verification and -6
                    // reports failed login. Any other status leaves the user on this screen.
                    // hideLoading runs after every branch.
                    when (result.status) {
                        1 -> {
                            SaveUtil.setToken(result.token)
                            if (result.channel != null) {
                                // Only channel[0] is checked. Channel status 1 applies the VIP
                                // rule to the user, -1 goes straight to HomeActivity, and any
                                // other value opens nothing.
                                when (result.channel[0].status) {
                                    1 -> if (result.user == null) {
                                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else if (result.user.member_time == null && result.user.login_num <= result.channel[0].status_num && result.user.is_tourist != 1) {
                                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                                        intent.putExtra("login", "login")
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    -1 -> {
                                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                            } else {
                                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                        -1 -> showToastFailure("请重新获取验证码")
                        -2 -> {
                            showToastFailure("验证码输入错误")
                        }
                        -4 -> {
                            showToastFailure("验证失败")
                        }
                        -6 -> {
                            showToastFailure("登录失败")
                        }
                    }
                    hideLoading()
                }

                // A network failure shows a login-failed toast and hides the loading that the
                // click handler showed.
                override fun onError(meg: String) {
                    Logger.d("test", "请求验证码登录 meg:$meg")
                    showToastFailure("登录失败")
                    hideLoading()
                }

            })
    }

    //请求用户详情
    private fun requestUserDetail(status_num: Int) {
        // Fetches the user with the saved token and applies the same VIP rule as the code login,
        // using the status_num passed in by requestChannel. Here is_tourist is compared with the
        // string "1".
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val result: UserDetailBean =
                        Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // Missing user data falls back to HomeActivity, as does an error below, so
                    // every reply ends by leaving this screen.
                    if (result.data == null) {
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if (result.data.member_time == null && result.data.login_num <= status_num && result.data.is_tourist != "1") {
                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                        intent.putExtra("login", "login")
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            })
    }

    //获取支付信息
    private fun requestChannel() {
        // Asks for the payment channel settings with the saved token, so SaveUtil must already
        // hold a token from a login.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 2)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val result: ChannelBean =
                    Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (result.data != null) {
                    // Status 1 hands routing to requestUserDetail, with statusNum as the
                    // login-count limit. -1 goes home, and other values open nothing. A null list
                    // or a network error also goes home.
                    when (result.data[0].status) {
                        1 -> requestUserDetail(result.data[0].statusNum)
                        -1 -> {
                            val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                } else {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            }

            override fun onError(meg: String) {
                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

        })
    }

    //一键登录
    private fun requestFast() {
        // Posts to the same endpoint as the code login, but sends the SDK token from
        // requestPhoneFast in place of mobile, code and msg_id, plus the channel from
        // getChannelName.
        val json = JSONObject()
        json.put("app_id", 2)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "一键登录 data:$data")
                    val result: LoginResponse =
                            Gson().fromJson(data.toString(), LoginResponse::class.java)
                    // Only status 1 is handled: the token is saved and HomeActivity opens without
                    // the VIP check. Other statuses and errors only log, so the user stays here.
                    when (result.status) {
                        1 -> {
                            SaveUtil.setToken(result.token)
                            val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "请求验证码登录 meg:$meg")
                }

            })
    }

    //获取验证码
    private fun requestValidation() {
        // GET request whose only query parameter is the trimmed phone.
        val map: HashMap<String, String> = HashMap<String, String>()
        map["mobile"] = etPhone.text.toString().trim()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, map, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求获取验证码 data:$data")
                val result: ValidationResponse? =
                        Gson().fromJson(data.toString(), ValidationResponse::class.java)
                when {
                    // Only a reply with a non-null msg_id counts. It stores msg_id, starts the
                    // countdown that locks the button, and shows a toast; other replies change
                    // nothing visible.
                    result != null && result.msg_id.isNotNull() -> {
                        msg_id = result.msg_id
                        time?.start()
                        toast(this@LoginActivity, "获取验证码")
                    }
                }
            }

            override fun onError(meg: String) {
                Logger.d("test", "请求获取验证码meg:$meg")
            }

        })
    }

    /**
     * Filled by the SDK callback in requestPhoneFast and read by requestFast.
     */
    private var token = ""
    private fun requestPhoneFast() {
        // Whatever code the SDK reports, content is stored as the token and requestFast is called;
        // code and operator are only logged.
        JVerificationInterface.loginAuth(this) { code, content, operator ->
            Log.d(
                "jiguang",
                "loginAuth code " + code + "  operator " + operator
            )
            token = content
            requestFast()
        }

    }

    private fun checkSelect(): Boolean {
        // True when the tick image is visible, which is the agreement flag toggled by
        // selectLayout.
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * Reads the channel string from the application's manifest meta-data, which getApplicationInfo
     * returns only with GET_META_DATA. It returns an empty string when the package manager, the
     * info, the meta-data or the key is absent.
     */
    fun getChannelName(): String {
        var channelName = ""
        try {
            val packageManager = packageManager
            if (packageManager != null) {
                //////注意这里给getApplicationInfo传入了PackManager.GET_META_DATA
                val applicationInfo: ApplicationInfo? =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL") ?: ""
                    }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }

        return channelName
    }

    /**
     * Drives the resend button. Each tick locks the button and shows the remaining whole seconds;
     * for example, 42 700 ms left shows 重发(42) because the division truncates. onFinish restores
     * the get-code label and makes the button clickable and enabled again.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            tvValidation.isClickable = false
            tvValidation.text = "重发(${millisUntilFinished / 1000})"
        }

        override fun onFinish() {
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "您按的键是：$keyCode")
        // For the back key, super.onKeyDown is skipped and false is returned; every other key goes
        // to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else super.onKeyDown(keyCode, event)
    }
}
