/*
 * Feeds a RecyclerView with one header row, one row per configured voice scene and one footer row,
 * mapped to view types 0, 1 and 2. The scene list goes to the header/footer base adapter, and body
 * positions are offset by one so that position 1 shows the first scene. The header holds a
 * scene/device toggle, an add/remove link and a dismissible banner controlled by
 * showInstructionBannerView. Its two bulleted help paragraphs each end in a clickable learn-more
 * link. Toggle and link clicks go to the OnOptionsSelectListener, and the context must be an
 * Activity because colors are read through an Activity cast.
 */
package com.dradalor.lutronconnect.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.BulletSpanWithRadius;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.NonUnderlinedClickableSpan;
import com.dradalor.lutronconnect.common.adapter.BaseRVHeaderFooterAdapter;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;
import com.dradalor.lutronconnect.widget.RoundedCustomView;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter class for Voice landing screen categories.
 * <p>
 * 1) Header view :
 * Contains voice instruction and scenes/devices button
 * 2) Body view:
 * Display configured scenes
 * 3) Footer View:
 * Display unpaired devices info
 */

public class VoiceLandingScreenScenesAdapter extends BaseRVHeaderFooterAdapter<VoiceLandingScreenScenesAdapter.ViewHolder> {

    /**
     * Shared with the base adapter; body rows read it at position minus one and isLastItem
     * compares against its size, so changes appear only after rows are rebound.
     */
    private final List<BaseVoiceCommandModel> mConfiguredScenes;
    private final LayoutInflater mLayoutInflater;
    private final OnOptionsSelectListener mOnOptionsSelectListener;
    /**
     * Cast to Activity in initUI, displayScenes and displayDevices, so passing a non-Activity
     * context throws ClassCastException when a header is created or toggled.
     */
    private final Context mContext;

    /**
     * Read only while binding the header; the default false keeps the banner hidden.
     */
    private boolean mShowInstructionBannerView;
    /**
     * When null, the banner's close action falls back to hiding the banner view inside the row.
     */
    private View.OnClickListener mRoundedViewTopRightClickListener;

    public VoiceLandingScreenScenesAdapter(final Context context, final List<BaseVoiceCommandModel> configuredScenes, final OnOptionsSelectListener onOptionsSelect) {
        super(configuredScenes, true, true);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.mConfiguredScenes = configuredScenes;
        this.mOnOptionsSelectListener = onOptionsSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than 0, 1 or 2.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                final View voiceLandingHeaderView = mLayoutInflater.inflate(R.layout.layout_voice_landing_header_view, viewGroup, false);
                viewHolder = new ViewHolder(voiceLandingHeaderView, 0);
                // Only header holders get this setup, so every newly created header starts with
                // scenes selected.
                initUI(viewHolder);
                break;

            case 1:
                final ViewDataBinding viewDataBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(viewGroup.getContext()),
                        R.layout.item_landing_screen_configured_scene, viewGroup, false);
                // This constructor delegates with type 1, so the body's divider views are looked
                // up as well.
                viewHolder = new ViewHolder(viewDataBinding);
                break;

            case 2:
                final View voiceLandingFooterViewView = mLayoutInflater.inflate(R.layout.layout_voice_landing_footer_view, viewGroup, false);
                viewHolder = new ViewHolder(voiceLandingFooterViewView, 2);
                break;
        }
        return viewHolder;
    }

    /**
     * Initialize button colors, the add/remove text and its click listener.
     *
     * @param viewHolder viewHolder.
     */
    private void initUI(final ViewHolder viewHolder) {
        viewHolder.mBtnScene.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        viewHolder.mBtnDevice.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent));
        // The listener field is assigned during construction, before any holder is created, so it
        // is non-null here.
        viewHolder.tvAddRemoveScenesDevices.setOnClickListener(mAddRemoveClickListener);
        viewHolder.tvAddRemoveScenesDevices.setText(addPositivePrefix(mContext.getString(R.string.voice_integration_info_add_remove_scenes)));
    }

    private final View.OnClickListener mAddRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Forwards the tap as is; the listener passed to the constructor must be non-null or
            // this call throws.
            mOnOptionsSelectListener.onAddRemoveSelected();
        }
    };

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                holder.tvAddRemoveScenesDevices.setEnabled(!isFooterEnable());//If footer is enable then Add/Remove should be disable
                holder.mTvPrimaryInformation.setText(mContext.getString(R.string.voice_integration_usage_instruction));
                holder.mTvSecondaryInformation.setText(getSpannableStringWithFaqLink(mContext));
                // The banner text and close action are set on every bind because a header holder
                // may be rebound after the flag changes.
                if (mShowInstructionBannerView) {
                    holder.mRoundedCustomViewAlexaPairingError.setVisibility(View.VISIBLE);
                    holder.mRoundedCustomViewAlexaPairingError.setDescriptionText(mContext.getString(R.string.voice_integration_gh_aa_not_paired_banner_text));
                    // With no external listener, closing only hides the view; the flag stays true,
                    // so the next header bind shows the banner again.
                    holder.mRoundedCustomViewAlexaPairingError.setTopRightClickListener(mRoundedViewTopRightClickListener == null ? v -> holder.mRoundedCustomViewAlexaPairingError.setVisibility(View.GONE) : mRoundedViewTopRightClickListener);
                } else {
                    holder.mRoundedCustomViewAlexaPairingError.setVisibility(View.GONE);
                }
                // For the header at position 0 this holds only when the scene list is empty, so
                // with zero scenes the divider under the add/remove row loses its left margin.
                if (isLastItem(position)) {
                    ((ViewGroup.MarginLayoutParams) holder.viewDividerAddScene.getLayoutParams()).leftMargin = 0;
                }
                // Reassigned on each bind so the lambdas restyle the holder being shown rather
                // than an earlier one.
                holder.mBtnScene.setOnClickListener(v -> displayScenes(holder));
                holder.mBtnDevice.setOnClickListener(v -> displayDevices(holder));
                break;
            case 1:
                // Position 0 is the header, so position 1 maps to index 0.
                final BaseVoiceCommandModel voiceConfigurationModel = mConfiguredScenes.get(position - 1);
                // binding variable id of the scene model
                holder.viewDataBinding.setVariable(1, voiceConfigurationModel);
                // Applies the model right away so the row shows the new scene before it is drawn,
                // rather than on a later frame.
                holder.viewDataBinding.executePendingBindings();
                // With 3 scenes the body occupies positions 1 to 3; only position 3 equals the
                // size and gets the full divider, and the others get the short one.
                if (isLastItem(position))
                    showFullDivider(holder);
                else
                    showShortDivider(holder);
                break;

            case 2:
                break;
        }
    }

    /**
     * Check its last item or not
     *
     * @param pos current pos
     * @return boolean
     */
    private boolean isLastItem(final int pos) {
        // Compares against the size, not size minus one, because body positions are shifted by the
        // header: for 2 scenes the last scene is at position 2.
        return mConfiguredScenes.size() == pos;
    }

    /**
     * Show short Divider
     *
     * @param holder view holder
     */
    private void showShortDivider(final ViewHolder holder) {
        holder.viewShortDivider.setVisibility(View.VISIBLE);
        holder.viewDivider.setVisibility(View.GONE);
    }

    /**
     * Show Full Divider
     *
     * @param holder view holder
     */
    private void showFullDivider(final ViewHolder holder) {
        holder.viewShortDivider.setVisibility(View.GONE);
        holder.viewDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Display scenes and change the ui Background.
     *
     * @param holder view holder
     */
    private void displayScenes(final ViewHolder holder) {
        holder.tvAddRemoveScenesDevices.setText(addPositivePrefix(mContext.getString(R.string.voice_integration_info_add_remove_scenes)));
        holder.mBtnScene.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        holder.mBtnDevice.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent));

        holder.mBtnScene.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_button_rounded_left_enabled));
        holder.mBtnDevice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_button_rounded_right_disabled));
        // The selected tab is kept only in these button styles and texts, so a newly created
        // header returns to scenes through initUI.
        mOnOptionsSelectListener.showScenes();
    }

    /**
     * Display devices and change the ui background.
     *
     * @param holder view holder
     */
    private void displayDevices(final ViewHolder holder) {
        // Mirrors displayScenes with the colors and backgrounds swapped and the devices label,
        // then notifies the listener.
        holder.tvAddRemoveScenesDevices.setText(addPositivePrefix(mContext.getString(R.string.voice_integration_info_add_remove_devices)));
        holder.mBtnScene.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent));
        holder.mBtnDevice.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        holder.mBtnScene.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_button_rounded_left_disabled));
        holder.mBtnDevice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_button_rounded_right_enabled));

        mOnOptionsSelectListener.showDevices();

    }

    /**
     * Each method is called from a header tap: the scene button, the device button and the
     * add/remove text.
     */
    public interface OnOptionsSelectListener {
        void showScenes();

        void showDevices();

        void onAddRemoveSelected();
    }

    /**
     * Only the fields for the holder's view type are looked up; the other groups stay null, so
     * code must touch only the fields that match the row type.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        //Header View
        private TextView tvAddRemoveScenesDevices;
        private TextView mTvPrimaryInformation;
        private TextView mTvSecondaryInformation;
        private Button mBtnScene;
        private Button mBtnDevice;
        private View viewDividerAddScene;
        private RoundedCustomView mRoundedCustomViewAlexaPairingError;

        //Body View
        private ViewDataBinding viewDataBinding;
        private View viewShortDivider;
        private View viewDivider;

        //Footer View
        private TextView tvUnpairedDeviceInfo;

        public ViewHolder(final ViewDataBinding viewDataBinding) {
            // Uses the binding's root view and type 1, so the body dividers are found before the
            // binding is stored.
            this(viewDataBinding.getRoot(), 1);
            this.viewDataBinding = viewDataBinding;
        }

        /**
         * Looks up the views of the given view type (0 header, 1 item, 2 footer).
         */
        public ViewHolder(final View view, final int viewType) {
            super(view);
            // An unknown view type leaves every field null, and the holder still wraps the view.
            switch (viewType) {
                case 0:
                    tvAddRemoveScenesDevices = view.findViewById(R.id.tv_add_remove_scenes_devices);
                    viewDividerAddScene = view.findViewById(R.id.view_divider_add_scene);
                    mRoundedCustomViewAlexaPairingError = view.findViewById(R.id.rounded_view_pairing_error);
                    mTvSecondaryInformation = view.findViewById(R.id.tv_secondary_information);
                    mTvSecondaryInformation.setLinksClickable(true);
                    // Without LinkMovementMethod, the ClickableSpans built by
                    // getSpannableStringWithFaqLink would not get tap events.
                    mTvSecondaryInformation.setMovementMethod(LinkMovementMethod.getInstance());
                    mTvPrimaryInformation = view.findViewById(R.id.tv_primary_information);
                    mBtnScene = view.findViewById(R.id.active_scenes);
                    mBtnDevice = view.findViewById(R.id.active_devices);
                    break;
                case 2:
                    tvUnpairedDeviceInfo = view.findViewById(R.id.tv_unpaired_device_info);
                    tvUnpairedDeviceInfo.setLinksClickable(true);
                    // Link clicks in the footer text work only because of this movement method.
                    tvUnpairedDeviceInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 1:
                    viewDivider = view.findViewById(R.id.view_divider);
                    viewShortDivider = view.findViewById(R.id.view_divider_short);
                    break;

            }
        }


    }

    /**
     * Show Instruction Banner View
     */
    public void showInstructionBannerView(final boolean shouldShowView) {
        // Only stores the flag; the banner changes when the header is next bound, so the caller
        // has to trigger a rebind.
        this.mShowInstructionBannerView = shouldShowView;
    }

    /**
     * Set click listener to close the banner view.
     */
    public void setRoundedViewTopRightClickListener(final View.OnClickListener viewTopRightClickListener) {
        // Replaces the default close behaviour for headers bound after this call.
        mRoundedViewTopRightClickListener = viewTopRightClickListener;
    }

    /**
     * Add positive prefix
     *
     * @param string string
     * @return the string prefixed with "+"
     */
    private String addPositivePrefix(final String string) {
        return GeneralHelper.concatenateString("+", string);
    }

    /**
     * Builds two paragraphs, each made of an instruction line, a newline and the matching
     * learn-more text. Each paragraph gets a bullet over its whole length and a clickable span
     * over the learn-more part, and the two are joined by a newline.
     */
    private CharSequence getSpannableStringWithFaqLink(final Context context) {
        final String[] instructionWithoutLink = {context.getString(R.string.voice_integration_aa_instruction_text), context.getString(R.string.voice_integration_aa_learn_more_text)};
        final String[] instructionWithoutLink_GH = {context.getString(R.string.voice_integration_gh_instruction_text), context.getString(R.string.voice_integration_gh_learn_more_text)};

        final String instructionTextAA =
                StringUtils.join(instructionWithoutLink, "\n");

        final String instructionTextGH =
                StringUtils.join(instructionWithoutLink_GH, "\n");

        final String learnMoreText = context.getString(R.string.voice_integration_aa_learn_more_text);
        final String learnMoreText_GH = context.getString(R.string.voice_integration_gh_learn_more_text);

        // The search is case-insensitive and finds the first match; for "Say hi\nLearn more" and
        // "Learn more" the index is 7, so the link covers characters 7 to 17.
        final int learnMoreStartIndex_AA = instructionTextAA.toLowerCase(Locale.getDefault())
                .indexOf(learnMoreText.toLowerCase(Locale.getDefault()));

        final int learnMoreStartIndex_GH = instructionTextGH.toLowerCase(Locale.getDefault())
                .indexOf(learnMoreText_GH.toLowerCase(Locale.getDefault()));

        final NonUnderlinedClickableSpan spanToClickOnFaq_AA = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(final View widget) {
                // Both links raise the same profile attribute by one per tap before opening their
                // help page.
                DradalorAnalytics.incrementProfileAttribute("Voice Help Section", 1L);
                GeneralHelper.launchWebPage(mContext,
                        "http://www.vendor.example/AmazonAlexaConnectAppNote");
            }
        };

        final NonUnderlinedClickableSpan spanToClickOnFaq_GH = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(final View widget) {
                DradalorAnalytics.incrementProfileAttribute("Voice Help Section", 1L);
                GeneralHelper.launchWebPage(mContext,
                        "http://www.vendor.example/GoogleAssistantConnectAppNote");
            }
        };

        final SpannableString string = new SpannableString(instructionTextAA);
        // The bullet covers the whole paragraph, including the learn-more line, so both lines sit
        // under one bullet span.
        string.setSpan(new BulletSpanWithRadius(context.getResources().getDimensionPixelSize(R.dimen.bullet_radius), context.getResources().getDimensionPixelSize(R.dimen.bullet_gap_width)), 0, instructionTextAA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(spanToClickOnFaq_AA, learnMoreStartIndex_AA, learnMoreStartIndex_AA + learnMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString string_GH = new SpannableString(instructionTextGH);
        string_GH.setSpan(new BulletSpanWithRadius(context.getResources().getDimensionPixelSize(R.dimen.bullet_radius), context.getResources().getDimensionPixelSize(R.dimen.bullet_gap_width)), 0, instructionTextGH.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string_GH.setSpan(spanToClickOnFaq_GH, learnMoreStartIndex_GH, learnMoreStartIndex_GH + learnMoreText_GH.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of both SpannableStrings, so the bullets and links
        // still work in the combined text.
        return TextUtils.concat(string, "\n", string_GH);
    }
}
