/*
 * Supplies the data the test screens use: the version check goes through the inherited request
 * wrapper to the Retrofit service, while the banner list is built locally without any network
 * call.
 */
package com.welvibex.tools.mvvm.repository

import com.welvibex.tools.http.RetrofitClient

class TestResponse : CommonRepository() {

    suspend fun requestVersion() = request {
        RetrofitClient.service.requestVersion()
    }


    suspend fun requestBanner(): List<String> {
        return ArrayList<String>().apply {
            add("http://cdn.example/testimg1.png")
            add("http://cdn.example/testimg2.png")
            add("http://cdn.example/testimg3.png")
            add("http://cdn.example/testimg4.png")
        }
    }
}
