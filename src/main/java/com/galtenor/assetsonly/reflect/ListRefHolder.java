package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;

/**
 * A holder of a field of the target class, bound by FieldBinder.
 */
public class ListRefHolder extends RefHolder<Object> {
	/**
	 * Binding throws when the named field is missing from target.
	 */
	public ListRefHolder(Class target, Field field) throws NoSuchFieldException {
		super(target, field);
	}
}
