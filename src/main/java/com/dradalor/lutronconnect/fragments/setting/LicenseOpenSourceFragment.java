package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.WebStringClickListener;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class LicenseOpenSourceFragment extends BaseDradalorFragment {
    private static final String TAG = "LicenseOpenSourceFragment";
    private ViewGroup mContentView;
    /**
     * Set in onAttach. The host activity must implement ILicenseOpenSourceListener for the title
     * and document navigation to work.
     */
    private ILicenseOpenSourceListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (ILicenseOpenSourceListener) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "Parent activity must implement ILicenseOpenSourceListener", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.layout_license_screen, container, false);
        mListener.setTitle(getString(R.string.license_open_source));
        initView();
        return mContentView;
    }

    @Override
    public void setupHeader() {

    }

    /**
     * Host contract. It adds document navigation to the title callback, taking a key such as
     * "EULA" or "OpenSource".
     */
    public interface ILicenseOpenSourceListener extends IFragmentTitleListener {
        void showLicenseAndOpenSourceData(String licenseData);

    }

    private void initView() {
        AppLog.d(TAG, "Data initiated");
        /* get the views */
        ListView mOptionsListView = (ListView) mContentView.findViewById(R.id.lv_license_options);
        TextView mAppName = (TextView) mContentView.findViewById(R.id.tv_app_name);
        TextView mAppVersion = (TextView) mContentView.findViewById(R.id.tv_app_version);
        TextView mCopyrightsInfo = (TextView) mContentView.findViewById(R.id.tv_copyright);

        /* add the texts */
        mAppName.setText(getString(R.string.contact_web_simple));
        // The website text doubles as the link target, so tapping the name opens that same
        // address.
        mAppName.setOnClickListener(new WebStringClickListener(getActivity(), getString(R.string.contact_web_simple)));
        mAppVersion.setText(getString(R.string.dradalor_connect_version_title, "7.6.7.1"));
        mCopyrightsInfo.setText(getString(R.string.copyright_message));

        // simple_list_item_1 is only passed to satisfy the constructor, because getView inflates
        // its own cell layout for each row.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.license_screen_options)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are. Only new rows are inflated, so the text
                // size and text are set on every call.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.layout_system_licence_item_cell, null);
                }
                TextView nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
                GUIHelper.setTextSize(getContext(), nameText, R.dimen.text_medium);
                // The array is re-read here instead of using getItem, and it is the same array
                // given to the adapter, so positions line up.
                nameText.setText(getResources().getStringArray(R.array.license_screen_options)[
                        position]);
                return convertView;
            }
        };
        mOptionsListView.setAdapter(adapter);
        mOptionsListView.setOnItemClickListener(new HelpOptionClickListener());
    }

    /**
     * a click listener to handle all the click events of the license screen items
     */
    private class HelpOptionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are tied to the order of entries in license_screen_options. Reordering
            // that array changes which action each row triggers, and positions above 2 do nothing.
            switch (position) {
                case 0:
                    mListener.showLicenseAndOpenSourceData("EULA");
                    break;
                case 1:
                    mListener.showLicenseAndOpenSourceData("OpenSource");
                    break;
                case 2:
                    GeneralHelper.launchWebPage(getActivity(), GeneralHelper.getPrivacyUrl(getContext()));
                    break;
            }
        }
    }
}
