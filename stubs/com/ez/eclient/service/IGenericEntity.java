/*
 * Stand-in for the client service library, which no registry serves: an entity handed in by the
 * host program.
 */
package com.ez.eclient.service;

public interface IGenericEntity {

	/** The entity's parsed JSON. */
	Object getData();
}
