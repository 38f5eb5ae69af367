/*
 * Hosts the fragment for adding cloud thermostats and turns its listener callbacks into
 * navigation. On creation it loads the fragment into the container and right away shows an alert
 * dialog whose learn-more option opens a URL from string resources. The sign-in screens start for
 * a result with the request code the fragment supplies. Choosing an area starts the area-selection
 * screen with the ID as an extra.
 */
package com.dradalor.lutronconnect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.fragments.setting.AddCloudThermostatFragment;

public class AddCloudThermostatActivity extends BaseMenuActivity implements AddCloudThermostatFragment.IAddCloudThermostatFragmentListener
{
   /**
    * Handed to the alert dialog together with the learn-more label, so only that option opens the
    * browser; the OK option gets no listener.
    */
   private DialogInterface.OnClickListener mWwnLearnMoreClickListener = (dialog, id) -> {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setData(Uri.parse(getString(R.string.dradalor_wwn_eol_info_url)));
      startActivity(browserIntent);
   };

   @Override
   protected void onCreateOverridden(Bundle savedInstanceState)
   {
      super.onCreateOverridden(savedInstanceState);

      setContentView(R.layout.layout_fragment_container);

      replaceFragment(R.id.container, new AddCloudThermostatFragment());

      showWwnEolPopup();
   }

   private void showWwnEolPopup()
   {
      GUIHelper.showAlertDialog(this, getString(R.string.alert_message_nest_deprecation_title), getString(R.string.alert_message_nest_deprecation_message),
            getString(R.string.alert_option_learn_more), mWwnLearnMoreClickListener, getString(R.string.ok_button), null);
   }

   @Override
   public void setTitle(String title)
   {
      setScreenTitle(title);
   }

   @Override
   public void goBack()
   {
      finish();
   }

   @Override
   public void openNestSignIn(int requestCode)
   {
      Intent intent = new Intent(AddCloudThermostatActivity.this, NestSignInActivity.class);
      // The sign-in result comes back to this activity's onActivityResult, tagged with the
      // caller's requestCode.
      startActivityForResult(intent, requestCode);
   }

   @Override
   public void openHoneywellSignIn(int requestCode)
   {
      Intent intent = new Intent(AddCloudThermostatActivity.this, HoneywellSignInActivity.class);
      startActivityForResult(intent, requestCode);
   }

   @Override
   public void onCloudHVACAreaSelected(String Uid)
   {
      Intent intent = new Intent(AddCloudThermostatActivity.this, CloudHVACAreaSelectionActivity.class);
      // The extra key is a literal string, so the receiving activity must read exactly this key.
      intent.putExtra("Key for cloud hvac ID for intent", Uid);
      startActivity(intent);
   }
}
