package com.iv.mamba.contracts.framework.utils;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

public class JsonUtils {

	/**
	 * Reads the given Json content and fetches the value for the given path
	 * 
	 * @param json - Json content
	 * @param jsonPath - jsonPath Reference of the element
	 * @return string
	 */
	public static String readJsonPath(String json, String jsonPath) {
		// Returns the toString() of whatever the path selects; read throws when the path is
		// absent.
		DocumentContext jsonContext = JsonPath.parse(json);
		return jsonContext.read(jsonPath).toString();
	}

}
