package com.welvibex.tools.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment

// Four call shapes; the @JvmName pairs keep function and extension forms apart on the JVM.

fun toast(context: Context, msg: String) = showToast(context, msg)

@JvmName("toastOn")
fun Context.toast(msg: String) = showToast(this, msg)

@JvmName("toastFragment")
fun toast(fragment: Fragment, msg: String) {
    fragment.context?.let { showToast(it, msg) }
}

@JvmName("toastOnFragment")
fun Fragment.toast(msg: String) {
    context?.let { showToast(it, msg) }
}

/** Shows a short toast, moving to the main thread when called from elsewhere (e.g. recorder callbacks). */
private fun showToast(context: Context, msg: String) {
    val app = context.applicationContext ?: context
    val show = Runnable { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}
