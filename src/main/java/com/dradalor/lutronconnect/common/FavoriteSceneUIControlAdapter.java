package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.widget.FavoriteSceneUIControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter for {@link FavoriteSceneUIControl} items.
 */
public class FavoriteSceneUIControlAdapter extends RecyclerView.Adapter<FavoriteSceneUIControlAdapter.ViewHolder> {
    private final String TAG = FavoriteSceneUIControlAdapter.class.getSimpleName();

    private final Context mContext;
    private final List<FavoriteObject> mFavorites;
    /**
     * Keyed by favorite UUID, so each favorite registers at most one control; a control rebound to
     * another favorite stays under its old key until cleanup.
     */
    private final Map<String, FavoriteSceneUIControl> mLedUpdateReceivers = new HashMap<>();

    /**
     * Constructor that takes the provided context and favorite button list.
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param favorites The list of favorite scene buttons to display in the UIControls.
     */
    public FavoriteSceneUIControlAdapter(final Context context, final List<FavoriteObject> favorites) {
        this.mContext = context;
        this.mFavorites = favorites;
    }

    @Override
    public FavoriteSceneUIControlAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each item view is built in code from the adapter's context, so viewType is ignored and
        // every row is the same control type.
        final FavoriteSceneUIControl sceneItem = new FavoriteSceneUIControl(this.mContext);
        return new ViewHolder(sceneItem);
    }

    @Override
    public void onBindViewHolder(final FavoriteSceneUIControlAdapter.ViewHolder holder, int position) {
        // Position must be below getItemCount(); the list is read live, so callers must notify the
        // adapter after changing it.
        final FavoriteObject scene = this.mFavorites.get(position);
        final FavoriteSceneUIControl sceneUIControl = holder.mFavoriteScene;
        try {
            // Visibility is reset first because a recycled holder may still be GONE from an
            // earlier failed bind.
            sceneUIControl.setVisibility(View.VISIBLE);
            sceneUIControl.setFavoriteInfo(scene);
            // Registration comes after setFavoriteInfo so the query command is sent with the new
            // favorite's data.
            this.addLEDUpdateReceiver(scene.getUUID(), sceneUIControl);
        } catch (ClassCastException | NullPointerException e) {
            // the favorite could not be shown, so its control is hidden
            sceneUIControl.setVisibility(View.GONE);
            AppLog.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return this.mFavorites.size();
    }

    /**
     * Call this when the adapter is discarded, so that no control keeps an LED update listener
     * after its list is gone.
     */
    public void cleanup() {
        for (final String uuid: this.mLedUpdateReceivers.keySet()) {
            final FavoriteSceneUIControl receiver = this.mLedUpdateReceivers.get(uuid);
            if (receiver != null) {
                receiver.removeLEDUpdateListener();
            }
        }
        AppLog.d(this.TAG + " All LEDUpdateReceivers removed.");
        // clear the local dictionary once we're done.
        this.mLedUpdateReceivers.clear();
    }

    /**
     * Adds the favorite control to the adapter's dictionary and has the
     * control send a query command so it can update the LED.
     *
     * @param uuid The UUID of the favorite, used as the dictionary key.
     * @param favoriteSceneControl The UI control to register.
     */
    private void addLEDUpdateReceiver(final String uuid, final FavoriteSceneUIControl favoriteSceneControl) {
        // A favorite already registered to this same control does not query again; a favorite
        // bound to a different control replaces the old entry and queries again.
        if (this.mLedUpdateReceivers.get(uuid) != favoriteSceneControl) {
            this.mLedUpdateReceivers.put(uuid, favoriteSceneControl);
            favoriteSceneControl.sendQueryCommand();
        }
        AppLog.d(this.TAG + " LEDUpdateReceiver Added.");
    }

    /**
     * Updates the LEDs for each registered favorite scene UI control by
     * having each one send a query command.
     */
    public void updateAllLEDS() {
        // Only controls that are still registered are queried; after cleanup() this does nothing
        // until items are bound again.
        for (final String uuid: this.mLedUpdateReceivers.keySet()) {
            final FavoriteSceneUIControl receiver = this.mLedUpdateReceivers.get(uuid);
            if (receiver != null) {
                receiver.sendQueryCommand();
            }
        }
        AppLog.d(this.TAG + " Status updated for all LEDs");
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final FavoriteSceneUIControl mFavoriteScene;

        private ViewHolder(FavoriteSceneUIControl item) {
            super(item);
            this.mFavoriteScene = item;
        }
    }
}
