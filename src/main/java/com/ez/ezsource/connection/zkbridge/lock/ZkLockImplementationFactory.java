/*
 * Creates project lock objects that all share one session taken from the session factory. Calls
 * must follow the order initialize, then create and release, then uninitialize; create and release
 * throw IllegalStateException outside that window. release does not free the lock: it only reports
 * a lock still held when a caller hands the object back.
 */
package com.ez.ezsource.connection.zkbridge.lock;

import com.ez.ezsource.connection.LockType;
import com.ez.keeper.client.ZkSession;
import com.ez.keeper.client.ZkSessionFactory;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkLockImplementationFactory implements LockImplementationFactory {
	
    public static final String COPYRIGHT = 			
			"\n\n" +
		    "Licensed Materials - Property of IBM" + "\n" +
		    "5737-B16" + "\n" +
		    "\u00a9 Copyright IBM Corp. 2003, 2016." + "\n" +
		    "US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp." +
		    "\n\n" +
			"";
	
	private static final Logger L = LoggerFactory.getLogger(ZkLockImplementationFactory.class);
	
	private final ZkSessionFactory factory;
	
	private final UUID appSessionId;
	private final UUID environmentId;
	
	private final long lockAcquireWaitTimeout;
	
	/**
	 * Guards call order: create and release need it true, initialize needs it false.
	 */
	private boolean init = false;
	private ZkSession session;
	
	public ZkLockImplementationFactory(ZkSessionFactory factory, final UUID environmentId, 
			final UUID appSessionId, final long lockAcquireWaitTimeout) {
		if (factory == null) { throw new IllegalArgumentException("factory"); }
		if (environmentId == null) { throw new IllegalArgumentException("environmentId"); }
		if (appSessionId == null) { throw new IllegalArgumentException("appSessionId"); }
		
		this.factory = factory;
		
		this.environmentId = environmentId;
		
		this.appSessionId = appSessionId;
		
		// Passed to every created lock as its default acquire timeout when callers give none.
		this.lockAcquireWaitTimeout = lockAcquireWaitTimeout; 
	}

	@Override
	public LockImplementation create(final String projectName, final UUID projectId) {
		if (!init) { throw new IllegalStateException("Not initialized."); }
		
		// Every lock object created between initialize and uninitialize uses this same session.
		return new ZkLockImplementation(this.session, 
				projectName, this.environmentId, projectId, 
				this.appSessionId, this.lockAcquireWaitTimeout);
	}

	@Override
	public void release(final LockImplementation facade) {
		if (!init) { throw new IllegalStateException("Not initialized."); }
		
		if (!(facade instanceof ZkLockImplementation)) {
			throw new IllegalArgumentException("Not a valid facade class.");
		}
		
		// A residual lock is only logged, never released here; at trace level a new
		// RuntimeException is passed last so the log shows the caller's stack.
		LockType type = facade.getProjectLockType();
		if (type != LockType.None) {
			ZkLockImplementation zkf = (ZkLockImplementation)facade;
			if (L.isTraceEnabled()) {
				L.trace("Project {}: residual lock {}.", zkf.getProjectName(), type, new RuntimeException());
			} else {
				L.error("Project {}: residual lock {}.", zkf.getProjectName(), type);
			}
		}
	}

	@Override
	public void initialize() {
		if (init) { throw new IllegalStateException("Already initialized."); }
		
		// One session is obtained per initialization and handed back in uninitialize.
		this.session = this.factory.getSession();
		
		init = true;
	}

	@Override
	public void uninitialize() {
		// A no-op when not initialized; the finally block clears the state even if returning the
		// session throws, so initialize can be called again.
		if (init) {
			try {
				this.factory.release(this.session);
			} finally {
				this.session = null;
				init = false;
			}
		}
	}

}
