package com.elmevik.anibearar.dao.parsers;

import org.json.JSONObject;

/**
 * Abstract Data Parser
 */
public abstract class AbstractJsonModelParser<T> {

	/**
	 * Parses Data
	 */
	public abstract T parseData(JSONObject json);

	/**
	 * Returns key that contains array of all data
	 */
	public abstract String getKey();
}
