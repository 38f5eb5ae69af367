/*
 * Shows a firmware-update screen whose text, visible extras and help sections depend on a flavor
 * value that newInstance stores in the argument bundle. The host context must implement both
 * IHelpOptionClickListener and IBridgeUpdateFragmentListener; onAttach captures both. onCreateView
 * then sets the title, reads the flavor and wires the views, and onViewCreated fills them for that
 * flavor and builds the help list. Taps on the more-info row and on the "tap here" span go to the
 * host listener, while the retry button calls ConnectivityErrorHelper.tryToReconnect directly.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.HelpScreenDataHelper;
import com.dradalor.lutronconnect.common.NonUnderlinedClickableSpan;
import com.dradalor.lutronconnect.common.adapter.HelpScreenSectionedAdapter;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to notify the user that they need to update the bridge
 * firmware and assist with the specific instructions
 */
public class BridgeUpdateRequiredFragment extends BaseDradalorFragment {

    /**
     * Used as the log tag and inside the message of the unhandled-flavor exception.
     */
    private static final String LOGGER_TAG = "BridgeUpdateRequiredFragment";
    private IHelpOptionClickListener mHelpOptionClickListener = null;
    private IBridgeUpdateFragmentListener mBridgeUpdateFragmentListener = null;
    private RecyclerView mRvHelpOptions = null;
    private TextView mTvBridgeUpdateHeader = null;
    private TextView mTvBridgeUpdateDescription = null;
    private TextView mTvBridgeUpdateMoreInfo = null;
    private Button mBtnRetryConnection = null;

    /**
     * Read from the arguments in onCreateView and switched on in onViewCreated, so the fragment
     * must be created through newInstance with a non-null flavor.
     */
    private BridgeUpdateRequiredFlavorEnum mCurrentFlavor = null;


    /**
     * Forwards to the host, which depends on onAttach having stored the listener before any click
     * can happen.
     */
    private View.OnClickListener mWhyUpdateBridgeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBridgeUpdateFragmentListener.onMoreInfoClicked();
        }
    };

    /**
     * Retry is handled here without involving the host listener.
     */
    private View.OnClickListener mOnRetryClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConnectivityErrorHelper.tryToReconnect(getContext());
        }
    };

    /**
     * Extends the title listener, so the same host object also receives the screen title set in
     * onCreateView.
     */
    public interface IBridgeUpdateFragmentListener extends IFragmentTitleListener {
        /**
         * Notifies our activity that someone clicked on the more info link for why we need to do a firmware update
         */
        void onMoreInfoClicked();

        /**
         * Notifies our activity that someone needs the instructions to update the firmware
         */
        void onUpdateInstructionsClicked();
    }

    /**
     * Only the AS_ERROR flavor shows the retry button. Both AFTER_SETUP flavors add a dealer-info
     * help section. BRIDGE_WILL_NEVER_UPDATE shows only the non-recoverable text, with no
     * more-info row and no dealer section.
     */
    public enum BridgeUpdateRequiredFlavorEnum {
        BRIDGE_UPDATE_REQUIRED_DURING_SETUP,
        BRIDGE_UPDATE_REQUIRED_AFTER_SETUP,
        BRIDGE_UPDATE_REQUIRED_AFTER_SETUP_AS_ERROR,    // Also shows the header and the retry connection button
        BRIDGE_WILL_NEVER_UPDATE
    }

    @Override
    public void setupHeader() {
        // do nothing: the title is set through the listener in onCreateView
    }

    /**
     * Obtains a new instance of the BridgeUpdateRequiredFragment showing the given flavor.
     */
    public static BridgeUpdateRequiredFragment newInstance(BridgeUpdateRequiredFlavorEnum bridgeUpdateRequiredFlavor) {
        BridgeUpdateRequiredFragment bridgeUpdateRequiredFragment = new BridgeUpdateRequiredFragment();

        Bundle args = new Bundle();
        // The key must match the one read in initDataFromArgs. The enum is Serializable, so the
        // flavor survives fragment recreation with the arguments.
        args.putSerializable("current_fragment_flavor", bridgeUpdateRequiredFlavor);
        bridgeUpdateRequiredFragment.setArguments(args);
        return bridgeUpdateRequiredFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement both interfaces.
        mHelpOptionClickListener = (IHelpOptionClickListener) context;
        mBridgeUpdateFragmentListener = (IBridgeUpdateFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bridge_update_required_layout, container, false);

        // The title is pushed here instead of in setupHeader. onAttach runs before onCreateView,
        // so the listener is already set.
        mBridgeUpdateFragmentListener.setTitle(getString(R.string.firmware_update_title));

        // Must run before onViewCreated, which reads mCurrentFlavor.
        initDataFromArgs();

        mTvBridgeUpdateHeader = view.findViewById(R.id.tv_bridge_update_header);
        mTvBridgeUpdateDescription = view.findViewById(R.id.tv_bridge_update_description);
        mTvBridgeUpdateMoreInfo = view.findViewById(R.id.tv_bridge_update_more_info);
        mRvHelpOptions = view.findViewById(R.id.rv_help_options);
        mBtnRetryConnection = view.findViewById(R.id.btn_retry_connection);

        mTvBridgeUpdateMoreInfo.setOnClickListener(mWhyUpdateBridgeOnClickListener);
        mBtnRetryConnection.setOnClickListener(mOnRetryClickedListener);

        // Tints the button background by multiplying it with the theme's colorAccent.
        mBtnRetryConnection.setBackground(ViewUtils.multiplyWithColor(mBtnRetryConnection.getBackground(), ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent)));

        // The chevron is tinted with the same accent color and placed at the end side of the
        // more-info text.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.chevron);
        ViewUtils.multiplyWithColorAttribute(getActivity(), drawable, R.attr.colorAccent);
        mTvBridgeUpdateMoreInfo.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
        );

        // enable hyperlinks
        mTvBridgeUpdateDescription.setLinksClickable(true);
        // LinkMovementMethod is what lets the ClickableSpan from
        // createDescriptionWithTapForInstructionsSpan receive taps; without it the "tap here" text
        // would not respond.
        mTvBridgeUpdateDescription.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * If there are no arguments, the flavor stays null.
     */
    private void initDataFromArgs() {
        Bundle args = getArguments();
        if (args != null) {
            mCurrentFlavor = (BridgeUpdateRequiredFlavorEnum)
                    args.getSerializable("current_fragment_flavor");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Help sections shown below the description
        List<HelpScreenDataHelper.HelpItemSectionsEnum> mHelpItemsList = new ArrayList<>();

        AppLog.i(LOGGER_TAG, "Updating the UI based on current flavor : " + mCurrentFlavor);
        // All flavors except BRIDGE_WILL_NEVER_UPDATE use the clickable-instructions description.
        // They differ in the more-info label, the header and retry visibility, and whether dealer
        // info is listed.
        switch (mCurrentFlavor) {
            case BRIDGE_UPDATE_REQUIRED_DURING_SETUP:
                mTvBridgeUpdateDescription.setText(createDescriptionWithTapForInstructionsSpan());
                mTvBridgeUpdateMoreInfo.setVisibility(View.VISIBLE);
                mTvBridgeUpdateMoreInfo.setText(R.string.firmware_update_workaround_update_no_internet_label);
                break;
            case BRIDGE_UPDATE_REQUIRED_AFTER_SETUP_AS_ERROR:
                mTvBridgeUpdateHeader.setVisibility(View.VISIBLE);
                mTvBridgeUpdateDescription.setText(createDescriptionWithTapForInstructionsSpan());
                mTvBridgeUpdateMoreInfo.setVisibility(View.VISIBLE);
                mTvBridgeUpdateMoreInfo.setText(R.string.firmware_update_workaround_update_importance_label);
                mHelpItemsList.add(HelpScreenDataHelper.HelpItemSectionsEnum.DEALER_INFO);
                mBtnRetryConnection.setVisibility(View.VISIBLE);
                break;
            case BRIDGE_UPDATE_REQUIRED_AFTER_SETUP:
                mTvBridgeUpdateDescription.setText(createDescriptionWithTapForInstructionsSpan());
                mTvBridgeUpdateMoreInfo.setVisibility(View.VISIBLE);
                mTvBridgeUpdateMoreInfo.setText(R.string.firmware_update_workaround_update_importance_label);
                mHelpItemsList.add(HelpScreenDataHelper.HelpItemSectionsEnum.DEALER_INFO);
                break;
            case BRIDGE_WILL_NEVER_UPDATE:
                mTvBridgeUpdateDescription.setText(R.string.non_recoverable_firmware_label);
                break;
            default:
                // None of the four current constants reaches this branch; it fires only for a
                // constant added without a matching case.
                throw new RuntimeException("An unhandled flavor was encountered on " + LOGGER_TAG + ": " + mCurrentFlavor.name());
        }

        // Added after the switch, so contact help is always the last section and appears for every
        // flavor. For example, the error flavor yields [DEALER_INFO, CONTACT_DRADALOR].
        mHelpItemsList.add(HelpScreenDataHelper.HelpItemSectionsEnum.CONTACT_DRADALOR);


        mRvHelpOptions.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvHelpOptions.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Turning off nested scrolling keeps the list from taking part in nested scroll dispatch
        // with an enclosing scrolling parent.
        mRvHelpOptions.setNestedScrollingEnabled(false);
        // The helper turns the section list into adapter data, and taps on help rows go to the
        // host's IHelpOptionClickListener.
        HelpScreenSectionedAdapter helpOptionsDataAdapter = new HelpScreenSectionedAdapter(
                HelpScreenDataHelper.getInstance().getAdapterDataSource(getContext(), mHelpItemsList),
                mHelpOptionClickListener);
        mRvHelpOptions.setAdapter(helpOptionsDataAdapter);
    }

    /**
     * Returns the description for how the user is supposed to update the firmware on
     * their controller
     */
    private CharSequence createDescriptionWithTapForInstructionsSpan() {
        String description = getString(R.string.firmware_update_workaround_instruction_label);

        String instructionsTapHere = getString(R.string.firmware_update_workaround_instruction_tap_here);

        // The span covers the whole "tap here" string, from 0 to its length, so any tap on it
        // calls onUpdateInstructionsClicked.
        SpannableString ss = new SpannableString(instructionsTapHere);

        ss.setSpan(new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View view) {
                mBridgeUpdateFragmentListener.onUpdateInstructionsClicked();
            }
        }, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Joins the plain description, a single space and the clickable span into one styled
        // sequence, keeping the span attached to its text.
        return TextUtils.concat(description, " ", ss);
    }
}
