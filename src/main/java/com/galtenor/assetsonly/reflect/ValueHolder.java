package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls a method of the target class, named with its parameter classes by the holder field's
 * ClassesTarget or MultiTarget annotation.
 */
public class ValueHolder<T> {
	private final Method method;

	public ValueHolder(Class target, Field field) throws ClassNotFoundException, NoSuchMethodException {
		android.util.Pair<String, Class[]> spec = FieldBinder.readTargetSpec(field);
		method = target.getDeclaredMethod(spec.first, spec.second);
		// Lets invoke reach the method even when it is private or protected in the target class.
		method.setAccessible(true);
	}

	/** The method's result on receiver (null for a static method), or null when the call fails. */
	@SuppressWarnings("unchecked")
	public T invoke(Object receiver, Object... args) {
		try {
			// A null result can mean the method returned null or that the call threw; callers
			// cannot tell which.
			return (T) method.invoke(receiver, args);
		} catch (Exception e) {
			return null;
		}
	}
}
