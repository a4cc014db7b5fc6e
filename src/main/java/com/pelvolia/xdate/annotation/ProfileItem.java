/*
 * Runtime field annotation that gives a profile entry's order, its icon resource and the name of a
 * helper function.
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
public @interface ProfileItem {

  int index();

  int iconRes();

  String helperFunc();
}
