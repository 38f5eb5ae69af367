/*
 * Hosts the cloud account editing page in a WebView with JavaScript and DOM storage enabled,
 * showing the host's progress dialog while it loads. A custom client reveals the page once a URL
 * ending in "edit" finishes loading, retries when a browser error page ends up loaded instead, and
 * treats load errors and timeouts alike by blanking the WebView and showing a no-connection dialog
 * whose OK navigates back. Tapping a link whose target contains "sign_out" triggers the app's own
 * sign-out handling. The host activity must be a BaseHandsetActivity for the progress dialog
 * casts, and provides title and back navigation through IFragmentTitleListener.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dradalor.cloudthings.UriCreator;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseHandsetActivity;
import com.dradalor.lutronconnect.cloud.CloudConfiguration;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.webview.WebViewClientWithErrorListener;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class EditAccountFragment extends BaseDradalorFragment {

    private static final String TAG = "EditAccountFragment";

    private IFragmentTitleListener mListener;
    private WebView mWebViewEditAccount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast leaves the listener null after logging; onCreateView's setTitle and
            // the dialog's OK handler both call it.
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException cce) {
            AppLog.e(cce);
        }
    }

    @Override
    public void setupHeader() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup container_view = (ViewGroup) inflater.inflate(R.layout.activity_edit_account, container, false);

        mWebViewEditAccount = (WebView) container_view.findViewById(R.id.webview_edit_account);
        // The client must be set before loadEditPage, so the first load's errors, timeout and
        // completion already reach the handlers below.
        mWebViewEditAccount.setWebViewClient(mWebViewClient);

        //enable JavaScript
        WebSettings webSettings = mWebViewEditAccount.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        loadEditPage();

        mListener.setTitle(getString(R.string.settings_account));

        return container_view;
    }

    private void loadEditPage() {
        ((BaseHandsetActivity) getActivity()).showProgressDialog(getString(R.string.loading));
        // The URL is built from the configured device login URL each time, so a retry after a
        // browser error page requests the same address again.
        mWebViewEditAccount.loadUrl(UriCreator.createEditAccountUri(CloudConfiguration.getDeviceLoginUrl()).toString());
    }

    private final WebViewClient mWebViewClient = new WebViewClientWithErrorListener() {
        @Override
        protected void onReceivedError(final int errorCode) {
            showErrorDialog();
        }

        @Override
        protected void onTimeout() {
            showErrorDialog();
        }

        @Override
        protected void onPageFinishedInTime(WebView view, String url) {
            // The WebView is revealed only when the edit page itself has loaded, so a failed or
            // intermediate page is not shown to the user.
            if (url.endsWith("edit")) {
                mWebViewEditAccount.setVisibility(View.VISIBLE);
            } else if (url.endsWith("chromewebdata") && getActivity() != null) {
                // hide the browser error page and load the edit page again
                mWebViewEditAccount.setVisibility(View.INVISIBLE);
                loadEditPage();
            }

            // The activity check avoids a crash when the page finishes after the fragment has been
            // detached.
            if (getActivity() != null ){
                ((BaseHandsetActivity) getActivity()).hideProgressDialog();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            // Only link taps are inspected; redirects and script-driven navigations have no anchor
            // hit result.
            if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) { // a link was tapped
                if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("sign_out")) {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        GeneralHelper.handleExitDemoOrSignOut(activity);
                    }
                }
            }
            // Returning false lets the WebView load every URL itself, including the sign-out link
            // after sign-out handling has started.
            return false;
        }
    };

    private void showErrorDialog() {
        final Activity activity = getActivity();
        // Showing a dialog on a detached or finishing activity would fail, so errors arriving late
        // are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posted to the WebView's queue so the blank page replaces the failed one after the
        // current client callback returns.
        mWebViewEditAccount.post(new Runnable() {
            @Override
            public void run() {
                mWebViewEditAccount.loadUrl("about:blank"); // unload the current page
            }
        });

        GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.alert_message_no_connection), mOnOkClickListener);
    }

    private final DialogInterface.OnClickListener mOnOkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mListener.goBack();
        }
    };
}
