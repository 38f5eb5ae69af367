/*
 * Runs an OAuth-style sign-in for a cloud thermostat service inside a WebView and stores the
 * resulting token. loadSignInPage builds the authorize URL and starts a timeout timer. Full load
 * progress cancels that timer. When the page redirects to the service's callback URI,
 * shouldOverrideUrlLoading takes the authorization code and hands it to signIn, which runs a
 * background task. Saving the credentials and leaving the screen happen only when a sticky
 * THERMOSTAT_SIGNED_IN event reaches onThermostatUpdateReceived. Timeouts, lookup failures and
 * failed sign-ins all end in an error dialog whose button navigates back.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.callable.HoneywellSignInCallable;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.common.webview.WebViewClientWithErrorListener;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the Honeywell Login Web Page (URL) for user to enter user ID and password.
 * Once the user is authenticated, the Honeywell server will switch to the CallBack
 * URL with an auth code.  The auth code is then used to obtain the API Token,
 * which is saved to the phone.
 */
public class HoneywellSignInFragment extends BaseDradalorFragment {
    private static final String TAG = "HoneywellSignInFragment";
    /**
     * Prefix of the OAuth state value. A state looks like "app-state" + nanoTime + "-" + random
     * int, e.g. "app-state9876543210-42", or "app-state9876543210--7" when the random int is
     * negative.
     */
    private static final String URL_STATE_KEY = "app-state";

    /**
     * Matches the progress value at which mProgressClient treats the page as fully loaded, so the
     * timeout runnable can reuse that branch.
     */
    private final int WEB_PAGE_LOADED = 100;

    /**
     * Resolved once when the fragment is constructed, and used for the authorize path, app id,
     * callback URI, the access token and the service-type name used as a storage key.
     */
    private final NetThermostatService mThermostatService =
            NetThermostatManager.getInstance().getServiceByType(NetThermostatManager.NetThermostatServiceType.Honeywell);

    private WebView mWebViewHoneywellSignIn;
    private ProgressBar mProgressBar;

    private IFragmentTitleListener mListener;

    /**
     * Non-null only while a page-load timeout is pending. stopTimeoutHandler, loadSignInPage and
     * onPause all reset it to null after removing the callback.
     */
    private Handler mTimeoutHandler = null;

    /**
     * Holds the last error dialog shown, so handleHoneywellTimeout can dismiss it before showing a
     * new one and dialogs do not stack.
     */
    private AlertDialog mErrorDialog;

    private ViewGroup mContentView;

    /**
     * Non-null while a sign-in task may still be running. The event handler clears it on any
     * sign-in outcome so onPause will not cancel a finished task.
     */
    private TaskComposer mHoneywellSignInTask = null;

    /**
     * The host activity must implement IFragmentTitleListener. The listener is used for the title
     * and for goBack on success, cancel and error.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException e) {
            AppLog.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.layout_cloud_thermostat_sign_in, container, false);
        mWebViewHoneywellSignIn = (WebView) mContentView.findViewById(R.id.web_view_cloud_thermostat_sign_in);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progress_bar_web_view_load);
        mWebViewHoneywellSignIn.setWebChromeClient(mProgressClient);
        mWebViewHoneywellSignIn.setWebViewClient(mWebViewClient);

        WebSettings webSettings = mWebViewHoneywellSignIn.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mListener.setTitle(getString(R.string.sign_in));
        return mContentView;
    }

    @Override
    public void setupHeader() {
    }

    /**
     * Cancels the pending timeout and drops the handler. It is called from the progress client
     * once loading reaches 100.
     */
    private void stopTimeoutHandler() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler = null;
        }
    }
    /**
     * Honeywell page timeout
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Forcing progress to 100 hides the progress bar and, through stopTimeoutHandler,
            // clears the handler before the retry/cancel dialog appears. Retry calls
            // loadSignInPage, which arms a fresh timer.
            mProgressClient.onProgressChanged(mWebViewHoneywellSignIn, WEB_PAGE_LOADED);
            mWebViewHoneywellSignIn.stopLoading();
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                GUIHelper.showAlertDialog(activity, null,
                        getString(R.string.unable_to_connect_honeywell),
                        getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadSignInPage();
                            }
                        },
                        getString(R.string.cancel),
                        mOnCancelClickListener);
            }
        }
    };

    /**
     * Shows the progress bar while the page loads and hides it at 100. The visibility checks skip
     * redundant setVisibility calls on every progress tick.
     */
    private final WebChromeClient mProgressClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            int currentVisibility = mProgressBar.getVisibility();
            if (progress < 100 && currentVisibility != View.VISIBLE) {
                // web page is still loading
                mProgressBar.setVisibility(View.VISIBLE);
            } else if (progress == 100 && currentVisibility != View.GONE) {
                // web page is done loading
                mProgressBar.setVisibility(View.GONE);
                // A page that reaches full progress before the timer fires cancels the timeout, so
                // the timeout dialog only appears for pages that never finish.
                stopTimeoutHandler();
            }
        }
    };

    /**
     * Web view client for Honeywell
     */
    private final WebViewClient mWebViewClient = new WebViewClientWithErrorListener() {
        // Watches every navigation for the redirect to the callback URI, which carries the
        // authorization code as a query parameter.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.d(TAG, "Loading url " + url);
            String uri = mThermostatService.getCallBackUri();
            // A prefix match is used because the callback URL carries query parameters after the
            // registered URI.
            if (url.startsWith(uri)) {
                // extract the result
                String authCode = AuthUtils.parseCodeQuery(url);
                if (authCode == null) {
                    // failed to get the authorization code - cannot proceed.
                    AppLog.d(TAG, "Error parsing result from Honeywell: " + url);
                    handleHoneywellTimeout();
                } else {
                    AppLog.d(TAG, "Got authorization code for Honeywell");
                    signIn(authCode);
                }
                // Returning true keeps the WebView from loading the callback URL itself. Any other
                // URL returns false and loads normally.
                return true;
            }

            // load the url
            return false;
        }

        @Override
        protected void onReceivedError(int errorCode) {
            // Only a host-lookup failure leads to the error dialog. Other error codes fall through
            // without action.
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP:
                    handleHoneywellTimeout();
                    break;
            }
        }

        // Timeout reported by WebViewClientWithErrorListener. It is handled like a connection
        // error, with an OK dialog that goes back.
        @Override
        protected void onTimeout() {
            handleHoneywellTimeout();
        }

        // Nothing extra is needed when a page finishes in time, because the progress client
        // already stops this fragment's own timer.
        @Override
        protected void onPageFinishedInTime(WebView view, String url) {
        }
    };

    /**
     * Shared by the timeout dialog's cancel button and the error dialog's OK button. Both hide any
     * sign-in progress dialog and leave the screen.
     */
    private final DialogInterface.OnClickListener mOnCancelClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideProgressDialog();
            mListener.goBack();
        }
    };


    /**
     * Loads sign in page given client code
     */
    private void loadSignInPage() {
        // Any earlier timer is cancelled first so that a retry or a second onResume never leaves
        // two timeout runnables pending.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler = null;
        }
        mTimeoutHandler = new Handler();
        mTimeoutHandler.postDelayed(mTimeoutRunnable,
                getResources().getInteger(R.integer.default_web_timeout));

        // The authorize path is a format string filled, in order, with the app id, the callback
        // URI and a fresh state value, so each load uses a different state.
        String uri = String.format(mThermostatService.getAuthorizePath(),
                mThermostatService.getAppId(),
                mThermostatService.getCallBackUri(),
                URL_STATE_KEY + System.nanoTime() + "-" + new SecureRandom().nextInt());
        AppLog.i(TAG, "Setting URL for honeywell client code: " + uri);
        // Called with the full sign-in URL just before it is loaded into the WebView.
        GeneralHelper.clearDomainCookie(getContext(), uri);
        mWebViewHoneywellSignIn.loadUrl(uri);
    }

    /**
     * Handles a timeout or connection error while waiting for the web page to load.
     */
    private void handleHoneywellTimeout() {
        // The dialog is skipped when the fragment is detached or the activity is finishing, since
        // there is no window to show it in.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mWebViewHoneywellSignIn.stopLoading();
            hideProgressDialog();

            // Replaces rather than stacks an earlier error dialog, such as one shown for a
            // server-connection error.
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            mErrorDialog = (AlertDialog) GUIHelper.showAlertDialog(getActivity(), getString(R.string.ok_button), mOnCancelClickListener,
                    getString(R.string.unable_to_connect_honeywell));
        }
    }

    /**
     * Signs in to the Thermostat Service given the access code provided by the web page
     *
     * @param authorizationCode authorization code
     */
    private void signIn(String authorizationCode) {
        // Exchanges the authorization code on a background task. The progress dialog stays up
        // until the task completes.
        showProgressDialog(R.string.progress_message_signing_in);
        TimedCallable<Void> callable = new HoneywellSignInCallable(mThermostatService);
        callable.setParams(Collections.singletonList(authorizationCode));
        mHoneywellSignInTask = new TaskComposer(callable);
        // The completion callback runs on the UI thread, so it can hide dialogs directly. Success
        // is only logged here; storing the token waits for the THERMOSTAT_SIGNED_IN event.
        mHoneywellSignInTask.execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean isAllFailed) {
                hideProgressDialog();
                // isAllFailed true means the single callable failed, which is reported with the
                // same dialog used for load errors.
                if (!isAllFailed) {
                    AppLog.i(TAG, "Successfully logged in to Honeywell");
                } else {
                    AppLog.d(TAG, "Unable to login to Honeywell successfully");
                    handleHoneywellTimeout();
                }
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Sticky delivery on the main thread means a sign-in result posted while the fragment was
     * paused still arrives when onResume registers again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum thermostatInfo) {
        switch (thermostatInfo) {
            case THERMOSTAT_SIGNED_IN:
                /* Remove the event from sticky, so it does not get invoked again */
                EventBus.getDefault().removeStickyEvent(thermostatInfo);
                if (mHoneywellSignInTask != null) {
                    // Clear the finished task so that onPause does not cancel it
                    mHoneywellSignInTask = null;
                }
                // The token is read from the service after a successful sign-in. Credentials and
                // error status are stored under the service type's enum name.
                AccessToken token = mThermostatService.getAccessToken();
                AppLog.i(TAG, "Honeywell successfully logged in");
                // Save honeywell token
                CloudHVACUser.getInstance().saveThermostatCredentialsForService(getContext(),
                        mThermostatService.getServiceType().name(),
                        token.getToken());

                // Marks the service as working again, so any earlier error state for it is
                // replaced with NORMAL.
                CloudHVACUser.getInstance().setThermostatErrorStatusForService(getContext(),
                        mThermostatService.getServiceType().name(),
                        CloudHVACUser.ThermostatErrorStatusEnum.NORMAL);

                mListener.goBack();
                break;
            // Only logged and the task cleared. No dialog is shown here for an authentication
            // failure.
            case THERMOSTAT_SIGN_IN_ERROR:
                if (mHoneywellSignInTask != null) {
                    mHoneywellSignInTask = null;
                }
                AppLog.e(TAG, "Honeywell authentication failure!");
                break;
            case THERMOSTAT_SERVER_CONNECTION_ERROR:
                if (mHoneywellSignInTask != null) {
                    mHoneywellSignInTask = null;
                }
                AppLog.e(TAG, "Honeywell server unavailable!");
                // The helper receives the current dialog, and its result is kept in mErrorDialog
                // so later error paths can dismiss it.
                mErrorDialog = GUIHelper.showDialogIfNotDisplaying(getActivity(), mErrorDialog, R.string.err_message_thermostat_server_unavailable);
                break;
            default:
                break;
        }
    }

    /**
     * Registering before loading lets any sticky sign-in event be delivered. Each resume reloads
     * the sign-in page with a new state and timer.
     */
    @Override
    public void onResume() {
        GeneralHelper.registerEventBus(this);
        loadSignInPage();
        super.onResume();
    }

    @Override
    public void onPause() {
        GeneralHelper.unregisterEventBus(this);
        super.onPause();
        // There is a case where this fragment is paused but not actually removed (e.g. rotating).
        // Do not need to cancel pending tasks in that case.
        if (isRemoving()) {
            // Cancelling the task and timer only on removal keeps a sign-in alive across a
            // rotation, while a fragment that is leaving stops both.
            if (mHoneywellSignInTask != null) {
                mHoneywellSignInTask.cancel();
                mHoneywellSignInTask = null;
            }
            if (mTimeoutHandler != null) {
                mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                mTimeoutHandler = null;
            }
        }
    }
}
