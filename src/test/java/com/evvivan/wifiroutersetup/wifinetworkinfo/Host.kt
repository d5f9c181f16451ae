package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.app.Activity
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The device's part, for the start and the tests: Robolectric is the host here. */
object Host {
    /**
     * Makes Wi-Fi the active network with the given DHCP gateway, and hands a link change to the
     * callbacks that the activity registered, as the device does.
     */
    fun connectWifi(activity: Activity, gateway: String) {
        val address = ByteBuffer.wrap(InetAddress.getByName(gateway).address).order(ByteOrder.LITTLE_ENDIAN).int
        shadowOf(activity.applicationContext.getSystemService(WifiManager::class.java))
            .setDhcpInfo(DhcpInfo().apply { this.gateway = address })
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val network = manager.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        shadowOf(manager).networkCallbacks.forEach { it.onLinkPropertiesChanged(network, LinkProperties()) }
    }

    /** Runs the main looper until done() holds, or 15 seconds have passed. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        } while (!done() && System.currentTimeMillis() < end)
    }
}
