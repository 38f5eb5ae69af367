/*
 * Saves a system's updated URL through SystemManager on a worker thread.
 */
package com.dradalor.lutronconnect.common.asynctask;

import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

public class SaveBridgeIPAddressToDBAsyncTask extends AbstractBaseAsyncTask<ProcessorSystem, Void, Void> {

    @Override
    protected Void background(ProcessorSystem... systems) {
        // Only the first argument is used and a null one is skipped; with no arguments this throws
        // and the base class catches it.
        ProcessorSystem system = systems[0];

        if (system != null) {
            SystemManager.getInstance().updateSystemURL(system);
        }
        return null;
    }

}
