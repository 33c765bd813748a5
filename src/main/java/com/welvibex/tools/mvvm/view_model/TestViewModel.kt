/*
 * Hands the test repository's results to the UI: each request method starts a coroutine through
 * launchUI and returns its SingleLiveEvent at once, so observers receive the value later when the
 * coroutine sets it.
 */
package com.welvibex.tools.mvvm.view_model

import com.welvibex.tools.bean.CheckVersionBean
import com.welvibex.tools.mvvm.repository.TestResponse
import com.welvibex.tools.utils.SingleLiveEvent

class TestViewModel : CommonViewModel() {
    private val repository = TestResponse()

    /**
     * These events are created once per ViewModel and reused, so repeated requests update the same
     * object.
     */
    private var versionData = SingleLiveEvent<CheckVersionBean>()
    private var bannerData = SingleLiveEvent<List<String>>()

    fun requestVersion(): SingleLiveEvent<CheckVersionBean> {
        launchUI {
            val response = repository.requestVersion()
            // Only the response's data field is published.
            versionData.value = response.data
        }

        return versionData
    }

    fun requestBanner(): SingleLiveEvent<List<String>> {
        launchUI {
            bannerData.value = repository.requestBanner()
        }
        return bannerData
    }
}
