/*
 * Runs three blocking LEAP exchanges for Alexa voice setup: reading the service of a given type,
 * reading the configuration stored at a service configuration href, and creating an associated
 * resource under a service configuration. Each method wraps its request, with the shared
 * LEAPCommHandler and a new listener, in a LEAPSynchronousCommand and returns the value
 * sendCommand yields. The listeners subscribe by event type.
 * AlexaAssociatedResourceDefinitionProcessor posts AlexaResourceModel and
 * AlexaConfigurationDefinitionProcessor posts AlexaConfigurationModel.
 */
package com.dradalor.lutronconnect.communication.leap.voicesynccommunication.alexa;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaConfigurationModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaResourceModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaServiceModel;
import com.dradalor.leaplib.requestcreator.ServiceRequestCreator;
import com.dradalor.leaplib.requestcreator.voicealias.VoiceServiceConfigurationRequestCreator;
import com.dradalor.leaplib.requestcreator.voicealias.alexa.AssociatedResourceDefinitionRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;
import com.dradalor.lutronconnect.manager.LEAPCommHandler;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public class AlexaConfigurationSyncCommDAO {
    private static final String LOGGER_TAG = "AlexaConfigurationSyncCommDAO";

    /**
     * The handler is held for the object's whole life and handed to every command it builds.
     */
    private final LEAPCommHandler mCommInterface;

    public AlexaConfigurationSyncCommDAO(LEAPCommHandler commInterface) {
        mCommInterface = commInterface;
    }

    /**
     * serviceConfig and associatedResourceModel both go into the create request; what comes back
     * is the reply's AssociatedResource member as parsed by
     * AlexaAssociatedResourceDefinitionProcessor.
     */
    public AlexaResourceModel createRequestForAssociatation(String serviceConfig, AlexaResourceModel associatedResourceModel) throws LeapTimeOutException, IOException, LEAPResponseException {
        LeapRequestResponseModel readRequest = AssociatedResourceDefinitionRequestCreator.getCreateRequest(serviceConfig, associatedResourceModel);
        LEAPSynchronousCommand<AlexaResourceModel> bulkReadCommand = new LEAPSynchronousCommand<>(mCommInterface, readRequest, new CreateRequestForAssociationResponseListener());
        return bulkReadCommand.sendCommand();
    }

    /**
     * serviceType is passed to ServiceRequestCreator unchanged; the answer is whatever
     * AlexaServiceModel event the listener receives.
     */
    public AlexaServiceModel readAlexaServiceConfigHref(String serviceType) throws LeapTimeOutException, LEAPResponseException {
        LeapRequestResponseModel readRequest = ServiceRequestCreator.getReadRequest(serviceType);
        LEAPSynchronousCommand<AlexaServiceModel> bulkReadCommand = new LEAPSynchronousCommand<>(mCommInterface, readRequest, new ReadAlexaServiceConfigResponseListener());
        return bulkReadCommand.sendCommand();
    }

    /**
     * Returns the AlexaConfigurationModel built from the AlexaConfiguration member of the reply
     * for serviceConfigHref.
     */
    public AlexaConfigurationModel readAlexaConfiguredAliases(String serviceConfigHref) throws LeapTimeOutException, LEAPResponseException {
        LeapRequestResponseModel readRequest = VoiceServiceConfigurationRequestCreator.getReadRequest(serviceConfigHref);
        LEAPSynchronousCommand<AlexaConfigurationModel> bulkReadCommand = new LEAPSynchronousCommand<>(mCommInterface, readRequest, new ReadAlexaConfiguredAliasesResponseListener());
        return bulkReadCommand.sendCommand();
    }

    private class CreateRequestForAssociationResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<AlexaResourceModel> {

        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AlexaResourceModel items) {
            super.responseReceived(items);
        }

    }

    private class ReadAlexaServiceConfigResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<AlexaServiceModel> {

        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AlexaServiceModel items) {
            // The model goes to responseReceived first, so the log line runs only after the result
            // is delivered.
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received alexa service config Read Request response");
        }

    }

    private class ReadAlexaConfiguredAliasesResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<AlexaConfigurationModel> {

        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AlexaConfigurationModel items) {
            super.responseReceived(items);
        }
    }
}
