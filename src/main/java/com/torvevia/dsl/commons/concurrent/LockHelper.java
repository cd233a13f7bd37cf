/*
 * Wraps java.util.concurrent locks behind two small interfaces, ReadWrite and Reentrant. Every
 * lock and unlock call turns any exception from the underlying lock into a ConcurrencyException
 * carrying Messages.LOCK_ERROR. Each static factory call returns a new, independent lock object.
 * Callers must pair each successful lock with the matching unlock, on the same object and from the
 * same thread.
 */
package com.torvevia.dsl.commons.concurrent;

import com.torvevia.dsl.commons.internal.concurrent.Messages;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LockHelper
{
	private LockHelper() { }

	public static ReadWrite getReaderPreferenceReadWriteLock() { return new ReaderPreferenceReadWrite(); }

	public static ReadWrite getReentrantWriterPreferenceReadWriteLock() { return new ReentrantWriterPreferenceReadWrite(); }

	public static Reentrant getReentrantLock() { return new DefaultReentrant(); }

	/**
	 * Timed variants take milliseconds and return false when the lock was not obtained in time;
	 * untimed variants block until the lock is acquired.
	 */
	public static interface ReadWrite
	{
		public abstract void readLock();
		public abstract boolean readLock(long timeOut);
		public abstract void readUnlock();
		public abstract void writeLock();
		public abstract boolean writeLock(long timeOut);
		public abstract void writeUnlock();
	}

	/**
	 * Delegates to the wrapped ReadWriteLock and fetches its read or write view on each call; both
	 * views belong to the same lock, so read holders and write holders exclude each other.
	 */
	private static class DefaultReadWrite implements ReadWrite
	{
		private final transient ReadWriteLock readWriteLock;

		protected DefaultReadWrite(ReadWriteLock readWriteLock)
		{
			this.readWriteLock = readWriteLock;
		}

		public void readLock()
		{
			Lock readLock = this.readWriteLock.readLock();
			try {
				readLock.lock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		public boolean readLock(long timeOut)
		{
			Lock readLock = this.readWriteLock.readLock();
			try {
				// If the thread is interrupted while waiting, tryLock throws InterruptedException
				// and clears the thread's interrupt flag; that exception is wrapped here instead
				// of being propagated as a checked exception.
				return readLock.tryLock(timeOut, TimeUnit.MILLISECONDS);
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		/**
		 * Releasing a read lock the current thread does not hold makes ReentrantReadWriteLock
		 * throw IllegalMonitorStateException, which reaches the caller as ConcurrencyException.
		 */
		public void readUnlock()
		{
			Lock readLock = this.readWriteLock.readLock();
			try {
				readLock.unlock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		public void writeLock()
		{
			Lock writeLock = this.readWriteLock.writeLock();
			try {
				writeLock.lock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		public boolean writeLock(long timeOut)
		{
			Lock writeLock = this.readWriteLock.writeLock();
			try {
				return writeLock.tryLock(timeOut, TimeUnit.MILLISECONDS);
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		public void writeUnlock()
		{
			Lock writeLock = this.readWriteLock.writeLock();
			try {
				writeLock.unlock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}
	}

	/**
	 * Both subclasses build a ReentrantReadWriteLock with its default non-fair policy, so the two
	 * differ only in their type.
	 */
	private static final class ReaderPreferenceReadWrite extends DefaultReadWrite
	{
		protected ReaderPreferenceReadWrite()
		{
			super(new ReentrantReadWriteLock());
		}
	}

	private static final class ReentrantWriterPreferenceReadWrite extends DefaultReadWrite
	{
		protected ReentrantWriterPreferenceReadWrite()
		{
			super(new ReentrantReadWriteLock());
		}
	}

	public static interface Reentrant
	{
		public abstract void lock();
		public abstract void unlock();
	}

	/**
	 * Each instance owns its own ReentrantLock; the holding thread may lock it again and must then
	 * unlock it the same number of times.
	 */
	private static final class DefaultReentrant implements Reentrant
	{
		private final transient Lock reentrantLock = new ReentrantLock();

		protected DefaultReentrant() { }

		public void lock()
		{
			try {
				this.reentrantLock.lock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}

		public void unlock()
		{
			try {
				this.reentrantLock.unlock();
			} catch (Exception ex) {
				throw new ConcurrencyException(Messages.LOCK_ERROR, ex);
			}
		}
	}
}
