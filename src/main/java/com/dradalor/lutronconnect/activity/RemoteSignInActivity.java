package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.dradalor.cloudthings.CloudConstants;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudConfiguration;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.SystemCertificateManager;
import com.dradalor.lutronconnect.common.asynctask.GetHomeListAsyncTask;
import com.dradalor.lutronconnect.common.callable.AccessTokenReadCallable;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.common.webview.WebViewClientWithErrorListener;
import com.dradalor.lutronconnect.listener.HomeListReceiver;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;

import java.util.List;

/**
 * Signs the user in to the cloud account: shows the account service's authorization page, takes
 * the authorization code from the page the service ends on, exchanges it for the access token,
 * then makes the account the current session and loads the account's homes. One home is
 * authorized and loaded from the landing screen, several are offered for choice, and an account
 * without a home goes on to find a bridge to add.
 * <p>
 * Extras: "extra_forced_re_log_in" (the saved account home needs a new token: only the token is
 * fetched, then the landing screen loads the home again). Started for a result, the screen
 * returns RESULT_OK once signed in and the account's homes are loaded.
 */
public class RemoteSignInActivity extends BaseHandsetActivity implements HomeListReceiver {

    private static final String LOGGER_TAG = RemoteSignInActivity.class.getSimpleName();

    private static final String EXTRA_FORCED_RE_LOG_IN = "extra_forced_re_log_in";

    /**
     * The code is shown to the user rather than sent to a callback; the token request names the
     * same redirect.
     */
    private static final String REDIRECT_URI_OUT_OF_BAND = "urn:ietf:wg:oauth:2.0:oob";
    private static final String AUTHORIZE_PATH = "/oauth/authorize";

    private WebView mWebView;
    private View mProgressBar;

    /**
     * Set once a code was taken from a page, so the code is used only once.
     */
    private boolean mCodeReceived;

    private GetHomeListAsyncTask mHomeListAsyncTask;
    private TaskComposer mAccessTokenTask;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.activity_remote_sign_in);
        setScreenTitle(R.string.sign_in);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mProgressBar = findViewById(R.id.progress_bar_remote_sign_in);
        mWebView = findViewById(R.id.web_view_remote_sign_in);
        // The client is set before the first load so every navigation of the sign-in page passes
        // the code check.
        mWebView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = mWebView.getSettings();
        // These settings apply to every page the view loads, including the pages the account
        // service redirects to.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        loadSignInPage();
    }

    /**
     * @return the authorization page of the account service for this app
     */
    static Uri getAuthorizationUri() {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(CloudConfiguration.getDeviceLoginUrl())
                .encodedPath(AUTHORIZE_PATH)
                .appendQueryParameter(CloudConstants.KEY_CLIENT_ID, CloudConfiguration.getApplicationId())
                .appendQueryParameter(CloudConstants.KEY_REDIRECT_URL, REDIRECT_URI_OUT_OF_BAND)
                .appendQueryParameter(CloudConstants.KEY_RESPONSE_TYPE, CloudConstants.KEY_CODE)
                .build();
    }

    private void loadSignInPage() {
        // Retry comes here after a failed token exchange, when the flag is already set; without
        // the reset the new page's code would be ignored.
        mCodeReceived = false;
        final String uri = getAuthorizationUri().toString();
        // A session of an earlier account must not sign the user in again without asking.
        GeneralHelper.clearDomainCookie(this, uri);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(uri);
    }

    /**
     * Takes the authorization code from a page of the account service, if the page carries one.
     *
     * @return true when the page carried a code (it is then being exchanged)
     */
    private boolean handleCodeIfPresent(final String url) {
        // Once a code was taken, later callbacks return true, so navigation stays blocked and the
        // code is not exchanged a second time. A null URL carries no code.
        if (mCodeReceived || url == null) {
            return mCodeReceived;
        }
        final Uri uri = Uri.parse(url);
        // Only the account service hands out the code; other pages' "code" parameters are not it.
        if (!CloudConfiguration.getDeviceLoginUrl().equalsIgnoreCase(uri.getEncodedAuthority())) {
            return false;
        }
        final String authorizationCode = AuthUtils.parseCodeQuery(url);
        if (CommonUtils.isNullOrEmpty(authorizationCode)) {
            return false;
        }
        AppLog.i(LOGGER_TAG, "Got authorization code");
        // Both page callbacks can report the same page, so the flag is set before the exchange
        // starts.
        mCodeReceived = true;
        mWebView.stopLoading();
        fetchAccessToken(authorizationCode);
        return true;
    }

    private final WebViewClient mWebViewClient = new WebViewClientWithErrorListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page with the code is not loaded; the code is used instead.
            return handleCodeIfPresent(url);
        }

        @Override
        protected void onPageFinishedInTime(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            // The initial loadUrl does not pass shouldOverrideUrlLoading, so a finished page is
            // checked for a code as well.
            handleCodeIfPresent(url);
        }

        @Override
        protected void onReceivedError(int code) {
            // Only host lookup, connect and timeout errors stop the sign-in; other error codes
            // leave the page as it is.
            if (code == WebViewClient.ERROR_HOST_LOOKUP || code == WebViewClient.ERROR_CONNECT
                    || code == WebViewClient.ERROR_TIMEOUT) {
                showUnableToSignIn();
            }
        }

        @Override
        protected void onTimeout() {
            showUnableToSignIn();
        }
    };

    private void showUnableToSignIn() {
        // No dialog is shown once the screen is closing.
        if (isFinishing()) {
            return;
        }
        mWebView.stopLoading();
        mProgressBar.setVisibility(View.GONE);
        hideProgressDialog();
        // Retry loads the authorization page again, so a new code is taken for the next exchange.
        GUIHelper.showAlertDialog(this, null, getString(R.string.alert_message_unable_to_sign_in),
                getString(R.string.retry), (dialog, which) -> loadSignInPage(),
                getString(R.string.cancel), (dialog, which) -> finish());
    }

    private void fetchAccessToken(final String authorizationCode) {
        showProgressDialog(R.string.progress_message_signing_in);
        mAccessTokenTask = new TaskComposer(new AccessTokenReadCallable(authorizationCode));
        mAccessTokenTask.execute((results, allResultsAreExceptions) -> {
            // Cleared first, so onDestroy does not cancel a task that has already delivered its
            // result.
            mAccessTokenTask = null;
            // The result comes back on the UI thread and may arrive after the screen was closed.
            if (isFinishing()) {
                return;
            }
            // An empty result list counts as a failure.
            final Object result = results.isEmpty() ? null : results.get(0);
            // Anything but a non-empty string is a failure; the result itself is logged.
            if (allResultsAreExceptions || !(result instanceof String) || CommonUtils.isNullOrEmpty((String) result)) {
                AppLog.e(LOGGER_TAG, "Unable to fetch the access token: " + result);
                showUnableToSignIn();
            } else {
                hideProgressDialog();
                onSignedIn((String) result);
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    private void onSignedIn(final String accessToken) {
        // The token belongs to the account, so the account session is current before it is
        // stored and before the account's homes are saved.
        if (!ApplicationModeHelper.isRemoteAccountMode()) {
            // The session is pushed only when account mode is not active yet; otherwise the
            // current session receives the token.
            SessionManager.getInstance().push(new AccountSession(getApplicationContext()));
        }
        SystemManager.getInstance().storeAccessToken(accessToken);

        if (getIntent().getBooleanExtra(EXTRA_FORCED_RE_LOG_IN, false)) {
            // The account's home is saved already; the landing screen loads it with the new token.
            goOn();
        } else {
            // The new token is handed over directly rather than read back from SystemManager.
            fetchHomeList(accessToken);
        }
    }

    private void fetchHomeList(final String accessToken) {
        mHomeListAsyncTask = new GetHomeListAsyncTask(this, accessToken, this);
        mHomeListAsyncTask.execute();
    }

    /**
     * Back to the caller with the result, or from the landing screen on with the signed-in
     * account.
     */
    private void goOn() {
        // A caller that asked for a result carries on by itself; otherwise the landing screen
        // comes next.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            MultiHomeHelper.goToLandingScreen(this);
        }
        finish();
    }

    @Override
    public void onSingleHomeReceived(final ProcessorSystem singleHome) {
        // A caller that asked for a result gets RESULT_OK whatever the number of homes, none
        // included.
        if (getCallingActivity() != null) {
            goOn();
            return;
        }
        // The landing screen opens only after the home's certificates were downloaded and the home
        // was authorized.
        new SystemCertificateManager(this, new SystemCertificateManager.OnSystemAuthorizationListener() {
            @Override
            public void onAuthorizedSystem(final ProcessorSystem processorSystem) {
                goOn();
            }

            @Override
            public void onLogoutOptionClicked() {
                GeneralHelper.handleExitDemoOrSignOut(RemoteSignInActivity.this, false);
            }
        }).downloadCertificatesWithoutUserInteraction(singleHome);
    }

    @Override
    public void onNoHomeReceived() {
        if (getCallingActivity() != null) {
            goOn();
            return;
        }
        // The account has no home yet: find the bridge to add to it.
        startActivity(new Intent(this, InitialDiscoveryActivity.class));
        // Finished, so back does not return to the sign-in page.
        finish();
    }

    @Override
    public void onMultiHomeReceived(final List<ProcessorSystem> homeList) {
        if (getCallingActivity() != null) {
            goOn();
            return;
        }
        MultiHomeHelper.launchMultiHomeScreen(this);
    }

    @Override
    public void onHomeListFetchingError() {
        // Retry uses the token that onSignedIn stored; the other choice signs out.
        GUIHelper.showServerNotRespondingDialog(this,
                (dialog, which) -> fetchHomeList(SystemManager.getInstance().getAccessToken()),
                (dialog, which) -> GeneralHelper.handleExitDemoOrSignOut(this, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A token exchange or home list load still running is stopped along with the screen.
        if (mAccessTokenTask != null) {
            mAccessTokenTask.cancel();
        }
        GeneralHelper.stopTasks(mHomeListAsyncTask);
    }

    /**
     * Sign-in comes before any project is loaded.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
