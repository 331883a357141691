/*
 * Stand-in for the keeper client library, which no registry serves: opens and closes sessions on
 * one ZooKeeper connect string.
 */
package com.ez.keeper.client;

public class ZkSessionFactory {

	private final String connectString;

	public ZkSessionFactory(String connectString) {
		this.connectString = connectString;
	}

	public ZkSession getSession() {
		return new ZkSessionImpl(connectString);
	}

	public void release(ZkSession session) {
		session.close();
	}
}
