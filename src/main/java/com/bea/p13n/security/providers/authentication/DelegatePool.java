/*
 * Keeps named pools of delegate objects made by a Factory and lends each thread one object at a
 * time. getInstance returns the single pool for a name, and setUp must run once with a factory and
 * size before objects are borrowed, because refilling calls the factory. getDelegate returns the
 * same object to a thread that already holds one and counts the nested borrows in a
 * ThreadReference. returnDelegate moves the object back to freeList when that count drops below 1,
 * and removeDelegate destroys an object and replaces it. The freeList monitor guards both lists
 * and wakes waiting borrowers.
 */
package com.bea.p13n.security.providers.authentication;

import com.bea.p13n.util.debug.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DelegatePool {
    /**
     * Maps each pool name to its one pool. HashMap is not thread-safe, so it is only touched
     * inside the class-synchronized getInstance.
     */
    private static Map INSTANCE_MAP = new HashMap();
    private static final Debug debug = Debug.getInstance(DelegatePool.class);
    /**
     * Set after the first setUp fills the pool, so later setUp calls cannot change size or
     * factory.
     */
    protected boolean setUp = false;
    private com.bea.p13n.security.providers.authentication.Factory factory = null;
    private final List freeList = new LinkedList();
    private final List allocatedList = new LinkedList();
    /**
     * Keyed by Thread, and concurrent so that getDelegate can look up the caller's reference
     * before taking the freeList lock.
     */
    private final Map threadRefs = new ConcurrentHashMap();
    private int size = 0;
    /**
     * Milliseconds a borrower waits on freeList per attempt; with WAIT_ATTEMPTS at
     * Integer.MAX_VALUE, a borrower keeps waiting through a very large number of attempts before
     * the IllegalStateException is reached.
     */
    private final static int FREE_LIST_WAIT = 5000;
    private final static int WAIT_ATTEMPTS = Integer.MAX_VALUE;

    private DelegatePool() { }

    public static synchronized DelegatePool getInstance(String name) {
        DelegatePool pool = (DelegatePool)INSTANCE_MAP.get(name);
        if (pool == null) {
            pool = new DelegatePool();
            INSTANCE_MAP.put(name, pool);
        }
        return pool;
    }

    public synchronized void setUp(com.bea.p13n.security.providers.authentication.Factory factory, int size) {
        if (setUp) {
            // just return if already set up
            return;
        }
        debug.out("setting up");
        this.size = size;
        this.factory = factory;
        ensurePoolSize();
        setUp = true;
    }
    /**
     * Creates objects until free plus allocated equals size, e.g. size 5 with 1 free and 2
     * allocated creates 2. A null from the factory is skipped, leaving the deficit for a later
     * call.
     */
    private void ensurePoolSize() {
        int totalSize = freeList.size() + allocatedList.size();
        int diff = this.size - totalSize;
        if (diff > 0) {
            debug.out("Pool has deficit of: ", diff);
            for ( int i = 0 ; i < diff ; i++ ) {
                Object d = factory.newDelegate();
                if (d!=null) {
                    freeList.add(d);
                    debug.out("added new free object to pool");
                }
            }
        }
    }

    public Object getDelegate() {
        if (debug.ON) {
            debug.out("called by thread:", getThreadId());
            debug.out("freeList.size() =", freeList.size());
            debug.out("allocatedList.size() =", allocatedList.size());
        }
        Object o = null;
        Thread threadId = getThreadId();
        ThreadReference threadRef = (ThreadReference)threadRefs.get(threadId);


        // Nested borrows by one thread share one delegate; each needs a matching returnDelegate
        // before the object goes back to the pool.
        if (threadRef != null) {
            debug.out("found ref, returning object");
            threadRef.incrementRefCount();
            return threadRef.getObject();
        }
        synchronized ( freeList ) {
            // Each pass takes the head of freeList if one is there; otherwise it tries to refill
            // through the factory and, if still empty, waits until returnDelegate or
            // removeDelegate notifies or the timeout passes. An interrupt just starts the next
            // pass.
            for ( int i = 0; i<WAIT_ATTEMPTS ; i++ ) {
                if (freeList.size()>0) {
                    o = freeList.remove(0);
                    allocatedList.add(o);
                    debug.out("creating new ref");
                    threadRef = new ThreadReference(o);
                    threadRef.incrementRefCount();
                    threadRefs.put(threadId, threadRef);
                    return o;
                } else {
                    ensurePoolSize();
                    if (freeList.size()==0) {
                        try {
                            freeList.wait(FREE_LIST_WAIT);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        throw new IllegalStateException("No instance in pool");

    }


    public void returnDelegate(Object o) {
        if (debug.ON) {
            debug.out("returning instance for thread:", getThreadId());
        }
        Thread threadId = getThreadId();
        ThreadReference threadRef = (ThreadReference)threadRefs.get(threadId);
        debug.out("ref", threadRef);
        // Releases when the thread's last nested borrow ends (count reaches 0) or when the thread
        // has no reference. notify wakes one borrower waiting in getDelegate.
        if ( threadRef == null || threadRef.decrementRefCount() < 1 ) {
            debug.out("returning object to pool");
            synchronized ( freeList ) {
                allocatedList.remove(o);
                threadRefs.remove(threadId);
                freeList.add(o);
                freeList.notify();
            }
        }
    }

    /**
     * Unmaps o from its holding thread and drops it from whichever list has it; only if it was in
     * a list is it destroyed and a new object added and announced, which keeps the pool at its
     * size.
     */
    public void removeDelegate(Object o) {
        if (debug.ON) {
            debug.out("REMOVING instance for thread:", getThreadId());
        }
        synchronized ( freeList ) {
            boolean gotOne = false;
            Iterator it =  threadRefs.keySet().iterator();
            while(it.hasNext()) {
                Object key = it.next();
                ThreadReference ref = (ThreadReference)threadRefs.get(key);
                // Identity comparison; only the first thread found holding o is unmapped.
                if (ref.getObject() == o) {
                    threadRefs.remove(key);
                    break;
                }
            }
            if (freeList.contains(o)) {
                gotOne = true;
                freeList.remove(o);
            }
            if (allocatedList.contains(o)) {
                gotOne = true;
                allocatedList.remove(o);
            }
            if (gotOne) {
                factory.destroyDelegate(o);
                //let's add a new one
                Object d = factory.newDelegate();
                if (d!=null) {
                    debug.out("adding new object to freeList and notifying...");
                    freeList.add(d);
                    freeList.notify();
                }
            }

        }
    }

    /**
     * Threads are keyed by the Thread object itself, which no other live thread shares.
     */
    private Thread getThreadId() {
        return Thread.currentThread();
    }

    /**
     * Pairs a delegate with the number of unreturned getDelegate calls its thread has made; it
     * starts at 0 and getDelegate increments it right after creating it.
     */
    private static class ThreadReference {
        private int refCount;
        private Object object;

        public ThreadReference(Object object) {
            this.object = object;
            this.refCount = 0;
        }

        public Object getObject() {
            return object;
        }
        public int incrementRefCount() {
           return ++this.refCount;
        }
        public int decrementRefCount() {
           return --this.refCount;
        }
        public int getRefCount() {
           return refCount;
        }
        public String toString() {
            return "refCount=" + refCount;
        }
    }
}
