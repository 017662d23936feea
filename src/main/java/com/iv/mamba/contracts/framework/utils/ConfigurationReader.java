package com.iv.mamba.contracts.framework.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import net.minidev.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 *This utility allows reading of properties files based on the resource path.
 *Currently it supports the .properties and YAML files.
 *For YAML, it also supports getting the property values using jsonpath, 
 *use dot notation to be specific about which property to access from within YAML. i.e. for a key serviceName contained within testcase of a YAML file use testcase.serviceName
 *Useful when wanting to read Map namespaces within configuration files.
 *
 */  
public class ConfigurationReader {
	private static final Logger log = LoggerFactory.getLogger(ConfigurationReader.class);

	/**
	 * Both caches are keyed by the exact file name passed to loadProperties.
	 */
	private static Map<String,Properties> propertiesMap = new HashMap<String,Properties>(); //holds the propertiesfile and their entries
	private static Map<String,Map<String,Object>> yamlPropertiesMap = new HashMap<String,Map<String,Object>>(); //holds the propertiesfile and their entries
	
	private static final String defaultFilterFile = "contract-filter.yaml";
	private static final String defaultPropertyFile = "contract-verification.properties";

	private static ConfigurationReader instance = new ConfigurationReader();
	
	//load the default properties file and the default contract-filter.yaml
	static {
		loadProperties(defaultPropertyFile);
		loadProperties(defaultFilterFile);
	}

	public static int loadProperties(String propertyFile) {
		int noOfPropertiesLoaded = 0;
		if (StringUtils.isEmpty(propertyFile)) {
			propertyFile = defaultPropertyFile;
		}

		//only if the propertyFile has not been loaded already
		if ((propertyFile.endsWith(".properties") && !propertiesMap.containsKey(propertyFile))
				|| (propertyFile.endsWith(".yaml") || propertyFile.endsWith(".yml")) && !yamlPropertiesMap.containsKey(propertyFile)){
			noOfPropertiesLoaded = reloadProperties(propertyFile);
		}

		return noOfPropertiesLoaded;

	}

	/**
	 * The count means different things per type: for .properties it is the number of cached files,
	 * for YAML it is the number of top-level keys. A missing resource caches nothing and returns
	 * 0.
	 */
	public static int reloadProperties(String propertyFile) {
		int count = 0;

		if (StringUtils.isEmpty(propertyFile)) {
			propertyFile = defaultPropertyFile;
		}
		
		Properties configProps = new Properties();
		
		if (propertyFile.endsWith(".properties")) {
			
			URL resourceURL = getResourceURL(propertyFile);
			if (null != resourceURL) {
				try (InputStream input = resourceURL.openStream()) {
					log.info("Property path:"+resourceURL.toString());
					configProps.load(input);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// Stored even after an IOException, so a partly read file counts as loaded and
				// loadProperties will not retry it.
				propertiesMap.put(propertyFile,configProps);
				count = propertiesMap.size();
			}

		}
		else if (propertyFile.endsWith(".yaml")||propertyFile.endsWith(".yml")){
			
			Map<String,Object> yamlMap = new HashMap<String,Object>(); 

			URL resourceURL = getResourceURL(propertyFile);
			if (null != resourceURL) {
				try (InputStream input = resourceURL.openStream()) {
					Yaml yaml = new Yaml();
					yamlMap = (Map<String,Object>) yaml.loadAs(input, Map.class); 
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// An empty or comment-only file loads as null; it is kept as an empty map.
				if (null == yamlMap) {
					yamlMap = new HashMap<String,Object>();
				}

				yamlPropertiesMap.put(propertyFile,yamlMap);
				count = yamlMap.size();
			}
		}

		return count;
	}

	/**
	 * Return resource URl if it can be found on CLASSPATH, otherwise check for a relative ('.' is root directory) path.
	 * 
	 * @param resourceName
	 * @return
	 */
	public static URL getResourceURL(String resourceName) {
		URL resource = null;
		try {
			//#look for file on classpath
			resource = ClassLoader.getSystemResource(resourceName);
			
			//#likely running test from an IDE
			if (null == resource) {
				resource = instance.getClass().getClassLoader().getResource(resourceName);
			}

			//#look for file relative to the working directory
			if (null == resource) {
				File f = new File("./"+resourceName);
				if (f.exists()) {
					resource = f.toURI().toURL();
				}
			}

		} catch (MalformedURLException me) {
			log.error(me.getMessage());
		}
		return resource;
	}

	/**
	 * Read value of the property from properties files.
	 * 
	 * @param path path of the properties file
	 * @param keyName name of the key to return the value for
	 * @return
	 */
	public static Object getProperty(String path, String keyName) {
		Object value = null;
		if (propertiesMap.containsKey(path))
		{ 
			// Looks up top-level keys only; dotted paths are not resolved here. The path must
			// equal the name used when loading.
			value=propertiesMap.get(path).getProperty(keyName);
		}
		else if (yamlPropertiesMap.containsKey(path)) 
		{ 
			value=yamlPropertiesMap.get(path).get(keyName);
		}
		return value;
	}

	/**
	 * Read value of the property from default properties files.
	 * Value can be either a single string value or a String List.
	 * 
	 * @param keyName name of the key to return the value for
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object getProperty(String keyName) {
		// The first cached .properties file holding the key wins. HashMap order decides between
		// files that share a key.
		Optional<Properties> optionalValue = propertiesMap.values().stream().filter((Properties props) -> props.containsKey(keyName)).findFirst();
		if (optionalValue.isPresent()) {
			return optionalValue.get().getProperty(keyName);
		}
		log.debug("PropertyReader:reading "+defaultFilterFile);
		
		// Otherwise contract-filter.yaml is re-read on every call, bypassing yamlPropertiesMap.
		// Its content goes through JSON so "$.validate.execute.feature.include" reaches nested
		// keys.
		String propFile = defaultFilterFile;
		URL resourceURL = getResourceURL(propFile);
		if (null == resourceURL) {
			log.error("Error:Resource not found:"+propFile);
			return null;
		}
		
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		Map<String,Object> map = null;
		try (InputStream is = resourceURL.openStream()){
			log.debug("PropertyReader:"+is);
			map = mapper.readValue(is, Map.class);
		} catch (IOException e) {
			log.error("IOException reading property:"+keyName+":"+e.getMessage());
		} 
		if (null == map) {
			map = new HashMap<String,Object>();
		}
		
		//convert to json, for jsonpath lookup
		ObjectMapper jsonmapper = new ObjectMapper();
		String str = null;

		try {
			str = jsonmapper.writeValueAsString(map);
            } catch (JsonProcessingException e) {
                log.error("JsonProcessingException reading property:"+keyName+":"+e.getMessage());
            }

		String jsonPath = "$."+keyName;
		DocumentContext jsonContext = JsonPath.parse(str);
		Object propertyValue = null;
		try {
			Object obj = jsonContext.read(jsonPath);
			// Arrays become List<String>, map values are replaced by their toString(), and scalars
			// become strings.
			if (obj instanceof JSONArray) {
				List<String> list = new ArrayList<String>();
				for (Object o : ((JSONArray)obj).toArray()) {
					list.add(o.toString());
				}
				propertyValue = list;
			}
			else if (obj instanceof LinkedHashMap) {
				Map<String, Object> valMap = ((Map<String,Object>)obj);
				valMap.forEach((k,v)-> valMap.replace(k, v.toString()));
				propertyValue = valMap;
			}
			else {
				propertyValue = obj.toString();
			}
			log.debug("value:"+propertyValue);
		}
		catch (Exception e) {
			// A missing path lands here and is logged at debug level, so the caller gets null.
			log.debug("Exception reading property:"+keyName+":"+e.getMessage());
		}
		return propertyValue;
	}
}
