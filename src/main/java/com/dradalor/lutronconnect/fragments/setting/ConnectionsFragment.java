/*
 * Shows the list of integrations (pairings with other systems) and passes user actions to a
 * presenter, which calls back into this fragment as its view. The presenter is made in onCreate,
 * gets this fragment as its view in onCreateView, and is started in onStart, so the view exists
 * before any data or error callbacks arrive. Clicks on a list row reach the presenter, which then
 * calls navigateToIntegrationDetails. That call is relayed to whatever listener was set through
 * setOnShowIntegrationDetailsListener. A failed fetch shows an alert whose OK button hides the
 * progress dialog and navigates back through the host's title listener.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.ConnectionsListContract;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.presenter.ConnectionsListPresenter;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.uicomponents.adaptors.IntegrationsRecyclerAdapter;
import com.dradalor.uicomponents.listeners.OnSectionedListItemClickListener;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;

import java.util.List;
import java.util.Map;

/**
 * Landing fragment for showing available pairing authorizations with other systems
 */
public class ConnectionsFragment extends BaseDradalorFragment implements ConnectionsListContract.View{

    /**
     * This listener would be called when an integration is clicked in the list
     */
    public interface OnShowIntegrationDetailsListener{
        void showIntegrationDetails(IIntegration integration);
    }

    /**
     * Set only through setOnShowIntegrationDetailsListener and called without a null check, so it
     * must be set before the presenter asks to navigate.
     */
    private OnShowIntegrationDetailsListener mOnShowIntegrationDetailsListener;
    private ConnectionsListContract.Presenter mPresenter;
    private RecyclerView mRecycleView;

    private IntegrationsRecyclerAdapter mAdapter = null;

    private IFragmentTitleListener mFragmentTitleListener;

    private NestedScrollView mScrollView;
    private TextView mTvErrorTip;
    private View mErrorTipDivider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface the field stays null, and onCreateView's
        // setTitle call depends on it being set.
        if (context instanceof IFragmentTitleListener) {
            mFragmentTitleListener = (IFragmentTitleListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // Created once per fragment instance, so it outlives view re-creation; onCreateView
        // re-binds this fragment as its view each time.
        mPresenter = new ConnectionsListPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup groupView = (ViewGroup) inflater.inflate(R.layout.connections_fragment, container, false);

        mFragmentTitleListener.setTitle(getString(R.string.lbl_connections));

        //We need this empty view to show something if there is nothing to show
        View emptyView = groupView.findViewById(R.id.empty_view);

        mScrollView = (NestedScrollView) groupView.findViewById(R.id.scroll_view);

        mTvErrorTip = (TextView) groupView.findViewById(R.id.tv_error_tip);
        mErrorTipDivider = groupView.findViewById(R.id.error_tip_divider);

        mRecycleView = (RecyclerView) groupView.findViewById(R.id.rv_paired_organizations);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Turning off the list's own nested scrolling leaves scrolling to the enclosing
        // NestedScrollView, so the list and the tip above it scroll as one.
        mRecycleView.setNestedScrollingEnabled(false);

        // Starts with no data; displayIntegrations supplies the sectioned map later, and until
        // then the adapter can fall back to the empty view.
        mAdapter = new IntegrationsRecyclerAdapter(null);
        mAdapter.setEmptyView(emptyView);

        //use "tag" of the items in the view not index since the data structure passed to adapter is a Map<String, List<IntegrationViewModel>>;
        //so to get the actual item object, use the tag instead
        mAdapter.setOnSectionedListItemClickListener(new OnSectionedListItemClickListener() {
            @Override
            public void onSectionItemClickListener(View v, int sectionPosition) {

            }

            @Override
            public void onChildItemClickListener(View v, int position, int sectionPosition) {
                // The row view's tag carries its IntegrationViewModel, because the adapter's
                // positions index into a map of sections rather than a flat list.
                mPresenter.onIntegrationClicked((IntegrationViewModel) v.getTag());
            }
        });
        mRecycleView.setAdapter(mAdapter);

        // Must follow the adapter setup above, since the presenter may call displayIntegrations as
        // soon as it has a view.
        mPresenter.setView(this);

        return groupView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so coming back to this screen gives the presenter another chance to
        // fetch and display.
        mPresenter.start();
    }

    @Override
    public void setupHeader() {

    }

    public void setOnShowIntegrationDetailsListener(OnShowIntegrationDetailsListener listener){
        mOnShowIntegrationDetailsListener = listener;
    }

    @Override
    public void showFetchingErrorAndGTFO(){
        // The alert uses mOkListener, so dismissing it leaves this screen instead of showing a
        // partial list.
        GUIHelper.showAlertDialog(getActivity(), getString(R.string.ok_button), mOkListener, getString(R.string.alert_message_completely_unable_to_fetch_pairing));
    }

    private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideProgressDialog();
            mFragmentTitleListener.goBack();
        }
    };

    @Override
    public void displayIntegrations(Map<String, List<IntegrationViewModel>> viewModels){
        // Replaces the whole data set and then refreshes everything, because the sectioned map
        // gives no per-item change positions.
        mAdapter.setData(viewModels);
        mAdapter.notifyDataSetChanged();

        // Posting to the list's message queue runs the scroll after the layout pass triggered by
        // notifyDataSetChanged.
        mRecycleView.post(new Runnable() {
            @Override
            public void run() {
                // nudge the scroll view after the list content changed
                mScrollView.smoothScrollBy(0, 0);
            }
        });
    }

    @Override
    public void navigateToIntegrationDetails(IIntegration integration){
        mOnShowIntegrationDetailsListener.showIntegrationDetails(integration);
    }

    @Override
    public void showRemoteIntegrationTip(){
        // The remote tip and the partial-error tip share one TextView and divider, so whichever is
        // called last is the one shown.
        mTvErrorTip.setText(R.string.err_read_not_possible_remote_pairing);
        mTvErrorTip.setVisibility(View.VISIBLE);
        mErrorTipDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPartialErrorTip(){
        mTvErrorTip.setText(R.string.err_partial_pairing_download_failed);
        mTvErrorTip.setVisibility(View.VISIBLE);
        mErrorTipDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorTip(){
        // GONE rather than INVISIBLE, so the tip and divider take no space in the layout when
        // hidden.
        mTvErrorTip.setVisibility(View.GONE);
        mErrorTipDivider.setVisibility(View.GONE);
    }

    @Override
    public void showProgressWhileFetchingIntegrations(){
        super.showProgressDialog(R.string.progress_message_fetching_pairing_info);
    }
}
