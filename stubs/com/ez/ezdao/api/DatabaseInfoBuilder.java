/*
 * Stand-in for the database access library, which no registry serves.
 */
package com.ez.ezdao.api;

public class DatabaseInfoBuilder {

	private final DatabaseInfo info = new DatabaseInfo();

	private DatabaseInfoBuilder(String serverType, String host) {
		info.serverType = serverType;
		info.host = host;
	}

	public static DatabaseInfoBuilder fromHost(String serverType, String host) {
		return new DatabaseInfoBuilder(serverType, host);
	}

	public void setPort(int port) { info.port = port; }

	public void setInstance(String instance) { info.instance = instance; }

	public void setUser(String user) { info.user = user; }

	public void setPassword(String password) { info.password = password; }

	public void setNodeName(String nodeName) { info.nodeName = nodeName; }

	public void setStorageGroup(String storageGroup) { info.storageGroup = storageGroup; }

	public void setUseTLS(boolean useTLS) { info.useTLS = useTLS; }

	public void setProtocol(String protocol) { info.protocol = protocol; }

	public void setTrustServerCertificate(Boolean trustServerCertificate) {
		info.trustServerCertificate = trustServerCertificate;
	}

	public DatabaseInfo build() {
		return info;
	}
}
