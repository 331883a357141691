/*
 * Runs both halves of the bridge in one program. First, two lock handles on one project contend
 * through ZooKeeper. Then the JSON file named by the first argument is adapted to database
 * settings and printed. The lock factory is initialized before any create and uninitialized last,
 * after each handle is released.
 */
import com.ez.eclient.service.IGenericEntity;
import com.ez.ezsource.connection.LockType;
import com.ez.ezsource.connection.zkbridge.db.DBEntityAdapterFactoryImpl;
import com.ez.ezsource.connection.zkbridge.lock.LockImplementation;
import com.ez.ezsource.connection.zkbridge.lock.LockImplementationFactory;
import com.ez.ezsource.connection.zkbridge.lock.ZkLockImplementationFactory;
import com.ez.keeper.client.ZkSessionFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.UUID;

/**
 * The caller's part: project locks on the ZooKeeper at -Dzk.connect, then the sqldb entity in the
 * JSON file named by the first argument adapted to a DatabaseInfo.
 */
public class ZkBridgeExample {

	public static void main(String[] args) throws Exception {
		ZkSessionFactory sessions = new ZkSessionFactory(System.getProperty("zk.connect", "localhost:2181"));
		LockImplementationFactory locks = new ZkLockImplementationFactory(sessions, UUID.randomUUID(),
				UUID.randomUUID(), 5000);
		locks.initialize();

		UUID projectId = UUID.randomUUID();
		LockImplementation writer = locks.create("demo", projectId);
		LockImplementation reader = locks.create("demo", projectId);
		System.out.println("Exclusive acquired: " + writer.acquireProjectLock(LockType.Exclusive));
		// The reader waits 500 ms and should print false, because the writer's Exclusive hold on
		// the same project id shuts out Shared holds.
		System.out.println("Shared acquired while Exclusive held: " + reader.acquireProjectLock(LockType.Shared, 500));

		// The hold is dropped before the handle goes back, because factory release leaves a held
		// lock in place, as the lock test shows.
		writer.releaseProjectLock();
		locks.release(writer);
		locks.release(reader);
		locks.uninitialize();

		// With no first argument this throws ArrayIndexOutOfBoundsException, and only after the
		// lock part has already run.
		Object data = new ObjectMapper().readTree(new File(args[0]));
		IGenericEntity entity = () -> data;
		System.out.println(new DBEntityAdapterFactoryImpl().create(entity, "sqldb"));
	}
}
