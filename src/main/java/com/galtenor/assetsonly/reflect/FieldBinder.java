/*
 * Resolves reflective targets declared by annotations and fills static holder fields. bindFields
 * walks the fields declared on a source class. For each static field whose type is exactly one of
 * five holder types, it builds that holder from the target class and the field and stores it in
 * the field. readTargetSpec turns a field's ClassesTarget or MultiTarget annotation into a name
 * and an array of classes.
 */
package com.galtenor.assetsonly.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 注释工具类
 */

public class FieldBinder {

	/**
	 * ClassesTarget is checked first, so a field with both annotations uses it. A field with
	 * neither throws NoSuchMethodException carrying the field's name.
	 */
	public static Pair<String, Class[]> readTargetSpec(Field field) throws ClassNotFoundException, NoSuchMethodException {
		String name;
		Class[] classes;
		if (field.isAnnotationPresent(ClassesTarget.class)) {
			ClassesTarget classesTarget = field.getAnnotation(ClassesTarget.class);
			name = classesTarget.name();
			classes = classesTarget.value();
		} else if (field.isAnnotationPresent(MultiTarget.class)) {
			MultiTarget multiTarget = field.getAnnotation(MultiTarget.class);
			TargetSpec[] targets = multiTarget.value();
			ArrayList<Class> clazzList = new ArrayList<Class>();
			for (int i = 0; i < targets.length; i++) {
				TargetSpec spec = targets[i];
				// Entries are merged in order: type 0 adds its classes, type 1 loads its strings
				// as class names, and any other type adds nothing.
				if (spec.type() == 0) {
					Class[] classesArr = spec.classes();
					for (int j = 0; j < classesArr.length; j++) {
						clazzList.add(classesArr[j]);
					}
				} else if (spec.type() == 1) {
					String[] stringsArr = spec.strings();
					for (int j = 0; j < stringsArr.length; j++) {
						// An unknown class name throws ClassNotFoundException, which propagates to
						// the caller.
						clazzList.add(Class.forName(stringsArr[j]));
					}
				}
			}
			name = multiTarget.name();
			classes = clazzList.toArray(new Class[clazzList.size()]);
		} else {
			throw new NoSuchMethodException(field.getName());
		}
		return new Pair<String, Class[]>(name, classes);
	}

	/**
	 * 为source中的静态持有者字段创建绑定到target的实例并注入。
	 *
	 * @param source 声明持有者字段的class
	 * @param target 对应的目标class
	 * @return target
	 */
	public static Class bindFields(Class source, Class target) {
		Field[] fields = source.getDeclaredFields();
		if (fields == null || fields.length == 0) {
			return target;
		}
		Field field;
		for (int i = 0, size = fields.length; i < size; i++) {
			field = fields[i];
			Class type = field.getType();
			int modifiers = field.getModifiers();
			try {
				// Only static fields are filled, because field.set(null, ...) has no instance to
				// store into.
				if ((modifiers & Modifier.STATIC) != 0) {
					Object fieldHolder = null;
					// Types are compared by identity, so a subclass of a holder type or any other
					// type is left untouched.
					if (type == FieldHolder.class) {
						fieldHolder = new FieldHolder(target, field);
					} else if (type == ValueHolder.class) {
						fieldHolder = new ValueHolder(target, field);
					} else if (type == RefHolder.class) {
						fieldHolder = new RefHolder(target, field);
					} else if (type == AccessorHolder.class) {
						fieldHolder = new AccessorHolder(target, field);
					} else if (type == ListRefHolder.class) {
						fieldHolder = new ListRefHolder(target, field);
					}
					// 有注入目标字段
					if (fieldHolder != null) {
						field.setAccessible(true);
						// A failure for one field, such as a holder constructor throwing, is
						// swallowed, and the loop moves on to the next field.
						field.set(null, fieldHolder);
					}
				}
			} catch (Exception e) {
			}
		}
		return target;
	}

	/**
	 * Returns the loaded class after binding, or null when finder names no loadable class.
	 */
	public static Class bindFieldsByName(Class src, String finder) {
		try {
			return bindFields(src, Class.forName(finder));
		} catch (Exception e) {
			return null;
		}
	}
}
