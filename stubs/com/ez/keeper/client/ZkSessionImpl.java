/*
 * Stand-in for the keeper client library, which no registry serves: a started Curator client on a
 * ZooKeeper connect string.
 */
package com.ez.keeper.client;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ZkSessionImpl implements ZkSession {

	private final CuratorFramework client;

	public ZkSessionImpl(String connectString) {
		this.client = CuratorFrameworkFactory.newClient(connectString, new ExponentialBackoffRetry(1000, 3));
		this.client.start();
	}

	public CuratorFramework getClient() {
		return client;
	}

	@Override
	public void close() {
		client.close();
	}
}
