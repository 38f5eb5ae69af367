/*
 * Lists the systems known to SystemManager and switches to the one the user taps. Homes that
 * MultiHomeHelper judges eligible are switched directly. Others first download certificates
 * through a SystemCertificateManager created on first use, whose callback opens the landing
 * screen. An empty list, and any back press, lead to sign-out.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.SystemCertificateManager;
import com.dradalor.lutronconnect.common.adapter.SystemAdapter;
import com.dradalor.lutronconnect.common.lhcexceptions.MultiSystemNotFoundException;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

/**
 * An activity used for selecting a home when the current user has multiple systems (home-switching).
 */
public class HomeSelectionActivity extends BaseHandsetActivity implements AdapterView.OnItemClickListener {

    private static final String LOGGER_TAG = "HomeSelectionActivity";

    /**
     * Loaded once in onCreateOverridden; onItemClick indexes it by list position, which matches
     * because the adapter is built from this same list.
     */
    private List<ProcessorSystem> mSystems;
    private SystemCertificateManager mSystemAuthManager;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_home_selection);
        setScreenTitle(R.string.title_select_home);

        mSystems = getSystemsList();
        // A null or empty list is logged as MultiSystemNotFoundException. doLogout acts only when
        // mSystems is non-null, so an empty list signs out while a null list is only logged.
        if (!GeneralHelper.isCollectionNullOrEmpty(mSystems)) {
            showHomeList(mSystems);

        } else {
            final Exception multiSystemNotFoundException =
                    new MultiSystemNotFoundException("Unable to find multi homes to display in a list.");
            AppLog.e(multiSystemNotFoundException);
            doLogout();
        }
    }

    private void showHomeList(List<ProcessorSystem> systems) {
        ListView systemListView = (ListView) findViewById(R.id.lv_systems);
        // Formatted names are computed by MultiHomeHelper for the whole list and passed to the
        // adapter with the systems.
        final SystemAdapter systemAdapter = new SystemAdapter(this, systems,
                MultiHomeHelper.getFormattedSystemName(this, systems));
        systemListView.setAdapter(systemAdapter);
        systemListView.setOnItemClickListener(this);

    }

    private List<ProcessorSystem> getSystemsList() {
        return SystemManager.getInstance().getSystems();
    }

    @Override
    public void onBackPressed() {
        // Back never returns to an earlier screen; it goes through the sign-out or demo-exit path
        // instead.
        doLogout();
    }

    private void doLogout() {
        if (mSystems != null) {
            AppLog.i(LOGGER_TAG, "Starting Logout task");
            GeneralHelper.handleExitDemoOrSignOut(this, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        final ProcessorSystem system = mSystems.get(position);
        // Eligibility depends on whether the app is in demo mode and on the tapped system's MAC
        // address.
        if (MultiHomeHelper.isEligibleForDirectHomeSwitching(ApplicationModeHelper.isDemoMode(), system.getMacAddress())) {
            //System certificates already available on client device
            AppLog.d("Already have certificates just set system as default and connect");
            MultiHomeHelper.handleDirectHomeSwitching(this, system);
        } else {
            //Go and fetch certificates from cloud
            AppLog.d("Go and fetch certificates from cloud");
            getAuthorizedCertificates(system);
        }
    }

    private void getAuthorizedCertificates(final ProcessorSystem systemObject) {
        getSystemAuthManager().downloadCertificates(systemObject);
    }

    private SystemCertificateManager getSystemAuthManager() {
        // Built on first use and reused for later taps, so every download reports to the same
        // listener.
        if (mSystemAuthManager == null) {
            mSystemAuthManager = new SystemCertificateManager(this, new SystemCertificateManager.OnSystemAuthorizationListener() {
                @Override
                public void onAuthorizedSystem(ProcessorSystem systemObject) {
                    // After a system is authorized, the landing screen opens; a logout choice from
                    // the manager goes through doLogout.
                    MultiHomeHelper.goToLandingScreen(HomeSelectionActivity.this);
                }

                @Override
                public void onLogoutOptionClicked() {
                    doLogout();
                }
            });
        }
        return mSystemAuthManager;
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
