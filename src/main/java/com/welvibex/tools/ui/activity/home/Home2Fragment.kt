/*
 * Shows a two-column staggered grid of public videos fetched from the server; tapping an item
 * opens PlayVideoActivity with that item's long_link under the "url" extra. start requests the
 * list with app_id 2, maps the JSON onto PublicVideoResponse with Gson and replaces the grid
 * contents. Pull-to-refresh calls start again. The grid is hidden while a request runs and shown
 * 800ms after either a success or an error. The two tab bars only toggle their selected state and
 * indicators; they do not change the data.
 */
package com.welvibex.tools.ui.activity.home

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.welvibex.tools.PlayVideoActivity
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.bean.PublicVideoResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.ui.adapter.MaterialStaggeredAdapter
import com.welvibex.tools.utils.OkHttpUtils
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.wudao.supersend.viewcustom.recycleview.GridSpaceDecoration
import kotlinx.android.synthetic.main.layout_home_2.*
import org.json.JSONObject

class Home2Fragment : BaseViewModelFragment<TestViewModel>() {

    companion object {
        fun newInstance() = Home2Fragment()
    }

    /**
     * Holds the latest fetched items; it is cleared and refilled on each successful response.
     */
    var list: MutableList<PublicVideoResponse.DataBean> = ArrayList()

    val mAdapter=MaterialStaggeredAdapter()

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    override fun initView() {

        selectBar1()

        bar1Layout.click {
            selectBar1()
        }

        bar2Layout.click {
            selectBar2()
        }

        rvMaterial.layoutManager= StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        rvMaterial.addItemDecoration(
            GridSpaceDecoration(4)
        )
        mAdapter.setList(list)
        rvMaterial.adapter=mAdapter


        mAdapter.setOnItemClickListener { adapter, view, position ->

            var intent = Intent(activity, PlayVideoActivity::class.java)
            // The item is looked up in the adapter's own data by the clicked position.
            intent.putExtra("url",mAdapter.data[position].long_link)
            startActivity(intent)

        }


        refreshLayout.setOnRefreshListener {
            start()
        }


    }

    override fun initData() {

    }

    override fun start() {

        // INVISIBLE hides the grid but keeps its layout space during loading.
        refreshLayout?.visibility=View.INVISIBLE

        var params = HashMap<String, String>()
        params.put("app_id", "2")

        OkHttpUtils.getInstance().getJson(ApiConfig.requestPublicVideo,
            params,
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","广场 data:"+data)

                    // The JSONObject is turned back into a string so that Gson can map it onto the
                    // bean.
                    var response = Gson().fromJson(data.toString(), PublicVideoResponse::class.java)

                    // Clearing before addAll replaces the contents instead of appending, so
                    // repeated refreshes do not duplicate items.
                    list.clear()
                    list.addAll(response.data)

                    mAdapter.setList(list)
                    mAdapter.notifyDataSetChanged()

                    // Both the refresh and load-more indicators are finished, so whichever gesture
                    // started the request stops.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()

                    // The ?. skips the update if the view is no longer available when the delay
                    // ends.
                    Handler().postDelayed({
                        refreshLayout?.visibility=View.VISIBLE
                    },800)

                }

                // On error the previous list contents stay as they were, and only the indicators
                // and visibility are reset.
                override fun onError(meg: String?) {
                    Logger.d("test","广场 meg:"+meg)

                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()

                    Handler().postDelayed({
                        refreshLayout?.visibility=View.VISIBLE
                    },800)

                }
            })

    }

    /**
     * selectBar1 and selectBar2 mirror each other: exactly one tab is selected and its indicator
     * shown, and the other indicator is GONE.
     */
    private fun selectBar1(){
        tvBar1.isSelected=true
        tvBar2.isSelected=false

        viewBar1.visibility=View.VISIBLE
        viewBar2.visibility=View.GONE
    }

    private fun selectBar2(){
        tvBar1.isSelected=false
        tvBar2.isSelected=true

        viewBar1.visibility=View.GONE
        viewBar2.visibility=View.VISIBLE
    }

    override fun providerVMClass(): Class<TestViewModel>? = TestViewModel::class.java

}
