package com.galtenor.assetsonly.reflect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Parameter classes of a MultiTarget: type 0 takes classes, type 1 takes class names.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TargetSpec {
	/**
	 * 0 reads classes, 1 reads strings; the other member stays empty.
	 */
	int type();

	Class[] classes() default {};

	String[] strings() default {};
}
