package com.dradalor.lutronconnect.presenter;

import android.content.Context;
import android.util.Pair;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.cloudthings.AuthorizationErrorEnum;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.RemoteAccessWithCodeContract;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.session.TemporaryAccessUsingCodeSession;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

/**
 * Presenter for gaining remote access with a code. The code comes either from the starting screen
 * or from user input, and is tracked for analytics.
 */
public class RemoteAccessWithCodePresenter implements RemoteAccessWithCodeContract.Presenter {

    private boolean mUsingStartingCode = false;
    private final RemoteAccessWithCodeContract.View mView;

    public RemoteAccessWithCodePresenter(RemoteAccessWithCodeContract.View view) {
        mView = view;
    }

    @Override
    public void start(String code) {
        // A non-empty starting code is filled in and submitted straight away, without waiting for
        // a click.
        if (!CommonUtils.isNullOrEmpty(code)) {
            mView.setupUi(true);
            mView.setAccessCode(code);
            mUsingStartingCode = true;  // keep track of whether the code was entered by user or if we started with it.
            getRemoteAccess(code);
        } else {
            mView.setupUi(false);
        }

        // The button state is read back from the view, so it reflects the code actually shown on
        // screen.
        boolean buttonEnabled = !CommonUtils.isNullOrEmpty(mView.getAccessCode());
        mView.setButtonEnabled(buttonEnabled);
    }

    @Override
    public void onAccessCodeChange(String newCode) {
        boolean buttonEnabled = !CommonUtils.isNullOrEmpty(newCode);
        mView.setButtonEnabled(buttonEnabled);
    }

    @Override
    public void onGetRemoteAccessClicked() {
        String code = mView.getAccessCode();
        // A manual submission resets the flag, so deep-link analytics count only the automatic
        // first attempt.
        mUsingStartingCode = false;
        getRemoteAccess(code);
    }

    private void getRemoteAccess(String code) {
        mView.showProgressMessage();
        TaskComposer validateToken = validateAccessCodeTask(code);

        validateToken.execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean allResultsAreExceptions) {
                // Only the first result is used, since the task has exactly one callable.
                handleResult(results.get(0));
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onHowToGetCodeClicked() {
        mView.moveToHowToGetCodeScreen();
    }

    void handleResult(Object result) {

        mView.hideProgressMessage();

        // UnAuthorized means the code was wrong. Every other authorization error shows the generic
        // message.
        if (result instanceof AuthorizationException) {
            mView.setupUi(false);
            // Hit the exception while code validation
            if (((AuthorizationException) result).getError() == AuthorizationErrorEnum.UnAuthorized) {
                // Show the WrongCode error message
                mView.showErrorForInvalidCode();
            } else {
                // any other authorization failure
                mView.showUnknownError();
            }
        } else if (result instanceof Pair && ((Pair) result).second instanceof List && ((List) ((Pair) result).second).size() > 0 && ((List) ((Pair) result).second).get(0) instanceof RemoteCredentialModel) {
            // The result must be a Pair of the MAC address and a non-empty list whose first
            // element is a credential model. Anything else counts as unexpected.
            if (mUsingStartingCode) {
                DradalorAnalytics.incrementProfileAttribute(mView.getContext().getString(R.string.profile_number_of_times_remote_assistance_entered_through_deeplink), 1L);
            } else {
                DradalorAnalytics.incrementProfileAttribute(mView.getContext().getString(R.string.profile_number_of_times_remote_assistance_entered_manually), 1L);
            }
            handleSystemSwitching((String) ((Pair) result).first, (List<RemoteCredentialModel>) ((Pair) result).second);
        } else {
            // Unexpected result
            mView.setupUi(false);
            mView.showUnknownError();
        }
    }

    private void handleSystemSwitching(final String normalizedMac, final List<RemoteCredentialModel> newCredentials) {
        // Check if the system is already exists against the received mac
        Context context = mView.getContext();
        SystemManager systemManager = SystemManager.getInstance();

        // A system with a new MAC address is added under a temporary code session. The session is
        // pushed before the system is set as default, and the order matters.
        if (!SessionManager.getInstance().containsSystemWitMac(normalizedMac)) {
            // Creating a temporary session for access granted by code
            TemporaryAccessUsingCodeSession temporarySession = new TemporaryAccessUsingCodeSession(context);
            SessionManager.getInstance().push(temporarySession);

            // Once the session itself is set. we should be good to switch
            systemManager.addOrUpdateSystemAndSetAsDefault(context, newCredentials, normalizedMac, null);

            mView.doneSwitchingSystem();
        } else {
            // If it is already available in the system manager it could be two scenarios
            // System might or might not be the same as the current default system
            boolean alreadyInDefault = normalizedMac.equalsIgnoreCase(systemManager.getMacAddressOfDefaultSystemIfAny());

            // Restore the state of the activity.
            mView.setupUi(false);

            // Get the name of the default system
            String systemDisplayName = null;
            try {
                // If no default system is loaded, the name stays null and is still passed to the
                // view.
                systemDisplayName = systemManager.getDefaultSystem().getDisplayName(context);
            } catch (SystemNotLoadedException e) {
                AppLog.e(e);
            }

            // First parameter to show already in use or not.
            // Second parameter name of the system
            mView.showAlreadyHaveAccess(alreadyInDefault, systemDisplayName);
        }
    }

    private TaskComposer validateAccessCodeTask(final String code) {
        return new TaskComposer(new TimedCallable<Pair<String, List<RemoteCredentialModel>>>() {
            @Override
            public void setParams(List params) {
                // no op
            }

            @Override
            public Pair<String, List<RemoteCredentialModel>> call() throws Exception {
                return AuthUtils.fetchRemoteCredentialsUsingOTP(code);
            }

            @Override
            public int getTimeout() {
                // The timeout is 30000, given as an int; it presumably means 30 seconds for the
                // code check.
                return 30000;
            }
        });
    }
}
