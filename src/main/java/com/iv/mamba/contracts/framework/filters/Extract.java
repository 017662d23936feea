package com.iv.mamba.contracts.framework.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Each entry is "name:jsonPath"; the value read from the response fills {{name}} placeholders
 * in later requests.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Extract {
    String[] extractField();
}
