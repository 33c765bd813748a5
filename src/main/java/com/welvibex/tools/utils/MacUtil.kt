/*
 * Collects device identifiers from separate sources: telephony, network interfaces or the Wi-Fi
 * manager, Build fields, and interface addresses. The methods keep no state and can be called in
 * any order.
 */
package com.welvibex.tools.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/** Device identifiers for the order's terminal_info; each is null when the system withholds it. */
@Suppress("DEPRECATION")
@SuppressLint("HardwareIds", "MissingPermission")
object MacUtil {

    /**
     * Returns null before touching TelephonyManager unless READ_PHONE_STATE is granted; O and
     * later read imei, older releases read deviceId.
     */
    fun getIMEI(context: Context?): String? {
        context ?: return null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return null
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        // On recent releases these calls can throw SecurityException even with the grant, and that
        // case also yields null.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else tm.deviceId
        } catch (e: SecurityException) {
            null
        }
    }

    /** The wlan0 hardware address, else the Wi-Fi manager's; null if neither is readable. */
    fun getMac(context: Context?): String? {
        try {
            // Bytes print as upper-case two-digit hex joined by colons, e.g. 0x02, 0xAB gives
            // "02:AB"; a missing or empty address falls through to the Wi-Fi manager.
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress?.takeIf { it.isNotEmpty() }
                ?.let { bytes -> return bytes.joinToString(":") { "%02X".format(it) } }
            val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            return wifi?.connectionInfo?.macAddress
        } catch (e: Exception) {
            return null
        }
    }

    fun getSerialNumber(): String? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
    } catch (e: SecurityException) {
        null
    }

    /** A stable ID derived from the build fingerprint fields (no permission needed). */
    fun getUniquePsuedoID(): String {
        val info = listOf(
            Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE,
            Build.MANUFACTURER, Build.MODEL, Build.PRODUCT
        ).joinToString("|")
        // A name-based UUID of the seven fields joined by "|", so equal build values always give
        // the same string.
        return UUID.nameUUIDFromBytes(info.toByteArray()).toString()
    }

    /** The first non-loopback IPv4 address of this device. */
    fun getlocalIp(): String? = try {
        // Takes the first IPv4, non-loopback address in interface enumeration order, so with
        // several networks up the pick depends on that order; none gives null.
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
            ?.hostAddress
    } catch (e: Exception) {
        null
    }
}
