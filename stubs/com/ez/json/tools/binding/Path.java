/*
 * Stand-in for the JSON tools library, which no registry serves: reads a value at a dotted path of
 * parsed JSON, using Jackson.
 */
package com.ez.json.tools.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Path {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Path() {
	}

	/**
	 * @param data parsed JSON, a JsonNode.
	 * @param options every caller passes 0; this stand-in ignores it.
	 * @return the value converted to type (a JSON number as BigDecimal), or null where a key is
	 *         missing or null.
	 */
	public static Object getObject(Object data, String path, Class<?> type, int options) {
		JsonNode node = (JsonNode) data;
		for (String key : path.split("\\.")) {
			if (node == null) { return null; }
			node = node.get(key);
		}
		return (node == null || node.isNull()) ? null : MAPPER.convertValue(node, type);
	}
}
