/*
 * Per-thread state of a run: placeholder values and the include and exclude lists of test cases
 * and features.
 */
package com.iv.mamba.contracts.framework.models;

import java.util.HashMap;
import java.util.List;

public class ThreadLocalManager {
    /**
     * Starts as an empty map in each thread; the four lists below stay null until set.
     */
    public static final ThreadLocal<HashMap<String, String>> globalVariables = ThreadLocal.withInitial(HashMap::new);
    public static final ThreadLocal<List<String>> includedTestCase = new ThreadLocal<>();
    public static final ThreadLocal<List<String>> excludedTestCase = new ThreadLocal<>();
    public static final ThreadLocal<List<String>> includedFeatures = new ThreadLocal<>();
    public static final ThreadLocal<List<String>> excludedFeatures = new ThreadLocal<>();
}
