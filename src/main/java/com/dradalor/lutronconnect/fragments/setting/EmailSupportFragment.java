/*
 * Collects a support request (name, phone, city/state, case number and free-text feedback) and
 * hands it to a support-file manager that gathers logs and opens an email client with a prebuilt
 * intent. On view creation it reads the fragment arguments, binds the views, fills labels and
 * starts an asynchronous client-setting read that decides whether the optional processor-logs
 * checkbox is shown. Tapping the next menu item validates the form, optionally confirms log
 * collection, then calls sendFeedback, which either launches the manager or asks the host activity
 * to reconnect first. The host activity must implement ISupportFragmentListener and calls back
 * into handleDisconnection, handleReconnectionWhileLogsAreBeingFetched, shouldShowDiscardAlert and
 * refresh, which share the reconnection flag and the cached manager.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.leaplib.leapmodel.LeapClientSettingModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.supportfeedback.SupportFileManager;
import com.dradalor.lutronconnect.supportfeedback.callable.ClientSettingReadCallable;
import com.dradalor.lutronconnect.supportfeedback.enums.SupportLogsOptionEnum;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.CheckableImageTitleSubtitleView;
import com.dradalor.uicomponents.views.FormFieldWithDividerItemView;

import java.util.List;

public class EmailSupportFragment extends BaseDradalorFragment implements FragmentRefreshReceiver {
    private static final String TAG = "FeedbackDebug." + EmailSupportFragment.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; only a grant delivered under this code
     * re-runs sendFeedback.
     */
    private static final int REQUEST_WRITE_FILE = 1001;
    private static final int SUBTITLE_MAX_LINES = 2;

    /**
     * Applied every time the processor-logs row is made visible, so showing the row resets it to
     * checked.
     */
    private static final boolean DEFAULT_INCLUDE_PROCESSOR_CHECKED = true;

    private View mContainer;

    private EditText mEtFormFeedback;
    private FormFieldWithDividerItemView mFormItemViewName;
    private FormFieldWithDividerItemView mFormItemViewPhone;
    private FormFieldWithDividerItemView mFormItemViewCityState;
    private FormFieldWithDividerItemView mFormItemViewCase;
    private TextView mTvRecipientName;
    private TextView mTvFeedbackQuestions;
    private TextView mTvValidationError;
    private ScrollView mRootScrollView;
    private CheckableImageTitleSubtitleView mCheckableViewProcessorLogs;

    /**
     * Set in onAttach from the host context; every callback in this class goes through it without
     * a null check.
     */
    private ISupportFragmentListener mListener;
    private String[] mRecipientAddresses;
    private boolean mNeedBridgeLogs;

    private SupportFileManager mSupportFileManager;
    /**
     * Log option the cached mSupportFileManager was built for; null until the first send, so the
     * first call always builds a manager.
     */
    private SupportLogsOptionEnum mCurrentSupportLogOption = null;

    /**
     * Bridges manager events to the host: opening the email client ends the activity, and each
     * log-process state change is forwarded to the listener.
     */
    private final SupportFileManager.ISupportManagerListener mSupportManagerListener = new SupportFileManager.ISupportManagerListener() {
        @Override
        public void onEmailClientOpened() {
            finishActivity();
        }

        @Override
        public void onSupportLogProcessStateUpdated(SupportFileManager.SupportLogManagerState state) {
            mListener.onSupportManagerStateUpdate(state);
        }
    };

    private SupportEmailModeEnum mSupportEmailMode = SupportEmailModeEnum.DRADALOR_SUPPORT;

    /**
     * Three states: null means the client setting has not been read successfully yet, TRUE or
     * FALSE is the compatibility result. Non-null also stops fetchClientSetting from reading
     * again.
     */
    private Boolean mProcessorLogsSupported = null;

    /**
     * Set when sendFeedback had to ask for a reconnection; while true, the next sendFeedback
     * launches even if the connection is still down, so the user is not looped back into
     * reconnecting.
     */
    private boolean mAttemptedReconnection = false;

    public interface ISupportFragmentListener extends IFragmentTitleListener{
        void onDisconnectedBeforeFetchingLogs();

        void onSupportManagerStateUpdate(SupportFileManager.SupportLogManagerState state);
    }

    public EmailSupportFragment() {
        // Required empty public constructor
    }

    /**
     * Argument keys here must match those read in initArgumentValues; the recipient array is later
     * passed unchanged into the email intent.
     */
    public static EmailSupportFragment newInstance(SupportEmailModeEnum supportEmailMode, String[] recipientList, boolean needBridgeLogs) {
        EmailSupportFragment fragment = new EmailSupportFragment();
        Bundle args = new Bundle();
        args.putSerializable("SupportEmailMode", supportEmailMode);
        args.putStringArray("SupportEmailRecipients", recipientList);
        args.putBoolean("keyFetchBridgeLogs", needBridgeLogs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface is only logged here, leaving mListener
            // null.
            mListener = (ISupportFragmentListener) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "This class must implement ISupportFragmentListener", e);
        }
    }

    @Override
    public void setupHeader() {
        mListener.setTitle(getString(R.string.email_support_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = inflater.inflate(R.layout.layout_email_support_fragment, container, false);
        configureToolbar(mContainer, true);
        return mContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader();
        // Order matters: arguments must be read before setupContent switches on the mode, and
        // views must be bound before setupContent fills them.
        initArgumentValues();
        initViews();
        setupContent();
    }

    private void initArgumentValues() {
        Bundle args = getArguments();

        // Without arguments the mode keeps its DRADALOR_SUPPORT default, recipients stay null and
        // bridge logs are not requested.
        if (args != null) {
            mSupportEmailMode = (SupportEmailModeEnum) args.get("SupportEmailMode");
            mRecipientAddresses = args.getStringArray("SupportEmailRecipients");
            mNeedBridgeLogs = args.getBoolean("keyFetchBridgeLogs");
        } else {
            AppLog.i(TAG, "No arguments found");
        }
    }

    private void fetchClientSetting() {
        AppLog.i(TAG, "fetchClientSetting called");
        // Once a result is stored the read is never repeated, so refresh only retries after a
        // failed or skipped read.
        if (mProcessorLogsSupported != null) {
            AppLog.i(TAG, "already get the client setting earlier. so exiting.");
            return;
        }
        // The read only makes sense when bridge logs are wanted and a connection exists; otherwise
        // the processor row stays hidden from setupIncludeProcessorView.
        if (mNeedBridgeLogs && TelnetManager.getInstance().isConnected()) {
            showProgressDialog(R.string.loading);

            new TaskComposer(new ClientSettingReadCallable()).execute(new OnCompleteListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onComplete(List results, boolean allResultsAreExceptions) {
                    AppLog.i(TAG, "Completed client setting callable.");
                    // Only a successful first result of the expected model type sets the flag; on
                    // failure it stays null, which hides the row below and leaves a later refresh
                    // free to try again.
                    if (allResultsAreExceptions == false && results.get(0) instanceof LeapClientSettingModel) {
                        AppLog.i(TAG, "Got Client setting (bridge versions) result");
                        LeapClientSettingModel leapClientSettingModel = (LeapClientSettingModel) results.get(0);
                        mProcessorLogsSupported = CompatibilityManager.isProcessorLogsSupported(leapClientSettingModel.getClientMinorVersion());
                    }
                    // Runs whether or not the read succeeded, so the progress dialog is always
                    // dismissed and the row matches the current flag.
                    setIncludeProcessorViewVisibility(mProcessorLogsSupported);
                    hideProgressDialog();
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        } else {
            AppLog.i(TAG, "Either bridge logs not required or Not connected to system. NeedBridgeLogs="+mNeedBridgeLogs);
        }
    }

    private void initViews() {
        mTvRecipientName = mContainer.findViewById(R.id.tv_email_support_recipient_name);
        mEtFormFeedback = mContainer.findViewById(R.id.et_feedback_content);
        mFormItemViewName = mContainer.findViewById(R.id.form_item_name);
        mFormItemViewPhone = mContainer.findViewById(R.id.form_item_phone);
        mFormItemViewCityState = mContainer.findViewById(R.id.form_item_city_state);
        mFormItemViewCase = mContainer.findViewById(R.id.form_item_case);
        mTvFeedbackQuestions = mContainer.findViewById(R.id.tv_feedback_questions);
        // Tints the info icon with the theme accent and places it as the right compound drawable,
        // which the touch handler in setupContent later hit-tests by index 2.
        Drawable rightDrawable = ViewUtils.multiplyWithColor(ContextCompat.getDrawable(getContext(),
                R.drawable.ic_info), ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.colorAccent));
        mTvFeedbackQuestions.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        mTvValidationError = mContainer.findViewById(R.id.tv_email_form_error);
        mRootScrollView = mContainer.findViewById(R.id.scrollview_email_support);
        mCheckableViewProcessorLogs = mContainer.findViewById(R.id.checkable_view_include_processor_logs);
    }

    private void setupContent() {
        // Default recipient text; only the dealer mode below may replace it.
        mTvRecipientName.setText(String.format(getString(R.string.email_support_recipient_name), getString(R.string.dradalor)));
        switch (mSupportEmailMode) {
            case DEALER_SUPPORT:
                // The dealer name is used only when both the dealer info and its name exist;
                // otherwise the default recipient text set above remains.
                if (ProjectManager.getInstance().getDefaultProject().getDealerInfo() != null &&
                        ProjectManager.getInstance().getDefaultProject().getDealerInfo().getDealerName() != null) {
                    mTvRecipientName.setText(getString(R.string.email_support_recipient_name,
                            ProjectManager.getInstance().getDefaultProject()
                            .getDealerInfo().getDealerName()));
                }
                break;
        }
        mTvValidationError.setText(getString(R.string.email_support_error_text, "*"));
        mFormItemViewName.setFormItemLabelText(getString(R.string.name_label));
        mFormItemViewName.isFieldMandatory(true);
        // Name is required and starts focused; city/state is also required, while phone and case
        // number are optional, matching isDataEnteredValid.
        mFormItemViewName.fieldInFocus();
        setupFormItemTextColorAndSize(mFormItemViewName);

        mFormItemViewPhone.setFormItemLabelText(getString(R.string.contact_phone_title) + " #");
        // Number-only input, so the phone value carries digits without symbols such as plus signs
        // or dashes.
        mFormItemViewPhone.setFormItemInputType(InputType.TYPE_CLASS_NUMBER);
        setupFormItemTextColorAndSize(mFormItemViewPhone);

        mFormItemViewCityState.setFormItemLabelText(getString(R.string.email_support_city_state));
        mFormItemViewCityState.isFieldMandatory(true);
        setupFormItemTextColorAndSize(mFormItemViewCityState);

        mFormItemViewCase.setFormItemLabelText(getString(R.string.email_support_case_number_label)
                + " #");
        mFormItemViewCase.setFormItemValueHint(getString(R.string.email_case_place_holder));
        setupFormItemTextColorAndSize(mFormItemViewCase);

        mTvFeedbackQuestions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Treats a press as a tap on the info icon when its raw x is at or past the
                    // view's right edge minus the icon width: with right 1000 and a 48 px icon, x
                    // 952 or more opens the dialog and consumes the event.
                    if (event.getRawX() >= (mTvFeedbackQuestions.getRight() - mTvFeedbackQuestions
                            .getCompoundDrawables()[2].getBounds().width())) {
                        GUIHelper.showAlertDialog(getActivity(), getString(R.string.ok_button),
                                null, getString(R.string.email_support_feedback_info));
                        return true;
                    }
                }
                // Presses elsewhere return false so the text view keeps its normal touch handling.
                return false;
            }
        });

        setupIncludeProcessorView();

        // Must follow setupIncludeProcessorView, because the callback toggles the row that method
        // has just configured.
        fetchClientSetting();
    }

    private void setupFormItemTextColorAndSize(FormFieldWithDividerItemView formItem) {
        // The pixel size is passed as a float to both label and value so all form items share one
        // text size.
        float size = getResources().getDimensionPixelSize(R.dimen.text_normal);
        formItem.setFormItemLabelTextSize(size);
        formItem.setFormItemLabelTextColor(ViewUtils.getColorFromAttributes(getActivity(),
                android.R.attr.textColorPrimary));
        formItem.setFormItemValueTextSize(size);
        formItem.setFormItemValueTextColor(ViewUtils.getColorFromAttributes(getActivity(),
                android.R.attr.textColorSecondary));
    }

    private void setupIncludeProcessorView() {
        mCheckableViewProcessorLogs.setCheckable(true);
        mCheckableViewProcessorLogs.getCheckable().setClickable(true);
        mCheckableViewProcessorLogs.setCheckDrawable(R.drawable.default_checkbox_selector);
        mCheckableViewProcessorLogs.getImageView().setVisibility(View.GONE);
        mCheckableViewProcessorLogs.setTitle(getString(R.string.include_processor_logs));
        mCheckableViewProcessorLogs.setTitleStyle(Typeface.BOLD);
        mCheckableViewProcessorLogs.setSubtitle1(getString(R.string.include_processor_logs_info));
        mCheckableViewProcessorLogs.setSubtitle1Size(getResources().getDimensionPixelSize(R.dimen.text_tiny));
        mCheckableViewProcessorLogs.setSubTitle1MaxLines(SUBTITLE_MAX_LINES);
        // On first setup the flag is still null, so the row starts hidden until the client-setting
        // read reports support.
        setIncludeProcessorViewVisibility(mProcessorLogsSupported);
    }

    private void setIncludeProcessorViewVisibility(Boolean pullProcessorLogsSupported) {
        AppLog.i(TAG, "setIncludeProcessorViewVisibility called with pullProcessorLogsSupported=" + pullProcessorLogsSupported);
        View divider = mContainer.findViewById(R.id.view_divider_include_processor_logs);
        // The row is shown only when bridge logs are wanted and support is explicitly TRUE; null
        // and FALSE both hide it together with its divider.
        if (mNeedBridgeLogs && Boolean.TRUE.equals(pullProcessorLogsSupported)) {
            mCheckableViewProcessorLogs.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            //default checked
            mCheckableViewProcessorLogs.setChecked(DEFAULT_INCLUDE_PROCESSOR_CHECKED);
        } else {
            mCheckableViewProcessorLogs.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_common, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The listener is attached each time the menu is prepared, replacing any earlier one on
        // the same item.
        menu.findItem(R.id.action_next).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(isDataEnteredValid()) {
                    // With bridge logs a confirmation dialog comes first; confirming clears the
                    // reconnection flag so the send starts from a fresh connection check.
                    if(mNeedBridgeLogs) {
                        GUIHelper.makeGenericOkCancelDialogWindow(getActivity(), getString(R.string.support_file_info_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAttemptedReconnection = false;
                                sendFeedback();
                            }
                        }, null);
                    } else {
                        sendFeedback();
                    }
                }
                // Returns false, so the click is not consumed and the menu item's normal handling
                // still runs.
                return false;
            }
        });
    }

    private boolean isDataEnteredValid() {
        boolean isValid;
        // Uses isEmpty, so a field holding only spaces counts as filled.
        if(!mFormItemViewName.getFormItemValue().isEmpty() &&
                !mFormItemViewCityState.getFormItemValue().isEmpty() &&
                !mEtFormFeedback.getText().toString().isEmpty()) {
            isValid = true;
        } else {
            isValid = false;
        }
        toggleErrorView(isValid);
        return isValid;
    }

    private void toggleErrorView(boolean isDataValid) {
        // INVISIBLE rather than GONE keeps the error text's space, so the layout does not jump
        // when it toggles; on failure the form scrolls to the top where the error sits.
        mTvValidationError.setVisibility(isDataValid ? View.INVISIBLE : View.VISIBLE);
        if(!isDataValid) {
            mRootScrollView.smoothScrollTo(0, 0);
        }
    }

    private SupportFileManager getAppAndBridgeSupportManager() {
        // Null (support unknown) is treated the same as unsupported.
        boolean isProcessorLogsEnabled = Boolean.TRUE.equals(mProcessorLogsSupported);
        SupportLogsOptionEnum logToFetch;
        if(mNeedBridgeLogs) {
            // Processor logs are included only when supported and the user left the box checked:
            // checked gives APP_BRIDGE_PROCESSOR, unchecking gives APP_BRIDGE, and no bridge logs
            // gives APP.
            if (isProcessorLogsEnabled && mCheckableViewProcessorLogs.isChecked()) {
                logToFetch = SupportLogsOptionEnum.APP_BRIDGE_PROCESSOR;
            } else {
                logToFetch = SupportLogsOptionEnum.APP_BRIDGE;
            }
        } else {
            logToFetch = SupportLogsOptionEnum.APP;
        }

        ProcessorSystem processorSystem = null;
        if (mNeedBridgeLogs) {
            try {
                // A system that cannot be loaded is only logged, and the manager is then built
                // with a null system.
                processorSystem = SystemManager.getInstance().getDefaultSystem();
            } catch (SystemNotLoadedException e) {
                AppLog.e(TAG, "Could not retrieve default home for getAppAndBridgeSupportManager", e);
            }
        }

        //create a new SupportFileManager if the given argument is different from the already created one(or if existing one is null).
        if(logToFetch != mCurrentSupportLogOption) {
            // The manager is rebuilt only when the option changes; repeating a send with the same
            // option reuses the existing manager and the system it was built with.
            mSupportFileManager = new SupportFileManager(getActivity(), logToFetch, processorSystem, isProcessorLogsEnabled, mSupportManagerListener);
            mCurrentSupportLogOption = logToFetch;
        }
        return mSupportFileManager;
    }

    public void sendFeedback() {
        // Launches when connected, or unconditionally after one reconnection attempt; otherwise it
        // asks the host to reconnect and records that attempt. Example: a first tap while
        // disconnected sets the flag, and the host's later handleDisconnection call re-enters here
        // and launches.
        if (mAttemptedReconnection || TelnetManager.getInstance().isConnected()) {
            AppLog.i(TAG, "sendFeedback");
            // Writes the notification channel state to the log before the support files are
            // gathered.
            AppNotificationManager.logNotificationChannels(getContext());
            getAppAndBridgeSupportManager().setCustomEmailIntent(getCustomEmailIntent()).launchFeedback();
            // Cleared after launching so a later send checks the connection again.
            mAttemptedReconnection = false;
        } else {
            AppLog.i(TAG, "Can't send feedback as we are not connected. Requesting activity to reconnect");
            mListener.onDisconnectedBeforeFetchingLogs();
            mAttemptedReconnection = true;
        }
    }

    private Intent getCustomEmailIntent() {
        String feedbackNumber = "7.6.7.1";
        // The subject format takes the fixed feedback number, the platform string and the user's
        // name as its three arguments.
        String subject = getString(R.string.email_support_subject, feedbackNumber, getString(R.string
                        .android),
                mFormItemViewName.getFormItemValue());
        // A non-empty case number becomes a prefix: case "123" yields the case label, " 123: ",
        // then the formatted subject.
        if(!mFormItemViewCase.getFormItemValue().isEmpty()) {
            subject = getString(R.string.email_support_case_number_label) +
                    " " + mFormItemViewCase.getFormItemValue() + ": " + subject;
        }
        // One "label: value" line per field; empty optional fields still get their line, while the
        // feedback line has no space after its colon.
        String message = getString(R.string.name_label) + ": " + mFormItemViewName.getFormItemValue()
                + "\n" + getString(R.string.contact_phone_title) + "#: " +
                mFormItemViewPhone.getFormItemValue() +  "\n"
                + getString(R.string.email_support_city_state) + ": " +
                mFormItemViewCityState.getFormItemValue() + "\n"
                + getString(R.string.email_support_case_number_label) + "#: " +
                mFormItemViewCase.getFormItemValue() + "\n"
                + getString(R.string.email_support_feedback_label) + ":" +
                mEtFormFeedback.getText().toString() + "\n";
        return AndroidGeneralHelper.getEmailIntent(mRecipientAddresses, subject, message);
    }

    /**
     * True when any of the five inputs, optional ones included, holds text.
     */
    public boolean shouldShowDiscardAlert() {
        return GeneralHelper.isAnyFieldNotEmpty(mFormItemViewName.getFormItemValue(),
                mFormItemViewPhone.getFormItemValue(), mFormItemViewCase
                .getFormItemValue(), mFormItemViewCityState.getFormItemValue(),
                mEtFormFeedback.getText().toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if(requestCode == REQUEST_WRITE_FILE) {
            // An interrupted permission request delivers empty results
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendFeedback();
            }
        }
    }

    private void cleanUp() {
        AppLog.i(TAG, "Clean up");

        // Null before the first send, when no manager exists yet.
        if(mSupportFileManager != null) {
            mSupportFileManager.cleanUp();
        }
    }

    public void handleReconnectionWhileLogsAreBeingFetched() {
        AppLog.i(TAG, "handleReconnectionWhileLogsAreBeingFetched");
        // Dereferences the manager directly, so it may only be called after a send has created
        // one. A true result means the manager was still waiting, so its partial work is cleaned
        // up and the whole send restarts on the new connection.
        boolean reconnectionExecuted = mSupportFileManager.stopWaitingForAdditionalLogs();
        if(reconnectionExecuted) {
            cleanUp();
            sendFeedback();
        } else {
            AppLog.i(TAG, "We have already fetched the bridge logs, no additional steps required");
        }
    }

    public void handleDisconnection() {
        // Stops any wait for additional logs; the return value is ignored here.
        if(mSupportFileManager != null) {
            AppLog.i(TAG, "handleDisconnection");
            mSupportFileManager.stopWaitingForAdditionalLogs();
        }
        // If the user had already been sent to reconnect, this retries the send, which now
        // launches because the flag is set.
        if(mAttemptedReconnection) {
            sendFeedback();
        }
    }

    @Override
    public void onDestroy() {
        // Releases manager resources before the fragment goes away; a no-op if no send ever ran.
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Skips the read when the fragment is not attached, since the progress dialog and views
        // need a host.
        if (isAdded()) {
            fetchClientSetting();
        }
    }
}
