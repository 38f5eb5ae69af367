/*
 * Shows the voice aliases configured for the bridge, either as scenes (keypad buttons) or as
 * devices, and sends the user on to add or remove them. When the view is created, the adapter is
 * bound to one list that this fragment owns, and an async task loads aliases if the Telnet
 * connection is up. On success, the list is refilled in place from
 * VoiceIntegrationCommunicationManager, sorted by alias name, and the adapter is notified. Load
 * errors either hide the list and raise a dialog or callback, or keep it visible behind an error
 * dialog. A reconnect, or an updated alias cache seen in onResume, refreshes the list, and
 * onDestroy resets the manager.
 */
package com.dradalor.lutronconnect.voice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseConnectedActivity;
import com.dradalor.lutronconnect.cloud.IntegrationAccessManager;
import com.dradalor.lutronconnect.cloud.exception.PairingNotCheckedException;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DebounceDetector;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.OnConnectionStateListener;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.tablet.activity.SettingMenuTabletActivity;
import com.dradalor.lutronconnect.voice.activity.VoiceAliasConfigActivity;
import com.dradalor.lutronconnect.voice.activity.VoiceIntegrationAreaTreeActivity;
import com.dradalor.lutronconnect.voice.adapter.VoiceLandingScreenScenesAdapter;
import com.dradalor.lutronconnect.voice.asynctask.InitializeVoiceIntegrationAliasesAsyncTask;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Landing screen for voice integrations (Google Home or Alexa).
 * Loads the configured voice aliases asynchronously and lists them by scenes or devices.
 */
public class VoiceIntegrationLandingScreenFragment extends BaseDradalorFragment implements VoiceLandingScreenScenesAdapter.OnOptionsSelectListener, OnConnectionStateListener {
    private static final String LOGGER_TAG = VoiceIntegrationLandingScreenFragment.class.getSimpleName();

    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place
     * rather than replaced.
     */
    private RecyclerView mRvConfiguredScenes;
    private VoiceLandingScreenScenesAdapter mConfiguredScenesAdapter;
    private List<BaseVoiceCommandModel> mConfiguredScenes;
    /**
     * Set in onResume from the manager's cache flag; it also gates the instruction banner in
     * onConfiguredScenesUpdate.
     */
    private boolean mCacheUpdated;

    private IVoiceIntegrationLandingFragmentListener mListener;

    /**
     * Chooses which commands the manager returns and which HomeGlance favorites are counted; it
     * starts as keypad buttons and is switched by showScenes and showDevices.
     */
    private ItemTypesEnum mDisplayType;


    @Override
    public void onAttach(Context context) {
        // Every host is cast to BaseConnectedActivity and marked connection-capable; it must also
        // implement IVoiceIntegrationLandingFragmentListener, or mListener stays null and the
        // title call in onViewCreated fails.
        super.onAttach(context);
        ((BaseConnectedActivity) context).setConnectionCapable(true);
        try {
            mListener = (IVoiceIntegrationLandingFragmentListener) context;
        } catch (ClassCastException e) {
            AppLog.e(e);
        }
        // Created here, before onViewCreated, because setAdapter hands this list to the adapter.
        mConfiguredScenes = new ArrayList<>(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a SettingMenuTabletActivity host has its connection capability turned back off on
        // detach.
        if (getActivity() instanceof SettingMenuTabletActivity) {
            ((BaseConnectedActivity) getActivity()).setConnectionCapable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_voice_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener.setTitle(getString(R.string.settings_voice_integration));
        FragmentActivity context = getActivity();
        // Order matters: initViews creates the RecyclerView and sets mDisplayType, setAdapter
        // needs that view, and setUpViews needs the adapter.
        initViews(context, view);
        setAdapter(context);
        setUpViews();
    }

    private void setAdapter(Context context){
        mConfiguredScenesAdapter = new VoiceLandingScreenScenesAdapter(context, mConfiguredScenes, this);
        mRvConfiguredScenes.setAdapter(mConfiguredScenesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the manager's cache without a new network fetch whenever the cache reports
        // an update.
        mCacheUpdated = VoiceIntegrationCommunicationManager.getInstance().hasAliasListCacheUpdated();
        if (mCacheUpdated) {
            onConfiguredScenesUpdate();
        }
    }

    private void initViews(Context context, View view) {
        mRvConfiguredScenes = (RecyclerView) view.findViewById(R.id.rv_configured_scenes);
        mRvConfiguredScenes.setLayoutManager(new LinearLayoutManager(context));
        mDisplayType = ItemTypesEnum.TYPE_KEYPAD_BUTTONS;
    }

    private void setUpViews(){
        mConfiguredScenesAdapter.showFooter(false);
        getFavoriteScenes();
    }

    private void getFavoriteScenes() {
        // When disconnected nothing is fetched here; onConnectionReconnect calls this again once
        // the link returns.
        if (TelnetManager.getInstance().isConnected()) {
            new InitializeVoiceIntegrationAliasesAsyncTask(getActivity()) {
                @Override
                protected void onPostExecute(AliasErrorEnum errorType) {
                    super.onPostExecute(errorType);

                    // Any exception captured by the task overrides the returned error type, so it
                    // is handled as SERVICE_FAILURE.
                    if(mException != null){
                        AppLog.e(LOGGER_TAG, "Null error received while fetching voice configuration aliases");
                        errorType = AliasErrorEnum.SERVICE_FAILURE;
                    }
                    switch (errorType) {
                        case NONE:
                            // The task can finish after the fragment is detached, so each branch
                            // checks isAdded before touching views or getActivity.
                            if(isAdded()) {
                                mRvConfiguredScenes.setVisibility(View.VISIBLE);
                                onConfiguredScenesUpdate();
                            }
                            break;

                        case NO_ALEXA_SERVICE_FOUND:
                            if(!isAdded()) { break; }
                            mRvConfiguredScenes.setVisibility(View.GONE);
                            // The list is hidden and the host decides how to handle the bridge
                            // firmware case.
                            mListener.onBridgeFirmwareUpdateRequiredAlexa();
                            break;

                        case APPLICATION_UPDATE_REQUIRED:
                            if(!isAdded()) { break; }
                            mRvConfiguredScenes.setVisibility(View.GONE);
                            // The positive button opens the Play Store and the negative button
                            // only goes back; both leave this screen.
                            GUIHelper.showAlertDialog(
                                    getActivity(),
                                    "",
                                    errorType.getMessage(getActivity()),
                                    getString(R.string.ok_button),
                                    mUpdateAppListener,
                                    getString(R.string.cancel),
                                    mOkListener);
                            break;

                        case SERVICE_FAILURE:
                            if(!isAdded()) { break; }
                            // Unlike the two cases above, the list stays visible, and OK still
                            // leaves the screen through mListener.goBack.
                            mRvConfiguredScenes.setVisibility(View.VISIBLE);
                            GUIHelper.showAlertDialog(
                                    getActivity(),
                                    "",
                                    errorType.getMessage(getActivity()),
                                    getString(R.string.ok_button), mOkListener, null, null);
                            break;

                        default:
                            break;
                    }
                }

            }.execute();
        }
    }

    /**
     * Both flags default to true, so an unchecked pairing state suppresses the alert. If
     * isAlexaPaired throws, isGoogleHomePaired is never queried and also stays true. For example,
     * Alexa unpaired and Google Home paired gives false || true, which returns false. Both
     * unpaired returns true.
     */
    public boolean shouldShowAlexaPairingAlert() {
        boolean shouldShow = true;
        boolean isGoogleHomePaired = true;
        boolean isAlexaPaired = true;

        try {
            isAlexaPaired = IntegrationAccessManager.getInstance().isAlexaPaired();
            isGoogleHomePaired = IntegrationAccessManager.getInstance().isGoogleHomePaired();
        } catch (PairingNotCheckedException e) {
            AppLog.e(LOGGER_TAG, "Pairing not checked yet, assuming all services paired", e);
        }

        // The alert is shown only when neither Alexa nor Google Home is paired.
        AppLog.d(LOGGER_TAG, "Voice integration alert shown. Now waiting for user to press OK");
        return isAlexaPaired || isGoogleHomePaired ? !shouldShow : shouldShow;
    }

    private void onConfiguredScenesUpdate(){
        // Cleared even when the manager returns null or empty, so switching to a type with no
        // commands shows an empty list.
        mConfiguredScenes.clear();
        List<BaseVoiceCommandModel> scenes = VoiceIntegrationCommunicationManager.getInstance().getVoiceCommandsByDisplayType(mDisplayType);
        if(scenes != null && !scenes.isEmpty()){
            mConfiguredScenes.addAll(scenes);
            sortConfiguredScenesList();
        }
        // The banner requires both a cache update seen in the last onResume and no paired voice
        // service.
        mConfiguredScenesAdapter.showInstructionBannerView(mCacheUpdated && shouldShowAlexaPairingAlert());
        mConfiguredScenesAdapter.notifyDataSetChanged();
    }

    private void sortConfiguredScenesList(){
        // SECONDARY strength separates accented from unaccented letters but treats case
        // differences as equal, so "kitchen" and "Kitchen" tie. Collections.sort is stable, so
        // tied names keep the manager's order.
        Collator collator = Collator.getInstance(CompatUtils.getLocale(getContext()));
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(mConfiguredScenes, (vcmObj1, vcmObj2) -> collator.compare(vcmObj1.getAliasName(), vcmObj2.getAliasName()));
    }

    /**
     * Records an import choice and opens the alias editor scoped to HomeGlance favorites, passing
     * the current display type so the matching favorites are edited.
     */
    private final DialogInterface.OnClickListener mImportHomeGlanceFavoritesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            tagUserImportSelection(true);
            Intent configPage = new Intent(getActivity(), VoiceAliasConfigActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_editor_scope", VoiceAliasConfigFragment.VoiceEditorScope.HOME_GLANCE_FAVORITES);

            bundle.putSerializable("selected_item_type", mDisplayType);
            configPage.putExtras(bundle);
            startActivity(configPage);
        }
    };

    /**
     * Used as the dismiss action of both error dialogs; it always leaves the landing screen.
     */
    private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            mListener.goBack();
        }
    };

    private final DialogInterface.OnClickListener mUpdateAppListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the store listing for this app's own package, then leaves the screen.
            GeneralHelper.navigateToGooglePlayStorePackage(getActivity(), getActivity().getPackageName());
            mListener.goBack();
        }
    };

    /**
     * Opens the area tree for choosing aliases, passing the current display type under
     * "favorite_display_type".
     */
    private void goToAreaView() {
        Activity context = getActivity();
        Intent intent = new Intent(context, VoiceIntegrationAreaTreeActivity.class);
        intent.putExtra("favorite_display_type", mDisplayType);
        context.startActivity(intent);
    }

    @Override
    public void onAddRemoveSelected() {
        showImportFavoritesDialogIfRequired();
    }

    @Override
    public void showScenes(){
        mDisplayType = ItemTypesEnum.TYPE_KEYPAD_BUTTONS;
        onConfiguredScenesUpdate();
    }

    @Override
    public void showDevices(){
        mDisplayType = ItemTypesEnum.TYPE_DEVICES;
        onConfiguredScenesUpdate();
    }

    private void showImportFavoritesDialogIfRequired() {
        // Drops repeated taps reported by the shared debounce detector, so only one dialog or
        // activity is launched.
        if (DebounceDetector.getInstance().hasDebounce()) {
            return;
        }
        // The import offer is made only when nothing is configured yet for the current type;
        // otherwise the user goes straight to the area tree.
        if (mConfiguredScenes.isEmpty()) {
            getHomeGlanceFavoriteCount(mDisplayType);
        } else {
            goToAreaView();
        }
    }

    /**
     * The "no" answer to the import offer is recorded as false, and the user still continues to
     * the area tree.
     */
    private final DialogInterface.OnClickListener mCancelHomeGlanceFavoritesImport =
            (dialog, which) -> {
                tagUserImportSelection(false);
                goToAreaView();
            };

    private void tagUserImportSelection(final Boolean selected) {
        // Boolean.toString stores the choice as the text "true" or "false".
        DradalorAnalytics.setProfileAttribute("Voice Import Favorites",
                selected.toString());
    }


    private void getHomeGlanceFavoriteCount(final ItemTypesEnum displayType) {
        // Display types other than keypad buttons and devices keep a count of 0 and so go directly
        // to the area tree.
        int favoriteCount = 0;
        if (displayType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            favoriteCount = FavoriteObject.getFavoriteItems(ItemTypesEnum.TYPE_KEYPAD_BUTTONS,
                    FavoriteShowOnOptionEnum.HOMEGLANCE).size();
        } else if (displayType == ItemTypesEnum.TYPE_DEVICES) {
            favoriteCount = FavoriteHelper.getHomeGlanceFavoriteLightsShadesAndFans().size();
        }

        // With 3 HomeGlance keypad favorites, the import dialog appears; with 0, goToAreaView runs
        // at once. Nothing happens when the fragment is no longer added.
        if (isAdded()) {
            if (favoriteCount > 0) {
                AppLog.i(LOGGER_TAG, "Favorite count on HomeGlance " + favoriteCount
                        + " for " + displayType.name());
                GUIHelper.showAlertDialog(getActivity(),
                        "",
                        getString(R.string.voice_integration_import_homeglance_favorites),
                        getString(R.string.voice_integration_import_dialog),
                        mImportHomeGlanceFavoritesListener,
                        getString(R.string.no),
                        mCancelHomeGlanceFavoritesImport);
            } else {
                goToAreaView();
            }
        }
    }

    @Override
    public void setupHeader() {
        // No-op
    }

    @Override
    public void onDestroy() {
        // Resets the shared manager before the fragment is torn down.
        VoiceIntegrationCommunicationManager.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public void onConnectionDisconnect() {
        //No-op
    }

    @Override
    public void onConnectionReconnect() {
        AppLog.i(LOGGER_TAG, "Reconnected");
        // Fetches again after a reconnect, since a load skipped or failed while offline is not
        // retried anywhere else.
        getFavoriteScenes();
    }

    /**
     * The host activity implements this interface; it supplies the title and goBack used above,
     * plus the Alexa firmware callback.
     */
    public interface IVoiceIntegrationLandingFragmentListener extends IFragmentTitleListener {
        void onBridgeFirmwareUpdateRequiredAlexa();
    }
}
