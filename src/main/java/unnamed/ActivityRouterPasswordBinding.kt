/*
 * Looks up the six views of layout activity_router_password once, when inflate builds the binding;
 * root stays unattached until the caller places it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.wifiroutersetup.wifinetworkinfo.R

/**
 * The view binding of layout activity_router_password, written by hand as no view-binding
 * generator runs in this build.
 */
class ActivityRouterPasswordBinding private constructor(val root: View) {
    /**
     * These properties are non-null, so a layout lacking any of these ids fails at inflate with a
     * "must not be null" error.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val tvRouterName: TextView = root.findViewById(R.id.tv_router_name)
    val tvRouterIp: TextView = root.findViewById(R.id.tv_router_ip)
    val btnSearch: Button = root.findViewById(R.id.btn_search)
    val tvNote: TextView = root.findViewById(R.id.tv_note)
    val rvRouters: RecyclerView = root.findViewById(R.id.rv_routers)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityRouterPasswordBinding {
            // A null parent means the top view's layout_ attributes yield no layout params.
            return ActivityRouterPasswordBinding(inflater.inflate(R.layout.activity_router_password, null, false))
        }
    }
}
