/*
 * Stand-in for the keeper client library, which no registry serves: hands on to Curator's
 * InterProcessReadWriteLock at the given path. The lock nodes hold the app session id and the data
 * map.
 */
package com.ez.keeper.client.lock;

import com.ez.keeper.client.ZkSessionImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.framework.recipes.locks.InterProcessReadWriteLock;

public class ReadWriteLock {

	private final InterProcessReadWriteLock lock;

	/** This object's holds, newest first. */
	private final Deque<LockState> holds = new ArrayDeque<>();

	public ReadWriteLock(ZkSessionImpl session, UUID appSessionId, String path, Map<String, String> data) {
		byte[] lockData = ("appSessionId=" + appSessionId + " " + data).getBytes(StandardCharsets.UTF_8);
		this.lock = new InterProcessReadWriteLock(session.getClient(), path, lockData);
	}

	/**
	 * @return true if the hold was got within timeoutMs milliseconds.
	 */
	public boolean acquire(LockState state, long timeoutMs) {
		try {
			if (!mutex(state).acquire(timeoutMs, TimeUnit.MILLISECONDS)) { return false; }
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		holds.push(state);
		return true;
	}

	/**
	 * Drops the newest hold.
	 * @return the state left.
	 */
	public LockState release() {
		try {
			mutex(holds.peek()).release();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		holds.pop();
		return getState();
	}

	public LockState getState() {
		if (holds.contains(LockState.Write)) { return LockState.Write; }
		return holds.isEmpty() ? LockState.None : LockState.Read;
	}

	private InterProcessMutex mutex(LockState state) {
		return state == LockState.Write ? lock.writeLock() : lock.readLock();
	}
}
