/*
 * Runtime field annotation that carries storage settings: a key, a type name defaulting to string,
 * a list add function name, an object class and a comparable flag.
 */
package com.pelvolia.xdate.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SharedStore {

  String key() default "";

  String type() default "string";

  String listAddFunc() default "";

  Class objClass() default Object.class;

  boolean comparable() default true;
}
