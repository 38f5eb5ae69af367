/*
 * Hosts the legal documents in one container. The list fragment is shown first. When the user
 * picks a document, its text is passed in the arguments of a LicensesFragment that is placed on
 * the back stack. Back and goBack both go through navigateUp, which pops to the list and then
 * closes the screen.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.fragments.setting.LicenseOpenSourceFragment;
import com.dradalor.lutronconnect.fragments.setting.LicensesFragment;

/**
 * An activity which holds the legal documents: the list (EULA, open source notices, privacy
 * policy), then the chosen document.
 */
public class LicenceOpenSourceScreenActivity extends BaseMenuActivity implements LicenseOpenSourceFragment.ILicenseOpenSourceListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        replaceFragment(R.id.container, new LicenseOpenSourceFragment());
    }

    @Override
    public void showLicenseAndOpenSourceData(String content) {
        // TextUtils.isEmpty covers both null and "". In either case the error is logged and the
        // list stays on screen.
        if (!TextUtils.isEmpty(content)) {
            Fragment fragment = new LicensesFragment();
            Bundle arg = new Bundle();
            arg.putString(LicensesFragment.KEY_DOC, content);
            fragment.setArguments(arg);

            // On the back stack, so that back returns to the list of documents.
            replaceFragmentOnBackStack(R.id.container, fragment);
        } else {
            AppLog.e(new Exception("Could not display text for various legal documents."));
        }
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        navigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back goes through navigateUp, so from a document it returns to the list before the
        // screen closes.
        navigateUp();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // Returns false: the legal documents do not depend on a home's project.
        return false;
    }
}
