package com.ez.ezsource.connection.zkbridge.lock;

import java.util.UUID;

/**
 * Creates and takes back project locks; initialize must run before create or release.
 */
public interface LockImplementationFactory {

	LockImplementation create(String projectName, UUID projectId);

	void release(LockImplementation facade);

	void initialize();

	void uninitialize();
}
