/*
 * Binds a sectioned list of voice-command models to header rows and item rows, where each item row
 * shows a checkbox, a scene name, an editable alias field and an error view. Row state lives on
 * the model objects (selected flag, alias name, error type), so binding reads that state and
 * listener callbacks write it back before reporting to the AliasConfigListener. Checking a box
 * pre-fills an alias and validates it through AliasRuleEngine against the manager's dirty alias
 * list, and losing focus validates it again. refreshAdapterWithErrorList merges externally
 * reported errors into matching models by UUID, then calls notifyDataSetChanged.
 */
package com.dradalor.lutronconnect.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.adapter.BaseSectionedAdapter;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.helper.AliasRuleEngine;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;
import com.dradalor.lutronconnect.voice.widget.AliasErrorView;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.ClearableEditText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VoiceAliasConfigAdapter extends BaseSectionedAdapter<VoiceAliasConfigAdapter.ViewHolder> {

    private static final String LOGGER_TAG = "VoiceAliasConfigAdapter";
    /**
     * Headers and items are parallel by section index: section i shows mHeaders.get(i) above the
     * rows in mItems.get(i). getSectionCount counts headers, so mItems needs at least that many
     * lists.
     */
    private final List<String> mHeaders;
    private final List<List<BaseVoiceCommandModel>> mItems;
    /**
     * Theme colors are resolved once here rather than on every bind; primary text marks eligible
     * rows and secondary text greys out non-eligible ones.
     */
    private final int mEligibleSceneColor;
    private final int mNonEligibleSceneColor;
    private final AliasConfigListener mAliasConfigListener;

    public VoiceAliasConfigAdapter(Context context, List<String> headers, List<List<BaseVoiceCommandModel>> items, AliasConfigListener aliasConfigListener) {
        super(context);
        mHeaders = headers;
        mItems = items;
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException here.
        mEligibleSceneColor = ViewUtils.getColorFromAttributes((Activity) context, android.R.attr.textColorPrimary);
        mNonEligibleSceneColor = ViewUtils.getColorFromAttributes((Activity) context, android.R.attr.textColorSecondary);
        mAliasConfigListener = aliasConfigListener;
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int sectionIndex) {
        String headerName = mHeaders.get(sectionIndex);
        holder.tvHeaderTitle.setText(headerName);
    }

    @Override
    public void onBindItemViewHolder(final ViewHolder holder, final int sectionIndex,
                                     final int itemIndex, final int position) {
        // Holders are recycled across rows, so every view below is reset from this model rather
        // than trusting what a previous row left behind.
        BaseVoiceCommandModel sceneAlias = mItems.get(sectionIndex).get(itemIndex);
        holder.tvSceneName.setText(sceneAlias.getVoiceCommandName(mContext));

        // This also hides the info icon, and the non-eligible branch then shows it again, so it
        // must run before that branch.
        handleEditableView(sceneAlias.isSelected(), holder);
        if (sceneAlias.isEligible()) {
            showViewForEligibleCommands(holder, sceneAlias);
        } else {
            // The non-eligible path casts the model's resource to Button, which it needs to pick
            // the toggle-button message.
            showViewForNonEligibleCommands(holder, (Button) sceneAlias.getResource());
        }
        // The error view and its click handler are rebuilt on every bind, so they always match
        // this model's current error type.
        handleErrorView(holder, sceneAlias);

        // The last row of a section gets the full-width divider and every other row gets the short
        // one; for example, with three rows only itemIndex 2 gets the full divider.
        if (isLastSectionInItem(sectionIndex, itemIndex)) {
            showFullDivider(holder);
        } else {
            showShortDivider(holder);
        }
    }

    private void showViewForEligibleCommands(final ViewHolder holder, final BaseVoiceCommandModel sceneAlias) {

        //show checkbox
        holder.cbSceneAlias.setVisibility(View.VISIBLE);
        // The click listener reads the checkbox state after the tap has toggled it, so the checked
        // state has to start from the model's selection.
        holder.cbSceneAlias.setChecked(sceneAlias.isSelected());
        holder.cbSceneAlias.setOnClickListener(getSceneSelectionListener(sceneAlias, holder));
        //change color
        holder.tvSceneName.setTextColor(mEligibleSceneColor);
        //Show alias name
        String aliasName = sceneAlias.getAliasName();
        // A null alias is shown as an empty field.
        if (aliasName == null) {
            aliasName = "";
        }
        // The text watcher is detached while the bound alias is written, so setting this row's
        // text does not reach afterTextChanged. That callback would clear the error type and
        // report an update.
        holder.edtAlias.removeTextChangedListener();
        holder.edtAlias.setText(aliasName);
        holder.edtAlias.addTextChangedListener();
        // A fresh action listener is built on every bind, so its callbacks capture this row's
        // model and holder and not a recycled one's.
        holder.edtAlias.setActionListener(getActionListener(holder, sceneAlias));
        //collapse X icon
        holder.edtAlias.hideXIcon();
        //reset text color
        holder.edtAlias.resetTextColor();
        holder.cbSceneAlias.setVisibility(View.VISIBLE);
    }

    private ClearableEditText.OnActionListener getActionListener(final ViewHolder viewHolder, final BaseVoiceCommandModel sceneAlias) {
        return new ClearableEditText.OnActionListener() {
            @Override
            public void onClearClick() {
                //If clear button is pushed drop the alias name
                sceneAlias.setAliasName(null);
            }

            @Override
            public void onFocusChange(EditText editText, boolean isFocused) {
                // Only selected rows keep an alias. The trimmed text is stored on the model, and
                // the error is recomputed unless the current one is a local error.
                if (sceneAlias.isSelected()) {
                    String aliasName = editText.getText().toString().trim();
                    sceneAlias.setAliasName(aliasName);

                    // For example, a DUPLICATE or NONE error is passed back through
                    // AliasRuleEngine.validateAliasName. Any error outside the four listed in
                    // isLocalValidationErrors is kept as it is.
                    AliasErrorEnum currentError = sceneAlias.getErrorType();
                    if (!isLocalValidationErrors(currentError)) {
                        currentError = AliasRuleEngine.validateAliasName(sceneAlias, VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList());
                    }
                    sceneAlias.setErrorType(currentError);

                    // The cursor is moved to the end of the text before the error view is redrawn
                    // for the stored error.
                    viewHolder.edtAlias.setSelection(viewHolder.edtAlias.getText().length());
                    handleErrorView(viewHolder, sceneAlias);
                }
            }

            @Override
            public void afterTextChanged(String aliasName) {
                // Each edit stores the raw, untrimmed text and resets the error to NONE; the text
                // is trimmed and validated again only when focus changes.
                sceneAlias.setAliasName(aliasName);
                sceneAlias.setErrorType(AliasErrorEnum.NONE);
                mAliasConfigListener.onAliasUpdated(sceneAlias);
            }

            @Override
            public boolean onEditorAction(int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done key only clears focus, which goes through onFocusChange to store and
                // validate the alias. Returning true consumes the action, and any other action is
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewHolder.edtAlias.clearFocus();
                    handled = true;
                }
                return handled;
            }
        };
    }

    /**
     * Returns true for any error other than NONE, SPECIAL_CHARACTERS, DUPLICATE and
     * RESTRICTED_KEYWORDS, the four that onFocusChange re-checks with the rule engine.
     */
    private boolean isLocalValidationErrors(final AliasErrorEnum currentError) {
        return currentError != AliasErrorEnum.NONE &&
                currentError != AliasErrorEnum.SPECIAL_CHARACTERS &&
                currentError != AliasErrorEnum.DUPLICATE &&
                currentError != AliasErrorEnum.RESTRICTED_KEYWORDS;
    }

    private void handleEditableView(final boolean isSelected, final ViewHolder holder) {
        holder.aliasContainer.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.ivNonEligibleIcon.setVisibility(View.GONE);
    }

    /**
     * Non-eligible rows can never be selected: the checkbox is cleared and made invisible, but
     * still keeps its layout space so the names stay aligned.
     */
    private void showViewForNonEligibleCommands(ViewHolder holder, Button button) {
        //cbSceneAlias restore to unchecked
        holder.cbSceneAlias.setChecked(false);

        //cbSceneAlias hide but let it take up space
        holder.cbSceneAlias.setVisibility(View.INVISIBLE);

        //show info icon
        holder.ivNonEligibleIcon.setVisibility(View.VISIBLE);
        // Tapping the info icon explains why this button cannot take an alias.
        holder.ivNonEligibleIcon.setOnClickListener(getUneditableSceneErrorListener(button));

        //Remove the checked change listener
        holder.cbSceneAlias.setOnCheckedChangeListener(null);

        //change label name's color to grey
        holder.tvSceneName.setTextColor(mNonEligibleSceneColor);

        //stop tracking text changes
        holder.edtAlias.removeTextChangedListener();

        //keep cbSceneAlias hidden while taking up space
        holder.cbSceneAlias.setVisibility(View.INVISIBLE);
    }

    private void handleErrorView(ViewHolder holder, final BaseVoiceCommandModel sceneAlias) {
        final AliasErrorEnum errorType = sceneAlias.getErrorType();
        // The error type is captured at bind time, so a later change on the model is only shown
        // after the next recreateView.
        holder.tvErrorView.recreateView(errorType);
        holder.tvErrorView.setErrorClickListener(new AliasErrorView.ErrorClickListener() {
            @Override
            public void onErrorClicked(final Context context) {
                // Only duplicate errors react to a tap. They show the area hierarchy that the
                // manager finds for this alias name and UUID.
                if(errorType == AliasErrorEnum.DUPLICATE) {
                    String areaHierarchy = VoiceIntegrationCommunicationManager.getInstance().getDuplicateAliasAreaHierarchy(context, sceneAlias.getAliasName(), sceneAlias.getUUID());
                    // StringUtils.isEmpty treats both null and "" as not found, and in that case a
                    // generic message is shown instead.
                    if(StringUtils.isEmpty(areaHierarchy)) {
                        areaHierarchy = context.getString(R.string.voice_integration_no_hierarchy_for_duplicate);
                        AppLog.d(LOGGER_TAG, "Info clicked - areaHierarchy is not found for duplicate button");
                    }

                    showMessageDialog(context, areaHierarchy);
                }
            }
        });
    }

    private void showShortDivider(ViewHolder holder) {
        holder.viewShortDivider.setVisibility(View.VISIBLE);
        holder.viewDivider.setVisibility(View.GONE);
    }

    private void showFullDivider(ViewHolder holder) {
        holder.viewShortDivider.setVisibility(View.GONE);
        holder.viewDivider.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener getSceneSelectionListener(final BaseVoiceCommandModel sceneAlias,
                                                           final ViewHolder viewHolder) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the tap has already toggled the CheckBox, so
                // isChecked() gives the new state.
                final CheckBox cbSelect = (CheckBox) v;
                Context context = cbSelect.getContext();
                if (cbSelect.isChecked()) {
                    // When the manager reports the alias limit as reached, the tap is undone and a
                    // message is shown, and the model stays unselected.
                    if (VoiceIntegrationCommunicationManager.getInstance().isAliasLimitReached()) {
                        mAliasConfigListener.onShowMessage(context, context.getString(R.string.voice_integration_error_limit_reached));
                        cbSelect.setChecked(false);
                    } else {
                        // The model is reset to its default UI values first, so the pre-filled
                        // name and the validation start from a clean state.
                        sceneAlias.setDefaultUIValues();

                        // The pre-filled name comes from the rule engine, which is given the
                        // context, the manager and the current dirty alias list.
                        String preFilledAliasName = AliasRuleEngine.generatePreFillAlias(mContext, VoiceIntegrationCommunicationManager.getInstance(), sceneAlias, VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList());
                        sceneAlias.setAliasName(preFilledAliasName);

                        // validate the pre-filled alias name
                        sceneAlias.setErrorType(AliasRuleEngine.validateAliasName(sceneAlias, VoiceIntegrationCommunicationManager.getInstance().getDirtyAliasesList()));
                        viewHolder.edtAlias.setText(sceneAlias.getAliasName());
                        viewHolder.edtAlias.giveFocus();

                        viewHolder.edtAlias.setSelection(viewHolder.edtAlias.getText().length());
                        // The model is marked selected only after its alias and error are set, and
                        // only then is the listener told the alias was added.
                        sceneAlias.setSelected(true);
                        viewHolder.tvErrorView.recreateView(sceneAlias.getErrorType());
                        mAliasConfigListener.onAliasAdded(sceneAlias);
                        handleEditableView(true, viewHolder);
                        //show keyboard on default alias pre filled
                        GUIHelper.showKeyboard(context);
                    }
                } else {
                    GUIHelper.hideKeyboard(context, viewHolder.edtAlias);
                    // The clone is taken before resetUIValues runs, so the listener receives the
                    // model as it was while selected.
                    mAliasConfigListener.onAliasRemoved(sceneAlias.createClone());
                    sceneAlias.setSelected(false);
                    sceneAlias.resetUIValues();
                    // The field is emptied and the error view is redrawn from the model's reset
                    // error type before the container is hidden.
                    viewHolder.edtAlias.setText("");
                    viewHolder.tvErrorView.recreateView(sceneAlias.getErrorType());
                    handleEditableView(false, viewHolder);
                }
            }
        };
    }

    private View.OnClickListener getUneditableSceneErrorListener(final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // The analytics profile attribute is set on every tap of a non-eligible row's
                // icon.
                DradalorAnalytics.setProfileAttribute("Voice Non Eligible Scene Config Attempted", "True");

                //Click Event handler to show the error message for non eligible button
                int messageId = button.isToggleButton() ? R.string.voice_integration_error_toggle_button_not_supported : R.string.voice_integration_error_non_eligible_scene;
                // Toggle buttons get their own unsupported message, and every other non-eligible
                // button gets the general one.
                showMessageDialog(context, context.getString(messageId));
            }
        };
    }

    /**
     * Every message shown is logged, then handed to the listener to display.
     */
    private void showMessageDialog(final Context context, String message) {
        AppLog.i(LOGGER_TAG, "Show message dialog - " + message);
        mAliasConfigListener.onShowMessage(context, message);
    }


    /**
     * For each reported error, the search scans the sections in order, matching UUIDs without
     * regard to case. The labeled break ends the search at the first match, and errors with no
     * match are ignored.
     */
    public void refreshAdapterWithErrorList(List<BaseVoiceCommandModel> aliasErrorsList) {

        for (BaseVoiceCommandModel error : aliasErrorsList) {
            voiceCommandFound:
            for (List<BaseVoiceCommandModel> voiceCommandModelList : mItems) {
                for (BaseVoiceCommandModel voiceCommandModel : voiceCommandModelList) {
                    if (error.getUUID().equalsIgnoreCase(voiceCommandModel.getUUID())) {
                        // A model that already has an error keeps it, and only an error-free model
                        // takes the reported type.
                        if(voiceCommandModel.hasNoError()) {
                            voiceCommandModel.setErrorType(error.getErrorType());
                        }
                        // An unselected match is selected with the reported alias name and
                        // reported as added. An already-selected match keeps its own alias name.
                        if (!voiceCommandModel.isSelected()) {
                            voiceCommandModel.setSelected(true);
                            voiceCommandModel.setAliasName(error.getAliasName());
                            mAliasConfigListener.onAliasAdded(voiceCommandModel);
                        }
                        break voiceCommandFound;
                    }
                }
            }
        }

        // Models are changed in place, so the whole list is rebound to show the new errors and
        // selections.
        notifyDataSetChanged();
    }

    /**
     * The parameter is the view type from the sectioned base adapter: 0 inflates a header and 1 an
     * item row. Any other value throws Resources.NotFoundException.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int sectionIndex) {
        int layoutId;
        // 0 = header, 1 = item
        switch (sectionIndex) {
            case 0:
                layoutId = R.layout.item_alias_config_header;
                break;
            case 1:
                layoutId = R.layout.item_alias_config;
                break;
            default:
                throw new Resources.NotFoundException(LOGGER_TAG + " No matching resource found");
        }
        return new ViewHolder(sectionIndex, LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }

    @Override
    public int getSectionCount() {
        return mHeaders.size();
    }

    @Override
    public int getItemCount(int sectionIndex) {
        // Throws if sectionIndex has no matching list in mItems.
        return mItems.get(sectionIndex).size();
    }

    /**
     * Despite its name, this checks for the last item within a section: with three items lastIndex
     * is 2, so only itemIndex 2 returns true.
     */
    private boolean isLastSectionInItem(final int sectionIndex, final int itemIndex) {
        int lastIndex = getItemCount(sectionIndex) - 1;
        return lastIndex == itemIndex;
    }

    /**
     * Only the views for the holder's own view type are looked up. Header holders leave every item
     * field null, and item holders leave tvHeaderTitle null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeaderTitle;
        private TextView tvSceneName;
        private View viewDivider;
        private View viewShortDivider;
        private CheckBox cbSceneAlias;
        private ClearableEditText edtAlias;
        private AliasErrorView tvErrorView;
        private LinearLayout aliasContainer;
        private ImageView ivNonEligibleIcon;

        public ViewHolder(int viewType, View v) {
            super(v);
            // 0 = header, 1 = item
            switch (viewType) {
                case 0:
                    tvHeaderTitle = (TextView) v.findViewById(R.id.tv_header);
                    break;
                case 1:
                    tvSceneName = (TextView) v.findViewById(R.id.tv_scene_name);
                    viewDivider = v.findViewById(R.id.view_divider);
                    viewShortDivider = v.findViewById(R.id.view_divider_short);
                    cbSceneAlias = (CheckBox) v.findViewById(R.id.cb_scene_alias);
                    edtAlias = (ClearableEditText) v.findViewById(R.id.edt_alias);
                    // Single-line input with the Done action makes the keyboard's Done key reach
                    // onEditorAction, which clears focus.
                    edtAlias.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edtAlias.setSingleLine();
                    tvErrorView = (AliasErrorView) v.findViewById(R.id.tv_error_view);
                    ivNonEligibleIcon = (ImageView) v.findViewById(R.id.iv_non_eligible_icon);
                    // The info icon is tinted with the theme's accent color, which again needs the
                    // view's context to be an Activity.
                    ivNonEligibleIcon.setImageDrawable(ViewUtils.multiplyWithColor(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_info), ViewUtils.getColorFromAttributes((Activity) v.getContext(), R.attr.colorAccent)));
                    aliasContainer = (LinearLayout) v.findViewById(R.id.alias_container);
                    break;
            }
        }
    }

    /**
     * The adapter reports through these callbacks: a row was selected, a row was deselected, alias
     * text was edited, or a message should be displayed.
     */
    public interface AliasConfigListener {
        void onAliasAdded(BaseVoiceCommandModel sceneAlias);

        void onAliasRemoved(BaseVoiceCommandModel sceneAlias);

        void onAliasUpdated(BaseVoiceCommandModel sceneAlias);

        void onShowMessage(Context context, String message);
    }
}
