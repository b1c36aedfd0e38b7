/*
 * Stand-in for the WOOL platform (not served by any registry): only what this project calls.
 */
package eu.woolplatform.wool.execution;

import java.util.HashMap;
import java.util.Map;

/**
 * The WOOL variables of a user by name.
 */
public class WoolVariableStore {
	private Map<String,Object> values = new HashMap<>();

	/**
	 * Returns the value of a variable, or null if it has none.
	 *
	 * @param name the variable name
	 * @return the value or null
	 */
	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * Sets the value of a variable, replacing any earlier value.
	 *
	 * @param name the variable name
	 * @param value the value
	 */
	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
