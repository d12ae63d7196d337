/*
 * Runtime field annotation holding column metadata: an optional column name, primary-key and
 * unique-index flags, and whether the column may hold null.
 */
package com.daltedor.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DatabaseField {
	String columnName() default "";
	boolean isPrimary() default false;
	boolean uniqueIndex() default false;
	boolean canBeNull() default true;
}
