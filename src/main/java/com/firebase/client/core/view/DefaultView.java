/*
 * Passes every batch of child changes through unfiltered, replacing the held snapshot with the new
 * one and, once the view is complete, appending a VALUE change carrying it, even to an empty list.
 */
package com.firebase.client.core.view;

import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.snapshot.Node;

import java.util.List;

public class DefaultView extends View {

    public DefaultView(Query query, Node initialNode, Context context) {
        super(query, initialNode, context);
    }

    @Override
    protected List<Change> filterChanges(Node newSnapshot, List<Change> changes) {
        super.snapshotNode = newSnapshot;
        if (complete && changes != null) {
            changes.add(new Change(Constants.EventType.VALUE, newSnapshot));
        }
        return changes;
    }
}
