/*
 * Shows the alerts of one device status for one system, grouped by category type, in a list under
 * an icon header. onCreate reads the status and system from the intent, then groups the matching
 * alerts into a shared map. It posts a negative count for the alerts that were new and marks them
 * read. The adapter reads that map and the per-device notification flags. It is registered on the
 * event bus, so each AlertCollectionChangedEvent rebuilds the map, repeats the count and mark-read
 * steps and refreshes the rows; onDestroy unregisters it.
 */
package com.dradalor.lutronconnect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.batterystatus.DeviceStatusAlertList;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.events.AlertCollectionChangedEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants.DeviceStatus;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.notifications.AlertBase;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;
import com.dradalor.lutronconnect.notifications.IAlertHelper;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays the alerts of one device status for a system, grouped by device type
 */
public class AlertsDetailActivity extends BaseMenuActivity
{
   private static final String TAG = AlertsDetailActivity.class.getSimpleName();
   /**
    * Maps category type to the alerts of the requested status. It is refilled from scratch on
    * creation and on every collection change, and the adapter reads it by key.
    */
   private final HashMap<String, List<DeviceStatusAlert>> mBatteryStatusDetail = new HashMap<>();
   /**
    * Holds the alerts that were new during the latest grouping. Its size becomes the negative
    * count that is posted, and its entries are then set not-new and posted as one batch.
    */
   private final DeviceStatusAlertList mReadAlerts = new DeviceStatusAlertList();
   /**
    * Maps unique device ID to whether the first alert seen for that device was new.
    * onAlertCollectionChanged never clears it, so a flag set in an earlier pass stays.
    */
   private final Map<String, Boolean> mNotificationType = new HashMap<>();
   private Context mContext;
   private BatteryDetailAdapter mBatteryStatusDetailAdapter;
   private ProcessorSystem mSystem;
   private DeviceStatus mDeviceStatus;

   /*
   * Activity and Adapter Lifecycle handling begin
   * */
   @Override
   protected void onCreateOverridden(Bundle savedInstanceState)
   {
      super.onCreateOverridden(savedInstanceState);

      AppLog.i(TAG, "onCreate Called");

      getValuesFromIntent();

      /*Activity is already finishing because of invalid extras*/
      if (mSystem == null || mDeviceStatus == null)
      {
         // Returning here skips the layout and adapter setup, so mBatteryStatusDetailAdapter stays
         // null.
         return;
      }

      setScreenTitle(mSystem.getDisplayName(this));
      setContentView(R.layout.layout_battery_alerts_detail);

      /*assigning the context*/
      mContext = this;

      /*Get all alerts of the requested device status*/
      mBatteryStatusDetail.putAll(getAlertsToDisplay());

      /*Update Read Alerts Count*/
      updateReadAlertsCount();

      // The adapter copies the map's keys in its constructor, so the map must be filled before
      // this call.
      setBatteryDetailList();

      // Runs after updateReadAlertsCount because both read mReadAlerts; this step sets those
      // alerts not-new and posts the list on the event bus.
      markNewAlertsToRead();
   }

   /**
    * Calling finish does not stop this method. A status extra of the wrong type still goes on to
    * the system lookup, and each failure leaves its field null for onCreate to check.
    */
   private void getValuesFromIntent()
   {
      Intent intent = getIntent();
      if (intent.hasExtra("battery_device_status_key") && intent.hasExtra("alert_detail_system_key"))
      {
         Serializable extra = intent.getSerializableExtra("battery_device_status_key");
         if (extra instanceof DeviceStatus)
         {
            mDeviceStatus = (DeviceStatus) extra;
         }
         else
         {
            AppLog.d(TAG, "Passed extra must be of DeviceStatus type");
            finish();
         }

         // The extra is known to be present, so the -1 default comes back only if it holds a
         // non-int value.
         int systemId = intent.getIntExtra("alert_detail_system_key", -1);
         mSystem = SystemManager.getInstance().getSystemById(systemId);
         if (mSystem == null)
         {
            AppLog.d(TAG, "System is null");
            finish();
         }
      }
      else
      {
         AppLog.d(TAG, "Missing Arguments!! Going back");
         finish();
      }
   }
   /*
   * Activity and Adapter Lifecycle handling end
   * */

   /*---------- Private methods begin ----------*/

   /**
    * Creates the header view
    *
    * @return header view created using the layout and styles
    */
   private View getAlertHeaderView()
   {
      // Builds a row padded by the screen margin: a square icon sized by low_battery_header_icon,
      // then the section-header text, which gets a transparent background and the status's
      // toString as its label.
      Resources resources = getResources();
      int horizontalMargin = resources.getDimensionPixelSize(R.dimen.screen_horizontal_margin);

      LinearLayout layout = new LinearLayout(mContext);
      layout.setPadding(horizontalMargin, 0, horizontalMargin, 0);
      layout.setGravity(Gravity.CENTER_VERTICAL);

      int size = resources.getDimensionPixelSize(R.dimen.low_battery_header_icon);

      /*Add Icon*/
      ImageView imageView = new ImageView(mContext);
      imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
      imageView.setImageResource(mDeviceStatus.getIconId());
      layout.addView(imageView);

      /*Add HeaderView*/
      TextView section = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_section_header_view, null).findViewById(R.id.tv_header);
      // If the inflated layout has no tv_header, the header shows only the icon.
      if (section != null)
      {
         section.setAllCaps(false);
         int leftPadding = resources.getDimensionPixelSize(R.dimen.margin_medium);
         section.setBackgroundColor(GeneralHelper.getColorForContext(R.color.transparent, mContext));
         section.setText(mDeviceStatus.toString());
         section.setPadding(leftPadding, 0, 0, 0);
         layout.addView(section);
      }

      return layout;
   }

   /**
    * Binds the grouped alerts to the list view
    */
   private void setBatteryDetailList()
   {
      // The header is added before setAdapter, so it takes list position 0 above the adapter's
      // rows.
      ListView mLvBatteryDetail = (ListView) findViewById(R.id.lv_alert_detail);

      /*Setting header before view*/
      mLvBatteryDetail.addHeaderView(getAlertHeaderView());

      mBatteryStatusDetailAdapter = new BatteryDetailAdapter();
      // Registering subscribes onAlertCollectionChanged; onDestroy unregisters it when the adapter
      // exists.
      GeneralHelper.registerEventBus(mBatteryStatusDetailAdapter);
      mLvBatteryDetail.setAdapter(mBatteryStatusDetailAdapter);
   }

   /**
    * Processes the input and groups by type
    * @return Hashmap of Battery Status per Device Types
    */
   private HashMap<String, List<DeviceStatusAlert>> getAlertsToDisplay()
   {
      HashMap<String, List<DeviceStatusAlert>> alerts = new HashMap<>();

      // Only the system's first alert helper is read. With no helpers the map stays empty and the
      // list shows just the header.
      if (!mSystem.getAlerts().isEmpty())
      {
         alerts.putAll(getAlertsGroupByType(mSystem.getAlerts().get(0), mDeviceStatus));
      }

      return alerts;
   }

   /**
    * Walks the helper's sorted alerts and keeps the DeviceStatusAlerts whose status matches. Each
    * one is appended under its category type, so alerts keep their sorted order within a type.
    * Example: A(LOW, X, new), B(LOW, Y), C(LOW, X) gives X→[A, C], Y→[B], with only A added to
    * mReadAlerts.
    */
   private HashMap<String, List<DeviceStatusAlert>> getAlertsGroupByType(final IAlertHelper alertHelper, final DeviceStatus deviceStatus)
   {
      HashMap<String, List<DeviceStatusAlert>> alerts = new LinkedHashMap<>();

      for (AlertBase alertBase : alertHelper.getSortedAlerts())
      {
         if (alertBase instanceof DeviceStatusAlert)
         {
            DeviceStatusAlert alert = (DeviceStatusAlert) alertBase;

            // DeviceStatus is an enum, since getHelpLabel switches on it, so == compares its
            // constants.
            if (alert.getDeviceStatus() == deviceStatus)
            {
               String alertDeviceType = alert.getCategoryType();

               if (alerts.get(alertDeviceType) == null)
               {
                  alerts.put(alertDeviceType, new ArrayList<>());
               }

               // Every kept alert passes through here, which is how mReadAlerts and
               // mNotificationType are filled.
               addNewAlerts(alert);

               alerts.get(alertDeviceType).add(alert);
            }
         }
      }

      AppLog.d(TAG, "Found Alerts Size: " + alerts.size());

      return alerts;
   }

   /**
    * Every new alert is added to mReadAlerts. Only the first alert seen for each device sets that
    * device's flag. Example: for device D, new then old gives true; old then new gives false, yet
    * the new alert still counts.
    */
   private void addNewAlerts(final DeviceStatusAlert alert)
   {
      if (alert.isNew())
      {
         mReadAlerts.add(alert);

         if (isNotificationStatusEmpty(alert))
         {
            mNotificationType.put(alert.getUniqueDeviceId(), true);
         }
      }
      else
      {
         if (isNotificationStatusEmpty(alert))
         {
            mNotificationType.put(alert.getUniqueDeviceId(), false);
         }
      }
   }

   private boolean isNotificationStatusEmpty(final DeviceStatusAlert alert)
   {
      return !mNotificationType.containsKey(alert.getUniqueDeviceId());
   }

   /**
    * Updates the Read Alerts Count from the Main Menu Notifications
    */
   private void updateReadAlertsCount()
   {
      // Posts a negative delta equal to the number of new alerts; for example, 3 new alerts post
      // (-3, 0). Nothing is posted when none were new.
      int count = mReadAlerts.size();
      if (count > 0)
      {
         AppLog.d(TAG, "Alerts changed and notified");
         EventBus.getDefault().post(
               new AlertCollectionChangedEvent(-count, 0));
      }
   }
   /*---------- Private methods end ----------*/

   /**
    * Defined the Custom Adapter to handle the Battery Detail
    */
   public class BatteryDetailAdapter extends BaseAdapter
   {
      /**
       * Row positions index into this key list, and getItem and getView look each key up in
       * mBatteryStatusDetail.
       */
      private final ArrayList<String> mDeviceTypes = new ArrayList<>();

      /**
       * Getting the Device Types as Keys from the HashMap
       */
      BatteryDetailAdapter()
      {
         // Keys are copied here and copied again whenever the alert collection changes.
         mDeviceTypes.addAll(mBatteryStatusDetail.keySet());
      }

      @Override
      public int getCount()
      {
         return mDeviceTypes.size();
      }

      @Override
      public Object getItem(int i)
      {
         return mBatteryStatusDetail.get(mDeviceTypes.get(i));
      }

      @Override
      public long getItemId(int i)
      {
         // The row position doubles as the item ID.
         return i;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         /*View holder Pattern*/
         ViewHolder viewHolder;
         // Recycled rows reuse their ViewHolder instead of calling findViewById again.
         if (convertView == null)
         {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.layout_alert_detail_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mTvDeviceType = (TextView) convertView.findViewById(R.id.tv_device_type);
            viewHolder.mLlAlertDetailContainer = (LinearLayout) convertView.findViewById(R.id.ll_alert_detail_container);
            viewHolder.mTvNotificationHelp = (TextView) convertView.findViewById(R.id.tv_notification_help);

            convertView.setTag(viewHolder);
         }
         else
         {
            viewHolder = (ViewHolder) convertView.getTag();
         }

         /*-------------Populating the view holder -------------------*/
         List<DeviceStatusAlert> deviceDetailList = mBatteryStatusDetail.get(mDeviceTypes.get(position));
         // A key is created only when an alert is added under it, so lists are normally non-empty;
         // the check guards the lookup.
         if (deviceDetailList != null && deviceDetailList.size() > 0)
         {
            /*Device Type*/
            viewHolder.mTvDeviceType.setText(mDeviceTypes.get(position));

            /*Device Details Count*/
            int alertsCount = deviceDetailList.size();

            /*Right padding of the alert texts*/
            int margin = getResources().getDimensionPixelOffset(R.dimen.screen_horizontal_margin);

            /*Device Specific Settings*/
            viewHolder.mLlAlertDetailContainer.removeAllViews();

            /*Adding individual alert detail*/
            for (int i = 0; i < alertsCount; i++)
            {
               DeviceStatusAlert alert = deviceDetailList.get(i);

               /*Trouble Condition*/
               TextView troubleCondition = new TextView(mContext);
               troubleCondition.setText(alert.getDisplayText());
               Boolean notify = mNotificationType.get(alert.getUniqueDeviceId());
               // The text is red when the device's flag is true, meaning its first-seen alert was
               // new; otherwise it uses the theme's secondary text colour.
               int colorResId = (notify != null && notify)
                     ? Color.RED
                     : ViewUtils.getColorFromAttributes(AlertsDetailActivity.this, android.R.attr.textColorSecondary);
               troubleCondition.setTextColor(colorResId);
               troubleCondition.setPadding(0, 0, margin, 0);

               /*Reported Time*/
               TextView timeStamp = new TextView(mContext);
               // The reported-on resource string is a format pattern that receives the alert's
               // display time.
               timeStamp.setText(String.format(getString(R.string.battery_status_reported_on), alert.getDisplayTime()));
               timeStamp.setTextColor(Color.GRAY);
               timeStamp.setPadding(0, 0, margin, 0);

               viewHolder.mLlAlertDetailContainer.addView(troubleCondition);
               viewHolder.mLlAlertDetailContainer.addView(timeStamp);

               // Dividers go only between alerts. With 3 alerts, i = 0 and i = 1 each add one and
               // i = 2 adds none, giving 2 dividers.
               if (i < alertsCount - 1)
               {
                  viewHolder.mLlAlertDetailContainer.addView(getDividerView(mContext));
               }
            }

            // The row's help line comes from the status: only LOW has text.
            viewHolder.mTvNotificationHelp.setText(getHelpLabel(alertsCount));
         }

         return convertView;
      }

      /**
       * Creates a view to separate individual alert details
       *
       * @param context To be used for the UI layout
       * @return View object user for divider
       */
      private View getDividerView(final Context context)
      {
         // Builds a full-width line of divider_height with margin_medium above and below.
         View view = new View(context);

         /*Layout params*/
         int height = (int) getResources().getDimension(R.dimen.divider_height);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
         int margin = (int) getResources().getDimension(R.dimen.margin_medium);
         params.setMargins(0, margin, 0, margin);
         view.setLayoutParams(params);

         /*Color*/
         int color = ViewUtils.getColorFromAttributes((Activity)context, R.attr.viewDividerColor);
         // The colour comes from the theme attribute viewDividerColor; the cast needs an Activity,
         // and getView passes mContext, which is this activity.
         view.setBackgroundColor(color);

         return view;
      }

      /*Private class to handle the views*/
      private class ViewHolder
      {
         private TextView mTvDeviceType;
         private LinearLayout mLlAlertDetailContainer;
         private TextView mTvNotificationHelp;
      }

      /**
       * Runs on the main thread, so the map and key list change on the same thread that draws the
       * rows.
       */
      @Subscribe(threadMode = ThreadMode.MAIN)
      public void onAlertCollectionChanged(AlertCollectionChangedEvent collectionChangedEvent)
      {
         // Both are cleared before regrouping, so mReadAlerts holds only the alerts that are new
         // in this pass.
         mBatteryStatusDetail.clear();
         mReadAlerts.clear();
         mBatteryStatusDetail.putAll(getAlertsToDisplay());
         updateReadAlertsCount();
         // This adapter also receives the event that updateReadAlertsCount just posted. Because
         // the alerts are set not-new here, that next rebuild counts none of them again.
         markNewAlertsToRead();

         // The keys are copied again from the rebuilt map, so the positions match the new groups
         // before the list is refreshed.
         mDeviceTypes.clear();
         mDeviceTypes.addAll(mBatteryStatusDetail.keySet());
         notifyDataSetChanged();
      }

      private String getHelpLabel(final int alertCount)
      {
         String message = "";

         // Any status other than LOW is logged and leaves the message empty, which blanks the help
         // TextView.
         switch (mDeviceStatus)
         {
            case LOW:
               message = getString(R.string.low_battery_detail_help);
               break;

            default:
               AppLog.d(AlertsDetailActivity.TAG, "Default : Not handling this value - " + mDeviceStatus.name());
         }

         return message;
      }
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();

      AppLog.i(TAG, "Destroyed");

      // The adapter is null when onCreate returned early on bad extras, and in that case nothing
      // was registered.
      if (mBatteryStatusDetailAdapter != null)
      {
         GeneralHelper.unregisterEventBus(mBatteryStatusDetailAdapter);
         AppLog.d(TAG, "EventBus unregistered");
      }
   }

   private void markNewAlertsToRead()
   {
      // The whole DeviceStatusAlertList is posted as a single event, so subscribers to that type
      // receive the batch at once.
      if (mReadAlerts.size() > 0)
      {
         for (DeviceStatusAlert alert : mReadAlerts)
         {
            alert.setIsNew(false);
         }

         EventBus.getDefault().post(mReadAlerts);
      }
   }
}
