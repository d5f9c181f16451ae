package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test: starts the activity named by -Dactivity as Android would, with Wi-Fi on
 * and the DHCP gateway of -Dgateway (default 127.0.0.1), and saves the settled screen to
 * target/<ActivityName>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val name = System.getProperty("activity", "RouterPasswordActivity")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("${javaClass.`package`!!.name}.$name") as Class<Activity>
        val activity = Robolectric.buildActivity(type).setup().get()
        Host.connectWifi(activity, System.getProperty("gateway", "127.0.0.1"))
        Host.settle { activity.findViewById<TextView>(R.id.tv_router_ip)?.text?.isNotEmpty() ?: true }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(file.absolutePath)
    }
}
