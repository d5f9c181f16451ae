/*
 * Starts outside activities: an email draft to the feedback address with the app name as subject,
 * and the privacy-policy page.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evvivan.wifiroutersetup.wifinetworkinfo.R

object IntentHelper {
    fun sendFeedback(context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        // With no app for mailto, startActivity throws ActivityNotFoundException to the caller.
        context.startActivity(intent)
    }

    fun openPrivacyPolicy(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))))
    }
}
