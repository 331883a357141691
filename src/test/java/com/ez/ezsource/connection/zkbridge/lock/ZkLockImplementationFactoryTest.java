/*
 * Drives the ZooKeeper lock factory against one in-process Curator TestingServer shared by every
 * test. The cases cover exclusion between two handles on one project, stacked holds on one handle,
 * and misuse errors. The session factory is subclassed to record each session it is given back, so
 * a test can count what uninitialize returns.
 */
package com.ez.ezsource.connection.zkbridge.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ezsource.connection.LockType;
import com.ez.keeper.client.ZkSession;
import com.ez.keeper.client.ZkSessionFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZkLockImplementationFactoryTest {

	private static TestingServer server;

	private final UUID environmentId = UUID.randomUUID();
	private final UUID projectId = UUID.randomUUID();
	private final List<ZkSession> released = new ArrayList<>();
	private final LockImplementationFactory factory = new ZkLockImplementationFactory(
			new ZkSessionFactory(server.getConnectString()) {
				@Override
				public void release(ZkSession session) {
					released.add(session);
					super.release(session);
				}
			}, environmentId, UUID.randomUUID(), 300);

	@BeforeAll
	static void startServer() throws Exception {
		server = new TestingServer();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.close();
	}

	@AfterEach
	void uninitialize() {
		// This also runs after a test that has already uninitialized, so a second uninitialize
		// must not throw.
		factory.uninitialize();
	}

	@Test
	void exclusiveExcludesAndSharedShares() throws Exception {
		factory.initialize();
		LockImplementation writer = factory.create("p", projectId);
		// A handle made with null name and id is pointed at the same project later by openProject,
		// so both handles now contend for one lock.
		LockImplementation reader = factory.create(null, null);
		reader.openProject("p", projectId);
		assertEquals(LockType.None, writer.getProjectLockType());

		assertTrue(writer.acquireProjectLock(LockType.Exclusive));
		assertEquals(LockType.Exclusive, writer.getProjectLockType());
		// A separate client reads the nodes directly. Its path holds the first UUID given to the
		// factory and the project id, and exactly one child means one lock node for the writer's
		// hold.
		try (CuratorFramework client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
			client.start();
			String path = "/ez/ad/environment/environment-" + environmentId + "/synchro/slock/project-" + projectId;
			assertEquals(1, client.getChildren().forPath(path).size());
		}
		assertFalse(reader.acquireProjectLock(LockType.Shared, 200));
		assertFalse(reader.acquireProjectLock(LockType.Exclusive));
		// Failed attempts leave the reader holding nothing.
		assertEquals(LockType.None, reader.getProjectLockType());

		// release only reports a lock still held
		factory.release(writer);
		assertEquals(LockType.Exclusive, writer.getProjectLockType());

		assertTrue(writer.releaseProjectLock());
		assertEquals(LockType.None, writer.getProjectLockType());
		// Once the Exclusive hold is gone, both handles can hold Shared at the same time.
		assertTrue(reader.acquireProjectLock(LockType.Shared, 1000));
		assertTrue(writer.acquireProjectLock(LockType.Shared, 1000));
		assertEquals(LockType.Shared, reader.getProjectLockType());

		factory.uninitialize();
		// Exactly one session is given back although two handles were made, and factory release of
		// the writer adds none on top of it.
		assertEquals(1, released.size());
	}

	@Test
	void releaseKeepsTheLockWhileAHoldRemains() {
		factory.initialize();
		LockImplementation lock = factory.create("p", projectId);
		assertTrue(lock.acquireProjectLock(LockType.Exclusive));
		// The same handle may take Shared on top of its own Exclusive. Holds stack, and each
		// release drops the newest one first.
		assertTrue(lock.acquireProjectLock(LockType.Shared));

		assertTrue(lock.releaseProjectLock());
		assertEquals(LockType.Exclusive, lock.getProjectLockType());
		assertTrue(lock.releaseProjectLock());
		assertEquals(LockType.None, lock.getProjectLockType());
	}

	@Test
	void misuseThrows() {
		assertThrows(IllegalStateException.class, () -> factory.create("p", projectId));
		// The uninitialized state is checked before the argument, so a null handle still gives
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> factory.release(null));
		factory.initialize();
		assertThrows(IllegalStateException.class, factory::initialize);

		// A handle this factory did not create, whose every method returns null, must be refused
		// by release.
		LockImplementation foreign = (LockImplementation) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LockImplementation.class }, (proxy, method, args) -> null);
		assertThrows(IllegalArgumentException.class, () -> factory.release(foreign));

		LockImplementation lock = factory.create("p", projectId);
		// None, and a null type, are refused rather than treated as a release.
		assertThrows(IllegalArgumentException.class, () -> lock.acquireProjectLock(LockType.None));
		assertThrows(IllegalArgumentException.class, () -> lock.acquireProjectLock(null, 100));
	}
}
