package com.dradalor.lutronconnect.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.AddHomeActivity;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.OffsetActuallyChangedDecorator;
import com.dradalor.lutronconnect.common.PopoverView;
import com.dradalor.lutronconnect.common.SystemCertificateManager;
import com.dradalor.lutronconnect.common.callable.UpdateHomeScreenCollapsedCallable;
import com.dradalor.lutronconnect.common.enums.HomeScreenTabType;
import com.dradalor.lutronconnect.common.enums.HomeStatusOrientationEnum;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.connectivityerror.IConnectivityErrorUIListener;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.fragments.status.HomeStatusFragment;
import com.dradalor.lutronconnect.helper.HomeImageHelper;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;
import com.dradalor.lutronconnect.listener.OnPhotoSelectedListener;
import com.dradalor.lutronconnect.listener.PopoverHomeSelectionListener;
import com.dradalor.lutronconnect.manager.DashboardPhotoManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.tablet.activity.SettingMenuTabletActivity;
import com.dradalor.lutronconnect.widget.DashboardErrorView;
import com.dradalor.lutronconnect.widget.PopOverSystemsView;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;

/**
 * The dashboard ("HomeGlance"), the one fragment of {@link com.dradalor.lutronconnect.activity.DashboardActivity}.
 * A collapsing header holds the home's photo and its status (lights, shades, thermostats); the
 * toolbar holds the home's name, which opens the home switcher, the status in one line once the
 * header is collapsed, and the settings menu item. Below, the home's pages in tabs
 * ({@link HomeScreenTabType}): devices (the favourites, then the rooms), scenes and schedules.
 * While the activity's intent carries a "disconnect_reason", the connectivity error panel takes
 * the place of the pages.
 */
public class HomeglanceFragment extends BaseDradalorFragment implements OnPhotoSelectedListener,
        PopoverHomeSelectionListener, IConnectivityErrorUIListener {

    private static final String TAG = HomeglanceFragment.class.getSimpleName();

    /**
     * Request code of the settings menu; its result says whether the Ketra services were read
     * again ("ketra_service_refreshed").
     */
    private static final int REQUEST_CODE_SETTINGS = 60;

    /** Tags of the child fragments, so they are found again after the view is recreated. */
    private static final String TAG_PAGE = "homeglance_page";
    private static final String TAG_STATUS = "homeglance_status";
    private static final String TAG_ONE_LINE_STATUS = "homeglance_one_line_status";
    private static final String TAG_ERROR_DETAIL = "homeglance_error_detail";

    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;
    private View mHeader;
    private ImageView mIvPhoto;
    private Button mBtnChangePhoto;
    private TextView mTvHomeName;
    private View mPageContainer;
    private DashboardErrorView mErrorView;
    private ViewGroup mPopoverRoot;
    private PopoverView mHomesPopover;
    private DashboardPhotoManager mPhotoManager;
    private SystemCertificateManager mSystemAuthManager;

    /** The page on show; set from the "select_tab" argument, else the remembered tab. */
    private HomeScreenTabType mSelectedTab;

    /**
     * Remembers on the home whether the header was left collapsed, once it rests fully
     * collapsed or fully expanded.
     */
    private final AppBarLayout.OnOffsetChangedListener mCollapseListener =
            new OffsetActuallyChangedDecorator(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    final int totalScrollRange = appBarLayout.getTotalScrollRange();
                    // Before the header is laid out, or when it cannot scroll, the range is 0.
                    // Every offset would then count as both ends, so nothing is saved.
                    if (totalScrollRange <= 0) {
                        return;
                    }
                    // Offsets run from 0 (expanded) to -totalScrollRange (collapsed). Only these
                    // two resting ends are saved, never a drag in between. For example, with a
                    // range of 400, an offset of -400 saves collapsed and -250 saves nothing.
                    if (verticalOffset == 0) {
                        saveHomeScreenCollapsed(false);
                    } else if (Math.abs(verticalOffset) >= totalScrollRange) {
                        saveHomeScreenCollapsed(true);
                    }
                }
            });

    private final TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectPage((HomeScreenTabType) tab.getTag());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The tab asked for by the caller (a tip's "select_tab") wins over the remembered one.
        final Bundle args = getArguments();
        // A missing argument, or one of another type, fails the instanceof check and falls back to
        // the remembered tab.
        if (args != null && args.getSerializable("select_tab") instanceof HomeScreenTabType) {
            mSelectedTab = (HomeScreenTabType) args.getSerializable("select_tab");
        } else {
            mSelectedTab = ApplicationPreferences.getHomePageSavedTab();
        }
        // Neither the argument nor the preference may give a tab; DEVICES is the fallback.
        if (mSelectedTab == null) {
            mSelectedTab = HomeScreenTabType.DEVICES;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_homeglance, container, false);

        mAppBarLayout = view.findViewById(R.id.homeglance_app_bar);
        mTabLayout = view.findViewById(R.id.homeglance_tabs);
        mHeader = view.findViewById(R.id.homeglance_header);
        mIvPhoto = view.findViewById(R.id.iv_homeglance_photo);
        mBtnChangePhoto = view.findViewById(R.id.btn_homeglance_change_photo);
        mTvHomeName = view.findViewById(R.id.tv_homeglance_home_name);
        mPageContainer = view.findViewById(R.id.homeglance_page_container);
        mErrorView = view.findViewById(R.id.homeglance_error_view);
        mPopoverRoot = view.findViewById(R.id.homeglance_popover_root);

        configureToolbar(view, false);

        mErrorView.setErrorUIListener(this);
        mTvHomeName.setOnClickListener(v -> showHomesPopover());

        // A tap on the photo shows or hides its "change photo" button; the choice is kept per home.
        mIvPhoto.setOnClickListener(v -> {
            final int systemId = SystemManager.getInstance().getDefaultSystemId();
            // The flag is kept per home, keyed by the system id, and flipped on each tap.
            final boolean showButton = !ApplicationPreferences.getChangePhotoButtonState(systemId);
            ApplicationPreferences.setChangePhotoButtonState(systemId, showButton);
            mBtnChangePhoto.setVisibility(showButton ? View.VISIBLE : View.GONE);
        });
        // A new manager is made on each tap and kept, so that the photo results in
        // onActivityResult reach it.
        mBtnChangePhoto.setOnClickListener(v ->
                mPhotoManager = new DashboardPhotoManager(getActivity(), HomeglanceFragment.this, true));

        // Tabs in HomeScreenTabType order; each tab carries its type.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.homeglance_tab_devices).setTag(HomeScreenTabType.DEVICES), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.homeglance_tab_scenes).setTag(HomeScreenTabType.SCENES), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.homeglance_tab_events).setTag(HomeScreenTabType.EVENTS), false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean statusVertical = isHomeStatusOrientationVertical();
        // The header is as high as the photo is cropped for; the status bar is not drawn over.
        mHeader.getLayoutParams().height = HomeImageHelper.getImageHeightForCropping(getActivity(), statusVertical)
                - ViewUtils.getStatusBarHeight(getActivity());

        // The home status: in the header as the home chose it, and in one line in the toolbar,
        // which fades in as the header collapses.
        HomeStatusFragment statusFragment = (HomeStatusFragment) getChildFragmentManager().findFragmentByTag(TAG_STATUS);
        HomeStatusFragment oneLineStatusFragment = (HomeStatusFragment) getChildFragmentManager().findFragmentByTag(TAG_ONE_LINE_STATUS);
        // Both status fragments are always added in one transaction, so finding the first means
        // the second exists too. commitNow attaches them at once, so the tag lookups and the
        // onResume loop find them.
        if (statusFragment == null) {
            statusFragment = new HomeStatusFragment();
            oneLineStatusFragment = new HomeStatusFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.homeglance_status_container, statusFragment, TAG_STATUS)
                    .replace(R.id.homeglance_one_line_status_container, oneLineStatusFragment, TAG_ONE_LINE_STATUS)
                    .commitNow();
        }
        statusFragment.setStatusOrientation(statusVertical ? HomeStatusOrientationEnum.VERTICAL : HomeStatusOrientationEnum.HORIZONTAL);
        oneLineStatusFragment.setStatusOrientation(HomeStatusOrientationEnum.ONE_LINE);

        // Restores the state remembered on the home without animation. A home that cannot be
        // loaded starts expanded.
        mAppBarLayout.setExpanded(!isHomeScreenCollapsed(), false);

        refreshUI();
    }

    @Override
    public void setupHeader() {
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.getInstance().screenLaunched(getContext(), getString(R.string.value_homeglance));
        // The status fragments fade with the header; their views exist once this fragment resumes.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeStatusFragment) {
                mAppBarLayout.addOnOffsetChangedListener((HomeStatusFragment) fragment);
            }
        }
        mAppBarLayout.addOnOffsetChangedListener(mCollapseListener);
        updateHomeName();
        refreshPhoto();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeStatusFragment) {
                mAppBarLayout.removeOnOffsetChangedListener((HomeStatusFragment) fragment);
            }
        }
        mAppBarLayout.removeOnOffsetChangedListener(mCollapseListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_homeglance, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the settings menu: split view on large tablets, the handset menu otherwise. It is
     * started for a result so that a Ketra hub found online again refreshes the pages.
     */
    private void openSettings() {
        final Class<?> settingsScreen = ConnectApplication.isLargeTablet() ? SettingMenuTabletActivity.class : SettingMenuActivity.class;
        // Started on the activity, so the result reaches the activity's onActivityResult first.
        // The REQUEST_CODE_SETTINGS case below only sees it when the activity passes it on.
        getActivity().startActivityForResult(new Intent(getActivity(), settingsScreen), REQUEST_CODE_SETTINGS);
    }

    /**
     * Shows the pages, or the error panel while the activity's intent carries a disconnect
     * reason, and brings the home's name and photo up to date.
     */
    public void refreshUI() {
        // refreshUI may be called while the view does not exist, before onCreateView or after the
        // view is destroyed; the views below would be null then.
        if (getView() == null) {
            return;
        }
        updateHomeName();
        refreshPhoto();

        final ConnectivityErrorEnum disconnectReason = getDisconnectReason();
        // Both a missing extra and NONE mean connected.
        if (disconnectReason == null || disconnectReason == ConnectivityErrorEnum.NONE) {
            showPages();
        } else {
            showDisconnected(disconnectReason);
        }
    }

    /**
     * Reloads what the pages and the status show, e.g. after a reconnection.
     */
    public void refreshData() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentRefreshReceiver) {
                ((FragmentRefreshReceiver) fragment).refresh();
            } else if (fragment instanceof HomeStatusFragment) {
                ((HomeStatusFragment) fragment).refreshList();
            }
        }
    }

    /**
     * Expands or collapses the header.
     */
    public void setAppBarLayoutExpanded(boolean expanded) {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(expanded);
        }
    }

    /**
     * Back closes, in this order, the home switcher, the help or bridge update page shown over
     * the error panel, and what the page itself has open (a device's controls).
     *
     * @return true when the back press was used here
     */
    @Override
    public boolean handleBack() {
        if (mHomesPopover != null && mHomesPopover.isVisible()) {
            mHomesPopover.dismissPopoverWithAnimation(true);
            return true;
        }

        final Fragment errorDetail = getChildFragmentManager().findFragmentByTag(TAG_ERROR_DETAIL);
        // The bridge update page uses the same tag but is not a HelpFragment. Back leaves it in
        // place, and the press goes on to the page check below.
        if (errorDetail != null && getDisconnectReason() != null && errorDetail instanceof HelpFragment) {
            removeFragment(errorDetail);
            mErrorView.setVisibility(View.VISIBLE);
            return true;
        }

        final Fragment page = getChildFragmentManager().findFragmentByTag(TAG_PAGE);
        // False when no page is attached or the page did not use the press, so the activity
        // handles back.
        return page instanceof BaseDradalorFragment && ((BaseDradalorFragment) page).handleBack();
    }

    /**
     * Results of the screens started from the dashboard: the photo (camera or gallery), the
     * settings menu, and those started by the pages, which go to the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DashboardPhotoManager.REQUEST_CODE_GALLERY:
            case DashboardPhotoManager.REQUEST_CODE_TAKE_PICTURE:
                // The manager only exists once "change photo" was tapped in this instance. Without
                // one, the camera or gallery result is dropped.
                if (mPhotoManager != null) {
                    mPhotoManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case REQUEST_CODE_SETTINGS:
                if (data != null && data.getBooleanExtra("ketra_service_refreshed", false)) {
                    refreshData();
                }
                break;
            default:
                // Any other request code goes to every child fragment, the status fragments
                // included, and each picks out its own.
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    // region Pages

    private void showPages() {
        final Fragment errorDetail = getChildFragmentManager().findFragmentByTag(TAG_ERROR_DETAIL);
        if (errorDetail != null) {
            removeFragment(errorDetail);
        }
        mErrorView.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.VISIBLE);

        // The tab is looked up by the type's value as its index. The tabs must therefore be added
        // in onCreateView in the order of those values.
        final TabLayout.Tab tab = mTabLayout.getTabAt(mSelectedTab.getValue());
        if (tab != null && !tab.isSelected()) {
            // Selecting the tab shows its page through the listener.
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
            tab.select();
        }
        // Added again on every showPages; removing it first above keeps the programmatic select
        // from reaching it.
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
        // A page is only created when none is attached, so a page the fragment manager restored
        // after the view was recreated is kept.
        if (getChildFragmentManager().findFragmentByTag(TAG_PAGE) == null) {
            selectPage(mSelectedTab);
        }
    }

    /**
     * Shows the page of the given tab and remembers it as the tab to open next time.
     */
    private void selectPage(final HomeScreenTabType tabType) {
        mSelectedTab = tabType;
        // Saved for every selection, including the tab from the "select_tab" argument, which
        // therefore becomes the remembered tab.
        ApplicationPreferences.setHomeScreenTabType(tabType);

        final Fragment page;
        switch (tabType) {
            case SCENES:
                page = new ScenesListFragment();
                break;
            case EVENTS:
                page = new ScheduleTabListFragment();
                break;
            case DEVICES:
            default:
                page = new DeviceListFragment();
                break;
        }
        // commitAllowingStateLoss lets this run after the state was saved, where commit() would
        // throw. If the commit is lost, the next showPages creates the page again, since none is
        // found by tag.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.homeglance_page_container, page, TAG_PAGE)
                .commitAllowingStateLoss();
    }

    // endregion

    // region Disconnected state

    private ConnectivityErrorEnum getDisconnectReason() {
        if (getActivity() == null || getActivity().getIntent() == null) {
            return null;
        }
        // The extra must be a ConnectivityErrorEnum or absent; any other type would fail this
        // cast.
        return (ConnectivityErrorEnum) getActivity().getIntent().getSerializableExtra("disconnect_reason");
    }

    /**
     * In place of the pages: the bridge update page for a bridge too old for the app, else the
     * error panel with the actions that apply to the reason.
     */
    private void showDisconnected(final ConnectivityErrorEnum disconnectReason) {
        mTabLayout.setVisibility(View.GONE);
        final Fragment page = getChildFragmentManager().findFragmentByTag(TAG_PAGE);
        if (page != null) {
            removeFragment(page);
        }

        // For this reason the error panel stays hidden, and the page container holds the bridge
        // update page under TAG_ERROR_DETAIL instead.
        if (disconnectReason == ConnectivityErrorEnum.OBSOLETE_LEAP_VERSION) {
            mErrorView.setVisibility(View.GONE);
            mPageContainer.setVisibility(View.VISIBLE);
            showErrorDetail(BridgeUpdateRequiredFragment.newInstance(
                    BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum.BRIDGE_UPDATE_REQUIRED_AFTER_SETUP_AS_ERROR));
            return;
        }

        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        // The panel is reused for each reason. Everything is hidden first, so options shown for an
        // earlier reason do not stay.
        mErrorView.hideAllViews();
        mErrorView.showUnableToConnectMessage(getErrorMessage(disconnectReason));
        if (disconnectReason == ConnectivityErrorEnum.APP_PROTOCOL_OUTDATED) {
            mErrorView.showUpdateOption();
        } else {
            mErrorView.showRetryOption();
        }
        mErrorView.showHelpOption();
        if (ApplicationModeHelper.isRemoteAccountMode()) {
            if (disconnectReason == ConnectivityErrorEnum.UNAUTHORIZED_USER
                    || disconnectReason == ConnectivityErrorEnum.NO_ACCOUNT) {
                mErrorView.showSignInOption();
            }
            mErrorView.showAddHomeOption();
        }
        // Choosing another home only makes sense with more than one home saved.
        if (SystemManager.getInstance().getSystemCount() > 1) {
            mErrorView.showChooseAnotherHomeOption();
        }
        mErrorView.showLogoutOption();
    }

    /**
     * The reason's message; those about one home name it.
     */
    private String getErrorMessage(final ConnectivityErrorEnum disconnectReason) {
        final String message = disconnectReason.getErrorMessage(getContext());
        // Only messages with a "%s" placeholder get the current home's display name put in; others
        // are shown unchanged.
        return message.contains("%s")
                ? String.format(message, SystemHelper.getCurrentSystemDisplayName(getContext()))
                : message;
    }

    private void showErrorDetail(final Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.homeglance_page_container, fragment, TAG_ERROR_DETAIL)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRetryClicked() {
        ConnectivityErrorHelper.tryToReconnect(getContext());
    }

    @Override
    public void onHelpClicked() {
        mErrorView.setVisibility(View.GONE);
        showErrorDetail(new HelpFragment());
    }

    @Override
    public void onReSignInClicked() {
        // Signing in again starts from a signed out app.
        GeneralHelper.handleExitDemoOrSignOut(getActivity());
    }

    @Override
    public void onUpdateClicked() {
        GeneralHelper.navigateToGooglePlayStorePackage(getContext(), getContext().getPackageName());
    }

    @Override
    public void onAddHomeClicked() {
        startActivity(new Intent(getActivity(), AddHomeActivity.class));
    }

    @Override
    public void onChooseAnotherHomeClicked() {
        MultiHomeHelper.launchMultiHomeScreen(getActivity());
    }

    @Override
    public void onLogoutClicked() {
        GeneralHelper.handleExitDemoOrSignOut(getActivity(), true);
    }

    // endregion

    // region Home name and home switcher

    private void updateHomeName() {
        if (mTvHomeName != null) {
            mTvHomeName.setText(SystemHelper.getCurrentSystemDisplayName(getContext()));
        }
    }

    /**
     * The saved homes in a popover under the home's name.
     */
    private void showHomesPopover() {
        final List<ProcessorSystem> systems = SystemManager.getInstance().getSystems();
        // Nothing is shown without any saved home, and a second popover is not opened over one
        // already visible.
        if (GeneralHelper.isCollectionNullOrEmpty(systems) || (mHomesPopover != null && mHomesPopover.isVisible())) {
            return;
        }
        final PopOverSystemsView systemsView = new PopOverSystemsView(getContext());
        systemsView.initView(systems, this);
        final Point size = systemsView.getSystemPopoverDimension();

        mHomesPopover = new PopoverView.PopoverBuilder()
                .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rect_stroke_background))
                .setContentSize(size)
                .build(getContext(), systemsView);

        final int[] nameLocation = new int[2];
        final int[] rootLocation = new int[2];
        mTvHomeName.getLocationInWindow(nameLocation);
        mPopoverRoot.getLocationInWindow(rootLocation);
        // These are coordinates relative to the popover root, with the popover placed just under
        // the name. For example, a name at window (40, 200) with height 48 and the root at (0, 80)
        // gives left 40 and top 168.
        final int left = nameLocation[0] - rootLocation[0];
        final int top = nameLocation[1] - rootLocation[1] + mTvHomeName.getHeight();
        mHomesPopover.showPopoverFromRectInViewGroup(getActivity(), mPopoverRoot,
                new Rect(left, top, left + size.x, top + size.y), 0, true);
    }

    @Override
    public void onHomeSwitch(final ProcessorSystem newProcessorSystem) {
        mHomesPopover.dismissPopoverWithAnimation(false);
        // As on the home list: a home whose certificates are on the phone is switched to at once,
        // others get them from the cloud first.
        if (MultiHomeHelper.isEligibleForDirectHomeSwitching(ApplicationModeHelper.isDemoMode(), newProcessorSystem.getMacAddress())) {
            MultiHomeHelper.handleDirectHomeSwitching(getActivity(), newProcessorSystem);
        } else {
            getSystemAuthManager().downloadCertificates(newProcessorSystem);
        }
    }

    @Override
    public void onSameHomeSelection() {
        mHomesPopover.dismissPopoverWithAnimation(true);
    }

    private SystemCertificateManager getSystemAuthManager() {
        // Created once, on the first switch to a home that needs certificates, and reused after
        // that.
        if (mSystemAuthManager == null) {
            mSystemAuthManager = new SystemCertificateManager(getActivity(), new SystemCertificateManager.OnSystemAuthorizationListener() {
                @Override
                public void onAuthorizedSystem(ProcessorSystem systemObject) {
                    MultiHomeHelper.goToLandingScreen(getActivity());
                }

                @Override
                public void onLogoutOptionClicked() {
                    GeneralHelper.handleExitDemoOrSignOut(getActivity(), true);
                }
            });
        }
        return mSystemAuthManager;
    }

    // endregion

    // region Photo and header

    /**
     * The home's photo fills the header, dimmed; the default background when the home has none,
     * nothing when the home hides its photo.
     */
    private void refreshPhoto() {
        if (mIvPhoto == null) {
            return;
        }
        final ProcessorSystem system;
        try {
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            AppLog.d(TAG, "No home loaded, photo left as is");
            return;
        }
        // The "change photo" button follows the per-home flag on every refresh, also after a home
        // switch.
        mBtnChangePhoto.setVisibility(ApplicationPreferences.getChangePhotoButtonState(system.getID()) ? View.VISIBLE : View.GONE);

        // A hidden photo clears the image and skips the loading below.
        if (system.isHiddenSystemImage()) {
            mIvPhoto.setImageDrawable(null);
            return;
        }
        // The photo is read from the view's message queue, after the current pass, not within this
        // call.
        mIvPhoto.post(() -> {
            // The home's own photo, or the default photo it chose.
            final Bitmap image = GeneralHelper.getSystemImage(getContext(), system, true);
            if (image != null) {
                showPhoto(image);
            } else {
                mIvPhoto.setImageResource(R.drawable.connect_home_background);
                // The default background is shown at full opacity; only the home's own photo is
                // dimmed.
                mIvPhoto.setAlpha(1f);
            }
        });
    }

    private void showPhoto(final Bitmap image) {
        mIvPhoto.setImageBitmap(image);
        final TypedValue typedValue = new TypedValue();
        // home_image_alpha must be stored as a float value; TypedValue.getFloat reads it as one.
        getResources().getValue(R.dimen.home_image_alpha, typedValue, true);
        mIvPhoto.setAlpha(typedValue.getFloat());
    }

    @Override
    public void onPhotoSelected(Bitmap photoBitmap) {
        showPhoto(photoBitmap);
    }

    @Override
    public void onDefaultPhotoSelected() {
        updateHomePhoto(null);
    }

    @Override
    public void hidePhoto() {
        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            system.setHideSystemImage(true);
            SystemManager.getInstance().updateSystem(system);
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "No home to hide the photo of", e);
        }
        refreshPhoto();
    }

    @Override
    public void onSystemDBImageUpdate(String updatedImageName) {
        updateHomePhoto(updatedImageName);
    }

    /**
     * Stores the home's new photo (null: the default one) in place of the previous one, which is
     * deleted.
     */
    private void updateHomePhoto(final String photoPath) {
        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            // The previous photo files are deleted before the path is replaced. A null path
            // selects the default photo, and the hide flag is cleared so the new photo shows.
            DashboardPhotoManager.deletePreviousUserPhotos(getContext(), system.getSystemImagePath());
            system.setSystemImagePath(photoPath);
            system.setHideSystemImage(false);
            SystemManager.getInstance().updateSystem(system);
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "No home to set the photo of", e);
        }
        refreshPhoto();
    }

    /**
     * A home without a stored orientation shows its status vertically.
     */
    private boolean isHomeStatusOrientationVertical() {
        try {
            final Boolean vertical = SystemManager.getInstance().getDefaultSystem().isHomeStatusOrientationVertical();
            // A null stored orientation counts as vertical.
            return vertical == null || vertical;
        } catch (SystemNotLoadedException e) {
            // Without a loaded home, the status also falls back to vertical.
            return true;
        }
    }

    private boolean isHomeScreenCollapsed() {
        try {
            return SystemManager.getInstance().getDefaultSystem().isHomeScreenCollapsed();
        } catch (SystemNotLoadedException e) {
            return false;
        }
    }

    private void saveHomeScreenCollapsed(final boolean collapsed) {
        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            // The home is written by a background task only when the state really changes, so
            // repeated callbacks at one end start no further tasks.
            if (system.isHomeScreenCollapsed() != collapsed) {
                system.setHomeScreenCollapsed(collapsed);
                new TaskComposer(new UpdateHomeScreenCollapsedCallable(system)).execute();
            }
        } catch (SystemNotLoadedException e) {
            AppLog.d(TAG, "No home to keep the header state for");
        }
    }

    // endregion
}
