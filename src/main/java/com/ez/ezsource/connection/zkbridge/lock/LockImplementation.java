package com.ez.ezsource.connection.zkbridge.lock;

import com.ez.ezsource.connection.LockType;

import java.util.UUID;

/**
 * The lock of one project, as handed out by a {@link LockImplementationFactory}.
 */
public interface LockImplementation {

	void openProject(String projectName, UUID projectId);

	void closeProject();

	/**
	 * @param lockTimeout at most this many milliseconds are waited.
	 * @return true if the lock was acquired in time.
	 */
	boolean acquireProjectLock(LockType type, long lockTimeout);

	/**
	 * Waits at most the factory's default timeout.
	 */
	boolean acquireProjectLock(LockType type);

	boolean releaseProjectLock();

	LockType getProjectLockType();
}
