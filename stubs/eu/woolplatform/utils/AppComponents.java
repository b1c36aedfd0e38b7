/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one shared instance per component class, made with its no-argument constructor on first
 * use.
 */
public class AppComponents {
	private static final Map<Class<?>,Object> components = new HashMap<>();

	public static synchronized <T> T get(Class<T> clazz) {
		Object component = components.get(clazz);
		if (component == null) {
			try {
				component = clazz.getConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException("Can't create component " +
						clazz.getName() + ": " + ex.getMessage(), ex);
			}
			components.put(clazz, component);
		}
		return clazz.cast(component);
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
