/*
 * Fetches shade group statuses with a single blocking bulk read. call() subscribes to the event
 * bus, sends the request over TelnetManager, then waits on a semaphore. One of two subscriber
 * methods wakes it, storing either the status list or a LEAP error for the shade group status URL.
 * After unsubscribing, call() throws the stored error or returns the list.
 */
package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.requestcreator.ShadeGroupStatusRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.communication.leap.processors.LeapShadeGroupStatusModelList;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

public class ShadeGroupStatusCallable implements TimedCallable<LeapShadeGroupStatusModelList>
{
    /**
     * Starts with no permits, so acquire in call() blocks until a subscriber releases one. The
     * release/acquire pair also makes fields written on the event thread visible to call().
     */
    private final Semaphore sem = new Semaphore(0);
    private LeapShadeGroupStatusModelList mResult = null;
    private LEAPResponseException mLeapException = null;


    @Override
    public int getTimeout()
    {
        return 30000;
    }

    @Override
    public void setParams(List params)
    {
        // No params needed
    }

    @Override
    public LeapShadeGroupStatusModelList call() throws Exception
    {
        // Subscribing before the send means a reply cannot arrive unseen.
        GeneralHelper.registerEventBus(this);
        try
        {
            AppLog.d("StatusDebug.", "sending shade group status request");
            TelnetManager.getInstance().sendLeapCommands(ShadeGroupStatusRequestCreator.getBulkReadRequest());

            // Wait until either the statuses or an error response arrives
            sem.acquire();
        }
        finally
        {
            // Also on a timeout or failed send, so the instance does not stay subscribed
            GeneralHelper.unregisterEventBus(this);
        }


        // A stored error takes precedence over a stored result.
        if (mLeapException != null)
        {
            throw mLeapException;
        }

        return mResult;
    }

    @Subscribe
    public void onEventBackgroundThread(LeapShadeGroupStatusModelList status)
    {
        AppLog.d("StatusDebug.", "received shade group statuses");
        mResult = status;
        sem.release();
    }

    @Subscribe
    public void onEventBackgroundThread(LeapExceptionDetailModel detailModel)
    {
        // Error responses for other URLs are ignored, so call() keeps waiting.
        if (detailModel.getUrl().equals("/shadegroup/status"))
        {
            mLeapException = new LEAPResponseException(detailModel);
            sem.release();
        }
    }
}
