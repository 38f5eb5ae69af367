/*
 * Runs general LEAP queries against the processor through one shared synchronous helper and caches
 * what it learns. fetchServices fills a services cache, getCachedServices reads it and reset
 * clears it, so fetchServices must succeed first. The server list is bulk-read lazily into
 * mServers, which getLeapServer and the LIP lookup share. The LIP server's href then anchors the
 * href-for-UUID and UUID-for-href lookups, which log failures and return an empty result instead
 * of throwing. Each request goes out through LEAPCommHandlerAdapter, wrapped in a
 * LEAPSynchronousCommand with an event-bus listener that forwards the response and, for lookups,
 * filters it first.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.leaplib.leapenum.ServerTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapServerModel;
import com.dradalor.leaplib.leapmodel.ServerList;
import com.dradalor.leaplib.requestcreator.LookupRequestCreator;
import com.dradalor.leaplib.requestcreator.ServerRequestCreator;
import com.dradalor.leaplib.requestcreator.ServiceRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.model.sonos.ServerBase;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Manages the LEAP communication for the general commands,
 * like bulkread server, bulkread services, lookup href for uuid.
 *
 */
public class GeneralLEAPCommunicationManager {

    private static final String LOGGER_TAG = GeneralLEAPCommunicationManager.class.getSimpleName();
    /**
     * Stores the reference to LipServer object to query out the hrefs for the objectIDs.
     */
    private ServerBase mLIPServer;
    /**
     * Stores the reference to list of server received during server bulk read.
     */
    private ServerList mServers = null;
    /**
     * Stores the reference to LeapBaseServiceList object received after sending ServiceRequestCreator.getBulkReadRequest command .
     */
    private LeapBaseServiceList mLeapServiceList; // This variable will help us to get the services in direct way without any conditional.

    /**
     * Synchronous communication helper for this manager
     */
    private final GeneralLEAPSyncCommunicationHelper mGeneralLEAPSyncCommHelper = new GeneralLEAPSyncCommunicationHelper(new LEAPCommHandlerAdapter());

    /**
     * @return the static instance for this class
     */
    public static GeneralLEAPCommunicationManager getInstance() {
        // The holder class is initialized by the JVM only on first access, so the single instance
        // is built lazily and exactly once.
        return GeneralLEAPCommunicationManagerSingletonHolder.instance;
    }

    /**
     * Private so the holder's instance is the only one; all cached state below is therefore shared
     * by every caller of getInstance.
     */
    private GeneralLEAPCommunicationManager() {

    }


    /**
     * makes the service request to the processor and caches the result.
     *
     * @throws LeapTimeOutException
     * @throws LEAPResponseException
     */
    public LeapBaseServiceList fetchServices() throws LeapTimeOutException, LEAPResponseException {
        // If bulkReadService throws, the assignment is skipped and any previously cached list
        // stays in place.
        mLeapServiceList = mGeneralLEAPSyncCommHelper.bulkReadService();

        return mLeapServiceList;
    }

    /**
     * Returns cached LeapBaseServiceList object obtained by querying the processor by means of fetchServices API.
     */
    public LeapBaseServiceList getCachedServices() {
        // Null both before the first successful fetchServices and after reset, so callers must
        // fetch first.
        if (null == mLeapServiceList) {
            throw new IllegalStateException("this method called, while services are not fetched.");
        }
        return mLeapServiceList;
    }

    /**
     * this method will clean up any internally cached reference for LeapBaseServiceList object.
     *
     */
    public void reset() {
        // Only the services cache is cleared; the cached server list and LIP server survive and
        // are reused by later lookups.
        mLeapServiceList = null;
    }


    /**
     * Resolves the given UUIDs to hrefs via the LIP server. Returns an empty list when no LIP
     * server is known or the request fails, because those exceptions are logged rather than
     * thrown. A NumberFormatException from a non-numeric UUID is not caught here and reaches the
     * caller.
     */
    public LeapLookupResultsList getHrefForUUID(String... objectUUID) {
        LeapLookupResultsList mLookupResponse = new LeapLookupResultsList();
        // The LIP server is discovered once and then reused; if discovery finds none, it is tried
        // again on the next call.
        if (null == mLIPServer) {
            getLipServer();
        }
        if (null != mLIPServer) {
            try {
                mLookupResponse = mGeneralLEAPSyncCommHelper.createHrefLookup(mLIPServer.getHref(), objectUUID);
            }
            catch (IOException e) {
                AppLog.e(LOGGER_TAG, "IOException " + e.getLocalizedMessage() + " with getting the href lookup for UUIDs");
            }
            catch (LeapTimeOutException | LEAPResponseException e) {
                AppLog.e(LOGGER_TAG, "Timed out sending href lookup command for UUIDs ");
            }
        }

        return mLookupResponse;
    }

    /**
     * Mirror of getHrefForUUID, with the same LIP-server discovery and empty-result fallback, but
     * asking for the UUID of each href.
     */
    public LeapLookupResultsList getUUIDForHref(String... objectHref) {
        LeapLookupResultsList mLookupResponse = new LeapLookupResultsList();
        if (null == mLIPServer) {
            getLipServer();
        }
        if (null != mLIPServer) {
            try {
                mLookupResponse = mGeneralLEAPSyncCommHelper.createUUIDLookup(mLIPServer.getHref(), objectHref);
            }
            catch (IOException e) {
                AppLog.e(LOGGER_TAG, "IOException " + e.getLocalizedMessage() + " with getting the uuid lookup for hrefs");
            }
            catch (LeapTimeOutException | LEAPResponseException e) {
                AppLog.e(LOGGER_TAG, "Timed out sending UUID lookup command for object ID ");
            }
        }

        return mLookupResponse;
    }

    /**
     * mimicking the simple singleton holder pattern
     */
    private static class GeneralLEAPCommunicationManagerSingletonHolder {
        private static final GeneralLEAPCommunicationManager instance = new GeneralLEAPCommunicationManager();
    }

    /**
     * Checks the cached/fetched the Servers.
     * if Servers are not yet fetched, then first those will be fetched by sending sync command.
     * It will then parse the LIP server details from the server response.
     *
     */
    private void getLipServer() {
        // The server list is fetched only when absent or empty, so a non-empty list from an
        // earlier call is reused without another request; a failed fetch leaves mServers as it
        // was.
        if (CommonUtils.isNullOrEmpty(mServers)) {
            try {
                mServers = mGeneralLEAPSyncCommHelper.bulkReadServer();
            }
            catch (LeapTimeOutException | LEAPResponseException ignore) {
                AppLog.e(LOGGER_TAG, "Timed out sending /server command");
            }
        }
        if (!GeneralHelper.isCollectionNullOrEmpty(mServers)) {
            // The loop does not stop at the first match, so if several servers report LIP type the
            // last one becomes mLIPServer; if none do, mLIPServer keeps its prior value, which is
            // null on first use.
            for (LeapServerModel server : mServers) {
                if (ServerTypeEnum.safeValueOf(server.getType()) == ServerTypeEnum.LIP) {
                    ServerBase serverBase = new ServerBase("", server.getHref(), "");// Hence we created new object to hold href value for lip server,
                    // even though other details are not available.
                    serverBase.setEnable(true);
                    serverBase.setServerType(server.getType());
                    mLIPServer = serverBase;
                }
            }
        }
        else {
            // Reached when both the cache and a fresh fetch yield nothing; mLIPServer is left
            // unchanged, so the lookup methods return empty results.
            AppLog.e(LOGGER_TAG, "Server response is empty, oh crap!");
        }
    }

    /**
     * Returns the first server whose type maps to LEAP, sharing the mServers cache with
     * getLipServer; returns null when the fetch fails or no LEAP server is listed.
     */
    public LeapServerModel getLeapServer() {
        if (CommonUtils.isNullOrEmpty(mServers)) {
            try {
                mServers = mGeneralLEAPSyncCommHelper.bulkReadServer();
            }
            catch (LeapTimeOutException | LEAPResponseException ignore) {
                AppLog.e(LOGGER_TAG, "Timed out sending /server command");
            }
        }
        if (!CommonUtils.isNullOrEmpty(mServers)) {
            for (LeapServerModel server : mServers) {
                if (ServerTypeEnum.LEAP == ServerTypeEnum.safeValueOf(server.getType())) {
                    return server;
                }
            }
        }

        return null;
    }

    /**
     * Interface describing the response receiver for general LEAP commands.
     *
     * @param <Response> type of response
     */
    public interface OnLEAPResponseReceiver<Response> {
        void onResponseReceived(Response response);

        void onExceptionReceived(LeapExceptionDetailModel associatedException);
    }

    /**
     * A helper class which will send synchronous requests to Server for General LEAP requests.
     */
    public static class GeneralLEAPSyncCommunicationHelper {

        /**
         * Sink that transmits each request; the manager's own helper is built with a
         * LEAPCommHandlerAdapter.
         */
        private final LEAPCommHandler mCommInterface;

        public GeneralLEAPSyncCommunicationHelper(LEAPCommHandler commInterface) {
            mCommInterface = commInterface;
        }

        /**
         * Builds the service bulk-read request and sends it through a synchronous command paired
         * with ServiceResponseListener; timeout and response exceptions propagate to
         * fetchServices.
         */
        public LeapBaseServiceList bulkReadService() throws LeapTimeOutException, LEAPResponseException {
            LeapRequestResponseModel serviceBulkReadRequest = ServiceRequestCreator.getBulkReadRequest();
            LEAPSynchronousCommand<LeapBaseServiceList> synchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, serviceBulkReadRequest, new ServiceResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Service Read Request command");
            return synchronousCommand.sendCommand();
        }

        public LeapLookupResultsList createHrefLookup(String lipserverHref, String... uuids)
        throws LeapTimeOutException, IOException, LEAPResponseException {
            Integer[] items = new Integer[uuids.length];
            // Each UUID must be a decimal integer string because the request takes Integer IDs:
            // "42" becomes 42, while "abc" makes Integer.parseInt throw NumberFormatException.
            for (int i = 0; i < uuids.length; i++) {
                items[i] = Integer.parseInt(uuids[i]);
            }
            LeapRequestResponseModel hrefForUUIDCreateRequest = LookupRequestCreator.getHrefForUUIDCreateRequest(lipserverHref, items);
            LookupResponseListener listener = new LookupResponseListener();
            // Mode false makes the listener check returned UUIDs against the UUID strings just
            // sent, so a response for some other lookup is rejected.
            listener.setLookupReferenceWithMode(Arrays.asList(uuids), false);
            LEAPSynchronousCommand<LeapLookupResultsList> synchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, hrefForUUIDCreateRequest, listener);
            AppLog.i(LOGGER_TAG, "Sending href lookup Read Request command");
            return synchronousCommand.sendCommand();
        }

        public LeapLookupResultsList createUUIDLookup(String lipserverHref, String... hrefs)
        throws LeapTimeOutException, IOException, LEAPResponseException {
            LeapRequestResponseModel uuidForHrefCreateRequest = LookupRequestCreator.getUUIDForHrefCreateRequest(lipserverHref, hrefs);
            LookupResponseListener listener = new LookupResponseListener();
            // Mode true makes the listener check returned hrefs against the hrefs just sent.
            listener.setLookupReferenceWithMode(Arrays.asList(hrefs), true);
            LEAPSynchronousCommand<LeapLookupResultsList> synchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, uuidForHrefCreateRequest, listener);
            AppLog.i(LOGGER_TAG, "Sending UUID lookup Read Request command");
            return synchronousCommand.sendCommand();
        }

        /**
         * Sends the server bulk read request.
         *
         */
        public ServerList bulkReadServer() throws LeapTimeOutException, LEAPResponseException {
            // Same pattern as bulkReadService, with ServerResponseListener receiving the
            // ServerList.
            LeapRequestResponseModel serverBulkReadRequest = ServerRequestCreator.getBulkReadRequest();
            LEAPSynchronousCommand<ServerList> synchronousCommand = new LEAPSynchronousCommand<>(mCommInterface, serverBulkReadRequest, new ServerResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Server Read Request command");

            return synchronousCommand.sendCommand();
        }

        private class ServerResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<ServerList> {
            /**
             * Event-bus handler for ServerList events; it hands the list to the base listener's
             * responseReceived.
             */
            @Subscribe
            public void onEventBackgroundThread(ServerList servers) {
                super.responseReceived(servers);
                AppLog.i(LOGGER_TAG, "Received Server Read Request response");
            }
        }

        private class LookupResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<LeapLookupResultsList> {

            private List<String> mItems;
            private boolean mIsHrefs = false;

            /**
             * Must be called before the command is sent, otherwise mItems is null when a non-empty
             * response arrives.
             */
            public void setLookupReferenceWithMode(List<String> mItems, boolean isHrefs) {
                this.mItems = mItems;
                mIsHrefs = isHrefs;
            }

            @Subscribe
            public void onEventBackgroundThread(LeapLookupResultsList lookupItems) {
                AppLog.i(LOGGER_TAG, "Received href lookup Read Request response");
                // If any of the returned items weren't recorded earlier, ignore the response.
                if (!CommonUtils.isNullOrEmpty(lookupItems)) {
                    if (mIsHrefs) {
                        for (LeapLookupResultsModel lookupItem : lookupItems) {
                            if (!mItems.contains(lookupItem.getHref())) {
                                AppLog.i(LOGGER_TAG, "Received href lookup we weren't expecting. Break out.");
                                return;
                            }
                        }
                    }
                    else {
                        for (LeapLookupResultsModel lookupItem : lookupItems) {
                            if (!mItems.contains(lookupItem.getUUID())) {
                                AppLog.i(LOGGER_TAG, "Received UUID lookup we weren't expecting. Break out.");
                                return;
                            }
                        }
                    }
                }
                // Reached only when every item matched or the list was empty.
                super.responseReceived(lookupItems);
            }
        }

        private class ServiceResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<LeapBaseServiceList> {
            @Subscribe
            public void onEventBackgroundThread(LeapBaseServiceList serviceList) {
                super.responseReceived(serviceList);
                AppLog.i(LOGGER_TAG, "Received Service Read Request response");
            }
        }

    }

}
