/*
 * Backs a home tab that shows the user's recorded videos, a preview card for the recycle bin and a
 * popup for buying a membership. onResume fires five independent POST requests through
 * OkHttpUtils. Their callbacks refill mList and the adapter, set isMember, memberList and config,
 * and show or hide the recycle card. Tapping a row either opens PlayVideoActivity or places a
 * FloatWindow menu whose rename, delete and download actions call back into this class; each
 * successful change reloads both lists. A purchase runs requestChannel, then requestOrderList,
 * whose callback object is handed this fragment. PayBealoon blocks a second purchase until
 * requestOrder, payItem, showPopListView or a requestChannel failure branch sets it back to true.
 */
package com.welvibex.tools.ui.activity.home

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.com.chinatelecom.account.api.CtAccountJsBridge
import cn.finalteam.okhttpfinal.FileDownloadCallback
import cn.finalteam.okhttpfinal.HttpRequest

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvibex.tools.PlayVideoActivity
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseApplication
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.bean.ChannelBean
import com.welvibex.tools.bean.ConfigBean
import com.welvibex.tools.bean.OrderResponse
import com.welvibex.tools.bean.PayItem
import com.welvibex.tools.bean.PublicBean
import com.welvibex.tools.bean.UserDetailBean
import com.welvibex.tools.bean.VideoListResponse
import com.welvibex.tools.bean.VipListResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.ui.activity.GuidanceActivity
import com.welvibex.tools.ui.activity.VideoListActivity
import com.welvibex.tools.ui.adapter.Home3RecordAdapter
import com.welvibex.tools.ui.adapter.VipRightsAdapter
import com.welvibex.tools.ui.view.CustomPopWindow
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.welvibex.tools.utils.DensityUtil
import com.welvibex.tools.utils.MD5Utils
import com.welvibex.tools.utils.MacUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.StringUtil
import com.welvibex.tools.utils.isNotNull
import com.welvibex.tools.utils.toast
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog
import com.yhao.floatwindow.FloatWindow

import java.io.File

import kotlinx.android.synthetic.main.layout_home_3.*

import org.json.JSONArray
import org.json.JSONObject

class Home3Fragment : BaseViewModelFragment<TestViewModel>() {
    /**
     * Set by requestMember: any member_type other than 1 counts as a member. It decides whether a
     * batch download runs or the membership popup opens.
     */
    private var isMember: Boolean = false
    /**
     * FloatWindow tag for the recycle-bin menu. Because the tag is fixed, showDialogRecycle builds
     * that window once and reuses it afterwards.
     */
    private var deleteDialog = "deleteDialog"
    /**
     * Tag of the last row menu created by showDialog, so clearDialog knows which FloatWindow to
     * destroy.
     */
    private var lastTag = ""
    private var mAdapter = Home3RecordAdapter()
    /**
     * One list instance is shared with the adapter and is refilled in place. Positions reported by
     * adapter callbacks (pos, posList) index into it.
     */
    private var mList: MutableList<VideoListResponse.DataBean.ListBean> = mutableListOf()
    private var view_delete: View? = null
    /**
     * First recycle-bin item, set only after requestRecycleList succeeds. Until then it is null
     * and the ivMoreRecycle tap does nothing.
     */
    private var recycleItem: VideoListResponse.DataBean.ListBean? = null
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    /**
     * State of the select-all toggle. requestVideoList resets it to false on every reload, so the
     * label and the flags start over.
     */
    private var isAll: Boolean = false
    private var isNormal = true
    /**
     * Ids of the videos checked for batch delete. They are copied from the adapter when the delete
     * bar is tapped.
     */
    private var idList = arrayListOf<Int>()

    override fun layoutId(): Int {
        return R.layout.layout_home_3
    }

    override fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

    companion object {
        fun newInstance(): Home3Fragment {
            return Home3Fragment()
        }
    }

    override fun initData() {
    }

    override fun initView() {
        // Three columns in a vertical staggered grid.
        rvRecord.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        mAdapter.setList(mList)
        rvRecord.adapter = mAdapter
        // The ivMore icon opens a float menu at the icon's own screen position. Any other view in
        // the item plays the video, but only in browse mode.
        mAdapter.setOnLayoutListener(object : Home3RecordAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View) {
                if (view.id == R.id.ivMore) {
                    val point = IntArray(2)
                    view.getLocationOnScreen(point)
                    // isDelete is false, so the menu's delete goes to requestDeleteVideo with
                    // status "-1" instead of the complete-delete endpoint.
                    showDialog(point, mList[pos], false)
                    return
                }
                // isNormal is false while the edit bar is shown, so taps in that mode do not open
                // the player.
                if (!isNormal) return
                Log.d("location", "item")
                clearDialog()
                val intent = Intent(activity, PlayVideoActivity::class.java)
                intent.putExtra("url", mList[pos].long_link)
                startActivity(intent)
            }
        })

        // Enters edit mode. The edit bar replaces the entry row, and the adapter is redrawn with
        // setState(false) so items become selectable.
        lin_video.setOnClickListener {
            lin_video_button.visibility=View.VISIBLE
            lin_video.visibility=View.GONE
            lin_video_edit.visibility=View.VISIBLE
            isNormal=false
            mAdapter.setState(isNormal)
            mAdapter.notifyDataSetChanged()
        }
        // Leaves edit mode and restores the browse layout. The check flags on the items are not
        // cleared here.
        video_edit_sus.setOnClickListener {
            lin_video_button.visibility=View.GONE
            lin_video_edit.visibility=View.GONE
            lin_video.visibility=View.VISIBLE
            isNormal=true
            mAdapter.setState(isNormal)
            mAdapter.notifyDataSetChanged()
        }
        // Sets or clears the check flag on every item, then dataClear plus setList makes the
        // adapter re-read the flags. With an empty list both ranges are empty (0..-1), so only the
        // label and isAll flip.
        video_edit_select.setOnClickListener{
            if (!isAll) {
                for (i in 0..mList.size-1) {
                    mList[i].setCheck(true)
                }
                isAll=true
                video_edit_select.text = "取消全选"
            } else {
                for (i in 0..mList.size-1) {
                    mList[i].setCheck(false)
                }
                isAll=false
                video_edit_select.text = "全选"

            }
            mAdapter.dataClear()
            mAdapter.setList(mList)

        }
        lin_video_del.setOnClickListener{
            Logger.d(TAG, "initView: +++++++++++++${idList}")
            // idList is replaced by the adapter's own selection. An empty selection shows a toast
            // instead of sending a request.
            idList = mAdapter.idList
            if (idList.size > 0) {
                requestDelete()
                clearDialog()

            } else {
                toast(this@Home3Fragment,"请选择视频")
            }
        }
        // posList holds positions into mList. A member gets one download thread per selected
        // position. A non-member sees the membership popup, with the window behind it dimmed to
        // half alpha.
        lin_video_price.setOnClickListener{
            if(!mAdapter.posList.isEmpty()){
                if(isMember){
                    for(i in 0 until mAdapter.posList.size){
                        var longLink = mList[mAdapter.posList[i]].long_link
                        var title = mList[mAdapter.posList[i]].title
                        requestDownload(longLink,true,title)
                    }
                    clearDialog()
                }else{
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    bgAlpha(0.5F)
                }
            }else{
                toast(this@Home3Fragment,"请选择视频")
            }
        }
        mBanner1.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    GuidanceActivity::class.java
                )
            )
        }
        // Pull-to-refresh reloads both lists. The refresh animation is ended in requestVideoList's
        // callbacks, on success and on error.
        refreshLayout.setOnRefreshListener {
            requestRecycleList()
            requestVideoList()
        }
        // The recycle menu is anchored at tagViewRecycle's position on screen.
        ivMoreRecycle.click {
            val point = IntArray(2)
            tagViewRecycle.getLocationOnScreen(point)
            Log.d("location", "x:${point[0]} y: ${point[1]}")
            recycleItem?.run {
                showDialogRecycle(point, this, true)
            }
        }
        // type "3" is the same list type that requestVideoList fetches, and "-1" in the handler
        // below is the recycle-bin type used by requestRecycleList.
        tvListMore.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","3")
            startActivity(intent)
        }
        tvMoreRecy.click{
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","-1")
            startActivity(intent)
        }

        // setPopWindow must run here so that popview and mPopupWindow exist before
        // requestVipList's callback writes the price labels and before lin_video_price shows the
        // popup.
        setPopWindow()
    }
    /**
     * Plan chosen in the membership popup. memberId and memberMoney start at fixed fallback values
     * and are overwritten by requestVipList and by the price tiles; requestChannel reads them when
     * it sends the order.
     */
    private var memberId = 6
    //权益列表
    private var rightsList: MutableList<PublicBean> = mutableListOf()
    private var memberList: MutableList<VipListResponse.DataBean> = mutableListOf()
    /**
     * lateinit, assigned only when requestConfig succeeds. paymentInformation reads it.
     */
    lateinit var config :ConfigBean

    private var memberMoney = "30"
    /**
     * Builds the membership popup: eight rights in a four-column grid (two rows), three price
     * tiles that behave as one choice by toggling their selected state, and a purchase button.
     */
    private fun setPopWindow() {
        popview = LayoutInflater.from(activity).inflate(R.layout.layout_member, null)

        popview.findViewById<ImageButton>(R.id.member_back).setOnClickListener {
            mPopupWindow.dismiss()
        }
        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.window_vip1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.window_vip2, "视频发布"))
        rightsList.add(PublicBean(R.drawable.window_vip3, "超大内存"))
        rightsList.add(PublicBean(R.drawable.window_vip4, "无限录屏"))
        rightsList.add(PublicBean(R.drawable.window_vip5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.window_vip6, "无限下载"))
        rightsList.add(PublicBean(R.drawable.window_vip7, "高清动画"))
        rightsList.add(PublicBean(R.drawable.window_vip8, "免除广告"))
        val rightsAdapter = VipRightsAdapter()
        popview.findViewById<RecyclerView>(R.id.rvRights).layoutManager =
            GridLayoutManager(activity, 4)
        rightsAdapter.setList(rightsList)
        popview.findViewById<RecyclerView>(R.id.rvRights).adapter = rightsAdapter

        mPopupWindow = PopupWindow(popview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // The first tile starts selected, which matches memberId and memberMoney pointing at the
        // first plan.
        popview.findViewById<LinearLayout>(R.id.lin_price1).setSelected(true)
        popview.findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).setSelected(true)
            popview.findViewById<LinearLayout>(R.id.lin_price2).setSelected(false)
            popview.findViewById<LinearLayout>(R.id.lin_price3).setSelected(false)
            // Each tile takes the memberList entry with the same index (0, 1 or 2). When the list
            // is still empty it uses a fixed id and amount for that tile.
            if(memberList.size==0){
                memberId = 6
                memberMoney="30"
            }else{
                memberId = memberList.get(0).id.toInt()
                memberMoney= memberList.get(0).money

            }


        }
        popview.findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).setSelected(false)
            popview.findViewById<LinearLayout>(R.id.lin_price2).setSelected(true)
            popview.findViewById<LinearLayout>(R.id.lin_price3).setSelected(false)
            if(memberList.size==0){
                memberId = 7
                memberMoney="40"
            }else{
                memberId = memberList.get(1).id.toInt()
                memberMoney=memberList.get(1).money

            }
        }
        popview.findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).setSelected(false)
            popview.findViewById<LinearLayout>(R.id.lin_price2).setSelected(false)
            popview.findViewById<LinearLayout>(R.id.lin_price3).setSelected(true)
            if(memberList.size==0){
                memberId = 8
                memberMoney="50"
            }else{
                memberId = memberList.get(2).id.toInt()
                memberMoney=memberList.get(2).money

            }
        }
        // After one tap PayBealoon is false, so further taps do nothing until a later step in the
        // purchase chain sets it back to true.
        popview.findViewById<Button>(R.id.btn_purchase).setOnClickListener {
            if(PayBealoon){
                showLoading(activity)
                requestChannel()
                PayBealoon=false
            }
        }

        mPopupWindow.isFocusable = true
        // 80% of the display in each direction. For example, 1080×2340 gives 864×1872.
        mPopupWindow.width = activity!!.windowManager.defaultDisplay.width * 8 / 10
        mPopupWindow.height = activity!!.windowManager.defaultDisplay.height * 8 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mPopupWindow.isTouchable = true // 可以点击
        mPopupWindow.isOutsideTouchable = true // 外部可以触摸
        mPopupWindow.animationStyle = R.style.leftAnd
        // Dismissing the popup by any route restores full window alpha, undoing bgAlpha(0.5F).
        mPopupWindow.setOnDismissListener {
            bgAlpha(1.0f)
        }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss() // 关闭

        }

    }
    /**
     * Fetches payment configuration with type "sand". A null parse keeps the previous config, and
     * errors are ignored.
     */
    private fun requestConfig(){
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type","sand")
        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                val configBean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                if(configBean!=null){
                    config=configBean
                }
            }

            override fun onError(meg: String?) {

            }
        })
    }
    /**
     * Replaces memberList with the server's plans and selects the first one. It then writes the
     * price and day count of entries 0 to 2 into the three tiles of popview.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 2)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList, json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "会员列表 data:$data")
                val vipListResponse = Gson().fromJson(data.toString(), VipListResponse::class.java)
                if (vipListResponse.data == null)
                    return

                memberList = vipListResponse.data
                memberId= memberList.get(0).id.toInt()
                memberMoney=memberList.get(0).money

                popview.findViewById<TextView>(R.id.price1_price).text = StringUtil.ifMoney(memberList.get(0).money) + "元"
                popview.findViewById<TextView>(R.id.price2_price).text = StringUtil.ifMoney(memberList.get(1).money) + "元"
                popview.findViewById<TextView>(R.id.price3_price).text = StringUtil.ifMoney(memberList.get(2).money) + "元"
                popview.findViewById<TextView>(R.id.price1_time).text = "${memberList.get(0).day_time}天"
                popview.findViewById<TextView>(R.id.price2_time).text = "${memberList.get(1).day_time}天"
                popview.findViewById<TextView>(R.id.price3_time).text = "${memberList.get(2).day_time}天"


            }

            override fun onError(meg: String?) {
                Logger.d("test", "会员列表 meg:$meg")
            }
        })
    }
    /**
     * Sends the token and the channel name from APKVersionCodeUtils, then branches on the
     * pay_status of the first channel entry. "alipay", "reapal", "sxy" and "sand" all go to
     * requestOrderList with that name. "false" or missing data shows a toast, hides the loading
     * view and sets PayBealoon back to true.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 2)
        json.put("code", APKVersionCodeUtils.getChannelName(activity))
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息 data:$data")
                val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (channelBean.data != null) {

                    when (channelBean.data[0].pay_status){
                        "alipay"->{
                            requestOrderList(memberId, memberMoney,"alipay")
                        }
                        "reapal"->{
                            requestOrderList(memberId, memberMoney,"reapal")
                        }

                        "sxy"->{
                            requestOrderList(memberId, memberMoney,"sxy")
                        }
                        "sand"->{
                            requestOrderList(memberId, memberMoney,"sand")
                        }
                        "false"->{
                            toast(this@Home3Fragment,"暂停会员充值业务！")
                            hideLoading()
                            PayBealoon=true
                        }
                    }

                } else {
                    toast(this@Home3Fragment,"暂停会员充值业务！")
                    hideLoading()
                    PayBealoon=true
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()
                PayBealoon=true
            }
        })
    }
    /**
     * Only the token is posted. The provider name, plan id and amount are carried to
     * OrderListCallback together with this fragment, which is how the chain reaches requestOrder,
     * showPopListView or payItem.
     */
    private fun requestOrderList(levelId: Int, money: String,payType: String){
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayType,
            json.toString(),
            OrderListCallback(
                payType,
                this,
                levelId,
                money
            )
        )
    }
    /**
     * Clears the loading view and the purchase guard first, then requests an order for levelId and
     * passes the returned data string to executePay.
     */
    fun  requestOrder(levelId:Int){
        hideLoading()
        PayBealoon=true
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id",levelId)
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取订单信息 data:$data")
                val orderResponse = Gson().fromJson(data.toString(), OrderResponse::class.java)
                executePay(orderResponse.data)

            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取订单信息 meg:$meg")
            }
        })
    }
    /**
     * payType is the pay_type picked in showPopListView: 1 for the WeChat radio, 2 for Alipay.
     */
    fun payItem(levelId:Int, code:String, payType :Int){
        hideLoading()
        PayBealoon=true
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type",code)
        json.put("pay_type",payType)
        // terminal_info joins four MacUtil values in the form a_b/c_d.
        json.put("terminal_info",MacUtil.getIMEI(activity)+"_"+MacUtil.getMac(activity)+"/" +
                MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        json.put("level_id",levelId)
        json.put("ip",MacUtil.getlocalIp())

        Logger.d("test", "获取订单信息 json:$json")
        // PayItemCallback receives the merchant code, this fragment and payType.
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, json.toString(),
            PayItemCallback(code,this,payType))
    }
    /**
     * Shows the payment-method sheet at the bottom of the screen, 1500 px tall. vipRoot is
     * inflated only to give showAtLocation an anchor view.
     */
    fun showPopListView(levelId: Int,  money: String,code: String) {
        hideLoading()
        PayBealoon=true
        var payType = 1
        val contentView = LayoutInflater.from(activity).inflate(R.layout.template_order_payment_method, null)
        val vipRoot = LayoutInflater.from(activity).inflate(R.layout.activity_vip, null)

        CustomPopWindow.PopupWindowBuilder(activity)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, 1500)//显示大小
            .setOnDissmissListener {
                //dissmiss监听
            }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(vipRoot, Gravity.BOTTOM, 0, 0)

        // WeChat is checked by default, which matches payType starting at 1. The button label then
        // follows the radio choice.
        contentView.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_weChat_payment)

        contentView.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
        contentView.findViewById<TextView>(R.id.op_price).text = money
        contentView.findViewById<RadioGroup>(R.id.op_RadioGroup)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.op_weChat_payment -> {
                    contentView.findViewById<Button>(R.id.op_button).text = "微信：${money}元"
                    payType=1
                }

                R.id.op_aliPay -> {
                    contentView.findViewById<Button>(R.id.op_button).text = "支付宝：${money}元"
                    payType=2
                }
            }

        }
        // Posts payItem with whatever payType is selected when the button is tapped.
        contentView.findViewById<Button>(R.id.op_button)?.click{
          payItem(levelId,code,payType)
        }
    }
    /**
     * Assembles the cashier request from PayItem.Data plus config, with sign_type fixed to "MD5"
     * and the signature taken as given from data.sign. The JSON is then passed to
     * PayUtil.CashierPay. config must already have been assigned by requestConfig.
     */
    fun paymentInformation(data: PayItem.Data){
        val json = JSONObject()
        try {
            json.put("version", data.version )
            json.put("sign_type","MD5" )
            json.put("mer_no", data.mer_no)
            json.put("mer_key", data.mer_key )
            json.put("mer_order_no", data.mer_order_no )
            json.put("create_time", data.create_time )
            json.put("expire_time", data.expire_time )
            json.put("order_amt", data.order_amt )
            json.put("notify_url", data.notify_url )
            json.put("return_url", data.return_url )
            json.put("create_ip", data.create_ip )
            json.put("goods_name", data.goods_name )
            json.put("store_id", data.store_id )
            json.put("product_code", data.product_code )
            json.put("clear_cycle", data.clear_cycle )
            val extra = JSONObject()
            json.put("pay_extra", data.pay_extra )

            extra.put("mer_app_id", config.mer_app_id )
            extra.put("openid", config.openid )
            extra.put("buyer_id", config.buyer_id )
            extra.put("wx_app_id", config.wx_app_id )
            extra.put("gh_ori_id", config.gh_ori_id)
            extra.put("path_url", config.path_url )
            extra.put("miniProgramType", config.miniProgramType )
            json.put("accsplit_flag", config.accsplit_flag )
            json.put("jump_scheme", config.jump_scheme )
            json.put("activity_no", config.activity_no )
            json.put("benefit_amount", config.benefit_amount )
            //排序
            var map: MutableMap<String, String> = HashMap()
            var stringBuffer: StringBuffer = StringBuffer()
            map.put("version", json.getString("version"))
            map.put("mer_no", json.getString("mer_no"))
            map.put("mer_key", json.getString("mer_key"))
            map.put("mer_order_no", json.getString("mer_order_no"))
            map.put("create_time", json.getString("create_time"))
            map.put("order_amt", json.getString("order_amt"))
            map.put("notify_url", json.getString("notify_url"))
            map.put("create_ip", json.getString("create_ip"))
            map.put("store_id", json.getString("store_id"))
            map.put("pay_extra", json.getString("pay_extra"))
            map.put("accsplit_flag", json.getString("accsplit_flag"))
            map.put("sign_type", json.getString("sign_type"))
            // optString returns "" for a missing key, so an absent or empty activity_no or
            // benefit_amount is left out of the map.
            if (!TextUtils.isEmpty(json.optString("activity_no")))
                map.put("activity_no", json.getString("activity_no"))
            if (!TextUtils.isEmpty(json.optString("benefit_amount")))
                map.put("benefit_amount", json.getString("benefit_amount"))
            val sortMap = MD5Utils.sortMap(map)
            val iterator: Iterator<Map.Entry<String, String>> = sortMap.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                stringBuffer.append(next.key).append("=").append(next.value).append("&")
            }
            Log.d("test", stringBuffer.toString())
            json.put("sign", data.sign )
            Log.d("test", json.toString())
        } catch (e: Exception) {
            e.stackTrace
        }
        PayUtil.CashierPay(activity, json.toString())
    }
    private fun executePay(text: String) {
        // PayTask.payV2 blocks until the payment finishes. Its result goes back to the main side
        // as a Message with what = SDK_PAY_FLAG through CtAccountJsBridge.mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(text, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            CtAccountJsBridge.mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }
    /**
     * Launches a WeChat mini program for orderInfo. The path is pathUrl with "token_id=" and
     * tokenId appended, so "p?" and "abc" give "p?token_id=abc". miniProgramType must parse as an
     * integer.
     */
    fun startWxpay(context: Context?, orderInfo: OrderInfo) {
        val wechatId = orderInfo.wxAppId
        val api = WXAPIFactory.createWXAPI(context, wechatId)
        api.registerApp(wechatId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        api.sendReq(req)
    }
    /**
     * A result with no data Intent is ignored. PAY_CODE reads the OrderInfo and starts WeChat only
     * when tokenId is non-empty. UNION_CODE maps pay_result to a message shown in a dialog.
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

                //微信支付
                if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                    startWxpay(activity, orderInfo)
                }else if (!TextUtils.isEmpty(orderInfo.tradeNo)||!TextUtils.isEmpty(orderInfo.sandTn)) {
                    //支付宝支付

                } else if (!TextUtils.isEmpty(orderInfo.tradeUrl)) {
                    //银联支付

                }
            } else if (requestCode == UNION_CODE) {
                //支付返回结果
                val bundle = data.extras ?: return
                val result = bundle.getString("pay_result")
                Log.i("test", "result:$result")
                var resultData = "支付异常"
                if (result != null) {
                    // The comparison ignores case, so "SUCCESS" counts as success. A null result,
                    // or any value besides success, fail and cancel, leaves the default "支付异常".
                    if (result.equals("success", ignoreCase = true)) {
                        resultData = "支付成功"
                    } else if (result.equals("fail", ignoreCase = true)) {
                        resultData = "支付失败"
                    } else if (result.equals("cancel", ignoreCase = true)) {
                        resultData = "用户取消支付"
                    } else {
                        resultData = "支付异常"
                    }
                }
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(resultData)
                builder.setInverseBackgroundForced(true)
                builder.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }
    override fun onPause() {
        super.onPause()
        Log.d("location", "onPause")
        // Float menus are drawn through FloatWindow rather than in the fragment's view, so they
        // are cleared when the page is paused.
        clearDialog()
    }

    /**
     * The window is built only while no window exists under deleteDialog, so X and Y come from the
     * first call. Click handlers are attached again on every call with the current item. Recover
     * sends status "1" to the soft endpoint, and complete delete sends status "-1" to the complete
     * endpoint.
     */
    private fun showDialogRecycle(
        point: IntArray,
        recycleItem: VideoListResponse.DataBean.ListBean,
        isDelete: Boolean
    ) {
        if (FloatWindow.get(deleteDialog) == null) {
            view_delete =
                LayoutInflater.from(context).inflate(R.layout.layout_view_dialog_delete, null)
            FloatWindow.with(BaseApplication.mContext)
                .setView(view_delete!!)
                .setWidth(DensityUtil.dip2px(BaseApplication.mContext, 110))
                .setHeight(DensityUtil.dip2px(BaseApplication.mContext, 82))
                .setX(point[0])
                .setY(point[1])
                .setDesktopShow(false)// 桌面显示
                .setTag(deleteDialog)
                .setMoveType(1)
                .build()
        }
        FloatWindow.get(deleteDialog).show()
        view_delete?.visibility = View.VISIBLE
        view_delete?.findViewById<TextView>(R.id.tvRecover)?.click {
            requestDelete(recycleItem.id, false, "1")
            clearDialog()
        }
        view_delete?.findViewById<TextView>(R.id.tvDeleteComplete)?.click {
            requestDelete(recycleItem.id, true, "-1")
            clearDialog()
        }

    }

    /**
     * Closes any open menu first. The new menu's tag comes from the screen y coordinate (y = 640
     * gives "dialog640"), and lastTag stores it so clearDialog can destroy it later. Save is
     * handled by ShowDialogAction; rename opens ActionConfirmEditTextDialog with
     * RenameClickListener.
     */
    private fun showDialog(
        point: IntArray,
        recycleItem: VideoListResponse.DataBean.ListBean,
        isDelete: Boolean
    ) {
        clearDialog()
        val fTag = "dialog" + point[1]
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_view_dialog, null)
        if (FloatWindow.get(fTag) == null) {
            FloatWindow.with(BaseApplication.mContext)
                .setView(view)
                .setWidth(DensityUtil.dip2px(BaseApplication.mContext, 110))                               //设置控件宽高
                .setHeight(DensityUtil.dip2px(BaseApplication.mContext, 122))
                .setX(point[0])
                .setY(point[1])
                .setDesktopShow(false)// 桌面显示
                .setTag(fTag)
                .setMoveType(1)
                .build()
        }
        FloatWindow.get(fTag).show()
        lastTag = fTag
        view.findViewById<TextView>(R.id.tvSave).click(
            ShowDialogAction(
                recycleItem,
                this@Home3Fragment
            )
        )
        view.findViewById<TextView>(R.id.tvDelete).click {
            requestDelete(recycleItem.id, isDelete, "-1")
            clearDialog()
        }
        view.findViewById<TextView>(R.id.tvRename).click {
            clearDialog()
            val dialog = ActionConfirmEditTextDialog(context!!)
            dialog.setOnClickListener(
                RenameClickListener(
                    this,
                    recycleItem
                )
            ).show()
        }
    }

    /**
     * On success, shows a toast and reloads both the video list and the recycle list so the new
     * title appears in either place.
     */
    fun requestRename(name: String, fileId: Int) {
        val json = JSONObject()
        json.put("file_id", fileId)
        json.put("title", name)
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "重命名 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestRename, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "重命名 data:$data")
                    toast(this@Home3Fragment,"重命名成功")
                    requestVideoList()
                    requestRecycleList()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "重命名 meg:$meg")
                }
            })
    }

    /**
     * A URL rejected by isNotNull returns quietly. Otherwise each call starts its own download
     * thread.
     */
    fun requestDownload(url: String?, isOpen: Boolean, title : String) {
       if(!isNotNull(url)){
            return
       }
        try {
            Logger.d("Download", "requestDownload")
                    if (isNotNull(url)) {
                    var runnable = DownloadRunnable(url!!, isOpen,title)
                    var thread = Thread(runnable)
                    thread.start()
                }
        } catch (e:Exception) {
            Logger.e("error", "e:$e")

        }
    }
    /**
     * The file is saved under the public "Tools" directory as title + current millis +
     * "video.mp4". For example, title "clip" at millis 123456 gives "clip123456video.mp4".
     */
    inner class DownloadRunnable(private val url: String, private val isOpen: Boolean,title: String) :
        Runnable {
        private var fileName = title+System.currentTimeMillis().toString() + "video.mp4"
        override fun run() {
            val path = Environment.getExternalStoragePublicDirectory(
                "Tools"
            ).absolutePath
            val baseDir = File(path)
            val file = File(baseDir, fileName)
            // The resolved path must stay inside baseDir. A title such as "../x" resolves outside
            // it, so the download is skipped.
            if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                Logger.e("error", "invalid file name: $fileName")
                return
            }
            HttpRequest.download(url, file, object : FileDownloadCallback() {
                override fun onStart() {
                }
                override fun onProgress(progress: Int, networkSpeed: Long) {
                }

                override fun onDone() {
                    // The finished file is handed to openVideo so a player can be chosen.
                    openVideo("video.mp4",file)
                }
                override fun onFailure() {
                }
            })
        }
    }
    /**
     * isDelete chooses between the complete-delete endpoint and the soft-delete endpoint, and
     * status is sent as given. On success both lists are reloaded.
     */
    private fun requestDelete(fileId: Int, isDelete: Boolean, status: String) {

        val json = JSONObject()
        json.put("file_id", fileId)
        json.put("status", status)
        json.put("token", SaveUtil.getToken())
        val url: String = if (isDelete) ApiConfig.requestDeleteComplete else ApiConfig.requestDeleteVideo
        Logger.d("test", "删除视频 json:$json")
        Logger.d("test", "删除视频 url:$url")
        OkHttpUtils.getInstance().postJson(url, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除视频 data:$data")
                requestVideoList()
                requestRecycleList()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "删除视频 meg:$meg")
            }
        })
    }
    private fun requestDelete() {
        val json = JSONObject()
        Logger.d("test", "删除视频 file_id:$idList")
        // Deletes every selected id in one request. For example, idList [3, 7] is sent as
        // "file_id":[3,7], always to the complete-delete endpoint.
        json.put("file_id", JSONArray(idList))
        json.put("token", SaveUtil.getToken())
        val url = ApiConfig.requestDeleteComplete
        Logger.d("test", "删除视频 json:$json")
        Logger.d("test", "删除视频 url:$url")
        OkHttpUtils.getInstance().postJson(url, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除视频 data:$data")
                requestVideoList()
                requestRecycleList()
            }
            override fun onError(meg: String?) {
                Logger.d("test", "删除视频 meg:$meg")
            }
        })
    }
    override fun start() {
    }

    /**
     * The five requests run independently, so their callbacks may arrive in any order.
     */
    override fun onResume() {
        super.onResume()
        requestVideoList()
        requestVipList()
        requestMember()
        requestRecycleList()
        requestConfig()
    }

    /**
     * Destroys the row menu by lastTag and hides the recycle menu's view while keeping its window.
     * Any exception from FloatWindow is swallowed.
     */
    fun clearDialog() {
        try {
            if (isNotNull(lastTag))
                FloatWindow.destroy(lastTag)
            view_delete?.visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    /**
     * Fetches list type "-1" and fills the recycle card from the first item of the first group.
     */
    private fun requestRecycleList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "-1")
        Logger.d("test", "回收站视频 json:$json")
        OkHttpUtils.getInstance()
            .postJson(
                ApiConfig.requestVideoListByToken,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "回收站视频 data:$data")
                        val videoListByToken = Gson().fromJson(
                            data.toString(),
                            VideoListResponse::class.java
                        )
                        // The recycle-bin card is shown with a preview of the first item of the
                        // first group. A missing or empty list hides bottomLayout instead.
                        if (videoListByToken.data != null && videoListByToken.data.size > 0
                            && videoListByToken.data[0].list.size > 0) {
                                view?.findViewById<LinearLayout>(R.id.bottomLayout)?.visibility = View.VISIBLE
                                recycleItem = videoListByToken.data[0].list[0]
                                if (isNotNull(recycleItem!!.title)) {
                                    view?.findViewById<TextView>(R.id.tvTitleRecy)?.text =
                                        recycleItem!!.title

                                } else {
                                    view?.findViewById<TextView>(R.id.tvTitleRecy)?.text = "标题"

                                }
                                // The time is split by 60, with the remainder padded to two
                                // digits. 125 gives "2:05", 45 gives "00:45" and 120 gives "2:00".
                                var time: String
                                val h = recycleItem!!.time / 60
                                val m = recycleItem!!.time % 60
                                if (h != 0L) {
                                    time = "$h:"
                                } else {
                                    time = "00:"
                                }
                                if (m != 0L) {
                                    time += if (m < 10) "0" else ""
                                    time += m
                                } else {
                                    time += "00"

                                }
                                view?.findViewById<TextView>(R.id.tvTimeRecy)?.text = time

                                // Size is shown with an "M" suffix, and "0M" when it is empty.
                                if (isNotNull(recycleItem!!.size)) {
                                    view?.findViewById<TextView>(R.id.tvSizeRecy)?.text =
                                        "${recycleItem!!.size}M"

                                } else {
                                    view?.findViewById<TextView>(R.id.tvSizeRecy)?.text = "0M"

                                }
                                if (isNotNull(recycleItem!!.image_long_link)) {
                                    // Loads the item's image with Glide, or a bundled placeholder
                                    // drawable when there is no link.
                                    imageViewRecycle?.let { Glide.with(BaseApplication.mContext).load(recycleItem!!.image_long_link)
                                        .into(it) }

                                } else {
                                    imageViewRecycle?.let { Glide.with(BaseApplication.mContext)
                                        .load(R.drawable.img_material2)
                                        .into(it) }

                                }
                        } else {
                            view?.findViewById<LinearLayout>(R.id.bottomLayout)?.visibility = View.GONE

                        }


                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "获取用户视频 meg:$meg")
                    }
                })
    }

    /**
     * member_type 1 means not a member; any other value sets isMember to true. A null data block
     * leaves the previous value in place.
     */
    private fun requestMember() {
        val json = JSONObject()
        json.put("token", SaveUtil.INSTANCE.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户信息 data:$data")
                val userDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (userDetailBean.data == null)
                    return
                isMember = userDetailBean.data.member_type != 1
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:$meg")
            }
        })
    }

    /**
     * Only the first group's list is shown. The adapter selection and the select-all state are
     * reset on every reload.
     */
    private fun requestVideoList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "3")
        Logger.d("test", "获取用户视频 json:$json")
        OkHttpUtils.getInstance()
            .postJson(
                ApiConfig.requestVideoListByToken,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "获取用户视频 data:$data")
                        val videoListByToken = Gson().fromJson(
                            data.toString(),
                            VideoListResponse::class.java
                        )
                        mList.clear()
                        if (videoListByToken.data != null && videoListByToken.data.size > 0) {
                            mList.addAll(videoListByToken.data[0].list)
                        }
                        mAdapter.dataClear()
                        isAll=false
                        video_edit_select?.text = "全选"
                        mAdapter.setList(mList)
                        rvRecord?.adapter?.notifyDataSetChanged()
                        // "More" appears only when there are more than two videos. For example, 3
                        // items show it and 2 items hide it.
                        if (mList.size <= 2) {
                            tvListMore?.visibility = View.GONE
                        } else {
                            tvListMore?.visibility = View.VISIBLE
                        }
                        // Views are reached with safe calls, so a callback that arrives with no
                        // view present skips these updates.
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "获取用户视频 meg:$meg")

                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                    }
                })
    }

    private fun openVideo(fileName: String, file: File) {
        val oldPolicy = StrictMode.getVmPolicy()
        try {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            val uri = Uri.fromFile(file)

            // The file is offered with the MIME type "video/avc". When no app handles the Intent,
            // ActivityNotFoundException is caught and nothing happens.
            intent.setDataAndType(uri, "video/avc")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {

            }

        } finally {
            StrictMode.setVmPolicy(oldPolicy)
        }
    }
    /**
     * Dims or restores the whole activity window: 0.5 while the membership popup is open and 1.0
     * after it is dismissed.
     */
    fun bgAlpha(bgAlpha: Float) {
        val lp = activity?.window!!.attributes
        lp.alpha = bgAlpha  //0.0-1.0
        activity!!.window.attributes = lp
    }

    /**
     * SDK_PAY_FLAG is the Message what used by executePay. UNION_CODE and PAY_CODE are the request
     * codes that onActivityResult tests.
     */
    private var SDK_PAY_FLAG = 0
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    /**
     * Purchase guard: true means the purchase button may start a new chain. Several steps of the
     * chain set it back to true.
     */
    var PayBealoon = true

}
