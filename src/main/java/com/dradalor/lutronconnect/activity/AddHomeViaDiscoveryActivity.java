package com.dradalor.lutronconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;

import java.util.ArrayList;

/**
 * Activity, where the user could select one of the discovered bridges
 */

public class AddHomeViaDiscoveryActivity extends BaseHomeSetupActivity
{
   /**
    * Assigning TAG for logging purpose
    */
   private static final String LOGGER_TAG = AddHomeViaDiscoveryActivity.class.getSimpleName();

   /**
    * Items are BridgeDiscoveryData because the adapter is filled only from the parcelable list
    * extra.
    */
   private final AdapterView.OnItemClickListener mHomeItemClickListener = (parent, view, position, id) -> {
      BridgeDiscoveryData brdgInfo = (BridgeDiscoveryData) parent.getItemAtPosition(position);
      handleDiscoveredBridge(brdgInfo);
   };

   @Override
   protected void onCreateOverridden(Bundle savedInstanceState)
   {
      super.onCreateOverridden(savedInstanceState);

      /* setting content view */
      setContentView(R.layout.layout_add_home_via_discovery);

      setScreenTitle(getString(R.string.add_home_via_discovery_title));

      ArrayList<BridgeDiscoveryData> bridgeInfoList = null;

      Intent intent = getIntent();
      if (intent != null)
      {
         // The list must be put on the intent under "bridge_list" by the caller; without it the
         // screen closes immediately.
         bridgeInfoList = intent.getParcelableArrayListExtra("bridge_list");
      }

      // Returning right after finish keeps the views below from being set up on a closing
      // activity.
      if (bridgeInfoList == null)
      {
         AppLog.e(LOGGER_TAG, "hasn't set the Bridge Info list before this screen");
         /* not handling but displaying log message finishing this activity */
         finish();
         return;
      }

      /* list view adapter to show */
      ListView lvHomes = (ListView) findViewById(R.id.lv_add_home_discovery);

      /* helper text view to show the discovery status */
      TextView tvHomesDiscovered = (TextView) findViewById(R.id.tv_homes_discovered);

      /* setting Adapter and display item based on the discovered items */
      BridgeAdapter bridgeAdapter = new BridgeAdapter(this, R.layout.item_system_row);
      // An empty list is allowed; it shows no rows and the plural text for zero homes.
      bridgeAdapter.addAll(bridgeInfoList);
      lvHomes.setAdapter(bridgeAdapter);

      lvHomes.setOnItemClickListener(mHomeItemClickListener);

      /* getting the size of the bridge list */
      int homeCount = bridgeInfoList.size();
      Resources resource = getResources();
      // homeCount is passed twice: once to choose the plural form and once as the format argument,
      // e.g. 3 gives the "3 homes" variant.
      String resolvedDiscoveryMsg = resource.getQuantityString(R.plurals.add_home_via_discovery_homes_discovered, homeCount, homeCount);
      tvHomesDiscovered.setText(resolvedDiscoveryMsg);
   }

   /**
    * Runs during setup, before a project is loaded, so that check is skipped.
    */
   @Override
   protected boolean isProjectLoadedSanityRequired()
   {
      return false;
   }

   /**
    * Added bridge adapter class, which will add the bridge information into the List View
    */
   private static class BridgeAdapter extends ArrayAdapter<BridgeDiscoveryData>
   {

      /**
       * The layout id passed here is not used by getView, which always inflates item_system_row
       * itself.
       */
      BridgeAdapter(Context context, int layoutId)
      {
         super(context, layoutId);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         TextView bridgeNameView;

         if (convertView == null)
         {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_system_row, null);
            bridgeNameView = (TextView) convertView.findViewById(R.id.tv_system_name);
            /* removing the icon visibility */
            convertView.findViewById(R.id.iv_home_icon).setVisibility(View.GONE);
            // The name TextView is cached as the tag so recycled rows skip findViewById; the else
            // branch relies on exactly this tag type.
            convertView.setTag(bridgeNameView);
         }
         else
         {
            bridgeNameView = (TextView) convertView.getTag();
         }

         BridgeDiscoveryData bridgeInfo = getItem(position);

         // Rows are labelled by the bridge's MAC address.
         bridgeNameView.setText(bridgeInfo.getMacAddress());

         return convertView;
      }
   }
}
