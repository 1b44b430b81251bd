/*
 * Checks DelegatePool and RDBMSNameCursor on their own. A counting factory records how many
 * delegates are made and destroyed, and fromNewThread fetches a delegate on a fresh thread so that
 * per-thread ownership can be seen.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/**
 * The rules that every database operation rests on: the pool's per-thread hand-out and
 * replacement, and the name cursor's out-of-range read.
 */
class DelegatePoolTest {

    private static class CountingFactory implements Factory {
        int made;
        int destroyed;

        public Object newDelegate() {
            made++;
            return new Object();
        }

        public void destroyDelegate(Object o) {
            destroyed++;
        }
    }

    private static Object fromNewThread(DelegatePool pool) throws Exception {
        // task.get blocks until the other thread holds its delegate, and it also makes that
        // thread's changes visible here.
        FutureTask<Object> task = new FutureTask<>(pool::getDelegate);
        new Thread(task).start();
        return task.get();
    }

    @Test
    void aThreadKeepsItsDelegateUntilItHasReturnedItAsOftenAsItGotIt() throws Exception {
        DelegatePool pool = DelegatePool.getInstance("per-thread");
        pool.setUp(new CountingFactory(), 2);
        Object mine = pool.getDelegate();
        assertSame(mine, pool.getDelegate());
        // With size 2 and one delegate held by this thread, another thread is given a second,
        // different delegate.
        assertNotSame(mine, fromNewThread(pool));
        pool.returnDelegate(mine);
        assertSame(mine, pool.getDelegate());
        pool.returnDelegate(mine);
        pool.returnDelegate(mine);
        // After three gets matched by three returns the delegate is free again, so a new thread is
        // handed this same object and not a new one.
        assertSame(mine, fromNewThread(pool));
    }

    @Test
    void aRemovedDelegateIsDestroyedAndReplaced() {
        CountingFactory factory = new CountingFactory();
        DelegatePool pool = DelegatePool.getInstance("replaced");
        pool.setUp(factory, 1);
        Object first = pool.getDelegate();
        pool.removeDelegate(first);
        assertEquals(1, factory.destroyed);
        Object second = pool.getDelegate();
        assertNotSame(first, second);
        // With size 1, removing the only delegate destroys it, and the next get builds a second
        // delegate through the factory.
        assertEquals(2, factory.made);
    }

    @Test
    void readingPastTheEndOfACursorGivesNullAndStepsBackToTheLastName() {
        RDBMSNameCursor cursor = new RDBMSNameCursor(1, new String[] {"a", "b"});
        cursor.advance();
        cursor.advance();
        assertFalse(cursor.haveCurrent());
        // After two advances over two names, this read gives null and steps the cursor back onto
        // the last name, so haveCurrent is true again.
        assertNull(cursor.getCurrentName());
        assertTrue(cursor.haveCurrent());
        assertEquals("b", cursor.getCurrentName());
    }
}
