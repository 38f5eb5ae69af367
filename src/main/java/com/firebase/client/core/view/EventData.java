/*
 * Carries one event for delivery: its type and listener container are fixed at construction, while
 * the snapshot and previous child name are filled in afterwards through setters.
 */
package com.firebase.client.core.view;

import com.firebase.client.DataSnapshot;
import com.firebase.client.core.Constants;
import com.firebase.client.core.ListenerContainer;

public class EventData {

    private Constants.EventType eventType;
    private ListenerContainer eventListener;
    private DataSnapshot snapshot;
    private String prevName;

    public EventData(Constants.EventType eventType, ListenerContainer eventListener) {
        this.eventType = eventType;
        this.eventListener = eventListener;
    }

    public ListenerContainer getEventListener() {
        return eventListener;
    }

    public DataSnapshot getSnapshot() {
        return this.snapshot;
    }

    public void setSnapshotNode(DataSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public String getPrevName() {
        return this.prevName;
    }

    public void setPrevName(String prevName) {
        this.prevName = prevName;
    }

    /**
     * Delegates to the listener container, passing this object, so the runnable sees whatever
     * snapshot and previous name were set before the call.
     */
    public Runnable getEventRunner() {
        return this.eventListener.getEventRunner(this);
    }

    public Constants.EventType getEventType() {
        return eventType;
    }
}
