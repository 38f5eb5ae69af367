/*
 * Binds each button row in a device's favorite-selection list, using the lookups and listeners it
 * inherits. onBindView picks one of two row layouts. Buttons eligible for favorites get a
 * checkbox, a selected-icon view, an expandable icon grid, and home-glance and widget toggles. Any
 * other button gets a greyed name and an info icon that opens a dialog. When a row is bound with
 * its grid expanded, the button is reported to the expanded-view watcher, which
 * FavoriteSelectionGroupBaseAdapter uses to collapse any other expanded grid. Favorites created
 * through this adapter are scenes.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.listener.FavoriteIconExpandedViewWatcher;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FavoriteSelectionButtonAdapter class
 * <p>
 * This class populates the list of btns within Panel of devices.
 */
public class FavoriteSelectionButtonAdapter extends FavoriteSelectionBaseButtonAdapter {

    /**
     * The objects list is expected to hold Button instances, because onBindView casts each item to
     * Button.
     */
    FavoriteSelectionButtonAdapter(final Context context, final List<?> objects,
                                   final Map<String, FavoriteObject> existingFavoriteObjects,
                                   final FavoriteIconSelectListener iconSelectListener,
                                   final FavoriteIconExpandedViewWatcher favoriteIconExpandedViewWatcher) {

        super(context, objects, existingFavoriteObjects, iconSelectListener, favoriteIconExpandedViewWatcher);
    }

    @Override
    protected String getIconsGridTitle() {
        // Builds the grid title by lowercasing the scene word with the default locale and
        // inserting it into the choose-icon format string.
        String sceneString = mContext.getString(R.string.favorite_scene).toLowerCase(Locale.getDefault());
        return mContext.getString(R.string.favorite_choose_icon, sceneString);
    }

    @Override
    protected FavoriteObject addFavoriteItem(String personalAreaId) {
        // Each favorite added from this adapter is a new scene tied to the given personal area id.
        return FavoriteHelper.getNewFavoriteScene(mContext, personalAreaId);
    }

    private void setViewForOtherActionButtons(final FavoriteSelectionSubItemViewHolder holder,
                                              final Button button) {

        // For ineligible buttons, the arrow slot holds an info icon tinted with the theme's accent
        // colour instead of a chevron, and the shared info listener is attached.
        holder.mIvArrow.setVisibility(View.VISIBLE);
        holder.mIvArrow.setImageDrawable(ViewUtils.multiplyWithColor(ContextCompat.getDrawable(mContext, R.drawable.ic_info), ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent)));
        holder.mIvArrow.setOnClickListener(onInfoIconClickListener);

        // INVISIBLE keeps the layout space of the selected icon and checkbox, while the icon grid
        // is removed with GONE.
        holder.mIvSelectedFavoriteIcon.setVisibility(View.INVISIBLE);
        holder.chkBoxFavoriteItem.setVisibility(View.INVISIBLE);
        holder.mTvName.setText(getButtonLabel(button));
        holder.viewContainerGridShowOn.setVisibility(View.GONE);
        holder.mTvName.setTextColor(GeneralHelper.getColorForContext(R.color.grey, mContext));
    }

    private void setViewForSingleDualActionButtons(final FavoriteSelectionSubItemViewHolder holder, final Button button) {

        //set the title.
        String title = getButtonLabel(button);
        holder.mTvName.setText(title);
        // The primary text colour is set on every bind, so a holder last bound as a grey
        // ineligible row does not keep that colour.
        holder.mTvName.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext, android.R.attr.textColorPrimary));

        // look up the favorite object for this button
        FavoriteObject favoriteObject;
        // This is null when no favorite exists yet for this button, and the later steps handle
        // that case.
        favoriteObject = getFavoriteItem(button);

        // Grid visibility follows the button's expanded flag, and the chevron helper receives the
        // negation of that same flag.
        int visibility = button.isFavoriteIconGridExpanded() ? View.VISIBLE : View.GONE;
        holder.mIvArrow.setImageDrawable(GUIHelper.getExpandCollapseChevrons((Activity) mContext, !(button.isFavoriteIconGridExpanded())));
        holder.viewContainerGridShowOn.setVisibility(visibility);

        // The name stays at this initial value when favoriteObject is null.
        String selectedIconName = "";

        int checkableIconResId;
        int arrowIconVisibility;
        int selectedIconVisibility;

        // A button that is not a favorite gets a hidden arrow, a hidden selected icon and an empty
        // checkbox; a favorite gets both views shown and a filled checkbox.
        if (isNotFavorite(button)) {
            // if button is not a favorite, hide the arrow and Icon and show a unchecked box
            arrowIconVisibility = View.INVISIBLE;
            selectedIconVisibility = View.INVISIBLE;
            checkableIconResId = R.drawable.check_empty;
        } else {
            arrowIconVisibility = View.VISIBLE;
            selectedIconVisibility = View.VISIBLE;
            checkableIconResId = R.drawable.check_filled;
        }

        holder.mIvArrow.setVisibility(arrowIconVisibility);
        holder.mIvSelectedFavoriteIcon.setVisibility(selectedIconVisibility);
        holder.chkBoxFavoriteItem.setImageResource(checkableIconResId);
        // The checkbox is made visible on every bind, undoing the INVISIBLE set for ineligible
        // rows.
        holder.chkBoxFavoriteItem.setVisibility(View.VISIBLE);

        if (favoriteObject != null) {
            AppLog.d("FavoriteSelectionButtonAdapter", "favoriteItem: " + favoriteObject.getName(mContext));
            // The icon grid adapter is given this row's selected-icon view, so picking an icon
            // updates that view directly. No zone category is passed.
            holder.mGridIcon.setAdapter(new FavoriteSelectionIconAdapter(mContext, favoriteObject, null,
                    mFavoriteIconSelectListener, holder.mIvSelectedFavoriteIcon));

            // The home-glance and widget toggles reflect the favorite's stored flags.
            holder.mIvShowOnHomeGlance.setImageResource(getCheckableIcon(favoriteObject.isShowOnHomeGlance()));
            holder.mIvShowOnWidget.setImageResource(getCheckableIcon(favoriteObject.isShowOnWidget()));
            selectedIconName = favoriteObject.getIconName();

        } else {
            AppLog.d("FavoriteSelectionButtonAdapter", "favoriteItem is null");
        }

        // Reporting the expanded button lets the shared watcher collapse whichever other item was
        // expanded before.
        if (button.isFavoriteIconGridExpanded()) {
            mExpandedViewWatcher.onIconGridExpanded(button);
        }

        holder.mIvSelectedFavoriteIcon.setImageDrawable(FavoriteHelper.getIcon(holder.mIvSelectedFavoriteIcon.getContext(), selectedIconName, false));
        AppLog.d("FavoriteSelectionButtonAdapter", "mIvSelectedFavoriteIcon : " + selectedIconName);
        // New listeners are created on each bind so they capture this button and this favorite,
        // which may be null.
        holder.mIvArrow.setOnClickListener(new ArrowIconClickListener(holder.viewContainerGridShowOn, button));
        holder.chkBoxFavoriteItem.setOnClickListener(new RootItemCheckBoxListener(button, favoriteObject, holder));
        holder.mIvShowOnHomeGlance.setOnClickListener(new ShowOnItemClickListener(favoriteObject, holder.chkBoxFavoriteItem));

        // The widget toggle gets separate setup because its state depends on widget compatibility,
        // not only on the favorite.
        setupShowOnWidgetForButton(holder, button);

        holder.mIvSelectedFavoriteIcon.setOnClickListener(new SelectedIconListener(holder.mIvArrow));
    }

    /**
     * There are three cases. A compatible press-only button gets a clickable toggle and an
     * invisible warning. A compatible button with non-press actions gets a clickable toggle plus a
     * visible warning. An incompatible button gets a hidden toggle, a grey label and a
     * not-supported warning.
     */
    private void setupShowOnWidgetForButton(FavoriteSelectionSubItemViewHolder holder,
                                             Button button) {
        FavoriteObject favoriteObject = getFavoriteItem(button);
        holder.mIvShowOnWidget.setVisibility(View.VISIBLE);
        holder.mTvWidgetLabel.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext, android.R.attr.textColorPrimary));
        // -1 means no warning message, and in that case no warning click listener is installed.
        int messageId = -1;
        if (FavoriteSelectionManager.getInstance().isFavoriteWidgetCompatible(button)) {
            holder.mIvShowOnWidget.setOnClickListener(new ShowOnItemClickListener(favoriteObject, holder.chkBoxFavoriteItem));
            if (button.hasNonPressActions()) {
                holder.mIvWidgetWarning.setVisibility(View.VISIBLE);
                messageId = R.string.widget_scene_only_press_action;
            } else {
                holder.mIvWidgetWarning.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mIvShowOnWidget.setVisibility(View.INVISIBLE);
            holder.mTvWidgetLabel.setTextColor(GeneralHelper.getColorForContext(R.color.grey, mContext));
            messageId = R.string.widget_scene_not_supported;
            holder.mIvWidgetWarning.setVisibility(View.VISIBLE);
        }
        if (messageId != -1) {
            // The message id is copied to a final local so the lambda can capture it.
            final int messageResId = messageId;
            holder.mIvWidgetWarning.setOnClickListener(v -> {
                // The listener may be null, so the tap is ignored when none was supplied.
                if (mFavoriteIconSelectListener != null) {
                    mFavoriteIconSelectListener.onFavoriteNotSupportedForWidget(messageResId);
                }
            });
        }
    }

    private String getButtonLabel(final Button button) {
        return button.getEngravingForUI(mContext);
    }

    @Override
    protected void onBindView(FavoriteSelectionSubItemViewHolder holder, int position) {
        // Each item must be a Button; any other type throws ClassCastException here.
        Button button = (Button) getItem(position);
        if (button.isButtonEligibleForFavorite()) {
            setViewForSingleDualActionButtons(holder, button);
        } else {
            setViewForOtherActionButtons(holder, button);
        }
    }

    /**
     * One listener instance is shared by all ineligible rows and opens a generic dialog with the
     * special-program error text.
     */
    private final View.OnClickListener onInfoIconClickListener = v -> GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(R.string.favorite_special_program_error));
}
