/*
 * Stand-in for the database access library, which no registry serves: the connection settings of
 * one database, filled by DatabaseInfoBuilder.
 */
package com.ez.ezdao.api;

public class DatabaseInfo {

	String serverType;
	String host;
	Integer port;
	String instance;
	String user;
	String password;
	String nodeName;
	String storageGroup;
	boolean useTLS;
	String protocol;
	Boolean trustServerCertificate;

	DatabaseInfo() {
	}

	public String getServerType() { return serverType; }

	public String getHost() { return host; }

	public Integer getPort() { return port; }

	public String getInstance() { return instance; }

	public String getUser() { return user; }

	public String getPassword() { return password; }

	public String getNodeName() { return nodeName; }

	public String getStorageGroup() { return storageGroup; }

	public boolean isUseTLS() { return useTLS; }

	public String getProtocol() { return protocol; }

	public Boolean getTrustServerCertificate() { return trustServerCertificate; }

	/** The password is left out. */
	@Override
	public String toString() {
		return "DatabaseInfo[serverType=" + serverType + ", host=" + host + ", port=" + port
				+ ", instance=" + instance + ", user=" + user + ", password set=" + (password != null)
				+ ", nodeName=" + nodeName + ", storageGroup=" + storageGroup + ", useTLS=" + useTLS
				+ ", protocol=" + protocol + ", trustServerCertificate=" + trustServerCertificate + "]";
	}
}
