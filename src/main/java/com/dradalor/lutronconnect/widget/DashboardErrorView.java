/*
 * Compound view that inflates the dashboard's connectivity-error panel: a message line and seven
 * tappable actions (retry, help, sign in, update, add home, choose another home, logout).
 * hideAllViews hides every element and the public show methods reveal single ones. The individual
 * hide methods are private, so outside code can hide only through hideAllViews. Taps on any action
 * are routed through onClick to an IConnectivityErrorUIListener, and when no listener is set they
 * are only logged. Every show or hide step checks its view for null.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.connectivityerror.IConnectivityErrorUIListener;

public class DashboardErrorView extends LinearLayout implements View.OnClickListener {

    private static final String LOGGER_TAG = "DashboardErrorView";
    private static final String EMPTY_MESSAGE = "";
    private TextView mTvUnableToConnect;
    private TextView mTvDashboardRetryConnection;
    private TextView mTvDashboardHelp;
    private TextView mTvSignIn;
    private TextView mTvUpdateApp;
    private TextView mTvAddHome;
    private TextView mTvChooseAnotherHome;
    private TextView mTvLogout;
    /**
     * Null until setErrorUIListener is called; a later call replaces the previous listener.
     */
    private IConnectivityErrorUIListener mErrorUIListener;

    public DashboardErrorView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor chains to the three-argument form, so the layout is inflated exactly once
     * whichever one is used, including inflation from XML.
     */
    public DashboardErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intializeView();
    }

    private void intializeView() {
        // Logging is skipped when the view is shown in the layout editor preview.
        if (!isInEditMode()) {
            AppLog.i(LOGGER_TAG, "Initialize View");
        }
        // attachToRoot is true, so the inflated rows become children of this LinearLayout, and
        // lookups on root search this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_connectivity_error_view, this, true);
        mTvUnableToConnect = root.findViewById(R.id.tv_unable_to_connect);
        mTvDashboardRetryConnection = root.findViewById(R.id.tv_dashboard_retry_connection);
        mTvDashboardHelp = root.findViewById(R.id.tv_dashboard_help);
        mTvSignIn = root.findViewById(R.id.tv_dashboard_sign_in);
        mTvUpdateApp = root.findViewById(R.id.tv_update_app);
        mTvAddHome = root.findViewById(R.id.tv_dashboard_add_home);
        mTvChooseAnotherHome = root.findViewById(R.id.tv_dashboard_choose_home);
        mTvLogout = root.findViewById(R.id.tv_dashboard_logout);
        intializeClickListeners();
    }

    /**
     * All seven action views share this view as their listener; the unable-to-connect message gets
     * no listener and is not forwarded.
     */
    private void intializeClickListeners() {
        if (!isInEditMode()) {
            AppLog.i(LOGGER_TAG, "Intialize click listeners.");
        }
        mTvDashboardRetryConnection.setOnClickListener(this);
        mTvDashboardHelp.setOnClickListener(this);
        mTvSignIn.setOnClickListener(this);
        mTvUpdateApp.setOnClickListener(this);
        mTvAddHome.setOnClickListener(this);
        mTvChooseAnotherHome.setOnClickListener(this);
        mTvLogout.setOnClickListener(this);
    }

    public void setErrorUIListener(final IConnectivityErrorUIListener errorUIListener) {
        AppLog.i(LOGGER_TAG, "Set error UI listener.");
        mErrorUIListener = errorUIListener;
    }

    /**
     * Clears the message as well as hiding it, so old error text is not kept while hidden.
     */
    private void hideUnableToConnectView() {
        if (null != mTvUnableToConnect) {
            mTvUnableToConnect.setText(EMPTY_MESSAGE);
            mTvUnableToConnect.setVisibility(GONE);
        }
    }

    /**
     * Sets visibility and text together, so the message line appears with the given text even
     * after hideAllViews cleared it.
     */
    public void showUnableToConnectMessage(final String errorMessage) {
        if (null != mTvUnableToConnect) {
            mTvUnableToConnect.setVisibility(VISIBLE);
            mTvUnableToConnect.setText(errorMessage);
        }
    }

    private void hideRetryOption() {
        if (null != mTvDashboardRetryConnection) {
            mTvDashboardRetryConnection.setVisibility(GONE);
        }
    }

    public void showRetryOption() {
        if (null != mTvDashboardRetryConnection) {
            mTvDashboardRetryConnection.setVisibility(VISIBLE);
        }
    }

    private void hideUpdateOption() {
        if (null != mTvUpdateApp) {
            mTvUpdateApp.setVisibility(GONE);
        }
    }

    public void showUpdateOption() {
        if (null != mTvUpdateApp) {
            mTvUpdateApp.setVisibility(VISIBLE);
        }
    }

    public void showHelpOption() {
        if (null != mTvDashboardHelp) {
            mTvDashboardHelp.setVisibility(VISIBLE);
        }
    }

    private void hideHelpOption() {
        if (null != mTvDashboardHelp) {
            mTvDashboardHelp.setVisibility(GONE);
        }
    }

    public void showSignInOption() {
        if (null != mTvSignIn) {
            mTvSignIn.setVisibility(VISIBLE);
        }
    }

    private void hideSignInOption() {
        if (null != mTvSignIn) {
            mTvSignIn.setVisibility(GONE);
        }
    }

    public void showAddHomeOption() {
        if (null != mTvAddHome) {
            mTvAddHome.setVisibility(VISIBLE);
        }
    }

    private void hideAddHomeOption() {
        if (null != mTvAddHome) {
            mTvAddHome.setVisibility(GONE);
        }
    }

    public void showChooseAnotherHomeOption() {
        if (null != mTvChooseAnotherHome) {
            mTvChooseAnotherHome.setVisibility(VISIBLE);
        }
    }

    private void hideChooseAnotherHomeOption() {
        if (null != mTvChooseAnotherHome) {
            mTvChooseAnotherHome.setVisibility(GONE);
        }
    }

    public void showLogoutOption() {
        if (null != mTvLogout) {
            mTvLogout.setVisibility(VISIBLE);
        }
    }

    private void hideLogoutOption() {
        if (null != mTvLogout) {
            mTvLogout.setVisibility(GONE);
        }
    }

    /**
     * Hides all eight elements at once: the message and all seven actions.
     */
    public void hideAllViews() {
        hideHelpOption();
        hideRetryOption();
        hideUnableToConnectView();
        hideSignInOption();
        hideUpdateOption();
        hideAddHomeOption();
        hideChooseAnotherHomeOption();
        hideLogoutOption();
    }

    /**
     * Forwards the tap by view id to the matching listener callback; an id outside the seven
     * actions is ignored.
     */
    @Override
    public void onClick(View v) {
        if (null != mErrorUIListener) {
            switch (v.getId()) {
                case R.id.tv_dashboard_retry_connection:
                    mErrorUIListener.onRetryClicked();
                    break;
                case R.id.tv_dashboard_help:
                    mErrorUIListener.onHelpClicked();
                    break;
                case R.id.tv_dashboard_sign_in:
                    mErrorUIListener.onReSignInClicked();
                    break;
                case R.id.tv_update_app:
                    mErrorUIListener.onUpdateClicked();
                    break;
                case R.id.tv_dashboard_add_home:
                    mErrorUIListener.onAddHomeClicked();
                    break;
                case R.id.tv_dashboard_choose_home:
                    mErrorUIListener.onChooseAnotherHomeClicked();
                    break;
                case R.id.tv_dashboard_logout:
                    mErrorUIListener.onLogoutClicked();
                    break;

            }
        } else {
            AppLog.i(LOGGER_TAG, "UI listener is null.");
        }

    }
}
