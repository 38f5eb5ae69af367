/*
 * Groups the views registered at one path, keyed by their query parameters, together with an
 * optional stop listener whose presence alone marks the group active. Callers add views with set
 * and find the default query through the DEFAULT_PARAMS key. Listening ends either with
 * deactivate, which invokes the listener, or with removeStopListener, which hands it back without
 * invoking it.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Path;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryMap {

    private Map<QueryParams, View> views;
    private StopListener stopListener;
    private Path path;

    public QueryMap(Path path) {
        this.path = path;
        views = new HashMap<QueryParams, View>();
    }

    public Path getPath() {
        return path;
    }

    public boolean contains(QueryParams params) {
        return views.containsKey(params);
    }

    public boolean isActive() {
        return stopListener != null;
    }

    public boolean hasDefaultQuery() {
        return views.containsKey(QueryParams.DEFAULT_PARAMS);
    }

    public boolean hasActiveDefaultQuery() {
        return hasDefaultQuery() && isActive();
    }

    public View getView(QueryParams params) {
        return views.get(params);
    }

    public View getDefaultView() {
        return views.get(QueryParams.DEFAULT_PARAMS);
    }

    public void set(QueryParams params, View view) {
        views.put(params, view);
    }

    public boolean isEmpty() {
        return views.isEmpty();
    }

    /**
     * The key set and values are live views of the HashMap, so later calls to set show up in them.
     */
    public Set<QueryParams> getParamsSet() {
        return views.keySet();
    }

    public Collection<View> getViews() {
        return views.values();
    }

    public void activate(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void deactivate() {
        // Invokes the listener at most once, because it is cleared right after; later calls do
        // nothing.
        if (this.stopListener != null) {
            this.stopListener.stopListening();
            this.stopListener = null;
        }
    }

    public StopListener removeStopListener() {
        StopListener stopListener = this.stopListener;
        this.stopListener = null;
        return stopListener;
    }

    public void markComplete() {
        for (View view : views.values()) {
            view.markComplete();
        }
    }

    @Override
    public String toString() {
        return views.keySet().toString();
    }

    public interface StopListener {
        void stopListening();
    }
}
