/*
 * Logs a router's brand under the RouterPasswordActivity tag; it is the click action each router
 * row in the activity's list calls.
 */
package com.evvivan.wifiroutersetup.wifinetworkinfo

import unnamed.Logger
import unnamed.RouterPssModel

internal class RouterLogAction : (RouterPssModel) -> Unit {
    override fun invoke(router: RouterPssModel) {
        logRouter(router)
    }

    fun logRouter(router: RouterPssModel) {
        Logger.log("RouterPasswordActivity", router.brand)
    }
}
