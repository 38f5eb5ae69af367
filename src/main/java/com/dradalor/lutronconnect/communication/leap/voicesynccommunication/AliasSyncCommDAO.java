/*
 * Runs create, read, update, delete and bulk-read of voice aliases as blocking LEAP calls. Each
 * public method builds a request with AliasRequestCreator and wraps it, with the shared
 * LEAPCommHandler and a new listener, in a LEAPSynchronousCommand. It returns what sendCommand
 * returns and passes on its timeout and response exceptions. The listeners are EventBus
 * subscribers keyed by event type: AliasDefinitionProcessor posts AliasList and AliasModel, and
 * the matching listener hands the object to responseReceived on its base class.
 */
package com.dradalor.lutronconnect.communication.leap.voicesynccommunication;

import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.voicealias.AliasList;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.leaplib.requestcreator.voicealias.AliasRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;
import com.dradalor.lutronconnect.manager.LEAPCommHandler;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public class AliasSyncCommDAO {
    private static final String LOGGER_TAG = "AliasSyncCommDAO";

    /**
     * One handler is shared by every command this object creates, and it is fixed at construction.
     */
    private final LEAPCommHandler mCommInterface;

    public AliasSyncCommDAO(LEAPCommHandler communicationInterface) {
        mCommInterface = communicationInterface;
    }

    /**
     * Yields the AliasList that AliasDefinitionProcessor builds from every element of a bulk
     * response's Aliases array.
     */
    public AliasList bulkReadAliases() throws LeapTimeOutException, LEAPResponseException {
        LeapRequestResponseModel bulkReadRequest = AliasRequestCreator.getBulkReadRequest();
        LEAPSynchronousCommand<AliasList> LEAPSynchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, bulkReadRequest, new BulkAliasResponseListener());
        return LEAPSynchronousCommand.sendCommand();
    }

    public AliasModel read(LeapHrefModel aliasHref) throws LeapTimeOutException, LEAPResponseException {
        // Only the href string of the model goes into the request.
        LeapRequestResponseModel readRequest = AliasRequestCreator.getReadRequest(aliasHref.getHref());
        LEAPSynchronousCommand<AliasModel> leapSynchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, readRequest, new ReadAliasResponseListener());
        return leapSynchronousCommand.sendCommand();
    }

    /**
     * The given model is the alias to create; what returns is the AliasModel that arrives through
     * CreateAliasResponseListener.
     */
    public AliasModel create(AliasModel areaNameModel) throws LeapTimeOutException, IOException, LEAPResponseException {
        LeapRequestResponseModel createRequest = AliasRequestCreator.getCreateRequest(areaNameModel);
        LEAPSynchronousCommand<AliasModel> leapSynchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, createRequest, new CreateAliasResponseListener());
        return leapSynchronousCommand.sendCommand();
    }

    /**
     * areaHref names the alias to be replaced with areaNameModel; the result comes back through
     * UpdateAliasResponseListener.
     */
    public AliasModel update(String areaHref, AliasModel areaNameModel) throws LeapTimeOutException, IOException, LEAPResponseException {
        LeapRequestResponseModel updateRequest = AliasRequestCreator.getUpdateRequest(areaHref, areaNameModel);
        LEAPSynchronousCommand<AliasModel> leapSynchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, updateRequest, new UpdateAliasResponseListener());
        return leapSynchronousCommand.sendCommand();
    }

    /**
     * The result is typed String, so DeleteAliasResponseListener accepts any String event rather
     * than an alias model.
     */
    public String delete(String aliasHref) throws LeapTimeOutException, LEAPResponseException {
        LeapRequestResponseModel deleteRequest = AliasRequestCreator.getDeleteRequest(aliasHref);
        LEAPSynchronousCommand<String> leapSynchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, deleteRequest, new DeleteAliasResponseListener());
        return leapSynchronousCommand.sendCommand();
    }

    private class BulkAliasResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<AliasList> {

        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AliasList items) {
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received bulk alias Read Request response");
        }

    }

    /**
     * The read, create and update listeners all subscribe to AliasModel, so each one takes a
     * posted model by its event type alone, not by the request it was made for.
     */
    private class ReadAliasResponseListener extends  LEAPSynchronousCommand.BaseLEAPResponseListener<AliasModel>{
        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AliasModel items) {
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received alias Read Request response");
        }
    }

    private class CreateAliasResponseListener extends  LEAPSynchronousCommand.BaseLEAPResponseListener<AliasModel>{
        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AliasModel items) {
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received alias Read Request response");
        }
    }

    private class UpdateAliasResponseListener extends  LEAPSynchronousCommand.BaseLEAPResponseListener<AliasModel>{
        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(AliasModel items) {
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received alias Read Request response");
        }
    }

    private class DeleteAliasResponseListener extends  LEAPSynchronousCommand.BaseLEAPResponseListener<String>{
        @SuppressWarnings("unused")
        @Subscribe()
        public void onEventBackgroundThread(String items) {
            super.responseReceived(items);
            AppLog.i(LOGGER_TAG, "Received alias Read Request response");
        }
    }
}
