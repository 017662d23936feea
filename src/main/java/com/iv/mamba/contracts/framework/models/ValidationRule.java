package com.iv.mamba.contracts.framework.models;

import lombok.Data;

/**
 * One @JsonValidations rule: "jsonPath condition [value]".
 */
@Data
public class ValidationRule {
    String jsonPath;
    String condition;
    String value;
}
