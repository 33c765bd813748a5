/*
 * Uploads a file in the background. upload() packs the File into an intent and starts this
 * service, and onHandleIntent takes the file back out and passes it to executeUpload. That method
 * sends the file through OkHttpUtils to the upload-video endpoint. A successful JSON reply is
 * parsed with Gson into UploadVideoResponse and its result is shown as a toast, while an error is
 * only logged.
 */
package com.welvibex.tools.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.welvibex.tools.bean.UploadVideoResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger

import java.io.File

import org.json.JSONObject

/**
 * 描述: 上传服务
 *
 */
class UploadService : IntentService("UploadService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        // File is Serializable, so it can travel as an intent extra; the cast needs upload() to
        // have stored it under "file".
        val file = intent.getSerializableExtra("file") as File
        executeUpload(file)
    }

    // 执行上传
    private fun executeUpload(file: File) {
        val json = JSONObject()

        Logger.d("test", "上传视频 json:" + json)

        // 访问上传视频 api
        OkHttpUtils.getInstance().uploadFile(ApiConfig.requestUploadVideo, null, file, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "处理视频 上传视频 data:" + data)

                val uploadVideoResponse = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                toast(this@UploadService, uploadVideoResponse.result)
            }

            override fun onError(meg: String?) {
                Logger.d("test", "上传视频 meg:" + meg)
            }

        })

    }

    companion object {
        fun upload(
            context: Context
            , file: File
        ) {
            val intent = Intent(context, UploadService::class.java)
            // The key must match the one onHandleIntent reads.
            intent.putExtra("file", file)
            context.startService(intent)
        }
    }
}
