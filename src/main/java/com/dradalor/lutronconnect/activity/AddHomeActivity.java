/*
 * Hosts the add-home fragment and routes its two choices. Adding a home starts discovery with the
 * extra_add_home flag set to true. Remote access opens the code-entry screen.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.AddHomeFragment;

public class AddHomeActivity extends BaseMenuActivity implements AddHomeFragment.IAddHomeFragmentListener
{
   @Override
   protected void onCreateOverridden(Bundle savedInstanceState)
   {
      super.onCreateOverridden(savedInstanceState);

      setContentView(R.layout.layout_fragment_container);

      replaceFragment(R.id.container, new AddHomeFragment());
   }

   @Override
   public void setTitle(String title)
   {
      setScreenTitle(title);
   }

   @Override
   public void goBack()
   {
      // Unlike finish, navigateUp leaves the back behaviour to the base activity.
      navigateUp();
   }

   @Override
   public void onAddHomeClicked()
   {
      Intent intent = new Intent(AddHomeActivity.this, InitialDiscoveryActivity.class);
      intent.putExtra("extra_add_home", true);
      startActivity(intent);
   }

   @Override
   public void onRemoteAccessClicked()
   {
      Intent intent = new Intent (AddHomeActivity.this, RemoteAccessWithCodeActivity.class);
      startActivity(intent);
   }

   /**
    * Returning false opts this screen out of the base activity's project-loaded check.
    */
   @Override
   protected boolean isProjectLoadedSanityRequired()
   {
      return false;
   }
}
