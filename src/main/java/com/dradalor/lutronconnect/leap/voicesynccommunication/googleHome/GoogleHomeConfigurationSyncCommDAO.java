/*
 * Performs a synchronous LEAP read of the Google Home configuration stored at a given href. It
 * builds a read request, wraps it with a response listener in a LEAPSynchronousCommand, and
 * returns the model that sendCommand produces. The listener obtains that model from EventBus
 * events of type GoogleHomeConfigurationModel, such as those the definition processor posts.
 */
package com.dradalor.lutronconnect.leap.voicesynccommunication.googleHome;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeConfigurationModel;
import com.dradalor.leaplib.requestcreator.voicealias.VoiceServiceConfigurationRequestCreator;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;
import com.dradalor.lutronconnect.manager.LEAPCommHandler;

import org.greenrobot.eventbus.Subscribe;

public class GoogleHomeConfigurationSyncCommDAO {

    private final LEAPCommHandler mCommInterface;
    private static final String LOGGER_TAG = GoogleHomeConfigurationSyncCommDAO.class.getSimpleName();

    public GoogleHomeConfigurationSyncCommDAO(LEAPCommHandler comIf) {
        mCommInterface = comIf;
    }

    /**
     * The href selects which voice service configuration is read, and either checked exception
     * thrown by sendCommand propagates to the caller.
     */
    public GoogleHomeConfigurationModel readGoogleHomeConfiguredAliases(String voiceServiceConfigurationHrefValue)
            throws LeapTimeOutException, LEAPResponseException {
        LeapRequestResponseModel leapreqResponsemodel = VoiceServiceConfigurationRequestCreator.getReadRequest(voiceServiceConfigurationHrefValue);
        // A new listener instance is created for each call, so each read waits on its own
        // response.
        LEAPSynchronousCommand<GoogleHomeConfigurationModel> sendReadRequest = new LEAPSynchronousCommand<GoogleHomeConfigurationModel>(mCommInterface, leapreqResponsemodel, new ReadGoogleHomeConfiguredAliasesResponseListener());
        return sendReadRequest.sendCommand();
    }

    private class ReadGoogleHomeConfiguredAliasesResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<GoogleHomeConfigurationModel> {

        @Subscribe
        public void onEventBackgroundThread(GoogleHomeConfigurationModel model) {
            super.responseReceived(model);
        }
    }
}
