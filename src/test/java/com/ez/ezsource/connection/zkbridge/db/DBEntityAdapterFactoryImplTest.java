/*
 * Checks how the factory turns an entity of type "sqldb" into a DatabaseInfo, and that other types
 * come back as the very same object. The sqldb checks cover field mapping, which key supplies the
 * password for each formatVersion, and the SQL Server trust defaults. Each case wraps a Jackson
 * tree whose settings sit under a metadata key.
 */
package com.ez.ezsource.connection.zkbridge.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.eclient.service.IGenericEntity;
import com.ez.ezdao.api.DatabaseInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class DBEntityAdapterFactoryImplTest {

	private final DBEntityAdapterFactoryImpl factory = new DBEntityAdapterFactoryImpl();

	/** metadata is a JSON object's body, with ' for ". */
	private static IGenericEntity entity(String metadata) throws Exception {
		// Single quotes are turned into double quotes so the cases need no escaping, which means a
		// value can never contain a quote itself. For example, "'type': 'db2'" becomes
		// {"metadata": {"type": "db2"}}.
		Object data = new ObjectMapper().readTree("{\"metadata\": {" + metadata.replace('\'', '"') + "}}");
		return () -> data;
	}

	private DatabaseInfo sqldb(String metadata) throws Exception {
		// The cast makes any non-DatabaseInfo result fail as a ClassCastException.
		return (DatabaseInfo) factory.create(entity(metadata), "sqldb");
	}

	@Test
	void sqldbBecomesDatabaseInfo() throws Exception {
		// The port is given as the JSON double 50000.0, yet the integer 50000 is expected back.
		// The password key is given too, but the expected password does not come from it under
		// formatVersion 2.0.
		DatabaseInfo db = sqldb("'formatVersion': '2.0', 'type': 'db2', 'host': 'dbhost', 'port': 50000.0,"
				+ " 'instance': 'I1', 'username': 'u', 'name': 'node', 'storageGroup': 'SG',"
				+ " 'useTLS': true, 'protocol': 'TLSv1.3', 'trustServerCertificate': true,"
				+ " 'password': 'aWdub3JlZA==', 'spad': 'czNjcmV0'");

		assertEquals("db2", db.getServerType());
		assertEquals("dbhost", db.getHost());
		assertEquals(50000, db.getPort());
		assertEquals("I1", db.getInstance());
		assertEquals("u", db.getUser());
		assertEquals("node", db.getNodeName());
		assertEquals("SG", db.getStorageGroup());
		assertTrue(db.isUseTLS());
		assertEquals("TLSv1.3", db.getProtocol());
		// An explicit trustServerCertificate is kept even for a db2 server.
		assertEquals(Boolean.TRUE, db.getTrustServerCertificate());
		assertEquals("s3cret", db.getPassword());
	}

	@Test
	void passwordKeyFollowsFormatVersion() throws Exception {
		DatabaseInfo v1 = sqldb("'formatVersion': '1.0', 'type': 'db2', 'password': 'b2xk', 'spad': 'bmV3'");
		assertEquals("old", v1.getPassword());
		// With no useTLS and no port in the metadata, TLS is off and the port stays null, with no
		// default filled in.
		assertFalse(v1.isUseTLS());
		assertNull(v1.getPort());

		// Under 1.0 the spad key alone gives no password, so that version reads only password.
		assertNull(sqldb("'formatVersion': '1.0', 'type': 'db2', 'spad': 'bmV3'").getPassword());
		// Under 2.0 an empty spad yields null rather than a decrypted empty value.
		assertNull(sqldb("'formatVersion': '2.0', 'type': 'db2', 'spad': ''").getPassword());
	}

	@Test
	void sqlserverTrustDefaultsFollowProtocol() throws Exception {
		// The type is matched without regard to case, so SQLServer and sqlserver both count. For
		// SQL Server, TLSv1.2 defaults trust to TRUE and TLSv1.3 to FALSE, while other protocols,
		// other types and a missing type leave it null.
		assertEquals(Boolean.TRUE, sqldb("'formatVersion': '2.0', 'type': 'SQLServer', 'protocol': 'TLSv1.2'")
				.getTrustServerCertificate());
		assertEquals(Boolean.FALSE, sqldb("'formatVersion': '2.0', 'type': 'sqlserver', 'protocol': 'TLSv1.3'")
				.getTrustServerCertificate());
		assertNull(sqldb("'formatVersion': '2.0', 'type': 'sqlserver', 'protocol': 'TLSv1.1'")
				.getTrustServerCertificate());
		assertNull(sqldb("'formatVersion': '2.0', 'type': 'db2', 'protocol': 'TLSv1.2'")
				.getTrustServerCertificate());
		assertNull(sqldb("'formatVersion': '2.0', 'protocol': 'TLSv1.2'").getTrustServerCertificate());
	}

	@Test
	void otherTypesPassThrough() throws Exception {
		IGenericEntity entity = entity("'formatVersion': '2.0'");
		for (String type : new String[] { "project", "workspace", "other" }) {
			// assertSame requires the entity itself back, not a copy.
			assertSame(entity, factory.create(entity, type));
		}
	}
}
