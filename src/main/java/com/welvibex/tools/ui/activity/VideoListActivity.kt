/*
 * Lists the user's videos in a pull-to-refresh RecyclerView and lets the user publish or delete a
 * single entry. The "type" and "release" intent extras are read once in initData. They decide
 * whether the adapter runs in publish mode and are sent with every list request. Pull-to-refresh,
 * load-more and each successful publish or delete all call requestData, which replaces the whole
 * list. Each request body carries the saved token, and the logged copy has it removed.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.google.gson.Gson
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.bean.VideoListResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.ui.adapter.VideoListAdapter
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger
import org.json.JSONObject

class VideoListActivity : BaseActivity() {

    /**
     * Cleared and refilled on every successful fetch, then handed to the adapter; it is never
     * appended to.
     */
    private val mList: MutableList<VideoListResponse.DataBean> = mutableListOf()
    /**
     * Both come from intent extras, default to an empty string when missing, and are sent
     * unchanged in each list request.
     */
    private var type: String = ""
    private var release: String = ""
    private var isPublish = false
    private val mAdapter = VideoListAdapter()

    override fun initData() {
        type = intent.getStringExtra("type") ?: ""
        release = intent.getStringExtra("release") ?: ""
        // Publish mode is on when release is "1" with no type, or when type is "3" whatever
        // release is; for example release "1" with type "2" leaves it off.
        if (release == "1" && type == "") {
            isPublish = true
            mAdapter.setPublish(isPublish)
        }
        if (type == "3") {
            isPublish = true
            mAdapter.setPublish(isPublish)
        }
        requestData()
    }

    // copy of the request body for logging, without the token
    private fun withoutToken(json: JSONObject): JSONObject {
        // Rebuilding from the serialized text gives a separate object, so removing the token
        // leaves the caller's body intact, and that body is still sent.
        val copy = JSONObject(json.toString())
        copy.remove("token")
        return copy
    }

    private fun requestData() {
        val json: JSONObject = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", type)
        json.put("release", release)

        Logger.d("test","获取视频 json:${withoutToken(json)}")

        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","获取视频 data:$data")
                val resp: VideoListResponse = Gson().fromJson(data.toString(), VideoListResponse::class.java)

                // Clearing first makes each response replace the list; when data is null the list
                // stays empty and the view shows nothing.
                mList.clear()
                if (resp.data!=null) mList.addAll(resp.data)
                mAdapter.setList(mList)
                mAdapter?.notifyDataSetChanged()

                // Both spinners are stopped because this one request serves pull-to-refresh and
                // load-more; the ?. call skips this if the view is not found.
                findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
                findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
            }

            override fun onError(meg: String?) {
                Logger.d("test","获取视频 meg:$meg")

                findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
                findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
            }
        })
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initView() {
        setTop("视频管理")

        findViewById<RecyclerView>(R.id.swipe_target).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.swipe_target).adapter = mAdapter

        mAdapter.setOnItemClickListener(object : VideoListAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, pos: Int, view: View) {
                // The adapter reports a group index and an item index within that group, so the id
                // is read from the nested list of the adapter's current data.
                requestPublish(mAdapter.data[position].list[pos].id)
            }

        })
        mAdapter.setOnLayoutListener(object : VideoListAdapter.OnLayoutListener{
            override fun onItemClick(position: Int, pos: Int, view: View) {
                requestDelete(mAdapter.data[position].list[pos].id)
            }

        })
        findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnRefreshListener {
            requestData()
        }
        // No page value is sent, so load-more fetches the same full list again and replaces it
        // rather than adding a page.
        findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnLoadMoreListener {
            requestData()
        }
    }

    /**
     * On success it shows a toast and refetches so the list reflects the change; errors are only
     * logged.
     */
    private fun requestPublish(fileId: Int) {
        val json: JSONObject = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("release", "1")
        json.put("file_id", fileId)

        Logger.d("test","发布 json:${withoutToken(json)}")

        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","发布 data:$data")

                this@VideoListActivity.toast("发布成功")
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test","发布 meg:$meg")
            }
        })
    }

    private fun requestDelete(fileId: Int) {
        val json: JSONObject = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("file_id", fileId)

        Logger.d("test","删除 json:${withoutToken(json)}")

        // Posts to the same endpoint as requestPublish, with a body that differs only by having no
        // release field.
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","删除 data:$data")

                this@VideoListActivity.toast("删除成功")
                requestData()
            }

            override fun onError(meg: String?) {
                Logger.d("test","发布 meg:$meg")
            }
        })
    }
}
