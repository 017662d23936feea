/*
 * HTTP request methods; these contracts send POST, GET and PUT.
 */
package com.iv.mamba.contracts.framework.utils;

public enum Method {
	POST,
	GET,
	PUT
}
