/*
 * Tracks button use in an in-memory map from unique id to TrackableButton, backed by the "button"
 * table. load refills the map for one system on a background thread. update registers a Button and
 * adds an entry when its id is unseen, evicting the lowest-ranked entry at 200. write then saves a
 * trackable on its own thread, inserting or updating according to whether update added an entry
 * since the last write. The map and the insert flag share the instance lock, and the db helper's
 * row-changing calls lock on its static instance.
 */
package com.dradalor.lutronconnect.manager.strategy;

import android.content.ContentValues;
import android.database.Cursor;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.tracking.model.ITrackable;
import com.dradalor.lutronconnect.common.tracking.model.TrackableButton;
import com.dradalor.lutronconnect.common.tracking.model.TrackableButtonList;
import com.dradalor.lutronconnect.common.tracking.strategy.ITrackableObjectDbStrategy;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.ButtonsList;
import com.dradalor.lutronconnect.model.DradalorDomainObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrackableButtonManagerStrategy implements TrackableObjectManagerStrategy {

    /**
     * Every access to the map holds this instance's lock, and callers get copies of its values,
     * never the map itself.
     */
    private final HashMap<String, TrackableButton> buttonMap = new HashMap<>();
    private static final TrackableButtonDbStrategy dbStrategy = new TrackableButtonDbStrategy();
    /**
     * Set by insert and consumed by the next write, whichever trackable that write is for; it is
     * false again after any write.
     */
    private boolean isInsert = false;

    /**
     * When the map holds exactly this many entries, insert removes one before adding, so the count
     * stays at 200.
     */
    private static final int MAX_NUMBER_OF_DEVICES = 200;

    private TrackableButtonManagerStrategy() {
    }

    public static TrackableButtonManagerStrategy getInstance() {
        return TrackableButtonManagerStrategy.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final TrackableButtonManagerStrategy INSTANCE = new TrackableButtonManagerStrategy();
    }

    @Override
    public void load(final int systemId) {
        // The map is cleared and refilled on the new thread, under the same lock.
        synchronized (TrackableButtonManagerStrategy.this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TrackableButtonList dbMap = dbStrategy.load(systemId);
                    synchronized (TrackableButtonManagerStrategy.this) {
                        buttonMap.clear();
                        for (TrackableButton button : dbMap) {
                            buttonMap.put(button.getUniqueId(), button);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public TrackableButtonList loadAll() {
        return dbStrategy.loadAll();
    }

    @Override
    public void write(final ITrackable trackable) {
        synchronized (TrackableButtonManagerStrategy.this) {
            // isInsert is read and reset here under the lock, so it applies to this write only.
            final boolean insertNow = isInsert;
            isInsert = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (insertNow) {
                        dbStrategy.insert(trackable);
                    } else {
                        dbStrategy.update(trackable);
                    }
                }
            }).start();
        }
    }

    @Override
    public TrackableButtonList getTrackables() {
        TrackableButtonList rtnList = new TrackableButtonList();
        synchronized (this) {
            rtnList.addAll(buttonMap.values());
        }
        return rtnList;
    }

    @Override
    public ITrackable update(DradalorDomainObject object) {
        synchronized (TrackableButtonManagerStrategy.this) {
            Button button = (Button) object;
            TrackableButton tb = new TrackableButton(button);

            if (!buttonMap.containsKey(tb.getUniqueId())) {
                insert(tb);
            }
            return buttonMap.get(tb.getUniqueId());
        }
    }

    /**
     * Sorts a snapshot in reverse natural order and resolves entries to Buttons, skipping any that
     * do not resolve. With top 3, if the second entry does not resolve, ranks 1, 3 and 4 come
     * back. A top of 0 or below never equals the list size, so every resolvable Button is
     * returned.
     */
    public ButtonsList getTopButtons(int top) {
        ButtonsList buttonsList = new ButtonsList();
        ArrayList<TrackableButton> arrayList;
        synchronized (this) {
            arrayList = new ArrayList<>(buttonMap.values());
        }
        Collections.sort(arrayList, Collections.<TrackableButton>reverseOrder());
        if (top > arrayList.size()) {
            top = arrayList.size();
        }
        for (TrackableButton button : arrayList) {
            Button foundButton = getObjectForTrackable(button);
            if (foundButton == null) continue;
            buttonsList.add(foundButton);
            if (buttonsList.size() == top) {
                break;
            }
        }
        return buttonsList;
    }

    @Override
    public Button getObjectForTrackable(ITrackable trackable) {
        TrackableButton trackableButton = (TrackableButton) trackable;
        try {
            for (Button button : ProjectManager.getDeviceFromIntegrationID(trackableButton.getParentId()).getButtons()) {
                if (button.getComponentID() == trackableButton.getComponentNumber()) {
                    return button;
                }
            }
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }
        return null;
    }

    /**
     * Runs only inside update, under the instance lock. getTrackables takes that lock again
     * without blocking, because Java monitors are reentrant.
     */
    private void insert(TrackableButton button) {
        AppLog.d("Adding button: " + button.getUniqueId());
        isInsert = true;
        // drop the lowest ranked button once the limit is reached
        if (buttonMap.size() == MAX_NUMBER_OF_DEVICES) {
            TrackableButtonList btList = new TrackableButtonList();
            btList.addAll(getTrackables());
            Collections.sort(btList, Collections.<TrackableButton>reverseOrder());
            // With exactly 200 entries sorted highest first, index 199 is the lowest-ranked entry.
            // Its row is deleted at once on the caller's thread, while the new button's row is
            // only added by the next write.
            TrackableButton removeButton = btList.get(MAX_NUMBER_OF_DEVICES - 1);
            buttonMap.remove(removeButton.getUniqueId());
            dbStrategy.removeItem(removeButton);
        }
        // New entries take the current default system id, which the update and removeItem where
        // clauses then match on.
        button.setSystemId(SystemManager.getInstance().getDefaultSystemId());
        buttonMap.put(button.getUniqueId(), button);
    }

    /**
     * Row access for the "button" table, where a row is identified by track_system plus
     * track_unique_id. update, insert and removeItem lock on the shared static instance; the loads
     * do not.
     */
    private static class TrackableButtonDbStrategy implements ITrackableObjectDbStrategy {

        @Override
        public void update(ITrackable trackableObject) {
            synchronized(dbStrategy) {
                TrackableButton button = (TrackableButton) trackableObject;
                String whereClause = "track_system= " + button.getSystemId() + " AND " +
                        "track_unique_id= ?";
                ContentValues updateValues = new ContentValues();
                // Only uses, days and rank change. If no row matches, nothing is written and no
                // row is created.
                updateValues.put("track_uses", button.getNumberOfUses());
                updateValues.put("track_days", button.getLastUsedTime());
                updateValues.put("track_rank", button.getRank());
                AppLog.d("Updating Button: " + button.getRawData() + " where " + whereClause);
                DbHelper.getInstance().getWritableDatabase().update("button", updateValues, whereClause,
                        new String[]{button.getUniqueId()});
            }
        }

        @Override
        public void insert(ITrackable trackableObject) {
            synchronized(dbStrategy) {
                TrackableButton button = (TrackableButton) trackableObject;
                ContentValues insertValues = new ContentValues();
                insertValues.put("track_system", button.getSystemId());
                insertValues.put("track_unique_id", button.getUniqueId());
                insertValues.put("track_button_parent_id", button.getParentId());
                insertValues.put("track_button_component_number", button.getComponentNumber());
                insertValues.put("track_uses", button.getNumberOfUses());
                insertValues.put("track_days", button.getLastUsedTime());
                insertValues.put("track_rank", button.getRank());
                AppLog.d("Inserting Button: " + button.getRawData());
                DbHelper.getInstance().getWritableDatabase().insert("button", null, insertValues);
            }
        }

        @Override
        public void removeItem(ITrackable trackableObject) {
            synchronized(dbStrategy) {
                TrackableButton button = (TrackableButton) trackableObject;
                String whereClause = "track_system= " + button.getSystemId() + " AND " +
                        "track_unique_id= ?";
                DbHelper.getInstance().getWritableDatabase().delete("button", whereClause,
                        new String[]{button.getUniqueId()});
            }
        }

        @Override
        public TrackableButtonList load(int systemId) {
            // E.g. systemId 4 gives "select * from button where track_system=4".
            String whereClause = " where " + "track_system"  + "=" + systemId;
            return loadButtons(whereClause);
        }

        @Override
        public TrackableButtonList loadAll() {
            String whereClause = "";
            return loadButtons(whereClause);
        }

        private TrackableButtonList loadButtons(String whereClause) {
            TrackableButtonList buttons = new TrackableButtonList();
            String query = "select * from " + "button" + whereClause;
            Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(query, null);
            // Columns 1 to 6 are read by position. The system id is read from its stored column
            // by name.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    TrackableButton b = new TrackableButton();
                    b.setSystemId(c.getInt(c.getColumnIndexOrThrow("track_system")));
                    // These positions follow the table's column order, so reordering its columns
                    // would shift every value read here.
                    b.setUniqueId(c.getString(1));
                    b.setParentId(c.getInt(2));
                    b.setComponentNumber(c.getInt(3));
                    b.setNumberOfUses(c.getInt(4));
                    b.setLastTimeUsed(c.getInt(5));
                    b.setRank(c.getDouble(6));
                    buttons.add(b);
                } while (c.moveToNext());
            }
            // An empty result skips the loop and returns an empty list; the cursor is closed
            // either way.
            c.close();
            return buttons;
        }

    }

    @Override
    public String getRawHeader() {
        return "Buttons:\r\n";
    }
}
