package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.WebStringClickListener;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class LicensesFragment extends BaseDradalorFragment {
    private static final String TAG = "LicensesFragment";

    private IFragmentTitleListener mListener;
    private ViewGroup mContentView;

    /**
     * Argument key under which callers pass the document name. The same string is used as the
     * asset name and as the title selector.
     */
    public static final String KEY_DOC = "key_document";

    private String mDocType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "Parent activity must implement IFragmentTitleListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.layout_license_view, container, false);
        mListener.setTitle(getString(R.string.license_open_source));
        // The argument bundle must be set before the view is created, since the document type is
        // read from it here.
        mDocType = getArguments().getString(KEY_DOC);
        initView();
        return mContentView;
    }

    private void initView() {
        AppLog.d(TAG, "Data initiated");
        // Runs after the generic title from onCreateView, so a known document type overrides it
        // and any other value keeps the generic title.
        setLicenseScreenTitle(mDocType);

        SpannableString span = new SpannableString(GeneralHelper.readAsset(mDocType, getActivity()));
        // Only web URLs and email addresses become links. Other text in the asset stays plain.
        Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        TextView textView = (TextView) mContentView.findViewById(R.id.tv_license);
        textView.setText(span);
        getFooterView();
        // LinkMovementMethod is what makes the linkified spans respond to taps. Without it the
        // links would render but not open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Keys must match exactly, including case, e.g. "EULA" gives R.string.eula, while "eula"
     * leaves the title unchanged.
     */
    private void setLicenseScreenTitle(String docType) {
        switch (docType) {
            case "EULA":
                mListener.setTitle(getString(R.string.eula));
                break;
            case "OpenSource":
                mListener.setTitle(getString(R.string.open_source));
                break;
        }
    }

    /* method to get the texts for the footer section i.e Company name, version name and copyright message */
    private void getFooterView() {
        TextView mAppName = (TextView) mContentView.findViewById(R.id.tv_app_name);
        TextView mAppVersion = (TextView) mContentView.findViewById(R.id.tv_app_version);
        TextView mCopyrightsInfo = (TextView) mContentView.findViewById(R.id.tv_copyright);

        // Same footer content and click behaviour as LicenseOpenSourceFragment, with the website
        // text also used as the link target.
        mAppName.setText(getString(R.string.contact_web_simple));
        mAppName.setOnClickListener(new WebStringClickListener(getActivity(), getString(R.string.contact_web_simple)));
        mAppVersion.setText(getString(R.string.dradalor_connect_version_title, "7.6.7.1"));
        mCopyrightsInfo.setText(getString(R.string.copyright_message));
    }

    @Override
    public void setupHeader() {

    }
}
