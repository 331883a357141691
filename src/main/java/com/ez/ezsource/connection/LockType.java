package com.ez.ezsource.connection;

/**
 * Kind of project lock: None (not held), Shared (read) or Exclusive (write).
 */
public enum LockType {
	None,
	Shared,
	Exclusive
}
