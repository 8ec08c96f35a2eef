package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;

/**
 * Reads a field of the target class, named by the holder field's NamedField annotation (or by
 * the holder field's own name).
 */
public class RefHolder<T> {
	protected final Field targetField;

	public RefHolder(Class target, Field field) throws NoSuchFieldException {
		NamedField named = field.getAnnotation(NamedField.class);
		// getDeclaredField sees only target's own fields, not inherited ones; a miss throws.
		targetField = target.getDeclaredField(named != null ? named.name() : field.getName());
		// setAccessible lets private fields be read.
		targetField.setAccessible(true);
	}

	/** The field's value in receiver (null for a static field), or null when it cannot be read. */
	@SuppressWarnings("unchecked")
	public T get(Object receiver) {
		try {
			// A null result may mean a null value or a failed read.
			return (T) targetField.get(receiver);
		} catch (Exception e) {
			return null;
		}
	}
}
