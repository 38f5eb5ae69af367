/*
 * Decides, as a timed task, whether the app must download and parse the project XML, only parse an
 * XML file already present, or can load the existing project as is. It first clears the in-memory
 * project and GUI state and resets the recorded export time of the default system. It then opens
 * the project database and branches on whether that database exists. The three protected steps are
 * separate methods so tests can replace them.
 */
package com.dradalor.lutronconnect.communication.callable;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.XMLManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class DetermineXMLActionToTakeCallable implements TimedCallable<XMLActionToTake> {

    private static final String LOGGER_TAG =
        DetermineXMLActionToTakeCallable.class.getSimpleName();
    private final Context mContext;

    public DetermineXMLActionToTakeCallable(Context context) {
        mContext = context;
    }

    @Override
    public XMLActionToTake call() throws Exception {
        XMLActionToTake actionToTake;

        // Clearing the loaded project and GUI state comes before any check, so whichever action is
        // chosen starts from an empty in-memory project.
        tearDown();

        resetXMLExportDateTime();

        // The database is opened before checkDatabase is asked about it, and both calls use the
        // application context derived from the one passed in.
        ProjectDaoHelper.getInstance().openDbFromApp(this.mContext.getApplicationContext());
        XMLManager xmlManager = this.getXMLManager(this.mContext);

        AppLog.d(LOGGER_TAG, "Check Database");
        // With a database present, only the interim-update flag chooses between a fresh download
        // and loading as is; without one, the XML manager chooses between downloading and parsing
        // a local file.
        if (ProjectDaoHelper.getInstance().checkDatabase(mContext.getApplicationContext())) {
            AppLog.d(LOGGER_TAG, "Project database exists. Check xml sync state");
            if (XMLManager.isInterimXMLUpdateRequired()) {
                AppLog.d(LOGGER_TAG, "xml sync changed. Download and parse");
                actionToTake = XMLActionToTake.DOWNLOAD_AND_PARSE_XML;
            } else {
                AppLog.d(LOGGER_TAG, "xml sync state up to date. Load project");
                actionToTake = XMLActionToTake.XML_UP_TO_DATE;
            }
        } else {
            if (xmlManager.getNeedToDownloadNewXMLFile()) {
                AppLog.d(LOGGER_TAG, "Database doesn't exist and xml doesn't exist or xml is " +
                    "out of sync. Download and parse.");
                actionToTake = XMLActionToTake.DOWNLOAD_AND_PARSE_XML;
            } else {
                AppLog.d(LOGGER_TAG, "XML is present but it's not parsed yet. Parse it.");
                actionToTake = XMLActionToTake.PARSE_XML;
            }
        }

        return actionToTake;
    }

    @VisibleForTesting
    protected XMLManager getXMLManager(final Context context) {
        return new XMLManager(context);
    }

    @VisibleForTesting
    protected void tearDown(){
        ProjectManager.getInstance().resetProject();
        GUIManager.getInstance().resetStateObjectsToNull();
    }

    @VisibleForTesting
    protected void resetXMLExportDateTime(){
        // When no default system is loaded, SystemNotLoadedException is swallowed and nothing is
        // reset, so the decision in call still goes ahead.
        try {
            ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            // Records a null export date and time for the default system, then stores the updated
            // system through the system manager.
            RuntimeExportDataAndTimeTracker.getInstance().trackRuntimeExportDateAndTimeForSystem(system, null);
            SystemManager.getInstance().updateSystem(system);
        } catch (SystemNotLoadedException ignored) {
        }
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public void setParams(List params) {
    }
}
