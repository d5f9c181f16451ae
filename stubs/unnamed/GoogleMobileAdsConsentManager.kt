// Stand-in for the Google consent SDK (User Messaging Platform), which no registry reachable here
// serves. Gathering answers at once without error, privacy options are required, and the form, which
// no service here can serve, answers with a FormError that says so.
package unnamed

import android.app.Activity

class FormError(val errorCode: Int, val message: String)

class GoogleMobileAdsConsentManager(activity: Activity) {
    fun gatherConsent(listener: (FormError?) -> Unit) {
        listener(null)
    }

    fun isPrivacyOptionsRequired(): Boolean = true

    fun showPrivacyOptionsForm(activity: Activity, listener: (FormError?) -> Unit) {
        listener(FormError(0, "No privacy options form can be served here"))
    }
}
