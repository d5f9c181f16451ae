/*
 * Robolectric tests of SettingsActivity: each gets a fresh activity, finds the preference fragment
 * at R.id.settings and looks up preferences by key. It then clicks them or calls their change
 * listener, and checks the intent started, the dialog, the toast or the night mode.
 */
package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    /**
     * The cast fails if setup has not put a PreferenceFragmentCompat at R.id.settings.
     */
    private val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    /**
     * The !! makes a missing key fail the test with a NullPointerException at the lookup.
     */
    private fun preference(key: String) = fragment.findPreference<Preference>(key)!!

    @Test
    fun opensThePreferencesAndUpPopsAFragmentFirst() {
        assertEquals(activity.getString(R.string.title_theme), preference("key_theme").title)
        // A plain Fragment on the back stack, committed by the looper idle below, gives Up
        // something to pop.
        activity.supportFragmentManager.beginTransaction().replace(R.id.settings, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        // Up pops the fragment and reports the event handled, leaving the activity open.
        assertTrue(activity.onSupportNavigateUp())
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun themeChoiceSetsTheNightMode() {
        val theme = fragment.findPreference<ListPreference>("key_theme")!!
        // callChangeListener returns the listener's result, and true means the value is accepted.
        assertTrue(theme.callChangeListener("dark"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        theme.callChangeListener("light")
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // "default", like any value other than light and dark, gives follow-system.
        theme.callChangeListener("default")
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun feedbackWritesAnEmailToTheFeedbackAddress() {
        preference("key_feedback").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), intent.data.toString())
    }

    @Test
    fun privacyPolicyOpensThePolicyPage() {
        preference("key_privacy").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.privacy_policy_url), intent.data.toString())
    }

    @Test
    fun versionShows160() {
        assertEquals("1.6.0", preference("key_version").summary)
    }

    @Test
    fun licencesDialogListsTheFourLibraries() {
        // The message joins each library's name, address and licence text, so the strings are
        // checked by containment.
        preference("key_opensource").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val text = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        listOf("Android Support Libraries", "MPAndroidChart", "dnsjava", "Licenser", "https://github.com/dnsjava/dnsjava", "Apache License")
            .forEach { assertTrue(it, text.contains(it)) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun consentShowsPrivacySettingsWhoseFormErrorToasts() {
        val privacySettings = preference("key_privacy_settings")
        // Visible because privacy options are reported as required; the click shows the form, and
        // the activity toasts its FormError message.
        assertTrue(privacySettings.isVisible)
        privacySettings.performClick()
        assertEquals("No privacy options form can be served here", ShadowToast.getTextOfLatestToast())
    }
}
