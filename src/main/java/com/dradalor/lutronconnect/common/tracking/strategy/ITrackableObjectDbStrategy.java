/*
 * Persistence contract for tracked items: load one system's items or all of them, and insert,
 * update or remove single items.
 */
package com.dradalor.lutronconnect.common.tracking.strategy;

import com.dradalor.lutronconnect.common.tracking.model.ITrackable;
import com.dradalor.lutronconnect.common.tracking.model.ITrackableList;

public interface ITrackableObjectDbStrategy {
    ITrackableList load(int systemId);

    ITrackableList loadAll();

    void insert(ITrackable button);

    void update(ITrackable button);

    void removeItem(ITrackable button);
}
