package com.iv.mamba.contracts.framework.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the contract a test method runs. When contractName is empty, the name is built as
 * "serviceName.apiName.scenarioName".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ContractInfo {
    String contractName() default "";

    String serviceName() default "";

    String apiName() default "";

    String scenarioName() default "";
}
