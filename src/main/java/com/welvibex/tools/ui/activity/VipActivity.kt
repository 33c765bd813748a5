/*
 * Runs the membership purchase screen. It shows fixed rights and remark lists, loads tiers, layout
 * switches and payment config from the server, and drives a purchase through a chain of requests:
 * requestChannel, then requestOrderList and the callback classes, then showPopListView or payItem,
 * and finally paymentInformation or executePay. Results come back through onActivityResult or
 * mHandler. id_2 and money hold the chosen tier; they are set by selectPrice or by a tap in the
 * price list and read when the chain starts. PayBealoon stops a second chain from starting while
 * one is running, and config must be filled by requestConfig before paymentInformation reads it.
 */
package com.welvibex.tools.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.bean.ChannelBean
import com.welvibex.tools.bean.ConfigBean
import com.welvibex.tools.bean.OrderResponse
import com.welvibex.tools.bean.PayItem
import com.welvibex.tools.bean.PublicBean
import com.welvibex.tools.bean.UserDetailBean
import com.welvibex.tools.bean.UserEdit
import com.welvibex.tools.bean.VipListResponse
import com.welvibex.tools.bean.VipSetBean
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.ui.adapter.RightsAdapter
import com.welvibex.tools.ui.adapter.VipPriceAdapter
import com.welvibex.tools.ui.adapter.VipRemarkAdapter
import com.welvibex.tools.ui.view.CustomPopWindow
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.welvibex.tools.utils.KeyBoardUtils
import com.welvibex.tools.utils.MD5Utils
import com.welvibex.tools.utils.MacUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.StringUtil
import com.welvibex.tools.utils.toast
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class VipActivity : BaseActivity() {
    /**
     * List-style tier chooser, shown only when requestWalk sees is_typeset 1; its rows come from
     * requestVipList, and tapping a row both selects that tier and starts a purchase.
     */
    private val priceAdapter = VipPriceAdapter()
    private val remarkAdapter = VipRemarkAdapter()
    /**
     * Filled only by requestConfig's success callback. paymentInformation reads it, and reading a
     * lateinit property before assignment throws UninitializedPropertyAccessException, so that
     * response must arrive before a cashier payment is built.
     */
    lateinit var config: ConfigBean
    private var pos = 0

    /**
     * Tiers from the latest tier-list response. selectPrice indexes it by card position 0 to 2,
     * and while it is empty selectPrice leaves id_2 and money unchanged.
     */
    private var memberList: MutableList<VipListResponse.DataBean> = mutableListOf()
    /**
     * Four-column variant of the rights grid, shown instead of rightsList when the server's dis_v
     * is 1; it has eight entries and has no counterpart to the img_rights7 entry.
     */
    private val rightsList2 = mutableListOf<PublicBean>()
    override fun layoutId(): Int = R.layout.activity_vip

    private val rightsList = mutableListOf<PublicBean>()
    private val remarkList = mutableListOf<PublicBean>()

    /**
     * Request codes compared in onActivityResult: a PAY_CODE result carries an OrderInfo extra,
     * while a UNION_CODE result carries a pay_result string.
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    /**
     * Tier id and price that requestChannel passes on to requestOrderList; these defaults stay in
     * effect only until a loaded tier is selected.
     */
    private var id_2: Int = 10
    private var money: String = "30"
    /**
     * True while no purchase chain is running. Both purchase entry points set it to false after
     * starting requestChannel, and it is set back to true by requestChannel's error and pause
     * branches, requestOrder, payItem and showPopListView.
     */
    var PayBealoon = true

    private var selectedPos: Int = -1
    /**
     * Only the first tier-list response copies tier 0's id into id_2. The selectPrice(0) call that
     * follows also overwrites it while tiers are loaded.
     */
    private var isFirstVipList = true
    /**
     * Replaced by the "login" intent extra in initView. When it equals "login", the back actions
     * clear the token and open LoginActivity, the walk link registers a tourist first, and resume
     * or a new intent rechecks membership.
     */
    private var login = "noLogin"
    /**
     * In login mode, membership is checked each time the screen returns to the foreground, so the
     * user is moved on once the server reports a member_time.
     */
    override fun onResume() {
        super.onResume()
        if (login.equals("login")) {
            requestUserDetail()
        }
    }

    /**
     * Posts the token and parses UserDetailBean. When the reply's data block has a non-null
     * member_time, this screen is replaced by HomeActivity; when the data block is null, the
     * callback returns early and the screen stays.
     */
    private fun requestUserDetail() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:${data}")
                    val data = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    var dataDetail = data.data ?: return
                    if (data.data.member_time != null) {
                        var intent: Intent = Intent(this@VipActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    Log.d(TAG, "onError: ++++++++++++" + meg)
                }
            })
    }

    /**
     * Builds the built-in rights and remark lists. Each list is cleared first, so calling this
     * again does not duplicate rows. requestWalk may later replace remarkList with server text.
     */
    override fun initData() {
        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img_rights1, "高清视频"))
        rightsList.add(PublicBean(R.drawable.img_rights2, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img_rights3, "视频发布"))
        rightsList.add(PublicBean(R.drawable.img_rights4, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img_rights6, "无限录屏"))
        rightsList.add(PublicBean(R.drawable.img_rights7, "超大内存"))
        rightsList.add(PublicBean(R.drawable.img_rights8, "自由设置"))
        rightsList.add(PublicBean(R.drawable.img_rights9, "无限下载"))

        rightsList2.clear()
        rightsList2.add(PublicBean(R.drawable.img2_rights1, "高清视频"))
        rightsList2.add(PublicBean(R.drawable.img2_rights2, "会员标识"))
        rightsList2.add(PublicBean(R.drawable.img2_rights3, "视频发布"))
        rightsList2.add(PublicBean(R.drawable.img2_rights4, "免除广告"))
        rightsList2.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList2.add(PublicBean(R.drawable.img2_rights6, "无限录屏"))
        rightsList2.add(PublicBean(R.drawable.img2_rights8, "自由设置"))
        rightsList2.add(PublicBean(R.drawable.img2_rights9, "无限下载"))

        remarkList.clear()
        // For remarks, the first PublicBean argument is a running number, whereas the rights lists
        // pass drawable ids in that position.
        remarkList.add(PublicBean(1, "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4, "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：support@mail.example"))
    }

    /**
     * Wires views and listeners. login is read from the intent before any listener can fire.
     * selectPrice(0) marks the first card before tiers arrive, so id_2 and money keep their
     * defaults until requestVipList fills memberList.
     */
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.write_back
            )
        )
        // Only a non-null extra replaces the "noLogin" default.
        if (intent.getStringExtra("login") != null) {
            login = intent.getStringExtra("login").toString()
        }
        // Same rule as onBackPressed: in login mode the token is cleared and LoginActivity opens;
        // otherwise the screen simply closes.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener {
            if (login.equals("login")) {
                SaveUtil.setToken(null)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                finish()
            }
        }
        // Repeated taps while a chain is in flight do nothing, because PayBealoon is already
        // false. The loading indicator shown here is hidden by whichever step ends the chain.
        findViewById<Button>(R.id.btn_purchase).setOnClickListener {
            if (PayBealoon) {
                showLoading()
                requestChannel()
                PayBealoon = false
            }
        }

        findViewById<RecyclerView>(R.id.rvRights).layoutManager =
            GridLayoutManager(this, 3)
        var adapter1 = RightsAdapter().apply { setList(rightsList) }
        findViewById<RecyclerView>(R.id.rvRights).adapter = adapter1
        findViewById<RecyclerView>(R.id.rvRights2).layoutManager =
            GridLayoutManager(this, 4)
        var adapter2 = RightsAdapter().apply { setList(rightsList2) }
        findViewById<RecyclerView>(R.id.rvRights2).adapter = adapter2

        findViewById<RecyclerView>(R.id.rvRemark).layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).adapter = remarkAdapter
        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = priceAdapter

        // id_2 and money are taken from the tapped row of the adapter's own data, not from
        // memberList, before requestChannel reads them.
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                id_2 = priceAdapter.data[pos]!!.id
                money = priceAdapter.data[pos]!!.money
                if (PayBealoon) {
                    showLoading()
                    requestChannel()
                    PayBealoon = false
                }
            }
        })

        findViewById<TextView>(R.id.vip_agreement).click {
            startActivity(Intent(this, VipAgreementActivity::class.java))
        }
        findViewById<TextView>(R.id.exchange_code_text).click {
            startActivity(Intent(this, VipExchangeCodeActivity::class.java))
        }

        // Marks card 0 right away. memberList is still empty at this point, so no tier values
        // change yet.
        selectPrice(0)
        //会员权益 item切换
        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            selectPrice(0)
        }
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            selectPrice(1)
        }
        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            selectPrice(2)
        }
        // In login mode the account is first flagged as a tourist on the server; otherwise
        // HomeActivity opens directly.
        findViewById<TextView>(R.id.tv_walk).click {
            if (login.equals("login")){
                requestTourist()
            }else {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
        findViewById<CardView>(R.id.btExchange).click {
            // The input is trimmed, so " AB12 " is sent as "AB12", and a blank or whitespace-only
            // entry is rejected without a request.
            var code = findViewById<EditText>(R.id.exchange_code).editableText.toString().trim()
            if (code.length > 0) {
                requestExchange(code)
            } else {
                showToastFailure("请输入兑换码")
            }
        }
    }

    /**
     * Posts the token, the build's channel name and the code. A status of 1 shows the server's
     * result text as a success, any other status shows it as a failure, and a transport error
     * shows a fixed failure text. Membership is not rechecked afterwards.
     */
    private fun requestExchange(code: String) {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("channel", APKVersionCodeUtils.getChannelName(this))
        jsonObject.put("code", code)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestExchange,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:${data}")
                    var data = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (data.status == 1) {
                        showToastSuccess(data.result)
                    }else {
                        showToastFailure(data.result)
                    }
                }

                override fun onError(meg: String) {
                    showToastFailure("兑换失败")
                }
            })
    }
    /**
     * Flags the account as a tourist with is_tourist 1. On status 1, or on a network error, the
     * user goes to HomeActivity; a reply with any other status leaves this screen open.
     */
    private fun requestTourist() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("is_tourist", 1)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestTourist,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:${data}")
                    var data = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (data.status == 1) {
                        startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                        finish()
                    }
                }

                override fun onError(meg: String) {
                    startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                    finish()
                }
            })
    }

    /**
     * Highlights one of three fixed price cards and, once tiers are loaded, copies that tier's id
     * and money into id_2 and money. Only positions 0, 1 and 2 change any view. Once memberList is
     * filled, position must also be below its size, because it is indexed without a check.
     */
    fun selectPrice(position: Int) {
        when (position) {
            // The selected card gets the selected state, black price text and white saving text;
            // the other two get white price text and price_bottom saving text. Branches 1 and 2
            // follow the same pattern.
            0 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }
            1 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = true
                findViewById<TextView>(R.id.tvPrice1)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice3)
                    .setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvContent1)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2)
                    .setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
        // Example: with three tiers loaded, selectPrice(2) sets id_2 to memberList[2].id and money
        // to memberList[2].money. Before loading, both keep their previous values.
        if (memberList.size != 0) {
            id_2 = memberList[position].id
            money = memberList[position].money
        }

    }

    /**
     * Sends three independent requests whose replies can arrive in any order. The purchase buttons
     * do not wait for any of them.
     */
    override fun start() {
        requestVipList()
        requestConfig()
        requestWalk()
    }

    /**
     * Loads the tiers for app_id 2, keeps them in memberList, writes the first three into the
     * fixed cards, and passes the full list to priceAdapter. The card code reads indexes 0, 1 and
     * 2 directly, so the reply must contain at least three tiers.
     */
    private fun requestVipList() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 2)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestVipList,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "会员列表 data:${data}")
                    val data = Gson().fromJson(data.toString(), VipListResponse::class.java)
                    if (data.data != null) {
                        memberList = data.data
                        if (isFirstVipList){
                            id_2 = data.data[0].id
                            isFirstVipList = false
                        }
                        // Runs on every successful load, so a reload resets the chosen card and
                        // its id_2 and money to the first tier.
                        selectPrice(0)
                        //把值填充到几个会员进去
                        findViewById<TextView>(R.id.tvPrice1).text =
                            "￥${StringUtil.ifMoney(data.data[0].money)}"
                        findViewById<TextView>(R.id.tvPrice2).text =
                            "￥${StringUtil.ifMoney(data.data[1].money)}"
                        findViewById<TextView>(R.id.tvPrice3).text =
                            "￥${StringUtil.ifMoney(data.data[2].money)}"
                        findViewById<TextView>(R.id.tvRemark1).text =
                            "${data.data[0].day_time}天"
                        findViewById<TextView>(R.id.tvRemark2).text =
                            "${data.data[1].day_time}天"
                        findViewById<TextView>(R.id.tvRemark3).text =
                            "${data.data[2].day_time}天"
                        //原价
                        findViewById<TextView>(R.id.original1).text =
                            "￥${StringUtil.ifMoney(data.data[0].originalMoney)}"
                        findViewById<TextView>(R.id.original2).text =
                            "￥${StringUtil.ifMoney(data.data[1].originalMoney)}"
                        findViewById<TextView>(R.id.original3).text =
                            "￥${StringUtil.ifMoney(data.data[2].originalMoney)}"
                        // The saving is the original price minus the current price, both taken as
                        // doubles after StringUtil.ifMoney, and it is printed unformatted. For
                        // example, 68 and 30 give "立省38.0元", and binary rounding can produce long
                        // fractions such as 0.30000000000000004.
                        var saving1 =
                            StringUtil.ifMoney(data.data[0].originalMoney)
                                .toDouble() - StringUtil.ifMoney(data.data[0].money).toDouble()

                        var saving2 =
                            StringUtil.ifMoney(data.data[1].originalMoney)
                                .toDouble() - StringUtil.ifMoney(data.data[1].money).toDouble()

                        var saving3 =
                            StringUtil.ifMoney(data.data[2].originalMoney)
                                .toDouble() - StringUtil.ifMoney(data.data[2].money).toDouble()

                        findViewById<TextView>(R.id.tvContent1).text =
                            "立省${saving1}元"
                        findViewById<TextView>(R.id.tvContent2).text =
                            "立省${saving2}元"
                        findViewById<TextView>(R.id.tvContent3).text =
                            "立省${saving3}元"
                        // The list layout receives every tier, not only the first three shown on
                        // the cards.
                        priceAdapter?.setList(data.data)
                        priceAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "会员列表 meg:${meg}")

                }
            })
    }

    /**
     * Requests an order string for a level and hands it straight to executePay. Loading is hidden
     * and PayBealoon restored on both success and error; the success path does this right after
     * starting the payment thread, not after payment ends.
     */
    fun requestOrder(levelId: Int) {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("level_id", levelId)
        Logger.d("test", "获取订单信息 json:${jsonObject}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestOrder,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取订单信息 data:${data}")
                    var data = Gson().fromJson(data.toString(), OrderResponse::class.java)
                    executePay(data.data)
                    hideLoading()
                    PayBealoon = true
                }

                override fun onError(meg: String) {
                    Logger.d("test", "获取订单信息 meg:${meg}")
                    hideLoading()
                    PayBealoon = true
                }
            })
    }

    /**
     * First step of a purchase: asks which payment route is active for app_id 2 and this build's
     * channel. Only the first entry's pay_status is read. "alipay", "reapal", "sxy" and "sand"
     * each continue to requestOrderList with the current id_2 and money plus that route name,
     * while "false" or a null list shows the paused message and ends the chain.
     */
    private fun requestChannel() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 2)
        jsonObject.put("code", APKVersionCodeUtils.getChannelName(this))
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestChannel,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val data = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (data.data != null) {
                        when (data.data[0]?.pay_status) {
                            "alipay" -> requestOrderList(id_2, money, "alipay")
                            "reapal" -> requestOrderList(id_2, money, "reapal")
                            "sxy" -> requestOrderList(id_2, money, "sxy")
                            "sand" -> requestOrderList(id_2, money, "sand")
                            "false" -> {
                                toast(this@VipActivity, "暂停会员充值业务！")
                                hideLoading()
                                PayBealoon = true
                            }
                        }
                    } else {
                        toast(this@VipActivity, "暂停会员充值业务！")
                        hideLoading()
                        PayBealoon = true
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "获取支付信息 meg:${meg}")
                    hideLoading()
                    PayBealoon = true

                }
            })
    }

    /**
     * Applies server-driven layout switches. Nothing happens unless the outer data is present.
     * is_head 1 enables the configurable sections; any other value shows only the header block
     * with a black image. Inside, each section is shown only when its id or flag is positive and,
     * where there is one, its content object is non-null; otherwise the section is hidden or falls
     * back.
     */
    private fun requestWalk() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestVipSet,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val data = Gson().fromJson(data.toString(), VipSetBean::class.java)
                    //拿到一个对象，在拿里面的属性，根据数据来判断要不要设置，如果有就设置没有就隐藏，
                    if (data.data != null) {
                        if (data.data.data.is_head == 1) {
                            findViewById<LinearLayout>(R.id.primary).visibility = View.VISIBLE
                            // A black placeholder is loaded first, so the image view is never left
                            // empty while the material check below runs.
                            Glide.with(this@VipActivity).load(R.color.black)
                                .into(findViewById<ImageView>(R.id.vipImg))
                            // The walk link appears only with a positive visit_id and a visit
                            // object, and its text is taken from visit.content.
                            if (data.data.data.visit_id > 0 && data.data.data.visit != null) {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_walk).text =
                                    data.data.data.visit.content
                            } else {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.GONE
                            }
                            if (data.data.data.material_id > 0 && data.data.data.material != null) {
                                Glide.with(this@VipActivity).load(data.data.data.material.content)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            } else {
                                Glide.with(this@VipActivity).load(R.color.black)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            }
                            //权益列表样式切换
                            if (data.data.data.dis_v == 1) {
                                findViewById<RecyclerView>(R.id.rvRights2).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rvRights).visibility = View.GONE
                            } else {
                                findViewById<RecyclerView>(R.id.rvRights).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rvRights2).visibility = View.GONE
                            }
                            // 顶部提示文字
                            if (data.data.data.is_top > 0 && data.data.data.top != null) {
                                findViewById<TextView>(R.id.head_text).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.head_text).text =
                                    data.data.data.top.content
                            } else {
                                findViewById<TextView>(R.id.head_text).visibility = View.GONE
                            }
                            //兑换码协议
                            if (data.data.data.is_exchange > 0) {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.linCode).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.linCode).visibility =
                                    View.GONE
                            }
                            //是否排版样式使用第二种样式
                            if (data.data.data.is_typeset == 1) {
                                findViewById<RecyclerView>(R.id.rvPrice).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.lvChoice).visibility = View.GONE
                                findViewById<Button>(R.id.btn_purchase).visibility = View.GONE
                            } else {
                                findViewById<RecyclerView>(R.id.rvPrice).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.lvChoice).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btn_purchase).visibility = View.VISIBLE
                            }
                            //内容信息编辑头部
                            if (data.data.data.head_id > 0 && data.data.data.head != null) {
                                findViewById<TextView>(R.id.toolbar_vip).text =
                                    data.data.data.head.content
                            } else {
                                findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
                            }
                            //备注
                            if (data.data.data.remark_id > 0 && data.data.data.remark != null) {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.VISIBLE
                                //每次到这里都应该清空一下集合，再进行存储
                                remarkList.clear()
                                Log.d(
                                    TAG,
                                    "onSuccess: +++++++++++"+data.data.data.remark.content
                                )
                                //集合根据数量进行足够的填充
                                for (item in data.data.data.remark.content.indices) {
                                    remarkList.add(
                                        PublicBean(
                                            item, data.data.data.remark.content[item]
                                        )
                                    )
                                }
                                remarkAdapter?.setList(remarkList)
                                remarkAdapter?.notifyDataSetChanged()
                            } else {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.GONE
                            }
                        } else {//如果没有开就不处理，所以样式就就保持一开始的布局即可
                            findViewById<LinearLayout>(R.id.primary).visibility = View.VISIBLE
                            Glide.with(this@VipActivity).load(R.color.black)
                                .into(findViewById<ImageView>(R.id.vipImg))
                        }
                    }
                }

                override fun onError(meg: String) {
                    Logger.d("test", "获取支付信息 meg:${meg}")
                }
            })
    }

    //获取配置信息
    private fun requestConfig() {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("type", "sand")
        Logger.d("test", "配置信息 json:${jsonObject}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestConfig,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "配置信息+++++ data:${data}")
                    var data = Gson().fromJson(data.toString(), ConfigBean::class.java)
                    if (data != null) {
                        config = data
                    }
                }

                override fun onError(meg: String) {

                }
            })
    }

    /**
     * Only the token is posted here. The level id, price and pay type travel inside
     * VipActivityRequestOrderListCallback for the next step.
     */
    private fun requestOrderList(levelId: Int, money: String, payType: String) {
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:${jsonObject}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayType,
            jsonObject.toString(),
            VipActivityRequestOrderListCallback(payType, this@VipActivity, levelId, money)
        )
    }

    /**
     * Posts the merchant code, the pay type, a device string, the level and the local IP, then
     * hands the reply to VipActivityPayItemCallback along with the code and pay type. Loading and
     * PayBealoon are reset before the request is sent, so the purchase buttons are live again
     * while this request is pending.
     */
    fun payItem(levelId: Int, code: String?, payType: Int) {
        hideLoading()
        PayBealoon = true
        var jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("merchant_type", code)
        jsonObject.put("pay_type", payType)//1:微信 2:支付宝
        // Built as IMEI_MAC/serial_pseudoID. toString is applied to each part, so any part that
        // comes back null appears as the text "null".
        jsonObject.put(
            "terminal_info",
            MacUtil.getIMEI(this@VipActivity)
                .toString() + "_" + MacUtil.getMac(this@VipActivity)
                .toString() + "/" + MacUtil.getSerialNumber()
                .toString() + "_" + MacUtil.getUniquePsuedoID()
        )
        jsonObject.put("level_id", levelId)
        jsonObject.put("ip", MacUtil.getlocalIp())

        Logger.d("test", "获取订单信息 json:${jsonObject}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayItem, jsonObject.toString(), VipActivityPayItemCallback(
                code, this@VipActivity, payType,
            )
        )
    }

    /**
     * Shows the bottom payment-method sheet. payType is a shared IntRef so the radio listener and
     * VipActivityPopButtonClick read the same holder, and the value is taken when the pay button is clicked.
     */
    fun showPopListView(levelId: Int, money: String, code: String?) {
        hideLoading()
        PayBealoon = true
        // Dims the window while the sheet is open; the dismiss listener restores full opacity.
        bgAlpha(0.5f)
        val contentView = LayoutInflater.from(this@VipActivity)
            .inflate(R.layout.template_order_payment_method, null)
        // This second inflation of activity_vip serves only as the anchor view passed to
        // showAtLocation.
        val popupView = LayoutInflater.from(this@VipActivity).inflate(R.layout.activity_vip, null)

        //1:微信 2:支付宝，点击时读取当前选择
        val payType = Ref.IntRef()
        // Starts at 1 to match the WeChat radio checked below, so paying without touching the
        // radios sends type 1.
        payType.element = 1
        var popWnd = CustomPopWindow.PopupWindowBuilder(this@VipActivity)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, 1500)
            .setOnDissmissListener(PopupWindow.OnDismissListener {
                bgAlpha(1.0f)
            })
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(popupView, Gravity.BOTTOM, 0, 0)

        contentView.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_weChat_payment)
        contentView.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
        contentView.findViewById<TextView>(R.id.op_price).text = "${money}"
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.op_RadioGroup)
        // Only the two known radio ids change the type, and the button label is updated alongside
        // it, so the label always names the type that will be sent.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.op_aliPay -> {
                    contentView.findViewById<Button>(R.id.op_button).text = "支付宝：${money}元"
                    payType.element = 2
                }
                R.id.op_weChat_payment -> {
                    contentView.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
                    payType.element = 1
                }
            }
        }

        contentView.findViewById<Button>(R.id.op_button)?.click(
            VipActivityPopButtonClick(
                popWnd,
                this@VipActivity,
                levelId,
                code,
                payType
            )
        )
    }

    /**
     * Builds the cashier JSON from the server's order data plus config fields, then opens
     * PayUtil.CashierPay with it. The sign sent is the server's data.sign; the sorted key=value
     * string built here is only logged. Any exception inside the try is caught, and CashierPay
     * still runs with whatever fields were added before the failure.
     */
    fun paymentInformation(data: PayItem.Data) {
        var orderJson = JSONObject()
        try {
            orderJson.put("version", data.version)
            orderJson.put("sign_type", "MD5")
            orderJson.put("mer_no", data.mer_no)
            orderJson.put("mer_key", data.mer_key)
            orderJson.put("mer_order_no", data.mer_order_no)
            orderJson.put("create_time", data.create_time)
            orderJson.put("expire_time", data.expire_time)
            orderJson.put("order_amt", data.order_amt)
            orderJson.put("notify_url", data.notify_url)
            orderJson.put("return_url", data.return_url)
            orderJson.put("create_ip", data.create_ip)
            orderJson.put("goods_name", data.goods_name)
            orderJson.put("store_id", data.store_id)
            orderJson.put("product_code", data.product_code)
            orderJson.put("clear_cycle", data.clear_cycle)

            var payExtraJson = JSONObject()
            // The pay_extra that is sent is the server's data.pay_extra value.
            orderJson.put("pay_extra", data.pay_extra)
            payExtraJson.put("mer_app_id", config.mer_app_id)
            payExtraJson.put("openid", config.openid)
            payExtraJson.put("buyer_id", config.buyer_id)
            payExtraJson.put("wx_app_id", config.wx_app_id)
            payExtraJson.put("gh_ori_id", config.gh_ori_id)
            payExtraJson.put("path_url", config.path_url)
            payExtraJson.put("miniProgramType", config.miniProgramType)

            orderJson.put("accsplit_flag", config.accsplit_flag)
            orderJson.put("jump_scheme", config.jump_scheme)
            orderJson.put("activity_no", config.activity_no)
            orderJson.put("benefit_amount", config.benefit_amount)


            // org.json's put with a null value removes the key, and getString throws when a key is
            // missing, so a null field from data or config ends the try block at the first
            // getString for that key.
            val paramsMap: MutableMap<String, String?> = HashMap()
            paramsMap["version"] = orderJson.getString("version")
            paramsMap["mer_no"] = orderJson.getString("mer_no")
            paramsMap["mer_key"] = orderJson.getString("mer_key")
            paramsMap["mer_order_no"] = orderJson.getString("mer_order_no")
            paramsMap["create_time"] = orderJson.getString("create_time")
            paramsMap["order_amt"] = orderJson.getString("order_amt")
            paramsMap["notify_url"] = orderJson.getString("notify_url")
            paramsMap["create_ip"] = orderJson.getString("create_ip")
            paramsMap["store_id"] = orderJson.getString("store_id")
            paramsMap["pay_extra"] = orderJson.getString("pay_extra")
            paramsMap["accsplit_flag"] = orderJson.getString("accsplit_flag")
            paramsMap["sign_type"] = orderJson.getString("sign_type")

            // optString returns an empty string for a missing key, so these two optional fields
            // join the map only when they have a value.
            if (!TextUtils.isEmpty(orderJson.optString("activity_no"))) {
                paramsMap["activity_no"] = orderJson.getString("activity_no")
            }

            if (!TextUtils.isEmpty(orderJson.optString("benefit_amount"))) {
                paramsMap["benefit_amount"] = orderJson.getString("benefit_amount")
            }
            // The loop joins the entries in the order sortMap returns and leaves a trailing
            // ampersand; for example, entries a=1 and b=2 in that order give "a=1&b=2&".
            val paramsOrderMap = MD5Utils.sortMap(paramsMap)

            val strBuilder = StringBuilder()
            for ((key, value) in paramsOrderMap) {
                strBuilder.append(key).append("=").append(value).append("&")
            }
            Log.d("test", strBuilder.toString())
            orderJson.put("sign", data.sign)
            Log.d("test", orderJson.toString())
        } catch (e: Exception) {
            e.stackTrace
        }
        PayUtil.CashierPay(this@VipActivity, orderJson.toString())
    }

    /**
     * The what value for messages from executePay, which VipActivityHandler receives through
     * mHandler.
     */
    private var SDK_PAY_FLAG = 0
    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and its result map
     * is posted to mHandler for handling.
     */
    private fun executePay(payInfo: String) {
        val mRunnable = Runnable {
            //创建任务
            val alipay = PayTask(this@VipActivity) //调用支付接口
            val result: Map<String, String> = alipay.payV2(payInfo, true) //获取支付结果
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg) //发送通知任务执行结果
        }
        val mThread = Thread(mRunnable) //新开线程
        mThread.start()
    }

    /**
     * Created during construction, together with the other property initializers.
     */
    private val mHandler: Handler = VipActivityHandler()

    /**
     * Opens a WeChat mini program for a cashier order: ghOriId names the target, and the path is
     * pathUrl with "token_id=" and tokenId appended directly. For example, "pages/pay?" and "T1"
     * give "pages/pay?token_id=T1", so pathUrl must already end with its separator.
     * miniProgramType is converted with toInt, which throws on non-numeric text.
     */
    fun startWxpay(context: Context?, orderInfo: OrderInfo) {
        val wxAppId = orderInfo.wxAppId
        val msgApi = WXAPIFactory.createWXAPI(context, wxAppId)
        msgApi.registerApp(wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId // 填小程序原始id
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        val miniProgramType = orderInfo.miniProgramType
        req.miniprogramType = miniProgramType.toInt() // 可选打开 开发版，体验版和正式版
        msgApi.sendReq(req)
    }

    /**
     * Handles results from the payment screens. A null Intent returns immediately, and only
     * RESULT_OK results are processed. For PAY_CODE, only an OrderInfo with a non-empty tokenId
     * leads to an action, which opens the WeChat mini program.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("test", "requestCode:$requestCode")
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PAY_CODE) {
                val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                    startWxpay(this@VipActivity, orderInfo)
                } else if (!TextUtils.isEmpty(orderInfo.tradeNo) || !TextUtils.isEmpty(orderInfo.sandTn)) {
                } else if (!TextUtils.isEmpty(orderInfo.tradeUrl)) {
                }
            } else if (requestCode == UNION_CODE) {
                // A result with no extras ends here without showing a dialog.
                val bundle = data.extras ?: return
                val result = bundle.getString("pay_result")
                Log.i("test", "result:$result")
                var strText = ""
                if (result != null) {
                    // Matching ignores case, so "SUCCESS" also counts as success; any other text,
                    // or a missing pay_result, is shown as "支付异常".
                    strText = if (result.equals("success", ignoreCase = true)) {
                        "支付成功"
                    } else if (result.equals("fail", ignoreCase = true)) {
                        "支付失败"
                    } else if (result.equals("cancel", ignoreCase = true)) {
                        "用户取消支付"
                    } else {
                        "支付异常"
                    }
                } else {
                    strText = "支付异常"
                }
                val builder = AlertDialog.Builder(this@VipActivity)
                builder.setMessage(strText)
                builder.setInverseBackgroundForced(true)
                builder.setNegativeButton(
                    "确定"
                ) { dialog, which -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }

    /**
     * Runs when the activity receives a new Intent. In login mode membership is rechecked, as in
     * onResume, and a payCode query parameter on the Intent's data URI is only logged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (login.equals("login")) {
            requestUserDetail()
        }
        if (uri != null) {
            Log.e("test", "payCode:" + uri.getQueryParameter("payCode"))
        }
    }

    //触摸屏幕时检查软键盘状态
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard check's result is not used; the touch always goes on to the normal
        // dispatch.
        KeyBoardUtils.isSoftInputShow(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * super is not called, so the default back handling never runs. In login mode the token is
     * cleared and LoginActivity opens before this screen finishes.
     */
    override fun onBackPressed() {
        if (login.equals("login")) {
            SaveUtil.setToken(null)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            finish()
        }
    }
}
