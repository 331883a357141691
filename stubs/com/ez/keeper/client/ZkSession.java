/*
 * Stand-in for the keeper client library, which no registry serves: a ZooKeeper session.
 */
package com.ez.keeper.client;

public interface ZkSession extends AutoCloseable {

	@Override
	void close();
}
