/*
 * Tests the lock helpers through their public methods. Both read-write locks must shut out a
 * reader in another thread while the write lock is held, and a timed attempt must give up with
 * false. Releasing a lock that is not held must surface as a ConcurrencyException whose cause is
 * the JDK's IllegalMonitorStateException.
 */
package com.torvevia.dsl.commons.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.dsl.commons.internal.concurrent.Messages;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class LockHelperTest {

    /** runs the call in a thread of its own, which ends holding whatever it locked */
    private static boolean inOtherThread(Callable<Boolean> call) throws Exception {
        FutureTask<Boolean> task = new FutureTask<Boolean>(call);
        Thread thread = new Thread(task);
        thread.start();
        // Joining before get means get never waits; an exception thrown by the call comes back
        // from get wrapped in ExecutionException.
        thread.join();
        return task.get();
    }

    @Test
    void readWriteLocksExcludeEachOtherAndTimeOut() throws Exception {
        for (final LockHelper.ReadWrite lock : new LockHelper.ReadWrite[] {
                LockHelper.getReaderPreferenceReadWriteLock(),
                LockHelper.getReentrantWriterPreferenceReadWriteLock() }) {
            lock.writeLock();
            // The test thread holds the write lock, so the timed read attempt in the other thread
            // must fail.
            assertFalse(inOtherThread(() -> lock.readLock(10)));
            lock.writeUnlock();
            // The other thread takes the read lock and ends without releasing it, so the timed
            // write attempt that follows must fail.
            assertTrue(inOtherThread(() -> lock.readLock(10)));
            assertFalse(lock.writeLock(10));
            // readLock has no timeout, so the test would hang if the leftover read lock shut out
            // this reader.
            lock.readLock();
            lock.readUnlock();
        }
    }

    @Test
    void unlockingALockNotHeldIsAConcurrencyException() {
        LockHelper.ReadWrite readWrite = LockHelper.getReaderPreferenceReadWriteLock();
        ConcurrencyException error = assertThrows(ConcurrencyException.class, readWrite::readUnlock);
        // ConcurrencyException passes no arguments, so its message equals the bare LOCK_ERROR
        // text.
        assertEquals(Messages.getLocalizer().localize(Messages.LOCK_ERROR), error.getMessage());
        assertTrue(error.getCause() instanceof IllegalMonitorStateException);
        assertThrows(ConcurrencyException.class, readWrite::writeUnlock);

        LockHelper.Reentrant reentrant = LockHelper.getReentrantLock();
        // The lock is counted: two locks need two unlocks, and a third unlock has nothing left to
        // release.
        reentrant.lock();
        reentrant.lock();
        reentrant.unlock();
        reentrant.unlock();
        error = assertThrows(ConcurrencyException.class, reentrant::unlock);
        assertTrue(error.getCause() instanceof IllegalMonitorStateException);
    }
}
