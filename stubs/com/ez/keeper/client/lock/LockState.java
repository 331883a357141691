/*
 * Stand-in for the keeper client library, which no registry serves.
 */
package com.ez.keeper.client.lock;

public enum LockState {
	None,
	Read,
	Write
}
