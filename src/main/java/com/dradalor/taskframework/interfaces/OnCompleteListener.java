package com.dradalor.taskframework.interfaces;

import java.util.List;

/**
 * Interface to listen to see if a task completed successfully or not.
 */
public interface OnCompleteListener {
    /**
     * Success is reported as a flag, alongside whatever results exist.
     */
    public void onComplete(List results, boolean success);
}
