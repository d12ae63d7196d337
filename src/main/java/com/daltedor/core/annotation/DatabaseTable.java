/*
 * Runtime class annotation, read by reflection, that supplies a table name; the name defaults to
 * an empty string.
 */
package com.daltedor.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DatabaseTable {
	String  tableName() default "";
}
