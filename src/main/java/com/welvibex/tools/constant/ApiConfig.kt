/*
 * Central place for the server address: one mutable base URL and one URL per endpoint computed
 * from it. RetrofitClient reads the same BASE_URL when it builds its ApiService.
 */
package com.welvibex.tools.constant

/** Backend endpoints; each is BASE_URL + "api/" + its name, so changing BASE_URL moves them all. */
object ApiConfig {
    /**
     * Mutable, and RetrofitClient.service checks it on every access, so assigning a new value
     * redirects both these URLs and Retrofit calls. It must end with "/" because Retrofit rejects
     * a base URL without one, and the endpoints append "api/" directly. The default is port 8090
     * on the loopback address, which on a phone is the device itself.
     */
    var BASE_URL = "http://127.0.0.1:8090/"

    /**
     * A getter, not a stored string, so every read rebuilds the URL from the current BASE_URL.
     */
    val requestChannel: String get() = BASE_URL + "api/requestChannel"

    val requestConfig: String get() = BASE_URL + "api/requestConfig"

    val requestDeleteComplete: String get() = BASE_URL + "api/requestDeleteComplete"

    val requestDeleteVideo: String get() = BASE_URL + "api/requestDeleteVideo"

    val requestExchange: String get() = BASE_URL + "api/requestExchange"

    val requestLoginValidation: String get() = BASE_URL + "api/requestLoginValidation"

    val requestLogout: String get() = BASE_URL + "api/requestLogout"

    val requestOrder: String get() = BASE_URL + "api/requestOrder"

    val requestPayItem: String get() = BASE_URL + "api/requestPayItem"

    val requestPayType: String get() = BASE_URL + "api/requestPayType"

    val requestPublicVideo: String get() = BASE_URL + "api/requestPublicVideo"

    val requestPublishVideo: String get() = BASE_URL + "api/requestPublishVideo"

    val requestRename: String get() = BASE_URL + "api/requestRename"

    val requestService: String get() = BASE_URL + "api/requestService"

    val requestTourist: String get() = BASE_URL + "api/requestTourist"

    val requestUploadVideo: String get() = BASE_URL + "api/requestUploadVideo"

    val requestUser: String get() = BASE_URL + "api/requestUser"

    val requestUserDetail: String get() = BASE_URL + "api/requestUserDetail"

    val requestUserEdit: String get() = BASE_URL + "api/requestUserEdit"

    val requestValidation: String get() = BASE_URL + "api/requestValidation"

    val requestVideoListByToken: String get() = BASE_URL + "api/requestVideoListByToken"

    val requestVipList: String get() = BASE_URL + "api/requestVipList"

    val requestVipSet: String get() = BASE_URL + "api/requestVipSet"
}
