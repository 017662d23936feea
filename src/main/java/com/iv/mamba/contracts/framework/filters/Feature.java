package com.iv.mamba.contracts.framework.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read from the test class by MambaRunner to filter tests by feature name and to skip the rest
 * of the class after a failure.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Feature {
    String name();

    boolean stopOnFailure() default false;
}
