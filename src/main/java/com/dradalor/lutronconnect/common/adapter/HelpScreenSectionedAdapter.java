/*
 * Renders the help screen as a sectioned list with three kinds of row: string section headers,
 * clickable help option rows, and INFO options shown as plain secondary-colored text rows that
 * have their own view type. getItemViewType picks out INFO rows, getViewHolder builds a bare
 * TextView for them and onBindViewHolderOverload fills it. Every other row goes through the base
 * class to the section or child holders. Child rows store their HelpOption as a view tag and share
 * one click listener, which reads the tag and turns the option type into a call on the
 * IHelpOptionClickListener given at construction.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;
import com.dradalor.lutronconnect.model.HelpOption;
import com.dradalor.uicomponents.adaptors.SectionedBaseRecyclerViewAdapter;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Sectional adapter used for showing content on help screen.
 */
public class HelpScreenSectionedAdapter extends SectionedBaseRecyclerViewAdapter<CommonViewHolder, HelpItemChildViewHolder,
        String,HelpOption> {

    private final IHelpOptionClickListener mListener;
    /**
     * View type for INFO rows. It must differ from the view types the base class gives sections
     * and children, or those rows would receive the bare TextView holder.
     */
    private static final int INFO_TYPE=1;

    private final static String LOGGER_TAG=HelpScreenSectionedAdapter.class.getSimpleName();

    public HelpScreenSectionedAdapter(Map<String, List<HelpOption>> data,IHelpOptionClickListener listener) {
        super(data);
        mListener=listener;
    }

    @Override
    public int getItemViewType(int position){
        DataInfo<String, HelpOption> dataInfo = getItem(position);
        // The instanceof check filters out section rows, whose data is not a HelpOption. Only
        // options of type INFO get INFO_TYPE; every other row keeps the base class's section or
        // child type.
        if (dataInfo.getData() instanceof HelpOption&&((HelpOption)dataInfo.getData()).getHelpType()== HelpFragment.HelpOptionType.INFO) {
            return INFO_TYPE;
        }
        return super.getItemViewType(position);
    }

    /**
     * Returns false only for INFO rows, so callers can leave out a divider under informational
     * text. Headers and all other options return true.
     */
    public boolean isDividerEnabled(int position) {
        return getItemViewType(position)!=INFO_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // INFO rows get a TextView built in code: full width, secondary text color, and the
        // horizontal margin used as left, right and bottom padding, with no top padding.
        if(viewType == INFO_TYPE) {
            Context context = parent.getContext();
            TextView infoTextView = new TextView(context);
            infoTextView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The context is cast to Activity, so the parent must carry an Activity context or
            // this throws ClassCastException.
            infoTextView.setTextColor(ViewUtils.getColorFromAttributes((Activity) context,
                    android.R.attr.textColorSecondary));
            int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.screen_horizontal_margin);
            infoTextView.setPadding(horizontalMargin,0,horizontalMargin,horizontalMargin);
            return new CommonViewHolder(infoTextView);
        }
        return super.getViewHolder(parent, viewType);
    }

    @Override
    public CommonViewHolder getSectionViewHolder(ViewGroup parent) {
        View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_help_screen_section_view,
                parent, false);
        return new CommonViewHolder(sectionView);
    }

    @Override
    public HelpItemChildViewHolder getChildViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_help_screen_item,
                parent, false);
        return new HelpItemChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolderOverload(RecyclerView.ViewHolder holder, DataInfo<String, HelpOption> dataInfo,
                                            int position) {
        // INFO rows are bound here and return early, because their holder is a bare TextView
        // rather than a HelpItemChildViewHolder. This also skips the base class's section or child
        // binding.
        if(dataInfo.getData() instanceof HelpOption&&((HelpOption)dataInfo.getData()).getHelpType()== HelpFragment.HelpOptionType.INFO){
            HelpOption helpOption = (HelpOption) dataInfo.getData();
            ((TextView) holder.itemView).setText(helpOption.getTitle());
            return;
        }
        super.onBindViewHolderOverload(holder,dataInfo,position);
    }

    @Override
    public void onBindSectionViewHolder(CommonViewHolder holder, String data) {
        ((TextView) holder.itemView).setText(data);
    }

    @Override
    public void onBindChildViewHolder(HelpItemChildViewHolder holder, HelpOption data) {
        holder.getHelpItemTitle().setText(data.getTitle());
        holder.getHelpItemDetail().setText(data.getDetail());
        HelpFragment.HelpOptionType helpType = data.getHelpType();

        // License, remote assistance and privacy settings rows show the second child of the detail
        // switcher and make the title clickable. The tag carries the option to the shared
        // listener.
        if(helpType == HelpFragment.HelpOptionType.LICENSE || helpType == HelpFragment.HelpOptionType.REMOTE_ASSISTANCE ||
                helpType == HelpFragment.HelpOptionType.PRIVACY_SETTINGS) {
            holder.getViewSwitcherItemDetail().setVisibility(View.VISIBLE);
            holder.getViewSwitcherItemDetail().setDisplayedChild(1);
            holder.getHelpItemTitle().setOnClickListener(mOnHelpItemClickListener);
            holder.getHelpItemTitle().setTag(data);
        } else if(helpType == HelpFragment.HelpOptionType.INFO){
            holder.getViewSwitcherItemDetail().setVisibility(View.GONE);
            holder.getHelpItemTitle().setOnClickListener(null);
        } else {
            // All other options show the first child of the switcher and make the detail clickable
            // instead.
            holder.getViewSwitcherItemDetail().setVisibility(View.VISIBLE);
            holder.getViewSwitcherItemDetail().setDisplayedChild(0);
            holder.getHelpItemTitle().setOnClickListener(null);
            // The title tag is cleared so a recycled title view keeps no option from an earlier
            // binding.
            holder.getHelpItemTitle().setTag(null);
            holder.getHelpItemDetail().setOnClickListener(mOnHelpItemClickListener);
            holder.getHelpItemDetail().setTag(data);
        }
    }

    private final View.OnClickListener mOnHelpItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The option comes from the clicked view's tag, so every view given this listener
            // needs a HelpOption tag first, or the switch below would fail on a null option.
            HelpOption helpOption = (HelpOption) v.getTag();
            AppLog.i(LOGGER_TAG, "Help option tapped : "+helpOption);
            switch (helpOption.getHelpType()) {
                case CONTACT_NUMBER :
                    // Contact, email and web rows pass the detail text to the listener as the
                    // number, address or page to open.
                    mListener.launchCall(helpOption.getDetail());
                    break;

                case EMAIL :
                    mListener.launchEmail(helpOption.getDetail());
                    break;

                case WEB_LINK:
                    mListener.launchWebPage(helpOption.getDetail());
                    break;

                case LICENSE:
                    mListener.launchLicenseScreen();
                    break;

                case REMOTE_ASSISTANCE:
                    mListener.launchRemoteAssistanceScreen();
                    break;
                case FEEDBACK:
                    // Both feedback types wrap the detail in a one-element array and differ only
                    // in the support mode they pass.
                    mListener.launchSupportEmailScreen(SupportEmailModeEnum.DRADALOR_SUPPORT,
                            new String[]{helpOption.getDetail()});
                    break;
                case DEALER_FEEDBACK:
                    mListener.launchSupportEmailScreen(SupportEmailModeEnum.DEALER_SUPPORT,
                            new String[]{helpOption.getDetail()});
                    break;

                case PRIVACY_SETTINGS:
                    mListener.launchPrivacySettingsScreen();
                    break;

                // Types with no action here are only logged as errors.
                default:
                    AppLog.e(LOGGER_TAG, "Unsupported help option tapped " + helpOption);
                    break;
            }
        }
    };

}
