/*
 * Loads the default home's local and remote integrations, shows them grouped by access scope, and
 * caches the outcome. start builds one task per source it can reach: local pairings when the LEAP
 * server exposes a pairing link, and remote integrations when an access token exists.
 * getIntegrationTask runs these tasks in parallel and flattens their output into the exceptions
 * followed by a single map of view models. updateViewToReflectResults renders that list. Clicking
 * an item subscribes this presenter to that integration, and update then drops the cache so the
 * next start fetches again.
 */
package com.dradalor.lutronconnect.presenter;

import android.content.Context;

import com.dradalor.cloudthings.helpers.RemoteIntegrationAdapter;
import com.dradalor.leaplib.leapmodel.LeapServerModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.callable.PairingReadCallable;
import com.dradalor.lutronconnect.common.callable.RemoteIntegrationsReadCallable;
import com.dradalor.lutronconnect.communication.integrations.LocalIntegrationRevoker;
import com.dradalor.lutronconnect.communication.integrations.RemoteIntegrationRevoker;
import com.dradalor.lutronconnect.helper.LocalIntegrationAdapter;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.ConnectionsListContract;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IPairingEventStringer;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.utils.TimedCallables;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;
import com.dradalor.uicomponents.viewmodels.helpers.IntegrationHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ConnectionsListPresenter implements ConnectionsListContract.Presenter, Observer {
    private static final String TAG = "ConnectionsListPresenter";

    private ConnectionsListContract.View mIntegrationsView;
    private Context mContext;

    /**
     * Last rendered results, or null when a fetch is needed. It is set in the completion callback
     * and cleared by update.
     */
    private List mCachedResults;
    private boolean mCachedAllResultsAreExceptions;

    public ConnectionsListPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void setView(ConnectionsListContract.View view) {
        mIntegrationsView = view;
    }

    /**
     * Synchronized with update so that reading and clearing the cache do not interleave. Results
     * are cached even when every one is an exception, so a later start replays that same outcome
     * until update clears it.
     */
    @Override
    public synchronized void start() {
        // If we already have results cached, just display them instead of fetching them again.
        if (mCachedResults != null) {
            updateViewToReflectResults(mCachedResults, mCachedAllResultsAreExceptions);
        } else {
            mIntegrationsView.showProgressWhileFetchingIntegrations();

            String macAddress;
            try {
                // Remote integrations are read for this MAC address. Without a loaded default
                // system, neither source is queried and the fetch ends with the error.
                macAddress = SystemManager.getInstance().getDefaultSystem().getMacAddress();
            } catch (SystemNotLoadedException e) {
                AppLog.e(TAG, "System not loaded", e);
                mIntegrationsView.showFetchingErrorAndGTFO();
                return;
            }

            List callables = new ArrayList<>();

            // The local source needs every link up to the pairing href; a null anywhere along the
            // chain skips local integrations entirely.
            final LeapServerModel leapServerModel = GeneralLEAPCommunicationManager.getInstance().getLeapServer();

            // get local integrations if the pairing endpoint is known.
            if (leapServerModel != null && leapServerModel.getLeapProperties() != null
                    && leapServerModel.getLeapProperties().getPairing() != null
                    && leapServerModel.getLeapProperties().getPairing().getHref() != null) {

                // The follow-up gives each LocalIntegrationAdapter a LocalIntegrationRevoker. It
                // then passes the whole list on as one ready result, so the parallel stage
                // receives it as a single List element. A null read returns null instead of a
                // continuation.
                TaskComposer localIntegrationTask = new TaskComposer(new PairingReadCallable(leapServerModel.getLeapProperties().getPairing().getHref()))
                        .followWith(false, results -> {
                            if (results != null) {
                                for (Object obj : results) {
                                    if (obj instanceof LocalIntegrationAdapter) {
                                        LocalIntegrationAdapter integrationAdapter = (LocalIntegrationAdapter) obj;
                                        integrationAdapter.setRevoker(new LocalIntegrationRevoker(mContext, integrationAdapter));
                                    }
                                }
                                return Collections.singletonList(TimedCallables.forResult(results));
                            } else {
                                return null;
                            }
                        });

                callables.add(localIntegrationTask);
            }

            String authToken = SystemManager.getInstance().getAccessToken();


            // The remote source needs a non-empty access token. Its follow-up mirrors the local
            // one and gives each RemoteIntegrationAdapter a RemoteIntegrationRevoker.
            if (!CommonUtils.isNullOrEmpty(authToken)) {
                // since we have auth credentials, fetch Remote integrations
                TaskComposer remoteIntegrationTask = new TaskComposer(new RemoteIntegrationsReadCallable(macAddress, authToken, true))
                        .followWith(false, results ->
                        {
                            if (results != null) {
                                for (Object obj : results) {
                                    if (obj instanceof RemoteIntegrationAdapter) {
                                        RemoteIntegrationAdapter integrationAdapter = (RemoteIntegrationAdapter) obj;
                                        integrationAdapter.setRevoker(new RemoteIntegrationRevoker(integrationAdapter));
                                    }
                                }
                                return Collections.singletonList(TimedCallables.forResult(results));
                            } else {
                                return null;
                            }
                        });

                callables.add(remoteIntegrationTask);
            }

            // With neither source available, for example no pairing link and no token, there is
            // nothing to run and the view gets the fetching error.
            if (CommonUtils.isNullOrEmpty(callables)) {
                mIntegrationsView.showFetchingErrorAndGTFO();
            } else {
                TaskComposer task = getIntegrationTask(callables);

                // Because the callback runs on the UI thread executor, hiding progress, caching
                // and rendering all happen on that thread.
                task.execute((results, allResultsAreExceptions) -> {
                    mIntegrationsView.hideProgressDialog();

                    mCachedResults = results;
                    mCachedAllResultsAreExceptions = allResultsAreExceptions;

                    updateViewToReflectResults(results, allResultsAreExceptions);
                }, TaskComposer.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Runs the given tasks in parallel and converts their integrations into view models,
     * keeping any exceptions in the results.
     */
    public TaskComposer getIntegrationTask(List callables) {
        // Each parallel result is one of three things: an Exception, a List from the follow-ups
        // above, or a single integration. Anything else, including list items that are not
        // integrations, is dropped.
        return new TaskComposer()
                .followInParallel(false, null, null, callables)
                .followWith(false, new ContinuationInjection() {
                    @Override
                    public List inject(List results) {

                        List<Exception> exceptions = new ArrayList<>();
                        List<IIntegration> integrations = new ArrayList<>();

                        // Example: results holding a list [a, b] and an exception e split into
                        // exceptions [e] and integrations [a, b], and the final output is [e, map
                        // of grouped view models].
                        for (Object result : results) {
                            if (result instanceof Exception) {
                                exceptions.add((Exception) result);
                            } else if (result instanceof List) {
                                List sublist = (List) result;
                                for (Object maybeIntegration : sublist) {
                                    if (maybeIntegration instanceof IIntegration) {
                                        integrations.add((IIntegration) maybeIntegration);
                                    }
                                }
                            } else if (result instanceof IIntegration) {
                                integrations.add((IIntegration) result);
                            }
                        }

                        Map<IntegrationTypeEnum, String> pairingText = new EnumMap<>(IntegrationTypeEnum.class);
                        pairingText.put(IntegrationTypeEnum.LOCAL, mContext.getString(R.string.lbl_pairing_type_local));
                        pairingText.put(IntegrationTypeEnum.REMOTE, mContext.getString(R.string.lbl_pairing_type_remote));

                        // If no default system is loaded, the default-system-name string labels
                        // the single-home group.
                        String defaultSystemDisplayName;
                        try {
                            defaultSystemDisplayName = SystemManager.getInstance().getDefaultSystem().getDisplayName(mContext);
                        } catch (SystemNotLoadedException ignored) {
                            defaultSystemDisplayName = mContext.getString(R.string.default_system_name);
                        }

                        // Here both scope labels are upper-cased in the device locale.
                        Map<IntegrationAccessScopeEnum, String> accessScopeText = new EnumMap<>(IntegrationAccessScopeEnum.class);
                        accessScopeText.put(IntegrationAccessScopeEnum.SINGLE_HOME, defaultSystemDisplayName.toUpperCase(Locale.getDefault()));
                        accessScopeText.put(IntegrationAccessScopeEnum.MULTI_HOME, mContext.getString(R.string.lbl_all_homes).toUpperCase(Locale.getDefault()));

                        IPairingEventStringer dateStringer = new IPairingEventStringer() {
                            @Override
                            public String getString(Date date) {
                                return mContext.getString(R.string.lbl_connection_setup_timestamp, DateFormat.
                                        getDateInstance(DateFormat.LONG).
                                        format(date));
                            }
                        };

                        // Sorted by the integrations' natural ordering, so the grouping helper
                        // receives them in that order.
                        Collections.sort(integrations);

                        // exceptions first, followed by the integrations grouped by access scope
                        List<Object> finalResults = new ArrayList<>(exceptions);
                        // The grouped view models go in as one Map element, which is the shape
                        // updateViewToReflectResults looks for.
                        finalResults.add(IntegrationHelper.getViewModelsForIntegrationsGroupedByScope(integrations, pairingText, accessScopeText, dateStringer));

                        // Wrapped as a ready result so that finalResults becomes the task's final
                        // output.
                        return Collections.singletonList(TimedCallables.forResult(finalResults));
                    }
                });
    }

    void updateViewToReflectResults(List results, boolean allResultsAreExceptions) {
        // Clears any earlier tip first, because this also runs when cached results are
        // re-rendered.
        mIntegrationsView.hideErrorTip();

        // if user doesn't have cloud access, tell them to get it
        String authToken = SystemManager.getInstance().getAccessToken();
        // The remote tip depends only on the current token, which is checked on every render,
        // cached ones included.
        if (CommonUtils.isNullOrEmpty(authToken)) {
            mIntegrationsView.showRemoteIntegrationTip();
        }

        // Otherwise each exception shows the partial-error tip and the Map is displayed; for [e,
        // map] that gives one tip plus the list. When the flag is set, nothing is displayed and
        // the view gets the fetching error.
        if (!allResultsAreExceptions) {
            for (Object result : results) {
                if (result instanceof Exception) {
                    mIntegrationsView.showPartialErrorTip();
                } else if (result instanceof Map) {
                    Map integrationViewModelList = (Map) result;
                    mIntegrationsView.displayIntegrations(integrationViewModelList);
                }
            }
        } else {
            mIntegrationsView.showFetchingErrorAndGTFO();
        }
    }

    @Override
    public void onIntegrationClicked(IntegrationViewModel item) {
        IIntegration integration = item.getIntegration();
        if (integration != null) {
            // Registering before navigating means a change to this integration, such as a
            // revocation on the details screen, clears the cache through update.
            integration.setupObserver(this);
            mIntegrationsView.navigateToIntegrationDetails(integration);
        }
    }

    /**
     * Any notification from an observed integration clears the cache; the notification's arguments
     * are not used.
     */
    @Override
    public synchronized void update(Observable observable, Object o) {
        // clear cached results when object observed has changed.

        mCachedResults = null;
    }
}
