package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;

/**
 * A holder of a field of the target class, bound by FieldBinder.
 */
public class AccessorHolder extends RefHolder<Object> {
	/**
	 * Throws NoSuchFieldException when the target class itself declares no such field.
	 */
	public AccessorHolder(Class target, Field field) throws NoSuchFieldException {
		super(target, field);
	}
}
