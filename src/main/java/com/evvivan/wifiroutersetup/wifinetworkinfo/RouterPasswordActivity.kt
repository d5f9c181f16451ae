/*
 * Shows the current Wi-Fi router's gateway address and resolved host name, plus a searchable list
 * of router credentials read from resources. A network callback registered in onStart and
 * unregistered in onStop reloads the router info on a new thread when Wi-Fi link properties change
 * or Wi-Fi is lost. The companion resolves the name there and posts the result back to the UI
 * thread. The nested adapter shows a filtered view of the same routers list, and the toolbar
 * SearchView feeds each query to its filter. An interstitial ad is loaded in onCreate and shown at
 * most once, on back or Up navigation.
 */
package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest

import java.net.InetAddress
import java.util.ArrayList

import unnamed.ActivityRouterPasswordBinding
import unnamed.AdError
import unnamed.DialogBuilder
import unnamed.FullScreenContentCallback
import unnamed.HostNameResolver
import unnamed.InterstitialAd
import unnamed.InterstitialAdLoadCallback
import unnamed.LoadAdError
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.RouterPssModel

/**
 * Acts as the SearchView's query listener, so every submitted or changed query text goes to the
 * adapter's filter.
 */
class RouterPasswordActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private lateinit var binding: ActivityRouterPasswordBinding
    /**
     * Null until a load succeeds, and null again once the ad is shown, dismissed or fails to show,
     * so a non-null value means an ad that can still be shown once.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var routerAdapter: RouterAdapter
    /**
     * Filled by loadRouters and shared by reference with the adapter, so it must exist before
     * either runs.
     */
    private lateinit var routers: ArrayList<RouterPssModel>
    /**
     * Built during construction, but its callbacks only read connectivityManager when they fire,
     * which is after onStart registers it and so after onCreate has set it.
     */
    private val networkCallback: NetworkCallback = createNetworkCallback()
    /**
     * Set in onCreate; the network callbacks and isWifiConnected read it, so neither may run
     * before that.
     */
    private lateinit var connectivityManager: ConnectivityManager

    private fun createNetworkRequest(): NetworkRequest {
        return NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
    }

    private fun createNetworkCallback(): NetworkCallback {
        return object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Logger.log("RouterPasswordActivity", "onAvailable")
            }

            /**
             * Without a handler these callbacks run on a ConnectivityManager thread, not the UI
             * thread; the capabilities are looked up again, and only a Wi-Fi network triggers a
             * reload, which repeats on every link change.
             */
            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        loadRouterInfo()
                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // Another Wi-Fi network may still be active when one is lost; the info is reloaded
                // only when the active network is no longer Wi-Fi.
                if (!isWifiConnected()) {
                    loadRouterInfo()
                }
                Logger.log("RouterPasswordActivity", "onLost")
            }
        }
    }

    private fun loadRouterInfo() {
        val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // The DHCP gateway is taken as the router's address, and its string form is what the view
        // finally shows.
        val dhcpInfo = wm.dhcpInfo
        val routerIPAddress = NetworkUtils.intToIp(dhcpInfo.gateway)
        // The lookup sleeps and blocks, so it runs on a new thread; every call starts its own
        // thread, so overlapping reloads may finish in any order and the last to post wins.
        Thread {
            resolveRouterName(routerIPAddress, this)
        }.start()
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            getString(R.string.ads_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.log("RouterPasswordActivity", adError.message)
                    // Clearing on failure sends onBackPressed down its normal path.
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Logger.log("RouterPasswordActivity", "Ad was loaded.")
                    interstitialAd = ad
                }
            }
        )
    }

    private fun loadRouters() {
        // Each item of routersData is expected to be the resource id of a string array for one
        // router: items 0 and 1 go to the model as read, and items 2 and 3 become the trimmed
        // brand and username.
        val typedArray = resources.obtainTypedArray(R.array.routersData)
        val len = typedArray.length()
        val routersData = arrayOfNulls<Array<String>>(len)
        // Clearing first keeps repeated calls from adding duplicate routers.
        if (routers.size > 0) {
            routers.clear()
        }
        for (i in 0 until len) {
            val resId = typedArray.getResourceId(i, 0)
            // getResourceId returns the default 0 for items that are not resource references, and
            // those items are skipped.
            if (resId > 0) {
                routersData[i] = resources.getStringArray(resId)
                val brand = routersData[i]?.get(2)?.trim() ?: ""
                // The safe calls only guard a null array; an inner array with fewer than four
                // items throws on get.
                val username = routersData[i]?.get(3)?.trim() ?: ""
                routers.add(RouterPssModel(
                    routersData[i]?.get(0).toString(),
                    routersData[i]?.get(1).toString(),
                    brand,
                    username
                ))
            }
        }
        // Recycled only after the loop, since getResourceId reads from the typed array.
        typedArray.recycle()
    }

    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    private fun showInterstitialAd() {
        // The callback is set before show so the outcome is observed; every outcome clears the
        // field, and no new ad is loaded here.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Logger.log("RouterPasswordActivity", "Ad was dismissed.")
                interstitialAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Logger.log("RouterPasswordActivity", "Ad failed to show.")
                interstitialAd = null
            }

            override fun onAdShowedFullScreenContent() {
                Logger.log("RouterPasswordActivity", "Ad showed fullscreen content.")
                interstitialAd = null
            }
        })
        interstitialAd?.show(this)
    }

    private fun showSearchDialog() {
        // This is the name updateRouterView put on screen; the search button that opens this
        // dialog is only visible when that name was non-empty.
        val routerName = binding.tvRouterName.text
        val tag = getString(R.string.txt_router)
        // Checked before the dialog is built, so without Wi-Fi only a toast appears.
        if (!isWifiConnected()) {
            showToast(getString(R.string.txt_no_wifi))
            return
        }
        DialogBuilder(this).setTitle("$tag $routerName")
            .setIcon(R.drawable.ic_router_24)
            .setMessage(getString(R.string.txt_search_for_router_detail, routerName))
            .setNegativeButton(
                getString(R.string.btn_no)
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                getString(R.string.btn_yes)
            ) { dialog, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.google.com/search?q=router $routerName")
                // startActivity throws when no app handles the view intent; the exception message
                // is shown instead and the dialog still closes.
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    Toast.makeText(
                        applicationContext,
                        ex.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Keeps the part before the first dot, e.g. "router.lan" becomes "router"; a name with no dot
     * is returned unchanged and null gives an empty string.
     */
    private fun trimRouterName(name: String?): String {
        if (name == null) return ""
        return if (name.contains(".")) name.substringBefore('.') else name
    }

    fun isWifiConnected(): Boolean {
        // activeNetwork is null when nothing is connected; a null capabilities result then counts
        // as not Wi-Fi.
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        return (capabilities != null) && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        routerAdapter.filter.filter(query)
        // Returning false leaves the SearchView's default handling in place; the Filter does its
        // matching off the UI thread and publishes on it.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        routerAdapter.filter.filter(newText)
        return false
    }

    override fun onBackPressed() {
        // With a loaded ad, it is shown and the activity finished at once instead of the default
        // back handling; without one, normal back navigation runs.
        if (interstitialAd != null) {
            showInterstitialAd()
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRouterPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Get a support ActionBar corresponding to this toolbar
        supportActionBar?.run {
            // Enable the Up button
            setDisplayHomeAsUpEnabled(true)
        }

        loadInterstitialAd()
        // Must be created before loadRouters, which reads its size, and before the adapter, which
        // keeps this same list.
        routers = ArrayList()
        loadRouters()

        // Set before onStart registers the network callback and before any search tap calls
        // isWifiConnected.
        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        routerAdapter = RouterAdapter(routers, RouterLogAction())
        binding.rvRouters.run {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@RouterPasswordActivity)
            adapter = routerAdapter
        }

        // Inter-word justification exists only from API 29, so older versions keep the default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.tvNote.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        binding.btnSearch.setOnClickListener {
            showSearchDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_router_password, menu)

        val menuItem = menu.findItem(R.id.action_search)
        // Keeps the search icon in the toolbar and collapses the search field to that icon until
        // it is tapped.
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)

        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.queryHint = getString(R.string.txt_router_password_keyword)
        searchView.setOnQueryTextListener(this@RouterPasswordActivity)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up goes through onBackPressed, so it also shows a loaded ad.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered on every start and unregistered on stop, so a pause alone keeps it registered.
        connectivityManager.registerNetworkCallback(createNetworkRequest(), networkCallback)
    }

    override fun onStop() {
        super.onStop()
        // Any exception from unregistering, such as when the callback is not registered, is
        // swallowed so stopping continues.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            // ignore failures to unregister
        }
    }

    companion object {
        // Looks up the router's host name off the UI thread, then shows it
        private fun resolveRouterName(routerIP: String, activity: RouterPasswordActivity) {
            // Pauses 500 ms on this background thread before the lookup.
            Thread.sleep(500)
            var routerName = ""
            // The lookup runs only above API 25; on older versions, and when resolving throws, the
            // name stays empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    routerName = HostNameResolver.resolve(
                        InetAddress.getByName(routerIP),
                        routerIP
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                routerName = activity.trimRouterName(routerName)
            }

            // View updates must happen on the UI thread, so the result is posted there.
            activity.runOnUiThread {
                updateRouterView(routerName, activity, routerIP)
            }
        }

        private fun updateRouterView(routerName: String, activity: RouterPasswordActivity, routerIP: String) {
            // An empty name shows the default router label and hides the search button, so the
            // search dialog is only reachable with a resolved name; the IP is shown in both cases.
            if (routerName.isEmpty()) {
                activity.binding.tvRouterName.text = activity.getString(R.string.txt_router)
                activity.binding.btnSearch.visibility = View.GONE
            } else {
                activity.binding.tvRouterName.text = routerName
                activity.binding.btnSearch.visibility = View.VISIBLE
            }
            activity.binding.tvRouterIp.text = routerIP
        }
    }

    /**
     * Holds the full list and a filtered view of it; the Filter swaps the filtered view, and the
     * listener is called with the clicked router.
     */
    class RouterAdapter(
        private val routers: ArrayList<RouterPssModel>,
        private val listener: (RouterPssModel) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * Provide a reference to the type of views that you are using (custom ViewHolder)
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val brandView: TextView = v.findViewById(R.id.tv_brand)
            val typeView: TextView = v.findViewById(R.id.tv_type)
            val usernameView: TextView = v.findViewById(R.id.tv_username)
            val passwordView: TextView = v.findViewById(R.id.tv_password)
        }

        /**
         * Starts as the same instance as routers. An empty query restores that instance rather
         * than a copy.
         */
        private var filteredRouters = routers

        override fun getItemCount(): Int {
            // Counts the filtered view, so row positions index filteredRouters, not routers.
            return filteredRouters.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Any exception, such as a position past the filtered list or a holder of another
            // type, is swallowed and leaves the holder's previous content.
            try {
                val currentRouter = filteredRouters[position]
                bindRouter(holder as ViewHolder, currentRouter)
            } catch (ex: Exception) {
                // ignore binding errors
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(
                R.layout.item_router_password,
                parent,
                false
            )
            return ViewHolder(view)
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    val charString = charSequence.toString()
                    // An empty query keeps every router; otherwise a router stays when its brand
                    // or type contains the query in any case, e.g. "abc" keeps a type "xAbCy".
                    val results = if (charString.isEmpty()) {
                        routers
                    } else {
                        val filteredList = ArrayList<RouterPssModel>()
                        for (router in routers) {
                            if (router.brand.contains(charString, ignoreCase = true) ||
                                router.type.contains(charString, ignoreCase = true)
                            ) {
                                filteredList.add(router)
                            }
                        }
                        filteredList
                    }
                    val filterResults = FilterResults()
                    filterResults.values = results
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    // Runs on the UI thread; both branches produce an ArrayList, so the cast
                    // holds, and the whole list is redrawn.
                    filteredRouters = filterResults.values as ArrayList<RouterPssModel>
                    notifyDataSetChanged()
                }
            }
        }

        private fun bindRouter(holder: ViewHolder, router: RouterPssModel) {
            holder.brandView.text = router.brand
            holder.typeView.text = router.type
            holder.usernameView.text = router.username
            holder.passwordView.text = router.password
            // Set on every bind so a recycled holder reports the router it now shows.
            holder.itemView.setOnClickListener { listener(router) }
        }
    }

}
