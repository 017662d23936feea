package com.iv.mamba.contracts.framework.utils;

/**
 * Lower case, because the names are compared with the runGroup setting.
 */
public enum RunGroup {
	baseline,
	validate
}
