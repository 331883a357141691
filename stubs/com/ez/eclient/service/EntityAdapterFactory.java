/*
 * Stand-in for the client service library, which no registry serves.
 */
package com.ez.eclient.service;

public interface EntityAdapterFactory {

	/** Adapts entity, of the given type, to another object; or returns it as it is. */
	Object create(IGenericEntity entity, String type);
}
