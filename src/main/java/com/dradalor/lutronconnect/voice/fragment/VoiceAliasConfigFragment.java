/*
 * Lets the user review and edit voice aliases for either every scene button or light, shade and
 * fan in one area, or for the home-glance favorites, and then save them or discard them.
 * onViewCreated reads the arguments, opens a building session on
 * VoiceIntegrationCommunicationManager, builds parallel lists of section headers and voice command
 * models, and hands them to a VoiceAliasConfigAdapter. Adapter callbacks keep the manager's dirty
 * alias cache in step with the edits. Save runs SaveVoiceAliasesAsyncTask and either finishes with
 * RESULT_OK or shows the returned errors. Cancel, or back via the host activity, asks the manager
 * whether anything changed, and onDestroy ends the session.
 */
package com.dradalor.lutronconnect.voice.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.IntegrationAccessManager;
import com.dradalor.lutronconnect.cloud.exception.PairingNotCheckedException;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.ButtonsList;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.voice.activity.VoiceAliasConfigActivity;
import com.dradalor.lutronconnect.voice.adapter.VoiceAliasConfigAdapter;
import com.dradalor.lutronconnect.voice.asynctask.SaveVoiceAliasesAsyncTask;
import com.dradalor.lutronconnect.voice.helper.AliasRuleEngine;
import com.dradalor.lutronconnect.voice.listeners.AliasListCallback;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;
import com.dradalor.lutronconnect.voice.model.SceneVoiceCommandModel;
import com.dradalor.lutronconnect.voice.model.ZoneVoiceCommandModel;
import com.dradalor.sharedutils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceAliasConfigFragment extends BaseDradalorFragment implements VoiceAliasConfigAdapter.AliasConfigListener, AliasListCallback, VoiceAliasConfigActivity.OnBackPressedListener {

    /**
     * Public so callers can read the scope back from the same argument bundle that newInstance
     * fills.
     */
    public static final String KEY_ALIAS_EDITOR_SCOPE = "key_editor_scope";
    private static final String LOGGER_TAG = VoiceAliasConfigFragment.class.getSimpleName();
    private static final String KEY_SELECTED_AREA_UUID = "key_selected_area";

    private IFragmentTitleListener mListener;
    private String mSelectedAreaUUID;
    /**
     * Holds only the models whose target is eligible for voice control. It is the list given to
     * the manager's change check and returned to the adapter and save task as the current aliases,
     * so each build method clears it before refilling it.
     */
    private List<BaseVoiceCommandModel> mAllEligibleAliases;
    private RecyclerView mRvAliasConfig;
    private ProgressDialog mWaitDialog;
    private VoiceEditorScope mEditorScope;
    private ItemTypesEnum mDisplayType;
    private View mErrorMessage;
    private Dialog mDiscardAlertDialog;
    private VoiceAliasConfigAdapter mAliasConfigAdapter;
    /**
     * Shared by the favorites "nothing imported" dialog and showPositiveButtonMessageDialog, so
     * whichever one creates it first fixes its buttons.
     */
    private AlertDialog mPositiveButtonDialog;

    /**
     * @param areaUuid    UUID of the selected area
     * @param displayType Favorite Device type Scenes/Devices
     * @return Fragment Instance
     */
    public static VoiceAliasConfigFragment newInstance(final String areaUuid, final ItemTypesEnum displayType) {
        // Area-scoped editor: the scope is forced to WHOLE_AREA, and setup later loads this area
        // by UUID to build its sections.
        VoiceAliasConfigFragment voiceAliasConfigFragment = new VoiceAliasConfigFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SELECTED_AREA_UUID, areaUuid);
        // The literal key must match the one read in initValuesFromArguments.
        args.putSerializable("favorite_display_type", displayType);
        args.putSerializable(KEY_ALIAS_EDITOR_SCOPE, VoiceEditorScope.WHOLE_AREA);
        voiceAliasConfigFragment.setArguments(args);
        return voiceAliasConfigFragment;
    }

    /**
     * @param displayType Favorite Device type Scene/Device
     * @return Fragment Instance
     */
    public static VoiceAliasConfigFragment newInstance(VoiceEditorScope aliasEditorScope, final ItemTypesEnum displayType) {
        // No area UUID is stored here, so mSelectedAreaUUID reads back as null and the building
        // session is started with null.
        VoiceAliasConfigFragment voiceAliasConfigFragment = new VoiceAliasConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ALIAS_EDITOR_SCOPE, aliasEditorScope);
        args.putSerializable("favorite_display_type", displayType);
        voiceAliasConfigFragment.setArguments(args);
        return voiceAliasConfigFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a VoiceAliasConfigActivity that also implements IFragmentTitleListener.
        // A failed cast is only logged, and any cast that ran before the failure stays in effect.
        super.onAttach(context);
        try {
            mListener = (IFragmentTitleListener) context;
            ((VoiceAliasConfigActivity)context).setBackPressedListener(this);
        } catch (ClassCastException e) {
            AppLog.e(e);
        }
    }

    @Override
    public void setupHeader() {
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Needed so the save and cancel items from menu_common reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Created once here and reused, because the build methods clear and refill it rather than
        // replace it.
        mAllEligibleAliases = new ArrayList<>(0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_voice_config_fragment, container, false);
        configureToolbar(v, true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_common, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items are forced visible on every menu preparation, whatever menu_common declares
        // by default.
        MenuItem itemCancel = menu.findItem(R.id.action_cancel);
        itemCancel.setVisible(true);
        MenuItem itemSave = menu.findItem(R.id.action_save);
        itemSave.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden before any action so an alias still being typed does not keep the
        // keyboard up over a dialog or the previous screen.
        View parentView = getView();
        if (parentView != null) {
            GUIHelper.hideKeyboard(getActivity(), parentView);
        }
        switch (item.getItemId()) {
            case R.id.action_save:
                onSavePressed(getActivity());
                break;

            case R.id.action_cancel:
                // Only the menu cancel sets RESULT_CANCELED; the back-key path through
                // onParentBackPressed leaves the result untouched.
                getActivity().setResult(Activity.RESULT_CANCELED);
                onCancelPressed(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * check for any alias changed in contents list or alias added or removed . update the server if any changed required.
     */
    private void onSavePressed(final Activity activity) {
        if (activity != null) {

            // Runs the save off the main thread, with this fragment as its alias source. The
            // result is an error list, and an empty or null list means success.
            new SaveVoiceAliasesAsyncTask(activity, this) {
                @Override
                protected void onPostExecute(List<BaseVoiceCommandModel> serverResponseErrorList) {
                    super.onPostExecute(serverResponseErrorList);
                    // The task can finish after the fragment was removed, so no views, arguments
                    // or listener are touched unless it is still added.
                    if (VoiceAliasConfigFragment.this.isAdded()) {
                        boolean isPaired = true;
                        try {
                            // If pairing has not been checked yet, isPaired keeps its default of
                            // true, so the "paired" attribute is tagged.
                            isPaired = IntegrationAccessManager.getInstance().isAlexaPaired();
                        } catch (PairingNotCheckedException e) {
                            AppLog.e(LOGGER_TAG, "Pairing not checked yet, assuming Alexa is paired.");
                        }

                        if (isPaired) {
                            DradalorAnalytics.setProfileAttribute("Voice Alias Configured And Alexa Paired", "True");
                        } else {
                            DradalorAnalytics.setProfileAttribute("Voice Alias Configured But Alexa Not Paired", "True");
                        }

                        if (GeneralHelper.isCollectionNullOrEmpty(serverResponseErrorList)) {
                            // The launching intent is reused as the result data, so its extras
                            // travel back together with the selected area UUID (null in favorites
                            // scope).
                            Intent data = activity.getIntent();
                            data.putExtra("selected_area_uuid", mSelectedAreaUUID);
                            activity.setResult(Activity.RESULT_OK, data);
                            goBack();
                        } else {
                            if (hasClientValidationFailed()) {
                                // Client-side failures are shown inline, with the header and
                                // per-row errors from the list. Any other non-empty list counts as
                                // a bridge failure.
                                mErrorMessage.setVisibility(View.VISIBLE);
                                mAliasConfigAdapter.refreshAdapterWithErrorList(serverResponseErrorList);
                            } else {//show server error
                                showServerErrorMessage(VoiceAliasConfigFragment.this.getActivity());
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Show server error while updating changes.
     *
     * @param activity current activity
     */
    private void showServerErrorMessage(final Activity activity) {
        // Pressing OK calls setup(), which restarts the building session and rebuilds the list
        // from the manager's data, dropping edits that were not saved.
        Dialog dialog = GUIHelper.showAlertDialog(activity,
                activity.getString(R.string.voice_integration_error_bridge_request_failed),
                activity.getString(R.string.ok_button),
                (dialog1, which) -> setup(), null, null);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void goBack() {
        mListener.goBack();
    }

    private void onCancelPressed(final Activity activity) {
        // The manager compares the current eligible models against what it holds; only if they
        // differ does the user get the save-or-discard prompt.
        if (VoiceIntegrationCommunicationManager.getInstance().hasDataChanged(mAllEligibleAliases)) {
            showDiscardMessage(activity);
        } else {
            goBack();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // Order matters: setup reads scope, area UUID and display type, and needs the RecyclerView
        // from initAliasConfigListUI to attach the adapter.
        initValuesFromArguments();
        initAliasConfigListUI(context, view);
        showWaitDialog(context);
        setup();
    }

    private void setup() {
        // Every call, including the retry after a server error, starts a session; onDestroy ends
        // it with endBuildingSession.
        VoiceIntegrationCommunicationManager.getInstance().startBuildingSession(mSelectedAreaUUID);
        if (mEditorScope == VoiceEditorScope.WHOLE_AREA) {
            createUIForWholeArea();
        } else {
            createUIForFavorites();
        }
        // Building is synchronous on the calling thread, so the wait dialog is dismissed as soon
        // as the adapter has been set.
        hideWaitDialog();
    }

    private void initAliasConfigListUI(final Context context, final View view) {
        mRvAliasConfig = view.findViewById(R.id.rv_alias_config);
        mErrorMessage = view.findViewById(R.id.voice_alias_error_header);
        mRvAliasConfig.setLayoutManager(new LinearLayoutManager(context));
    }

    private void showWaitDialog(Context context) {
        // Reuses the existing progress dialog so repeated calls do not stack new ones.
        mWaitDialog = mWaitDialog == null ? getProgressDialog(context, R.string.loading) : mWaitDialog;
        mWaitDialog.show();
    }

    private void hideWaitDialog() {
        dismissDialogSafely(mWaitDialog);
    }

    private void createUIForWholeArea() {
        // Display types other than keypad buttons and devices build nothing, so the list gets no
        // adapter.
        if (mDisplayType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            createUIForScenes();
        } else if (mDisplayType == ItemTypesEnum.TYPE_DEVICES) {
            createUIForZones();
        }
    }

    /**
     * Builds one section for each device in each device group that has valid component buttons.
     * Each button becomes a SceneVoiceCommandModel, pre-filled from the server configuration when
     * its UUID matches. Every button is shown, but only eligible ones count towards
     * mAllEligibleAliases.
     */
    private void createUIForScenes() {

        Area area = Area.load(mSelectedAreaUUID);
        if (area != null) {
            mListener.setTitle(area.getName());
            // scenesCategories and baseVoiceCommandModelList are parallel: header i belongs to
            // section i, so they are always appended together.
            List<String> scenesCategories = new ArrayList<>(0);
            List<List<BaseVoiceCommandModel>> baseVoiceCommandModelList = new ArrayList<>(0);
            List<BaseVoiceCommandModel> serverAlexaSceneVoiceCommandList = VoiceIntegrationCommunicationManager.getInstance()
                    .getConfiguredVoiceCommandsByAreaDisplayType(mSelectedAreaUUID, mDisplayType);
            mAllEligibleAliases.clear();
            boolean isDeviceGroupAdded;
            for (DeviceGroup deviceGroup : area.getAllDeviceGroups()) {
                // Reset per group, so the group name reappears for the first non-empty device of
                // the next group.
                isDeviceGroupAdded = false;
                List<Device> deviceGroupDevices = deviceGroup.getDevices();
                String categoryName;
                int deviceSize = deviceGroupDevices.size();
                for (int j = 0; j < deviceSize; j++) {
                    ButtonsList componentButtons = deviceGroupDevices.get(j).getValidComponentButtons();
                    // only the first section of a device group gets the group name as header
                    categoryName = (j == 0 || !isDeviceGroupAdded) ? deviceGroup.getName() : "";
                    int scenSize = componentButtons.size();
                    if (scenSize > 0) {
                        scenesCategories.add(categoryName);
                        List<BaseVoiceCommandModel> sceneVoiceCommandModelsList = new ArrayList<>(0);
                        for (Button button : componentButtons) {
                            BaseVoiceCommandModel localVoiceCommandModel = new SceneVoiceCommandModel(button, new AliasModel());
                            if (!GeneralHelper.isCollectionNullOrEmpty(serverAlexaSceneVoiceCommandList)) { // match with scene list.
                                for (BaseVoiceCommandModel serverSceneModel : serverAlexaSceneVoiceCommandList) {
                                    // Linear search over the server list for each button. The
                                    // first UUID match supplies the alias and marks the model
                                    // selected; unmatched buttons keep the empty AliasModel.
                                    if (serverSceneModel.getUUID().equals(button.getUUID())) {
                                        localVoiceCommandModel.setAlias(serverSceneModel.getAliasModel());
                                        localVoiceCommandModel.setSelected(true);
                                        break;
                                    }
                                }
                            }
                            if (button.isEligibleForVoiceCommand()) {
                                mAllEligibleAliases.add(localVoiceCommandModel);
                            }
                            sceneVoiceCommandModelsList.add(localVoiceCommandModel);
                        }
                        baseVoiceCommandModelList.add(sceneVoiceCommandModelsList);
                        isDeviceGroupAdded = true;
                    }
                }
            }
            // The analytics count covers eligible buttons only, not every button shown.
            tagEligibleScenesCount(mAllEligibleAliases.size());
            showMultiSectionAliasEditingListView(scenesCategories, baseVoiceCommandModelList);
        } else {
            AppLog.e(LOGGER_TAG, "Unable to find Area for uuid=" + mSelectedAreaUUID);
        }
    }

    /**
     * Returns models only for eligible zones, in input order, each matched by UUID against the
     * server list as in the scene build. Unlike the scene path, ineligible entries are left out of
     * the displayed list entirely.
     */
    private List<BaseVoiceCommandModel> createVoiceCommandModelsForZones(List<? extends Zone> deviceZones, List<BaseVoiceCommandModel> serverAlexaDeviceVoiceCommandList) {
        List<BaseVoiceCommandModel> baseVoiceCommandModels = new ArrayList<>();

        for (Zone outputDevice : deviceZones) {

            // device list doesn't contains non-eligible devices.
            if (!outputDevice.isEligibleForVoiceCommand()) {
                continue;
            }

            ZoneVoiceCommandModel baseVoiceCommandModel = new ZoneVoiceCommandModel(outputDevice, new AliasModel());
            // match with device list.
            if (!GeneralHelper.isCollectionNullOrEmpty(serverAlexaDeviceVoiceCommandList)) {
                for (BaseVoiceCommandModel serverDeviceModel : serverAlexaDeviceVoiceCommandList) {
                    if (serverDeviceModel.getUUID().equals(outputDevice.getUUID())) {
                        baseVoiceCommandModel.setAlias(serverDeviceModel.getAliasModel());
                        baseVoiceCommandModel.setSelected(true);
                        break;
                    }
                }
            }
            baseVoiceCommandModels.add(baseVoiceCommandModel);
        }
        return baseVoiceCommandModels;
    }

    private void createUIForZones() {

        Area area = Area.load(mSelectedAreaUUID);

        if (area != null) {
            mListener.setTitle(area.getName());
            List<BaseVoiceCommandModel> serverAlexaDeviceVoiceCommandList = VoiceIntegrationCommunicationManager.getInstance()
                    .getConfiguredVoiceCommandsByAreaDisplayType(mSelectedAreaUUID, mDisplayType);

            // collect outputs from area
            mAllEligibleAliases.clear();

            // Lights, shades and fans are built in that order, and the same order is used both for
            // mAllEligibleAliases and for the section layout below.
            List<BaseVoiceCommandModel> lightDevicesBaseVoiceCommandModelsList = createVoiceCommandModelsForZones(area.getAllLights(),
                    serverAlexaDeviceVoiceCommandList);

            List<BaseVoiceCommandModel> shadeDevicesBaseVoiceCommandModelsList = createVoiceCommandModelsForZones(area.getAllShadeCategoryObjects(),
                    serverAlexaDeviceVoiceCommandList);

            List<BaseVoiceCommandModel> fanDevicesBaseVoiceCommandModelsList = createVoiceCommandModelsForZones(area.getAllFans(),
                    serverAlexaDeviceVoiceCommandList);

            // add the voice commands to the list of all
            mAllEligibleAliases.addAll(lightDevicesBaseVoiceCommandModelsList);
            mAllEligibleAliases.addAll(shadeDevicesBaseVoiceCommandModelsList);
            mAllEligibleAliases.addAll(fanDevicesBaseVoiceCommandModelsList);

            // update analytics with the eligible device count
            tagEligibleDevicesCount(mAllEligibleAliases.size());

            List<String> deviceCategories = new ArrayList<>();
            List<List<BaseVoiceCommandModel>> baseVoiceCommandModelListLists = new ArrayList<>();
            // Empty categories are skipped, so no header is shown without rows and headers stay
            // aligned with their sections.
            if (!CommonUtils.isNullOrEmpty(lightDevicesBaseVoiceCommandModelsList)) {
                deviceCategories.add(getString(R.string.lights));
                baseVoiceCommandModelListLists.add(lightDevicesBaseVoiceCommandModelsList);
            }
            if (!CommonUtils.isNullOrEmpty(shadeDevicesBaseVoiceCommandModelsList)) {
                deviceCategories.add(getString(R.string.shades));
                baseVoiceCommandModelListLists.add(shadeDevicesBaseVoiceCommandModelsList);
            }
            if (!CommonUtils.isNullOrEmpty(fanDevicesBaseVoiceCommandModelsList)) {
                deviceCategories.add(getString(R.string.fans));
                baseVoiceCommandModelListLists.add(fanDevicesBaseVoiceCommandModelsList);
            }

            showMultiSectionAliasEditingListView(deviceCategories, baseVoiceCommandModelListLists);
        } else {
            AppLog.e(LOGGER_TAG, "Unable to find Area for UUID=" + mSelectedAreaUUID);
        }
    }

    /**
     * Builds a single favorites section. Each favorite is looked up by UUID, ineligible targets
     * are dropped, and the rest get a generated alias that is validated and registered in the
     * dirty cache at once. Warnings follow when some or all favorites could not be imported.
     */
    private void createUIForFavorites() {

        mListener.setTitle(getString(R.string.voice_integration_import_favorite_title));
        List<FavoriteObject> favoriteObjectList = null;
        if (mDisplayType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            favoriteObjectList = FavoriteObject.getFavoriteItems(ItemTypesEnum.TYPE_KEYPAD_BUTTONS, FavoriteShowOnOptionEnum.HOMEGLANCE);
        } else if (mDisplayType == ItemTypesEnum.TYPE_DEVICES) {
            favoriteObjectList = FavoriteHelper.getHomeGlanceFavoriteLightsShadesAndFans();
        }
        mAllEligibleAliases.clear();
        List<BaseVoiceCommandModel> baseVoiceCommandModelList = new ArrayList<>();

        if (favoriteObjectList != null) {
            for (FavoriteObject fo : favoriteObjectList) {
                try {

                    BaseVoiceCommandModel baseVoiceCommandModel = null;
                    boolean isEligibleForVoiceCommand = false;
                    // For any other display type the model stays null and eligibility stays false,
                    // so the favorite is skipped.
                    if (mDisplayType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
                        Button button = ProjectManager.getButtonFromUUID(fo.getUUID());
                        isEligibleForVoiceCommand = button.isEligibleForVoiceCommand();
                        baseVoiceCommandModel = new SceneVoiceCommandModel(button, new AliasModel(), true);
                    } else if (mDisplayType == ItemTypesEnum.TYPE_DEVICES) {
                        Zone outputDevice = ProjectManager.getOutputFromUUID(fo.getUUID());
                        isEligibleForVoiceCommand = outputDevice.isEligibleForVoiceCommand();
                        baseVoiceCommandModel = new ZoneVoiceCommandModel(outputDevice, new AliasModel(), true);
                    }

                    // add eligible only.
                    if (isEligibleForVoiceCommand) {
                        // The dirty alias list is fetched again on each pass, after the previous
                        // favorite was added to the cache through onAliasAdded, so each pre-filled
                        // alias is generated against the ones created before it.
                        String generatedAlias = AliasRuleEngine.generatePreFillAlias(getContext(),
                                VoiceIntegrationCommunicationManager.getInstance(),
                                baseVoiceCommandModel,
                                VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList());
                        baseVoiceCommandModel.setAliasName(generatedAlias);
                        // The error type is stored on the model so the adapter can flag
                        // conflicting or invalid generated names from the start.
                        baseVoiceCommandModel.setErrorType(AliasRuleEngine.validateAliasName(baseVoiceCommandModel, VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList()));
                        baseVoiceCommandModelList.add(baseVoiceCommandModel);
                        onAliasAdded(baseVoiceCommandModel);
                        mAllEligibleAliases.add(baseVoiceCommandModel);
                    }
                } catch (ObjectNotFoundException e) {
                    AppLog.e(e);
                }
            }
        }
        if (mDisplayType == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            tagEligibleScenesCount(mAllEligibleAliases.size());
        } else if (mDisplayType == ItemTypesEnum.TYPE_DEVICES) {
            tagEligibleDevicesCount(mAllEligibleAliases.size());
        }
        showMultiSectionAliasEditingListView(Collections.singletonList(getString(R.string.voice_integration_config_favorite_title)), Collections.singletonList(baseVoiceCommandModelList));
        // A null favorites list leaves this list empty and lands here, so the size comparison
        // below never sees a null list. This dialog's button runs the cancel path.
        if (GeneralHelper.isCollectionNullOrEmpty(baseVoiceCommandModelList)) {
            mPositiveButtonDialog = GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.button_type_missing_import_none), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    VoiceAliasConfigFragment.this.onCancelPressed(VoiceAliasConfigFragment.this.getActivity());
                }
            });
            if (!mPositiveButtonDialog.isShowing()) {
                mPositiveButtonDialog.show();
            }
        } else if (baseVoiceCommandModelList.size() < favoriteObjectList.size()) {
            showPositiveButtonMessageDialog(getActivity(), getString(R.string.button_type_missing_import));
        }
    }

    private void initValuesFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments all three fields stay null; setup then takes the favorites path,
            // because null is not WHOLE_AREA, and builds an empty section.
            mEditorScope = (VoiceEditorScope) arguments.get(KEY_ALIAS_EDITOR_SCOPE);
            mSelectedAreaUUID = arguments.getString(KEY_SELECTED_AREA_UUID);
            mDisplayType = (ItemTypesEnum) arguments.get("favorite_display_type");
        } else {
            AppLog.i(LOGGER_TAG, "No arguments found");
        }
    }

    private void showMultiSectionAliasEditingListView(List<String> scenesCategories, List<List<BaseVoiceCommandModel>> baseVoiceCommandModelList) {
        // Skipped when detached, since getActivity would be null. Each call creates a new adapter,
        // which replaces any earlier one and its state.
        if (isAdded()) {
            mAliasConfigAdapter = new VoiceAliasConfigAdapter(getActivity(), scenesCategories, baseVoiceCommandModelList, this);
            mRvAliasConfig.setAdapter(mAliasConfigAdapter);
        }
    }

    @Override
    public void onAliasAdded(BaseVoiceCommandModel baseVoiceCommandModel) {
        // The adapter calls these three methods as the user adds, removes or edits aliases. They
        // only forward to the manager's dirty cache, which the favorites build also fills
        // directly.
        VoiceIntegrationCommunicationManager.getInstance().addAliasToDirtyCache(baseVoiceCommandModel);
    }

    @Override
    public void onAliasRemoved(BaseVoiceCommandModel baseVoiceCommandModel) {
        VoiceIntegrationCommunicationManager.getInstance().deleteAliasFromDirtyCache(baseVoiceCommandModel);
    }

    @Override
    public void onAliasUpdated(BaseVoiceCommandModel baseVoiceCommandModel) {
        VoiceIntegrationCommunicationManager.getInstance().updateAliasToDirtyCache(baseVoiceCommandModel);
    }

    @Override
    public void onShowMessage(Context context, String message) {
        showPositiveButtonMessageDialog(context, message);
    }

    @Override
    public List<BaseVoiceCommandModel> getAllCurrentEligibleAliases() {
        // Returns the live list, not a copy, so callers see later rebuilds and any changes they
        // make affect the change check.
        return mAllEligibleAliases;
    }

    @Override
    public List<BaseVoiceCommandModel> getServerAliases() {
        return VoiceIntegrationCommunicationManager.getInstance().getAllConfiguredVoiceCommands();
    }

    @Override
    public void onDestroy() {
        // Ends the session opened in setup, before the base class tears down.
        VoiceIntegrationCommunicationManager.getInstance().endBuildingSession();
        super.onDestroy();
    }

    private void showPositiveButtonMessageDialog(final Context context, final String message) {
        // Created once and then only given a new message. If the favorites build created it first,
        // it keeps the cancel action on its button.
        if (mPositiveButtonDialog == null) {
            mPositiveButtonDialog = GUIHelper.makeGenericDialogWindow(context, message);
        } else {
            mPositiveButtonDialog.setMessage(message);
        }

        if (!mPositiveButtonDialog.isShowing()) {
            mPositiveButtonDialog.show();
        }
    }

    private void showDiscardMessage(final Activity activity) {
        // Built on first use only, so both lambdas keep the activity passed on that first call.
        // Save runs the normal save path; the other button leaves without saving.
        mDiscardAlertDialog = mDiscardAlertDialog == null ? GUIHelper.showAlertDialog(activity,
                activity.getString(R.string.voice_integration_pending_changes_dialog_message),
                activity.getString(R.string.voice_integration_alert_button_save_changes),
                (dialog, which) -> onSavePressed(activity),
                activity.getString(R.string.cancel),
                (dialog, which) -> goBack()) : mDiscardAlertDialog;
        if (!mDiscardAlertDialog.isShowing()) {
            mDiscardAlertDialog.show();
        }
    }


    /**
     * Analytics helpers use getContext(), which is null once the fragment is detached.
     */
    private void tagEligibleScenesCount(final int eligibleSceneCount) {
        AnalyticsHelper.getInstance().tagVoiceExposedScenes(getContext(), eligibleSceneCount);
    }

    private void tagEligibleDevicesCount(final int eligibleDeviceCount) {

        AnalyticsHelper.getInstance().tagVoiceExposedDevices(getContext(), eligibleDeviceCount);
    }

    @Override
    public void onParentBackPressed(Activity activity) {
        AppLog.i(LOGGER_TAG, "Back key pressed");
        onCancelPressed(activity);

    }

    /**
     * setup treats WHOLE_AREA as the area build and any other value as the favorites build.
     */
    public enum VoiceEditorScope {
        WHOLE_AREA,
        HOME_GLANCE_FAVORITES
    }
}
