/*
 * Holds a per-project shared or exclusive lock through a ReadWriteLock on a session path built
 * from the environment and project ids. LockType values map to lock states (Shared to Read,
 * Exclusive to Write, None to None). The lock object is created lazily by the first acquire and
 * dropped once a release leaves state None. A project id must be present, from the constructor or
 * openProject, before acquiring, because the path is formatted from it.
 */
package com.ez.ezsource.connection.zkbridge.lock;

import com.ez.ezsource.connection.LockType;
import com.ez.keeper.client.ZkSession;
import com.ez.keeper.client.ZkSessionImpl;
import com.ez.keeper.client.lock.LockState;
import com.ez.keeper.client.lock.ReadWriteLock;

import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkLockImplementation implements LockImplementation {

    public static final String COPYRIGHT = 			
		"\n\n" +
	    "Licensed Materials - Property of IBM" + "\n" +
	    "5737-B16" + "\n" +
	    "\u00a9 Copyright IBM Corp. 2003, 2016." + "\n" +
	    "US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp." +
	    "\n\n" +
		"";
	
	private static final Logger L = LoggerFactory.getLogger(ZkLockImplementation.class);
	
	/**
	 * Formatted with the environment id, then the project id, both as UUID strings.
	 */
	public static final String LOCK_PATH_TPL = "/ez/ad/environment/environment-%s/synchro/slock/project-%s";
	
	private final ZkSession session;
	private final UUID environmentId;
	private final UUID appSessionId;
	private final long lockAcquireWaitTimeout;
	
	/**
	 * Not final because openProject can rebind the instance to another project.
	 */
	private String projectName;
	private UUID projectId;
	
	/**
	 * Null means no lock object exists, which getProjectLockType reports as None; an existing lock
	 * object keeps the path it was created with.
	 */
	private ReadWriteLock lock = null;
	
	/**
	 * Package-private, so instances come from the factory; projectName and projectId may be null
	 * here, unlike the three checked arguments.
	 */
	ZkLockImplementation(ZkSession session, String projectName, UUID environmentId, UUID projectId, 
			final UUID appSessionId, final long lockAcquireWaitTimeout) {
		
		if (session == null) { throw new IllegalArgumentException("session"); }
		if (environmentId == null) { throw new IllegalArgumentException("environmentId"); }
		if (appSessionId == null) { throw new IllegalArgumentException("appSessionId"); }
		
		this.session = session;
		
		this.projectName = projectName;
		
		this.environmentId = environmentId;
		this.projectId = projectId;
		
		this.appSessionId = appSessionId;
		
		this.lockAcquireWaitTimeout = lockAcquireWaitTimeout; 
	}

	//############
	//Api impl.
	//############
	@Override
	public void openProject(final String projectName, final UUID projectId) {
		if (projectName == null) { throw new IllegalArgumentException("projectName"); }
		if (projectId == null) { throw new IllegalArgumentException("projectId"); }
		
		this.projectId = projectId;
		this.projectName = projectName;		
	}

	@Override
	public void closeProject() {
	}
	
	@Override
	public boolean acquireProjectLock(LockType type, long lockTimeout) {
		return doAcquireProjectLock(type, lockTimeout);
	}

	@Override
	public boolean acquireProjectLock(LockType type) {
		// A null timeout makes doAcquireProjectLock fall back to lockAcquireWaitTimeout.
		return doAcquireProjectLock(type, null);
	}
	
	@Override
	public boolean releaseProjectLock() {
		// ok becomes true only when release returns; if it throws, the finally block logs the
		// failure and the exception still propagates.
		boolean ok = false;
		
		LockState state = null;
		
		L.info("Project {} (id: {}, envid: {}): releasing lock...", 
				this.projectName,
				this.projectId,
				this.environmentId);
		
		try {
			state = lock.release();
					
			ok = true;
		} finally {
			if (ok) {
				// Only a release that leaves state None discards the lock object; any other state
				// keeps it so later calls reuse the same lock.
				if (state == LockState.None) { 
					lock = null; 
				}
				
				L.info("Project {} (id: {}, envid: {}): lock released; new state: {}", 
						this.projectName, 
						this.projectId,
						this.environmentId,
						state);
			} else {
				L.info("Project {} (id: {}, envid: {}): lock NOT released.", 
						this.projectName, 
						this.projectId,
						this.environmentId);
			}
		}
		
		return ok;
	}
	
	/**
	 * Get current project lock type.
	 * @return current project lock type; may be {@code null}.
	 */
	@Override
	public LockType getProjectLockType() {
		// No lock object is reported as None rather than null.
		if (lock == null) { return state2type(LockState.None); }
		
		LockState state = this.lock.getState();
		
		return state2type(state);
	}
	
	String getProjectName() {
		return projectName;
	}
	
	//###################
	//Private API
	//###################
	private LockType state2type(LockState state) {
		// A null state maps to null, which is how the documented null return can arise.
		if (state == null) { return null; }
		
		if (state == LockState.None) { return LockType.None; }
		if (state == LockState.Read) { return LockType.Shared; } 
		if (state == LockState.Write) { return LockType.Exclusive; }
		
		throw new RuntimeException("Unknown lock: " + state);
	}
	
	private LockState type2state(LockType type) {
		if (type == null) { return null; }
		
		if (type == LockType.None) { return LockState.None; }
		if (type == LockType.Shared) { return LockState.Read; } 
		if (type == LockType.Exclusive) { return LockState.Write; }
		
		throw new RuntimeException("Unknown lock: " + type);
	}

	private boolean doAcquireProjectLock(LockType type, Long lockTimeout) {
        LockState state = type2state(type);
		
		// Acquiring requires a real mode; null or None is rejected before any lock work.
		if ((state == null) || (state == LockState.None)) { 
			throw new IllegalArgumentException("type");
		}
		
		// The path is recomputed on every call but is used only when a new lock object is created.
		final String lockPath = String.format(LOCK_PATH_TPL, 
				this.environmentId.toString(),
				this.projectId.toString());

		if (lockTimeout == null) {
			L.debug("Lock timeout not provided, using default.");
			lockTimeout = this.lockAcquireWaitTimeout;
		}
		
		if (lock == null) {
			// The session must be a ZkSessionImpl for this cast; the map records the name of the
			// thread that first created the lock.
			this.lock = new ReadWriteLock((ZkSessionImpl)this.session, this.appSessionId, lockPath, 
					new HashMap<String, String>() {{
						put("threadName", Thread.currentThread().getName());
					}});
		}
		
		L.info("Project {} (id: {}, envid: {}): acquiring lock {}...", 
				this.projectName, 
				this.projectId, 
				this.environmentId,
				state);
		
		L.info("Lock path: {}", lockPath);
		L.debug("Will wait for at most {}ms", lockTimeout);

		// The result is returned unchanged; on failure the lock object is kept, so a later attempt
		// reuses it.
		boolean acquired = this.lock.acquire(state, lockTimeout);
		
		if (acquired) {
			L.info("Project {} (id: {}, envid: {}): acquired lock {}", 
					this.projectName, 
					this.projectId, 
					this.environmentId,
					state);
		} else {
			L.info("Project {} (id: {}, envid: {}): lock {} FAILED", 
					this.projectName, 
					this.projectId, 
					this.environmentId,
					state);
		}
		
		return acquired;
	}

}
