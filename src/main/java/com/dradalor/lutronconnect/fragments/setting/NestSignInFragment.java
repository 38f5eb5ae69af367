/*
 * Runs the thermostat account sign-in inside a WebView, OAuth style. loadSignInPage opens the
 * service's authorize URL with a fresh random state. mWebViewClient watches each navigation: when
 * the page redirects to the service's callback URI, parseCodeQuery pulls out the code, but only if
 * the state echoes the one sent. signInToNest then runs NestSignInCallable through TaskComposer.
 * The outcome arrives as sticky EventBus notifications, which this fragment receives only between
 * onResume and onPause. Host-lookup errors and load timeouts hide the WebView and show an error
 * text instead. The host activity must implement IFragmentTitleListener, because onCreateView and
 * navigateBack call it.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.callable.NestSignInCallable;
import com.dradalor.lutronconnect.common.webview.WebViewClientWithErrorListener;
import com.dradalor.lutronconnect.communication.cloudhvac.CloudHVACLogoutAsyncTask;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NestSignInFragment extends BaseDradalorFragment {
    private static final String TAG = "NestSignInFragment";

    // WebView encoding.
    private static final String AUTH_CODE_ENCODING = "UTF-8";

    // Keys to obtain info from response.
    private static final String AUTH_CODE_KEY = "code";
    private static final String AUTH_STATE_KEY = "state";
    private static final String ACCESS_TOKEN_KEY = "access_token_key";

    // Package name of Nest app on Google Play store
    private static final String NEST_GOOGLE_PLAY_APP_PACKAGE_NAME = "com.nestlabs.android";

    // Nest Home page
    private static final String NEST_SIGN_UP_URL = "https://home.nest.com/home";

    // WebView.
    private WebView mSignInWebView = null;
    /**
     * Hidden in favour of nothing until onWebError swaps it in for the WebView.
     */
    private TextView mErrorText;

    // Service Identifier.
    private final NetThermostatService mThermostatService =
            NetThermostatManager.getInstance().getServiceByType(
                    NetThermostatManager.NetThermostatServiceType.Nest);

    /**
     * Set while a sign-in task started by signInToNest may be running. It is cleared when a
     * sign-in result notification arrives, and cancelled in onPause only when the fragment is
     * being removed.
     */
    private TaskComposer mNestSignInTask = null;

    // Interface to change title.
    private IFragmentTitleListener mListener;

    /**
     * Filled from the service when THERMOSTAT_SIGNED_IN arrives; its token string is what gets
     * saved as credentials.
     */
    private AccessToken mToken = null;

    // State value sent with the authorization request.
    private String mAuthState = null;

    /**
     * A failed cast is only logged and leaves mListener null. Later setTitle and goBack calls
     * dereference it, so the host must implement IFragmentTitleListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException ex) {
            AppLog.e(ex);
        }
    }

    @Override
    public void setupHeader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_cloud_thermostat_sign_in, container, false);

        mSignInWebView = (WebView) contentView.findViewById(R.id.web_view_cloud_thermostat_sign_in);
        mErrorText = (TextView) contentView.findViewById(R.id.nest_error_message);

        // Installed before loadSignInPage runs, so the first load and every redirect after it pass
        // through mWebViewClient.
        mSignInWebView.setWebViewClient(mWebViewClient);

        WebSettings webSettings = mSignInWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        loadSignInPage();

        mListener.setTitle(getString(R.string.sign_in));

        return contentView;
    }

    private void loadSignInPage() {
        // Each load makes a new expected state, for example "app-state123456789--42" from a
        // nanoTime value and a SecureRandom int, which may be negative. Loading again replaces it,
        // so a callback carrying an older state is rejected by parseCodeQuery.
        mAuthState = "app-state" + System.nanoTime() + "-" + new SecureRandom().nextInt();
        // The authorize path is used as a format pattern, filled with the app id first and the
        // state second, in that order.
        String strAuthUrl = String.format(mThermostatService.getAuthorizePath(),
                mThermostatService.getAppId(), mAuthState);

        // Load the URL. After account login, we will get the authorization code.
        AppLog.d("Setting URL for Nest client code: " + strAuthUrl);

        GeneralHelper.clearDomainCookie(getContext(), strAuthUrl);
        mSignInWebView.loadUrl(strAuthUrl);
    }

    // Returns the authorization code from the URL query, or null if missing, if the state does not
    // match the one sent with the request, or the URL is malformed.
    private String parseCodeQuery(String uriString) {
        List<NameValuePair> queryParams;
        try {
            queryParams = URLEncodedUtils.parse(new URI(uriString), AUTH_CODE_ENCODING);
            String code = null;
            String state = null;
            // Only the first code and the first state parameter are kept; later duplicates are
            // ignored. For example, "?code=A&state=S&code=B" yields code A with state S.
            for (NameValuePair item : queryParams) {
                AppLog.d(TAG + " Parsed parameters: " + item.getName());
                if (code == null && item.getName().equals(AUTH_CODE_KEY)) {
                    code = item.getValue();
                } else if (state == null && item.getName().equals(AUTH_STATE_KEY)) {
                    state = item.getValue();
                }
            }
            // Returns null for a missing state, a mismatched state, or a null mAuthState. A
            // matching state with no code parameter also returns null.
            if (mAuthState != null && mAuthState.equals(state)) {
                return code;
            }
        } catch (URISyntaxException eError) {
            AppLog.d(TAG + " URI syntax error parsing code query from Nest");
        }
        return null;
    }

    /**
     * In shouldOverrideUrlLoading, returning true stops the WebView from loading the URL itself,
     * and returning false lets it load the URL normally.
     */
    private final WebViewClient mWebViewClient = new WebViewClientWithErrorListener() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Don't process if timeout happens
            if (!isTimeout()) {
                AppLog.d(TAG + " Loading url " + url);

                // Check URL first, see if Nest URL continues the auth process
                if (url.startsWith(mThermostatService.getCallBackUri())) {
                    // Process parse the URL
                    String authCode = parseCodeQuery(url);
                    // A null result covers a missing code, a wrong state and a malformed URL; each
                    // of these just leaves the screen. In either branch the callback URL itself is
                    // never loaded.
                    if (authCode == null) {
                        navigateBack();
                        return true;
                    } else {
                        AppLog.d(TAG + " Got authorization code for Nest");
                        // Sign in to Nest
                        signInToNest(authCode);
                        return true;
                    }
                } else if (url.equalsIgnoreCase(NEST_SIGN_UP_URL)) {
                    // The match is exact apart from case, so the sign-up URL with a query string
                    // or an extra path falls through and loads normally.
                    AppLog.d(TAG + " User went down sign-up path");
                    // User went down the sign-up path, tell them they need the Nest app to sign in
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    // Returning true below suppresses the sign-up page whatever the user picks.
                    // Yes opens the store listing for the app package, and No leaves the current
                    // page showing.
                    alert.setMessage(getString(R.string.alert_message_nest_signup_flow))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    GeneralHelper.navigateToGooglePlayStorePackage(getActivity(),
                                            NEST_GOOGLE_PLAY_APP_PACKAGE_NAME);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // leave the user where they are
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    return true;
                }
            } else {
                // After a timeout every navigation is swallowed, so the page stays frozen while
                // onTimeout shows the error text.
                return true;
            }

            // Any URL that is neither the callback nor the sign-up page loads in the WebView as
            // usual.
            return false;
        }

        @Override
        protected void onReceivedError(int errorCode) {
            // Only host-lookup failures switch to the error text; other error codes leave the page
            // as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                onWebError();
            }
        }

        @Override
        protected void onPageFinishedInTime(WebView view, String url) {
        }

        @Override
        protected void onTimeout() {
            onWebError();
        }
    };

    /**
     * Show an error message, as the web page cannot be found.
     */
    private void onWebError() {
        final Activity activity = getActivity();
        // WebView callbacks can arrive after the fragment has left its activity, so the views are
        // only touched while an activity exists and is not finishing.
        if (activity != null && !activity.isFinishing()) {
            mSignInWebView.setVisibility(View.GONE);
            mErrorText.setVisibility(View.VISIBLE);
        }
    }


    private void navigateBack() {
        mListener.goBack();
    }

    /**
     * The code is the single parameter of NestSignInCallable. execute gets a null listener, so
     * this method never sees the outcome; onThermostatUpdateReceived handles the result
     * notifications instead.
     */
    private void signInToNest(String authCode) {
        AppLog.d(TAG, "Successfully got authCode");

        // Now sign in with the auth code
        NestSignInCallable callable = new NestSignInCallable();
        callable.setParams(Collections.singletonList(authCode));
        mNestSignInTask = new TaskComposer(callable);
        mNestSignInTask.execute(null, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Used for sign-in error notifications. It stops any page load and shows a cancelable message,
     * leaving the user on this screen.
     */
    private void handleNestSigninTimeout() {
        mSignInWebView.stopLoading();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.err_message_nest_connection_timeout))
                .setCancelable(true);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Sticky delivery means a notification posted before registration in onResume still arrives
     * once the fragment registers. MAIN mode lets the handler touch views and dialogs directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum notification) {
        switch(notification) {
            case THERMOSTAT_SIGNED_IN:
                // Removing the sticky event stops the same sign-in success from being delivered
                // again at the next registration.
                EventBus.getDefault().removeStickyEvent(notification);
                if (mNestSignInTask != null) {
                    mNestSignInTask = null;
                }
                AppLog.d( TAG + " Nest successfully logged in");
                // Credentials are saved under the service type's enum name, and the service's
                // error status is reset to NORMAL.
                mToken = mThermostatService.getAccessToken();
                CloudHVACUser.getInstance().saveThermostatCredentialsForService(
                        getContext(), mThermostatService.getServiceType().name(), mToken.getToken());
                CloudHVACUser.getInstance().setThermostatErrorStatusForService(
                        getContext(), mThermostatService.getServiceType().name(), CloudHVACUser.ThermostatErrorStatusEnum.NORMAL);
                break;
            case THERMOSTAT_SIGN_IN_ERROR:
                if (mNestSignInTask != null) {
                    mNestSignInTask = null;
                }
                AppLog.d(TAG + " Nest authentication failure!");
                handleNestSigninTimeout();
                break;
            // Once the account has at least one thermostat, the screen closes. With none, a dialog
            // that cannot be cancelled forces OK, which starts a logout task for the service and
            // then goes back. A null service does nothing.
            case THERMOSTAT_DATA_REFRESHED:
                AppLog.d(TAG + " Nest Thermostat data refreshed");
                final NetThermostatService service =
                        NetThermostatManager.getInstance().getServiceByType(
                                NetThermostatManager.NetThermostatServiceType.Nest);
                if (service != null) {
                    if (service.getThermostats().size() > 0) {
                        navigateBack();
                    } else {
                        // No devices associated with Nest account, sign out
                        AppLog.e(TAG, "No thermostats found for Nest account, logging out!");
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setMessage(getString(R.string.alert_message_no_nest_device))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        new CloudHVACLogoutAsyncTask(getContext(), service).execute();
                                        navigateBack();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Registration happens here, so pending sticky notifications are delivered as soon as the
        // fragment resumes.
        GeneralHelper.registerEventBus(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        GeneralHelper.unregisterEventBus(this);
        super.onPause();
        // Notifications stop at every pause, but the task is cancelled and the WebView stopped
        // only when the fragment is being removed. A plain pause leaves sign-in running.
        if (isRemoving()) {
            if (mNestSignInTask != null) {
                mNestSignInTask.cancel();
                mNestSignInTask = null;
            }
            mSignInWebView.stopLoading();
        }
    }
}
