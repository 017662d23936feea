/*
 * Holds the three annotations of one test method, any of which may be null. Lombok adds accessors,
 * a builder and an all-args constructor, and the empty constructor allows filling through setters.
 */
package com.iv.mamba.contracts.framework.models;

import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.Extract;
import com.iv.mamba.contracts.framework.filters.JsonValidations;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ContractAnnotationData {
    ContractInfo contractInfo;
    Extract extract;
    JsonValidations jsonValidations;

    public ContractAnnotationData() {

    }
}
