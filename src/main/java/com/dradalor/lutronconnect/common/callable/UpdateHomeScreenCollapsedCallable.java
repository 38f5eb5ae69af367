/*
 * Saves one processor system's home-screen collapsed state through the SystemManager singleton.
 * The system is supplied to the constructor.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class UpdateHomeScreenCollapsedCallable implements TimedCallable<Void> {

    public UpdateHomeScreenCollapsedCallable(final ProcessorSystem processorSystem) {
        mProcessorSystem = processorSystem;
    }

    private ProcessorSystem mProcessorSystem;

    @Override
    public void setParams(final List objects) {

    }

    @Override
    public Void call() throws Exception {

        // A null system fails with IllegalArgumentException instead of reaching the manager.
        if(mProcessorSystem == null) {

            throw new IllegalArgumentException("No process system set to save!");

        } else {

            SystemManager.getInstance().updateHomeScreenCollapsed(mProcessorSystem);
        }

        return null;
    }



    @Override
    public int getTimeout() {
        // 30000 ms, which is 30 seconds.
        return 30000;
    }

}
