/*
 * Lists a device's buttons as scenes the user can pick for a geofence's arrive or leave action,
 * chosen by the type given at construction. Buttons eligible for geofencing get a checkbox;
 * ineligible ones are greyed out and show an info view instead. The check mark follows the
 * geofence's stored arrive or leave scene UUID, and one field tracks the holder currently drawn as
 * checked. Tapping a checkbox moves the check, writes the button's UUID into the shared
 * SystemGeofence and saves it with SaveGeofenceToDBAsyncTask. passUpdatedGeofence hands that same
 * object back.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.GeofenceSceneSelectionActivity;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.asynctask.SaveGeofenceToDBAsyncTask;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionViewHolder;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteEligibleItem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.widget.buttonlistview.ButtonAdapter;

import java.util.List;

public class GeofenceSceneSelectionButtonAdapter extends ButtonAdapter {
    private final Context mContext;
    private final SystemGeofence.GeofenceTypeEnum mGeofenceType;
    private final SystemGeofence mSystemGeofence;
    /**
     * The holder last drawn as checked; changeCheckedHolder unticks it before ticking a new one.
     * It refers to a recycled row view, not to a button.
     */
    private SceneSelectionViewHolder mHolderCurrentlySelected;
    /**
     * getCount and getItem read this list, so setItems must run before the list is drawn.
     */
    private List<?> mItems;

    public GeofenceSceneSelectionButtonAdapter(final Context context,
                                               SystemGeofence.GeofenceTypeEnum geofenceType,
                                               SystemGeofence systemGeofence,
                                               GeofenceSceneSelectionActivity.InfoIconClickListener listener) {
        super(context, listener);
        mContext = context;
        mGeofenceType = geofenceType;
        mSystemGeofence = systemGeofence;
    }

    @Override
    public void setItems(List<?> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    protected void onBindView(final SceneSelectionViewHolder holder, final int position) {
        // Hides the separator under the last row only; with 3 items, position 2 gets INVISIBLE and
        // positions 0 and 1 stay VISIBLE. INVISIBLE keeps the row height unchanged.
        int visibility = (position == getCount() - 1) ? View.INVISIBLE : View.VISIBLE;
        holder.getViewSeparator().setVisibility(visibility);

        // Every item is cast to Button, so the list given to setItems may hold only buttons.
        final Button button = (Button) getItem(position);
        if (button.isEligibleForGeofencing()) {
            setViewForEligibleButtons(holder, button);
        } else {
            setViewForIneligibleButtons(holder, button);
        }
    }

    private void setViewForIneligibleButtons(final SceneSelectionViewHolder holder,
                                             final Button button) {
        // INVISIBLE rather than GONE keeps the name in the same place as on eligible rows.
        holder.getCheckbox().setVisibility(View.INVISIBLE);
        holder.getSceneName().setText(button.getEngravingForUI(mContext));
        holder.getSceneName().setTextColor(GeneralHelper.getColorForContext(R.color.grey, mContext));
        holder.getSceneInfo().setVisibility(View.VISIBLE);
    }

    private void setViewForEligibleButtons(final SceneSelectionViewHolder holder,
                                           final Button button) {
        final String sceneTitle = button.getEngravingForUI(mContext);
        holder.getSceneName().setText(sceneTitle);
        holder.getCheckbox().setVisibility(View.VISIBLE);
        // A new listener is attached on each bind, tied to this holder and button, so a recycled
        // holder no longer acts for the button it showed before.
        holder.getCheckbox().setOnClickListener(new CheckBoxListener(button, holder));
        holder.getSceneInfo().setVisibility(View.GONE);
        checkIfButtonIsCurrentlySelected(holder, button);
    }

    private void checkIfButtonIsCurrentlySelected(SceneSelectionViewHolder holder,
                                                  Button button) {

        // Arriving reads the arrive scene; any other type reads the leave scene. If the stored
        // UUID is null, equals below matches no button.
        String selectedButtonUUID = (mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving)
                ? mSystemGeofence.getArriveSceneUUID() : mSystemGeofence.getLeaveSceneUUID();
        if (button.getUUID().equals(selectedButtonUUID)) {
            holder.getCheckbox().setImageResource(getCheckableIcon(true));
            changeCheckedHolder(holder);
        } else {
            holder.getCheckbox().setImageResource(getCheckableIcon(false));
        }
    }

    private void changeCheckedHolder(SceneSelectionViewHolder holder) {
        if (mHolderCurrentlySelected != null) {
            mHolderCurrentlySelected.getCheckbox().setImageResource(getCheckableIcon(false));
        }
        // The new holder is ticked after the old one is cleared, so re-selecting the same holder
        // leaves it ticked.
        holder.getCheckbox().setImageResource(getCheckableIcon(true));
        mHolderCurrentlySelected = holder;
    }

    public SystemGeofence passUpdatedGeofence() {
        return mSystemGeofence;
    }

    private int getCheckableIcon(final boolean isChecked) {
        return isChecked ? R.drawable.check_filled : R.drawable.check_empty;
    }

    class CheckBoxListener implements View.OnClickListener {
        private final FavoriteEligibleItem mItem;
        private final SceneSelectionViewHolder mHolder;

        CheckBoxListener(final FavoriteEligibleItem item, final SceneSelectionViewHolder holder) {
            mHolder = holder;
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            // The check moves at once, even if the conditions below stop the geofence from being
            // updated.
            changeCheckedHolder(mHolder);
            // Store the selected button as the geofence's arrive or leave scene and save to db
            Button button = null;
            Device device = null;
            if (mItem instanceof Button) {
                button = (Button) mItem;
                device = (Device) button.getParent();
            }

            // The geofence is changed and saved only for a Button whose parent is a Device and
            // whose LED is set. Otherwise only the check mark moves.
            if (button != null && device != null && button.getLed() != null) {
                if (mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving) {
                    mSystemGeofence.setArriveSceneUUID(button.getUUID());
                } else {
                    mSystemGeofence.setLeaveSceneUUID(button.getUUID());
                }
                // The object saved is the same instance passUpdatedGeofence returns, so the caller
                // sees the new scene UUID.
                new SaveGeofenceToDBAsyncTask().execute(mSystemGeofence);
            }
        }
    }
}
