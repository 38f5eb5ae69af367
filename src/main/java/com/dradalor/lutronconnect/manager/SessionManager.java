/*
 * Holds a stack of sessions whose top entry is the session currently in use. initialize rebuilds
 * the stack from the system stores it finds: a demo session alone when demo systems exist,
 * otherwise an account session and/or a code-access session, or a guest session when neither of
 * those was added and a default system loads. push, pop and remove notify observers. getSession
 * returns the top session, or a no-op session when the stack is empty.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;

import com.dradalor.lutronconnect.common.AutoDefaultSystemStore;
import com.dradalor.lutronconnect.common.persistence.DemoSystemStore;
import com.dradalor.lutronconnect.common.persistence.UnfilteredReadOnlySystemStore;
import com.dradalor.lutronconnect.common.persistence.UserIDFilteringSystemStore;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISessionProvider;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.interfaces.NoOpSession;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.lutronconnect.manager.session.DemoSession;
import com.dradalor.lutronconnect.manager.session.GuestSession;
import com.dradalor.lutronconnect.manager.session.TemporaryAccessUsingCodeSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * SessionManager maintains a stack of sessions.
 */
public class SessionManager extends Observable implements ISessionProvider {
    /**
     * The head of the deque is the top of the stack: push adds at the head and peek reads from it.
     */
    private Deque<ISession> mSessionStack = new LinkedList<ISession>();

    private SessionManager() {

    }

    public static SessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Replaces the whole stack and does not notify observers, so observers that are already
     * registered are not told about the new sessions.
     */
    public void initialize(Context apiContext) {
        mSessionStack = new LinkedList<ISession>();

        // The processor type values 2 and 1 are passed unchanged to the demo store.
        List<Integer> processorTypes = Arrays.asList(2, 1);

        DemoSystemStore demoSystemStore = new DemoSystemStore(apiContext, processorTypes);
        boolean pushACodeSession = false;
        boolean pushAnAccountSession = false;

        if (demoSystemStore.getSystemCount() > 0) {
            mSessionStack.push(new DemoSession(apiContext));
        } else {
            UserIDFilteringSystemStore accountSystemStore = new UserIDFilteringSystemStore(apiContext, "user_id_remote");
            if (accountSystemStore.getSystemCount() > 0) {
                mSessionStack.push(new AccountSession(apiContext));
                pushAnAccountSession = true;
            }
            UserIDFilteringSystemStore guestSystemStore = new UserIDFilteringSystemStore(apiContext, "user_id_remote_using_code");
            ISystemStore defaultGuestSystemStore = new AutoDefaultSystemStore(guestSystemStore);
            if (defaultGuestSystemStore.getSystemCount() > 0) {
                pushACodeSession = true;
            }

            // The code session is pushed after the account session, so when both exist the code
            // session is on top and getSession returns it.
            if (pushACodeSession) {
                mSessionStack.push(new TemporaryAccessUsingCodeSession(apiContext));
            }
            // A guest session is only added when no account or code session was added
            if (pushAnAccountSession || pushACodeSession) {
                return;
            }

            // getDefaultSystem is called only to test that a system loads; its result is not used,
            // and a SystemNotLoadedException skips the guest session.
            ISystemStore unfilteredReadOnlySystemStore = new UnfilteredReadOnlySystemStore(apiContext);
            try {
                unfilteredReadOnlySystemStore.getDefaultSystem();
                mSessionStack.push(new GuestSession(apiContext));
            } catch (SystemNotLoadedException e) {
                // no default system, so no guest session
            }
        }
    }

    public synchronized void push(ISession session) {
        mSessionStack.push(session);
        setChanged();
        notifyObservers();
    }

    /**
     * The stack must not be empty, because LinkedList.pop throws NoSuchElementException on an
     * empty list.
     */
    public synchronized void pop() {
        mSessionStack.pop();
        setChanged();
        notifyObservers();
    }

    /**
     * Searches every session in the stack from top to bottom and compares MAC addresses without
     * regard to case.
     */
    public boolean containsSystemWitMac(String mac) {
        Iterator<ISession> iterator = mSessionStack.iterator();
        while (iterator.hasNext()) {
            ISystemStore systemStore = iterator.next().getSystemStore();
            for (ProcessorSystem system : systemStore.getSystems()) {
                if(system.getMacAddress().equalsIgnoreCase(mac)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Observers are notified only when the session was actually found and removed.
     */
    public synchronized void remove(ISession session) {
        if (mSessionStack.remove(session)) {
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        observer.update(this, null);
    }

    @Override
    public synchronized ISession getSession() {
        if (mSessionStack.isEmpty()) {
            return new NoOpSession();
        }

        return mSessionStack.peek();
    }

    private static class SingletonHolder {
        private static final SessionManager INSTANCE = new SessionManager();
    }
}
