/*
 * Reads a pairing list over the LEAP connection and turns it into one integration per
 * organization. call() registers this object on the event bus, sends a read request for the href
 * given to the constructor, then blocks on a zero-permit semaphore. One of the two subscriber
 * methods stores either the pairing list or a matching error and releases the semaphore. After
 * unregistering, call() rethrows a stored error; otherwise it groups the pairings by organization
 * and wraps each group in a LocalIntegrationAdapter. It returns null when the response holds no
 * pairings.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.pairing.LeapPairingListModel;
import com.dradalor.leaplib.leapmodel.pairing.LeapPairingModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.helper.LocalIntegrationAdapter;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PairingReadCallable implements TimedCallable<List<IIntegration>> {

    public PairingReadCallable(final String pairingListHref) {
        mPairingListHref = pairingListHref;
    }

    private final String mPairingListHref;
    /**
     * Written by the subscriber on the posting thread and read by call() only after acquire()
     * returns.
     */
    private LeapPairingListModel mPairing;
    private LEAPResponseException mLeapException;
    /**
     * Created fresh inside call(), so each call starts with zero permits.
     */
    private Semaphore mSemaphore = null;


    /**
     * Ignored; the href comes only from the constructor.
     */
    @Override
    public void setParams(final List objects) {

    }

    @Override
    public List<IIntegration> call() throws Exception {

        // Checked before anything is registered, so a bad href leaves no event-bus subscription
        // behind.
        if(CommonUtils.isNullOrEmpty(mPairingListHref)) {
            throw new IllegalArgumentException("Pairing list href provided is null");
        }

        try {

            // Zero permits make acquire() block until a subscriber calls release().
            mSemaphore = new Semaphore(0);
            // Registration happens before the request is sent, so a reply that arrives quickly is
            // still delivered to this object.
            GeneralHelper.registerEventBus(this);
            LeapRequestResponseModel responseModel = BaseRequestCreator.getBaseReadRequest(mPairingListHref);
            TelnetManager.getInstance().sendLeapCommands(responseModel);
            // This wait has no limit of its own; getTimeout() only reports 30000 ms to the caller
            // of this callable.
            mSemaphore.acquire();

        } finally {
            // Runs even if sending throws or the wait is interrupted, so the object never stays
            // subscribed.
            GeneralHelper.unregisterEventBus(this);
        }

        // The error path takes priority over any pairing data.
        if (mLeapException != null) {
            throw mLeapException;
        }

        List<LeapPairingModel> pairingModelList = mPairing.getPairings();


        // A null or empty pairing list yields null rather than an empty list.
        if (!CommonUtils.isNullOrEmpty(pairingModelList)) {

            Map<String, List<LeapPairingModel>> pairingModelMap = groupWithOrganizationName(pairingModelList);

            Set<String> organizationNames = pairingModelMap.keySet();
            // Sized to the number of organizations, since each one produces exactly one
            // integration.
            List<IIntegration> integrationList = new ArrayList<>(organizationNames.size());

            for (String name : organizationNames) {
                List<LeapPairingModel>  leapPairingModels = pairingModelMap.get(name);
                IIntegration integration = new LocalIntegrationAdapter(name, leapPairingModels);
                integrationList.add(integration);
            }

            return integrationList;

        }

        return null;
    }


    @Override
    public int getTimeout() {
        // 30000 ms, which is 30 seconds.
        return 30000;
    }


    /**
     * POSTING runs this on the thread that posted the event. Any LeapPairingListModel posted while
     * registered is accepted, whichever request it answers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPairingListModelReceived(final LeapPairingListModel leapPairingListModel) {

        mPairing = leapPairingListModel;
        mSemaphore.release();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLeapExceptionReceived(final LeapExceptionDetailModel leapException) {

        // Errors for other URLs are ignored and leave call() waiting. Only an error whose URL
        // equals the requested href ends the wait with a failure.
        if(leapException.getUrl().equals(mPairingListHref)) {

            mLeapException = new LEAPResponseException(leapException);
            mSemaphore.release();

        }

    }

    /**
     * Keeps the input order within each group. Example: pairings p1(org A), p2(org B), p3(org A)
     * give A→[p1, p3] and B→[p2]. HashMap gives no order among organizations. A null organization
     * becomes its own null-keyed group.
     */
    static Map<String, List<LeapPairingModel>> groupWithOrganizationName(List<LeapPairingModel> pairingModelList) {

        Map<String, List<LeapPairingModel>> pairingModelMap = new HashMap<>();

        for (LeapPairingModel pairingModel : pairingModelList) {

            String organizationName = pairingModel.getOrganization();
            List<LeapPairingModel> leapPairingModels = pairingModelMap.get(organizationName);

            if (leapPairingModels == null) {
                leapPairingModels = new ArrayList<>();
                pairingModelMap.put(organizationName, leapPairingModels);
            }
            leapPairingModels.add(pairingModel);
        }
        return pairingModelMap;
    }

}
