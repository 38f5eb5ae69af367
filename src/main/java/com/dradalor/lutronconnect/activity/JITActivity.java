/*
 * Shows the third-party integrations that already reach the bridge being set up. On create, the
 * integrations are read once from the application cache and handed to IntegrationHelper with label
 * maps for pairing type and access scope and a date stringer. The helper's view models fill a
 * divided vertical RecyclerView. Both the Continue button and back leave with RESULT_OK, so the
 * caller always receives the same result.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.ApplicationCacheKeys;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IPairingEventStringer;
import com.dradalor.uicomponents.adaptors.IntegrationsRecyclerAdapter;
import com.dradalor.uicomponents.viewmodels.helpers.IntegrationHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shown "just in time" during the setup of a bridge: tells the user which third-party services
 * already have access to the bridge. The setup screen puts them in the {@link ApplicationCache}
 * under {@link ApplicationCacheKeys#CLOUD_INTEGRATIONS}; the setup goes on whatever this screen
 * returns.
 */
public class JITActivity extends BaseHandsetActivity {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.activity_jit);
        setScreenTitle(R.string.alert_title_third_party_integrations);

        RecyclerView integrationsView = findViewById(R.id.rv_jit_integrations);
        integrationsView.setLayoutManager(new LinearLayoutManager(this));
        integrationsView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The integrations are taken out of the cache here. A later re-creation of this activity
        // that reads the cache again will therefore find nothing left to show.
        integrationsView.setAdapter(new IntegrationsRecyclerAdapter(
                IntegrationHelper.getViewModelsForIntegrationsGroupedByScope(getCachedIntegrations(),
                        getPairingTypeText(), getAccessScopeText(), getPairingDateStringer())));

        findViewById(R.id.btn_jit_continue).setOnClickListener(v -> {
            // Continue reports RESULT_OK, the same result that back reports in onBackPressed.
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Takes the integrations out of the cache, so they are not kept after this screen.
     */
    private List<IIntegration> getCachedIntegrations() {
        List<IIntegration> integrations = new ArrayList<>();
        Object cached = ApplicationCache.getInstance().remove(ApplicationCacheKeys.CLOUD_INTEGRATIONS);
        // A missing entry (null) or a value that is not a List gives an empty list. Elements that
        // are not IIntegration are skipped rather than failing a cast.
        if (cached instanceof List) {
            for (Object maybeIntegration : (List) cached) {
                if (maybeIntegration instanceof IIntegration) {
                    integrations.add((IIntegration) maybeIntegration);
                }
            }
        }
        return integrations;
    }

    private Map<IntegrationTypeEnum, String> getPairingTypeText() {
        // Only LOCAL and REMOTE get a label. Any other type would have no entry in this EnumMap.
        Map<IntegrationTypeEnum, String> pairingText = new EnumMap<>(IntegrationTypeEnum.class);
        pairingText.put(IntegrationTypeEnum.LOCAL, getString(R.string.lbl_pairing_type_local));
        pairingText.put(IntegrationTypeEnum.REMOTE, getString(R.string.lbl_pairing_type_remote));
        return pairingText;
    }

    /**
     * The bridge is not saved as a home yet, so a single-home access is shown under the default
     * home name.
     */
    private Map<IntegrationAccessScopeEnum, String> getAccessScopeText() {
        Map<IntegrationAccessScopeEnum, String> accessScopeText = new EnumMap<>(IntegrationAccessScopeEnum.class);
        // Both scope labels are upper-cased with the device's default locale.
        accessScopeText.put(IntegrationAccessScopeEnum.SINGLE_HOME, getString(R.string.default_system_name).toUpperCase(Locale.getDefault()));
        accessScopeText.put(IntegrationAccessScopeEnum.MULTI_HOME, getString(R.string.lbl_all_homes).toUpperCase(Locale.getDefault()));
        return accessScopeText;
    }

    private IPairingEventStringer getPairingDateStringer() {
        // The pairing date is formatted in the default locale's LONG date style. It is the single
        // format argument of lbl_connection_setup_timestamp.
        return date -> getString(R.string.lbl_connection_setup_timestamp,
                DateFormat.getDateInstance(DateFormat.LONG).format(date));
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed(), which finishes the activity. A
        // result set afterwards would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // Returns false: this screen runs before the bridge is saved as a home.
        return false;
    }
}
