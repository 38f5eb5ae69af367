package com.dradalor.lutronconnect.common.asynctask;

import android.os.AsyncTask;

import com.dradalor.lutronconnect.common.AppLog;

/**
 * Simple, modest async task base class.
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 * @param <Result> The type of the result of the background computation.
 */
public abstract class AbstractBaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    // If exception occurred from the worker thread, this is where it's saved.
    protected Exception mException = null;

    /**
     * Package-private, so only task classes in this package can extend it directly.
     */
    AbstractBaseAsyncTask()
    {
    }

    /**
     * Runs the child class's background work and saves any exception it throws.
     */
    @Override
    @SafeVarargs
    protected final Result doInBackground(Params... arg)
    {
        // Stays null when background throws, so onPostExecute gets null and must check mException
        // to tell a failure from a null result.
        Result results = null;

        try
        {
            results = background(arg);
        }
        catch (Exception e)
        {
            // Written on the worker thread; AsyncTask makes it visible to onPostExecute on the UI
            // thread.
            mException = e;

            AppLog.e(e);
        }

        return results;
    }

    /**
     * Perform work on a background thread.
     *
     * @throws Exception Exception can be thrown during work on background thread.
     */
    protected abstract Result background(Params... params) throws Exception;
}
