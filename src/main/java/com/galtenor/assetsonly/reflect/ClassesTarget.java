package com.galtenor.assetsonly.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the target method of a holder field and its parameter classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ClassesTarget {
	/**
	 * Run-time retention lets the binder read name and classes by reflection.
	 */
	String name();

	Class[] value();
}
