/*
 * Shows the valid Sonos favorites in a dialog and reports the user's tap to a
 * SonosStationListener. The href of the currently selected favorite comes in through the fragment
 * arguments. onCreateDialog reads it back and asks SonosCommunicationManager for the valid
 * favorites. It then shows either an error message with an OK button or a list backed by
 * SonosStationsAdapter. Tapping the favorite whose href matches reports an unselect, tapping any
 * other reports a select, and the dialog then closes. The listener comes from a setter and is not
 * stored in the arguments.
 */
package com.dradalor.lutronconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.SonosStationsAdapter;
import com.dradalor.lutronconnect.listener.SonosStationListener;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosFavorite;

import java.util.List;

public class SonosFavoritesDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
    private static final String SELECTED_FAVORITE_KEY = "selected_favorite_key";
    private SonosStationListener mSonosStationListener;
    private SonosStationsAdapter mSonosStationsAdapter;
    /**
     * Stays empty when the fragment has no arguments.
     */
    private String mSelectedFavoriteHref = "";

    /**
     * The href is kept in the argument Bundle, so it is still available when the fragment is
     * recreated.
     */
    public static SonosFavoritesDialog newInstance(final String selectedFavoriteHref)
    {
        final SonosFavoritesDialog fragment =  new SonosFavoritesDialog();
        final Bundle bundle = new Bundle();
        bundle.putString(SELECTED_FAVORITE_KEY, selectedFavoriteHref);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setStationListener(final SonosStationListener sonosStationListener)
    {
        mSonosStationListener = sonosStationListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        List<SonosFavorite> favorites;

        // Must run before getValidFavorites, because that call receives mSelectedFavoriteHref.
        getSelectedFavoriteHrefFromArgs();
        favorites = SonosCommunicationManager.getInstance().getValidFavorites(mSelectedFavoriteHref);

        // When the list is null or empty, only a message is shown and no adapter is built, so
        // mSonosStationsAdapter stays null.
        if(GeneralHelper.isCollectionNullOrEmpty(favorites)) //There is no valid favorite
        {
            dialogBuilder.setMessage(getString(R.string.sonos_no_favorites_error)).
                    setPositiveButton(getString(R.string.ok_button), null);
        }
        else
        {
            dialogBuilder.setTitle(R.string.sonos_title_favorite_to_play);
            final ListView favoriteListView = new ListView(activity);

            favoriteListView.setDivider(null);
            favoriteListView.setOnItemClickListener(this);
            dialogBuilder.setView(favoriteListView);
            // The adapter also gets the selected href, alongside the list, and is kept in a field
            // so onItemClick can look up the tapped favorite.
            mSonosStationsAdapter = new SonosStationsAdapter(activity, favorites, mSelectedFavoriteHref);
            favoriteListView.setAdapter(mSonosStationsAdapter);
        }

        return dialogBuilder.create();
    }

    private void getSelectedFavoriteHrefFromArgs()
    {
        final Bundle argumentBundle = getArguments();

        if(argumentBundle != null)
        {
            mSelectedFavoriteHref = argumentBundle.getString(SELECTED_FAVORITE_KEY, "");
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Clicks can only come from the list branch, so the adapter exists here and position
        // indexes its favorites.
        final SonosFavorite favorite = mSonosStationsAdapter.getItem(position);

        if(mSonosStationListener != null)
        {
            // For example, if the selected href equals the tapped favorite's href, the listener
            // gets onStationUnselected; any other favorite goes to onStationSelected.
            if(mSelectedFavoriteHref.equals(favorite.getHref()))
            {
                mSonosStationListener.onStationUnselected(favorite); //Unselect the current favorite station
            }
            else
            {
                mSonosStationListener.onStationSelected(favorite); //New favorite has been selected
            }
        }

        // The dialog closes after every tap, even when no listener is set.
        dismiss();
    }
}
