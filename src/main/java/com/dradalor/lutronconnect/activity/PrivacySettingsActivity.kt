/*
 * Shows a privacy screen with one toggle for sending app usage data and an optional button that
 * opens an additional privacy settings web page. A view model built from a repo on the application
 * context drives the screen. Its opted-in value sets the toggle, and its link flag shows or hides
 * the button and its two dividers. Its one-shot events open the returned URL or report a load
 * error. Toggle changes and button taps go back to the view model, and a tap shows a progress
 * dialog that either event later dismisses.
 */
package com.dradalor.lutronconnect.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import com.dradalor.lutronconnect.R
import com.dradalor.lutronconnect.common.GUIHelper
import com.dradalor.lutronconnect.presenter.PrivacySettingsViewModel
import com.dradalor.lutronconnect.repositories.PrivacySettingsRepo
import com.dradalor.sharedutils.extension.observeEvent
import com.dradalor.uicomponents.views.CustomToggleView

class PrivacySettingsActivity : BaseMenuActivity() {

    private lateinit var appUsageDataOptInCheckBox: CustomToggleView

    /**
     * Created lazily on first access, which happens in onCreateOverridden, so the repo is only
     * built once the screen is set up.
     */
    internal val privacySettingsViewModel: PrivacySettingsViewModel by viewModels {
        PrivacySettingsViewModel.Factory(repo = PrivacySettingsRepo(applicationContext))
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, PrivacySettingsActivity::class.java)
        }
    }

    override fun onCreateOverridden(savedInstanceState: Bundle?) {
        super.onCreateOverridden(savedInstanceState)

        setContentView(R.layout.privacy_settings_activity)

        (getString(R.string.lbl_privacy_settings)).
        let { setScreenTitle(it) }

        // The cast fails with an exception if the layout's view with this id is not a
        // CustomToggleView.
        appUsageDataOptInCheckBox = findViewById(R.id.toggle_app_data_usage) as CustomToggleView

        with(appUsageDataOptInCheckBox) {
            setText(R.string.lbl_send_usage_data)
            hideDivider()
        }

        // Detach the listener while syncing the toggle so the update isn't reported back as a user change
        privacySettingsViewModel.appUsageDataOptedIn.observe(this) { optedIn ->
            appUsageDataOptInCheckBox.setOnCheckedChangeListener(null)
            appUsageDataOptInCheckBox.isChecked = optedIn
            // Reattaching after the value is set means later taps by the user reach the view model
            // again.
            configureCheckChangeListener()
        }

        privacySettingsViewModel.showAdditionalPrivacySettingsLink.observe(this) { showLink ->

            val visibility = if (showLink) View.VISIBLE else View.GONE

            with(findViewById<Button>(R.id.btn_privacy_settings_weblink) as Button) {
                // The click listener is replaced each time the flag emits. The progress dialog
                // stays up until openUrlEvent or loadErrorEvent hides it.
                setOnClickListener {
                    showProgressDialog(getString(R.string.loading))
                    privacySettingsViewModel.onAdditionalPrivacySettingsClicked()
                }
                this.visibility = visibility
            }

            findViewById<View>(R.id.btn_privacy_settings_divider_top).visibility = visibility
            findViewById<View>(R.id.btn_privacy_settings_divider_bot).visibility = visibility
        }

        privacySettingsViewModel.openUrlEvent.observeEvent(this) { additionalPrivacySettingsLink ->
            hideProgressDialog()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(additionalPrivacySettingsLink))
            try {
                startActivity(browserIntent)
            }
            catch(ex: ActivityNotFoundException) {
                // No installed app can handle ACTION_VIEW for this URL, so a dialog is shown
                // instead of letting the exception end the screen.
                GUIHelper.makeGenericDialogWindow(this, getString(R.string.alert_message_unable_to_open_web))
            }
        }

        privacySettingsViewModel.loadErrorEvent.observeEvent(this) {
            hideProgressDialog()
            GUIHelper.makeGenericDialogWindow(this, getString(R.string.alert_message_unable_to_sign_in));
        }

        // Attaches the listener even if appUsageDataOptedIn never emits, so the toggle still
        // reports changes.
        configureCheckChangeListener()
    }

    private fun configureCheckChangeListener() {
        appUsageDataOptInCheckBox.setOnCheckedChangeListener { _, isChecked ->
            privacySettingsViewModel.onAppUsageDataToggle(isChecked)
        }
    }

    override fun isProjectLoadedSanityRequired(): Boolean {
        return false
    }
}
