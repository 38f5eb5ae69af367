package com.dradalor.lutronconnect.common.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.GUIHelper;

import java.lang.ref.WeakReference;

/**
 * Convenience base class for when it makes sense to display a modal progress dialog while the
 * task in running. This is a subclass of AbstractBaseAsyncTask, which is the base class to use
 * for all Async Task.
 *
 * Three generics Params, Progress and Result are defined as below.
 * <pre>
 * Params the type of the parameters sent to the task upon execution.
 * Progress the type of the progress units published during the background computation.
 * Result the type of the result of the background computation.
 *
 * If the any of this generics are not used:
 * just use Void type instead.
 * Use Void when no Params are passed to execute()
 * Use Void when no Progress are published during the background computation and not overridding onProgressUpdate.
 * Use Void when no Result are returned to onPostExecute()
 * </pre>
 */
public abstract class AbstractAsyncWithProgressDialog<Params, Progress, Result> extends AbstractBaseAsyncTask<Params, Progress, Result>
{
    private final WeakReference<Context> mContextRef;
    /**
     * Kept weak so a task that outlives its Activity does not hold it; if the context is gone by
     * onPreExecute, no dialog is shown.
     */
    private final int mProgressMessage;
    /**
     * Null until onPreExecute finds a live context; it is still passed to safelyDismissDialog when
     * null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Construct the progress dialog async task.
     *
     * @param context The Activity/Dialog/Context to use to create the modal dialog. Prevent strong leak by using WeakReference.
     * @param progressMessage The message to be displayed in the modal progress dialog.
     */
    public AbstractAsyncWithProgressDialog(final Context context, final int progressMessage)
    {
        mContextRef = new WeakReference<Context>(context);
        mProgressMessage = progressMessage;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Read once into a local so the referent cannot be cleared between the null check and the
        // dialog creation.
        Context context = mContextRef.get();

        if(context != null)
        {
            mProgressDialog = AndroidGeneralHelper.getProgressDialog(context, mProgressMessage);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(final Result result)
    {
        super.onPostExecute(result);

        // Dismissed only on normal completion; a cancelled task never reaches onPostExecute, so
        // callers that cancel use dismissProgressDialog.
        GUIHelper.safelyDismissDialog(mProgressDialog);
    }

    /**
     * Lets a caller close the dialog outside onPostExecute, for example after cancelling the task.
     */
    public void dismissProgressDialog()
    {
        GUIHelper.safelyDismissDialog(mProgressDialog);
    }
}
