/*
 * Shows the app's settings screen. The activity inflates its layout and, on first creation only,
 * places the preference fragment into the settings container. The fragment loads the preference
 * XML, then attaches handlers for theme, feedback, privacy policy, version and open-source
 * licenses. It then creates a consent manager and asks it to gather consent. The privacy-settings
 * entry is wired only from that callback, and only when privacy options are reported as required.
 */
package com.evvivan.wifiroutersetup.wifinetworkinfo

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import unnamed.GoogleMobileAdsConsentManager
import unnamed.IntentHelper
import unnamed.License
import unnamed.LicenseDialogBuilder
import unnamed.LicenseTexts
import unnamed.Logger
import unnamed.ThemeHelper

class SettingsActivity : AppCompatActivity() {

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Assigned near the end of onCreatePreferences; bindPrivacySettings reads it, so it must
         * run only after that assignment or access throws.
         */
        private lateinit var consentManager: GoogleMobileAdsConsentManager

        private fun bindPrivacySettings() {
            findPreference<Preference>("key_privacy_settings")?.apply {
                // Only called when options are required, so this normally ends up true; it does
                // not re-check later.
                isVisible = consentManager.isPrivacyOptionsRequired()
                setOnPreferenceClickListener {
                    // The callback receives a nullable error; only a non-null error shows a short
                    // toast with its message.
                    consentManager.showPrivacyOptionsForm(requireActivity()) { formError ->
                        if (formError != null) {
                            Toast.makeText(
                                requireContext(),
                                formError.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    // Returning true marks the click as handled.
                    true
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            // ListPreference values arrive as strings, so the cast holds; returning true lets the
            // new value be stored after the theme is applied.
            findPreference<ListPreference>("key_theme")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    ThemeHelper.applyTheme(newValue as String)
                    true
                }
            findPreference<Preference>("key_feedback")?.setOnPreferenceClickListener {
                // The context is null if the fragment is detached; the click then does nothing but
                // is still reported handled.
                context?.let {
                    IntentHelper.sendFeedback(it)
                }

                true
            }
            findPreference<Preference>("key_privacy")?.setOnPreferenceClickListener {
                activity?.let {
                    IntentHelper.openPrivacyPolicy(it)
                }

                true
            }
            // The summary is a fixed string rather than read from the package info.
            findPreference<Preference>("key_version")?.let {
                it.summary = "1.6.0"
            }
            findPreference<Preference>("key_opensource")?.setOnPreferenceClickListener {
                // Builds a dialog listing four libraries with their license texts; the OK button
                // only dismisses it.
                LicenseDialogBuilder(context)
                    .title("Licenses")
                    .add(
                        License(
                            "Android Support Libraries",
                            "https://developer.android.com/topic/libraries/support-library/index.html",
                            LicenseTexts.apacheLicense()
                        )
                    ).add(
                        License(
                            "MPAndroidChart",
                            "https://github.com/PhilJay/MPAndroidChart",
                            LicenseTexts.apacheLicense()
                        )
                    ).add(
                        License(
                            "dnsjava",
                            "https://github.com/dnsjava/dnsjava",
                            LicenseTexts.bsdLicense()
                        )
                    ).add(
                        License(
                            "Licenser",
                            "https://github.com/marcoscgdev/Licenser",
                            LicenseTexts.mitLicense()
                        )
                    )
                    .positiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .show()

                true
            }

            // requireActivity throws if the fragment is not attached, which holds while
            // preferences are being created.
            consentManager = GoogleMobileAdsConsentManager(requireActivity())
            // A consent error is logged but does not stop the privacy-options check below.
            consentManager.gatherConsent { error ->
                if (error != null) {
                    // Log the consent error.
                    Logger.log(
                        "SettingsActivity",
                        "${error.errorCode}: ${error.message}"
                    )
                }

                // If not required, the entry keeps whatever visibility the XML gives it and has no
                // click handler.
                if (consentManager.isPrivacyOptionsRequired()) {
                    // Show the privacy settings entry.
                    bindPrivacySettings()
                }
            }
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops a fragment off the back stack first; only when nothing was popped does default up
        // navigation run.
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        return super.onSupportNavigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
