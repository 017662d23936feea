/*
 * A method annotation, kept at runtime so the test Description can expose it, holding a list of
 * rule strings.
 */
package com.iv.mamba.contracts.framework.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonValidations {
    String[] rules();
}
