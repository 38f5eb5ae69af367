/*
 * Diagnostics settings screen whose main action is re-downloading the default system's
 * configuration through SystemManager. The system is loaded when the view is created; if loading
 * fails the activity is finished. The re-download row also carries an info icon on its right, and
 * touches on that icon open an explanation dialog instead of starting the action. In demo mode the
 * row is shown in the secondary text color and gets no click handler, though the info icon still
 * responds.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.uicomponents.utils.ViewUtils;

public class DiagnosticsFragment extends BaseDradalorFragment implements View.OnClickListener {

    private static final String TAG = "DiagnosticsFragment";

    private View mContentView;
    /**
     * Loaded in onCreateView and used later by onClick as the system to reload.
     */
    private ProcessorSystem mHome;

    private IFragmentTitleListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException cce) {
            AppLog.e(cce);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.layout_diagnostics_activity, container, false);
        try {
            // On failure the activity is asked to finish, but the view is still returned so the
            // fragment transaction can complete.
            mHome = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException snle) {
            AppLog.e(TAG, "Unable to load default system", snle);
            finishActivity();
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader();
        initUi();
    }

    private void initUi() {
        final TextView tvRedownloadSystemConfiguration = (TextView) mContentView.findViewById(R.id.tv_diagnostics_redownload_configuration);
        // The info drawable goes in the right (end) slot, which the touch handler below reads back
        // as getCompoundDrawables()[2].
        tvRedownloadSystemConfiguration.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils.multiplyWithColor(ContextCompat.getDrawable(getContext(), R.drawable.ic_info), ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.colorAccent)), null);
        if (ApplicationModeHelper.isDemoMode()) {
            // Clearing the click listener makes the row inert in demo mode, where there is no real
            // system configuration to fetch.
            tvRedownloadSystemConfiguration.setOnClickListener(null);
            tvRedownloadSystemConfiguration.setTextColor(ViewUtils.getColorFromAttributes(getActivity(), android.R.attr.textColorSecondary));
        } else {
            tvRedownloadSystemConfiguration.setOnClickListener(this);
            tvRedownloadSystemConfiguration.setTextColor(ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent));
            tvRedownloadSystemConfiguration.setBackground(ViewUtils.getDrawableFromAttributes(getActivity(), R.attr.selectableItemBackground));
        }

        // a touch on the info icon at the right edge shows an explanation dialog
        tvRedownloadSystemConfiguration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press counts as an icon tap when x is at least right minus right padding
                    // minus icon width, e.g. 500 − 16 − 48 = 436. Returning true consumes the
                    // press, so no click follows.
                    if (event.getX() >= (tvRedownloadSystemConfiguration.getRight() - tvRedownloadSystemConfiguration.getPaddingRight() - tvRedownloadSystemConfiguration.getCompoundDrawables()[2].getBounds().width())) {
                        GUIHelper.makeGenericDialogWindow(mContentView.getContext(), getString(R.string.redownload_system_configuration_info));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setupHeader() {
        mListener.setTitle(getString(R.string.diagnostics_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_diagnostics_redownload_configuration:
                // Reloads the system captured at view creation, not a freshly fetched default.
                SystemManager.getInstance().reloadSystem(mContentView.getContext(), mHome);
                break;
        }
    }
}
