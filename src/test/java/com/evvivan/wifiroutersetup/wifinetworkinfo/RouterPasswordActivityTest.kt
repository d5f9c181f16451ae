package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Name
import org.xbill.DNS.PTRRecord
import org.xbill.DNS.Section
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RouterPasswordActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and view
     * fields.
     */
    private val activity = Robolectric.buildActivity(RouterPasswordActivity::class.java).setup().get()
    private val routers = activity.findViewById<RecyclerView>(R.id.rv_routers)
    private val routerName = activity.findViewById<TextView>(R.id.tv_router_name)
    private val searchButton = activity.findViewById<View>(R.id.btn_search)
    /**
     * Kept so closeDns can close the server socket after the test, which ends the server thread
     * and frees port 53 for the next test.
     */
    private var dns: DatagramSocket? = null

    @After
    fun closeDns() {
        dns?.close()
    }

    /** The router's DNS on this machine: answers each PTR query with name, or with no record. */
    private fun answerPtr(name: String?) {
        // Bound to loopback only, and a second bind to port 53 in one test would fail, so
        // answerPtr is called at most once per test.
        val socket = DatagramSocket(53, InetAddress.getLoopbackAddress())
        dns = socket
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            // runCatching absorbs the SocketException that receive throws once closeDns closes the
            // socket, after which isClosed ends the loop; a malformed query is dropped the same
            // way.
            while (!socket.isClosed) runCatching {
                socket.receive(packet)
                val query = Message(packet.data.copyOf(packet.length))
                // The reply keeps the query's id so the resolver matches it to its query, and the
                // QR flag marks it as a response.
                val reply = Message(query.header.id)
                reply.header.setFlag(Flags.QR.toInt())
                reply.addRecord(query.question, Section.QUESTION)
                // With name null the answer section stays empty, which is the case of a router
                // without a name.
                if (name != null) {
                    reply.addRecord(PTRRecord(query.question.name, DClass.IN, 60, Name.fromString(name)), Section.ANSWER)
                }
                val wire = reply.toWire()
                socket.send(DatagramPacket(wire, wire.size, packet.socketAddress))
            }
        }
    }

    private fun showRouter(name: String?) {
        answerPtr(name)
        Host.connectWifi(activity, "127.0.0.1")
        Host.settle { activity.findViewById<TextView>(R.id.tv_router_ip).text.isNotEmpty() }
    }

    /**
     * childCount counts the rows laid out on screen, not the adapter's items, so brands reads what
     * is shown.
     */
    private fun brands() = (0 until routers.childCount).map {
        routers.getChildAt(it).findViewById<TextView>(R.id.tv_brand).text.toString()
    }

    @Test
    fun listShowsEveryRouterOfTheData() {
        assertEquals(activity.resources.obtainTypedArray(R.array.routersData).length(), routers.adapter!!.itemCount)
        val row = routers.getChildAt(0)
        assertEquals(listOf("ASUS", "RT-AC68U", "admin", "admin"),
            listOf(R.id.tv_brand, R.id.tv_type, R.id.tv_username, R.id.tv_password)
                .map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun searchFiltersByBrandOrTypeIgnoringCaseAndEmptyShowsAll() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val search = toolbar.menu.findItem(R.id.action_search).actionView as SearchView
        // Mixed case checks that matching ignores case; settle gives the looper the passes the
        // filter needs to reach the list.
        search.setQuery("netGEAR", false)
        Host.settle { routers.adapter!!.itemCount == 1 }
        assertEquals(listOf("Netgear"), brands())
        // "archer" is not part of the brand TP-Link, so this match must come from the type.
        search.setQuery("archer", true)
        Host.settle { brands() == listOf("TP-Link") }
        assertEquals(listOf("TP-Link"), brands())
        search.setQuery("", false)
        Host.settle { routers.adapter!!.itemCount == 5 }
        assertEquals(5, routers.adapter!!.itemCount)
    }

    @Test
    fun rowTapLogsItsBrand() {
        routers.getChildAt(1).performClick()
        // Row 1 is Cisco; last() takes the newest entry under the activity's tag.
        assertEquals("Cisco", ShadowLog.getLogsForTag("RouterPasswordActivity").last().msg)
    }

    @Test
    fun currentRouterShowsItsNameUpToTheFirstDotAndItsIp() {
        // The trailing dot makes the name absolute; the shown name is cut at its first dot, so
        // "gw.home." gives "gw".
        showRouter("gw.home.")
        assertEquals("gw", routerName.text.toString())
        assertEquals("127.0.0.1", activity.findViewById<TextView>(R.id.tv_router_ip).text.toString())
        assertEquals(View.VISIBLE, searchButton.visibility)
    }

    @Test
    fun routerWithoutNameShowsTheGenericLabelAndHidesTheSearch() {
        // Made visible first, so a GONE result proves the activity hid it.
        searchButton.visibility = View.VISIBLE
        showRouter(null)
        assertEquals(activity.getString(R.string.txt_router), routerName.text.toString())
        assertEquals(View.GONE, searchButton.visibility)
    }

    @Test
    fun webSearchAsksThenOpensTheBrowser() {
        showRouter("gw.home.")
        searchButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The query is "router " plus the shown name, with the space left unencoded.
        assertEquals("https://www.google.com/search?q=router gw", intent.data.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun webSearchWithoutWifiOnlyToasts() {
        searchButton.performClick()
        assertEquals(activity.getString(R.string.txt_no_wifi), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun backShowsTheLoadedAdAndFinishes() {
        activity.onBackPressed()
        assertTrue(ShadowLog.getLogsForTag("RouterPasswordActivity").any { it.msg == "Ad showed fullscreen content." })
        assertTrue(activity.isFinishing)
    }
}
