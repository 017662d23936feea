/*
 * Holds one HTTP response's body text and status code.
 */
package com.iv.mamba.contracts.framework.models;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ApiResponse {
    String content;
    int statusCode;
}
