/*
 * Runs one HTTP contract test and, in the validate run group, compares the live response with a
 * stored baseline. The constructor loads per-thread global variables, the run group,
 * include/exclude lists and a timed HTTP client. runTest then calls build, which assembles the
 * request from configuration keys prefixed by the contract name and fills {{name}} placeholders
 * from the globals. build then sends the request, asserts a 2xx status, checks rule-based field
 * validations, copies extracted fields back into the globals and writes the body to a baseline or
 * actual JSON file. In the validate group, validate then diffs that file against the baseline,
 * skipping the fields recorded by getHttpRequestUri.
 */
package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.filters.Extract;
import com.iv.mamba.contracts.framework.filters.JsonValidations;
import com.iv.mamba.contracts.framework.models.ApiResponse;
import com.iv.mamba.contracts.framework.models.ContractAnnotationData;
import com.iv.mamba.contracts.framework.models.ThreadLocalManager;
import com.iv.mamba.contracts.framework.models.ValidationRule;
import com.iv.mamba.contracts.framework.utils.ConfigurationReader;
import com.iv.mamba.contracts.framework.utils.JsonUtils;
import com.iv.mamba.contracts.framework.utils.Method;
import com.iv.mamba.contracts.framework.utils.RunGroup;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import io.netty.util.internal.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.thucydides.core.annotations.Step;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.skyscreamer.jsonassert.Customization;
import org.skyscreamer.jsonassert.JSONAssert;
import org.skyscreamer.jsonassert.JSONCompareMode;
import org.skyscreamer.jsonassert.comparator.CustomComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ContractSteps {
  private static final Logger log = LoggerFactory.getLogger(ContractSteps.class);
  /**
   * Built once per instance and closed in build's finally block, so each instance is meant to send
   * a single request.
   */
  private CloseableHttpClient httpclient;

  public ContractSteps() {

    //Load Global Data into GlobalVariables thread-local
    Object globalData = ConfigurationReader.getProperty("global-data");
    // Each global-data value is stored as its toString form, so placeholders in bodies, headers
    // and URLs always receive text.
    if(!StringUtils.isEmpty(globalData)) {
      Map<String,Object> globalDataMaps = (Map<String,Object>)globalData;
      globalDataMaps.forEach((key, value) ->  ThreadLocalManager.globalVariables.get().put(key,value.toString()));

    }

    // The run group is stored before the include/exclude lists are loaded, because their
    // configuration keys are prefixed with it.
    ThreadLocalManager.globalVariables.get().put("runGroup",getRunGroup());
      loadIncludeExcludeInThreadLocal(ThreadLocalManager.globalVariables.get().get("runGroup"));


    //Configure request with basic timeout
    Object timeoutInSecs = ConfigurationReader.getProperty("timeoutInSecs");
    if (!StringUtils.isEmpty(timeoutInSecs)) {
      // The configured value is in seconds and is applied to connect, pool-lease and socket
      // timeouts; for example, 30 becomes 30000 ms for each.
      int timeout = Integer.parseInt(timeoutInSecs.toString());
      RequestConfig config = RequestConfig.custom()
              .setConnectTimeout(timeout * 1000)
              .setConnectionRequestTimeout(timeout * 1000)
              .setSocketTimeout(timeout * 1000).build();
      this.httpclient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    } else {
      this.httpclient = HttpClients.createDefault();
    }
  }

  /**
   * Resolves the run group by precedence: the runGroup system property, then the runGroup
   * configuration entry, then RunGroup.validate. A blank value at any level falls through to the
   * next.
   */
  private String getRunGroup(){
    String runGroup = System.getProperty("runGroup");

    if(org.apache.commons.lang3.StringUtils.isBlank(runGroup))
      runGroup = Objects.toString(ConfigurationReader.getProperty("runGroup"), null);

    if(org.apache.commons.lang3.StringUtils.isBlank(runGroup))
      runGroup = RunGroup.validate.name();

    return  runGroup;
  }

  /**
   * Fills the four per-thread include/exclude lists from keys such as
   * "validate.execute.testcase.include" when the run group is validate.
   */
  private void loadIncludeExcludeInThreadLocal(String runGroup) {
      ThreadLocalManager.includedTestCase.set(getPropertiesAsList(runGroup+".execute.testcase.include"));
      ThreadLocalManager.excludedTestCase.set(getPropertiesAsList(runGroup+".execute.testcase.exclude"));
      ThreadLocalManager.includedFeatures.set(getPropertiesAsList(runGroup+".execute.feature.include"));
      ThreadLocalManager.excludedFeatures.set(getPropertiesAsList(runGroup+".execute.feature.exclude"));

  }

  /**
   * A single String value becomes a one-element list. Any other value is cast to a list as is, so
   * a missing key yields null rather than an empty list.
   */
  private List<String> getPropertiesAsList(String property){
    List<String> propertyList = new ArrayList<>();
    Object listObj = ConfigurationReader.getProperty(property);
    if (listObj instanceof String) {
      propertyList.add(listObj.toString());
    } else {
      propertyList = (List<String>) listObj;
    }

    return  propertyList;
  }

  /**
   * The validate group builds and then compares against the baseline. Every other group only
   * builds, which writes the response as the new baseline file.
   */
  @Step
  public void runTest(ContractAnnotationData annotationData) throws IOException, ParseException, JSONException {
    String runGroup = ThreadLocalManager.globalVariables.get().get("runGroup");
    if (runGroup.equals(RunGroup.validate.name())) {
      build(annotationData,true);
    } else {
      build(annotationData);
    }
  }


  /**
   * Each entry has the form "name:path"; for example, "orderId:data.id" maps orderId to data.id.
   * Only the part before the second colon is kept as the path, and an entry without a colon throws
   * ArrayIndexOutOfBoundsException.
   */
  private Map<String,String> getExtractInfoAsMap(Extract info) {
    Map<String,String> parsedFieldsMap = new HashMap<>();
    if (null == info || info.extractField() == null) {
      return parsedFieldsMap;
    }
    String[] fieldsTobeExtracted = info.extractField();
    for (int i = 0; i < fieldsTobeExtracted.length; i++) {
      String fieldName = fieldsTobeExtracted[i].split(":")[0];
      String fieldPath = fieldsTobeExtracted[i].split(":")[1];
      parsedFieldsMap.put(fieldName, fieldPath);
    }
    return parsedFieldsMap;
  }

  /**
   * Turns each rule string into a ValidationRule by splitting on single spaces. For example,
   * "price ge 10" gives path price, condition ge and value 10, while "status ex" gives no value.
   * Only the third token is used, so a value containing spaces keeps just its first word. Returns
   * null when there are no rules, which validateFields treats as nothing to check.
   */
  private ValidationRule[] getValidationRules(JsonValidations jsonValidations) {
    ValidationRule[] validationRules = null;
    if (null == jsonValidations || jsonValidations.rules() == null) {
      return validationRules;
    }
    String[] rules = jsonValidations.rules();
    validationRules = new ValidationRule[rules.length];

    for (int i = 0; i < rules.length; i++) {
      String[] splitted = rules[i].split(" ");
      ValidationRule vr = new ValidationRule();
      if (splitted[0] != null && !splitted[0].trim().isEmpty()) {
        vr.setJsonPath(splitted[0].trim());
      }
      if (splitted[1] != null && !splitted[1].trim().isEmpty()) {
        vr.setCondition(splitted[1].trim());
      }
      if (splitted.length > 2 && splitted[2] != null && !splitted[2].trim().isEmpty()) {
        vr.setValue(splitted[2].trim());
      }

      validationRules[i] = vr;
    }
    return validationRules;
  }


  /**
   * Extracted values go into the per-thread globals, so later requests on the same thread can use
   * them as {{name}} placeholders. A path that cannot be read adds nothing.
   */
  public void extractField(String json, Extract info) {
    Map<String,String> extractInfoMap = getExtractInfoAsMap(info);
    Map<String,String> extractFieldValueMap = parseFields(json, extractInfoMap);
    ThreadLocalManager.globalVariables.get().putAll(extractFieldValueMap);
  }

  /**
   * Wraps a single path under a throwaway key so it can reuse parseFields. Returns null when the
   * path cannot be read or the JSON does not parse.
   */
  private String parseField(String json, String fieldPath) {
    Map<String,String>  fieldsMap = new HashMap<>();
    fieldsMap.put("key",fieldPath);
    Map<String, String> parsedFieldValueMap = parseFields(json, fieldsMap);
    return parsedFieldValueMap.get("key");
  }

  private Map<String,String> parseFields(String json, Map<String,String>  fieldsMap) {
    Map<String, String> parsedFieldValueMap = new HashMap<>();
    try {
      DocumentContext jsonContext = JsonPath.parse(json);
      Iterator<String> fieldsMapKeys = fieldsMap.keySet().iterator();
      fieldsMapKeys.forEachRemaining(fieldName -> {
        String fieldPath = fieldsMap.get(fieldName);
        log.info("Retrieving=" + fieldName + ":" + fieldPath);
        // A path that does not start with '$' is made root-relative; for example,
        // "errors[0].message" becomes "$.errors[0].message".
        if (StringUtils.hasText(fieldPath) && fieldPath.indexOf('$') != 0) {
          fieldPath = "$." + fieldPath;
        }
        try {
          String fieldValue = jsonContext.read(fieldPath).toString();
          parsedFieldValueMap.put(fieldName,fieldValue);
        } catch (Exception e) {
          // A path that cannot be read skips only its own field.
          log.error(e.getMessage());
        }
      });
    } catch (Exception e) {
      // If the whole document fails to parse, the error is logged and an empty map is returned, so
      // callers see missing values rather than an exception.
      log.error(e.getMessage());
    }
    return parsedFieldValueMap;
  }


  /**
   * Builds the file path from the contract name with dots turned into underscores. For contract
   * "orders.create.happy" in the validate group, the path is
   * <root>/<actual-folder>/orders_create_happy_actual.json. Any other group writes
   * <root>/<baseline-folder>/orders_create_happy_baseline.json.
   */
  private String getFilePath(ContractAnnotationData annotationData, String runGroup) {
    String contractName = annotationData.getContractInfo().contractName();
    if (StringUtil.isNullOrEmpty(contractName)) {
      contractName = annotationData.getContractInfo().serviceName() + "." +
              annotationData.getContractInfo().apiName() + "." + annotationData.getContractInfo().scenarioName();
    }

    // The root-folder entry holds the name of a system property, and that property's value is the
    // actual root directory.
    String rootFolder = System.getProperty(ConfigurationReader.getProperty("root-folder").toString());
    String baselineFolder = ConfigurationReader.getProperty("baseline-folder").toString();
    String actualFolder = ConfigurationReader.getProperty("actual-folder").toString();
    String filePath = null;
    if (runGroup.equals(RunGroup.validate.name())) {
      filePath = new StringBuilder(rootFolder).append("/").append(actualFolder).append("/")
              .append(contractName.replace(".","_")).append("_").append("actual")
              .append(".json").toString();

    } else {
      filePath = new StringBuilder(rootFolder).append("/").append(baselineFolder).append("/")
              .append(contractName.replace(".","_")).append("_").append("baseline")
              .append(".json").toString();
    }
    log.info("Filepath:"+filePath);

    return filePath;

  }

  /**
   * Written by getHttpRequestUri and read by validate, so validate only ignores contract-specific
   * fields after a request has been built on this instance.
   */
  private List<Customization> ignoreFieldsList = new ArrayList<>();

  /**
   * Reads the contract's body, method, url, ignoreFields, header and uri entries under the
   * contract-name prefix and substitutes placeholders in the body, headers and full URL. A blank
   * method or POST gives an HttpPost with the body, GET gives a body-less HttpGet, and PUT gives
   * an HttpPut with the body. Any other method returns null.
   */
  private HttpUriRequest getHttpRequestUri(ContractAnnotationData annotationData) throws UnsupportedEncodingException {
    String contractName = annotationData.getContractInfo().contractName();
    if (StringUtil.isNullOrEmpty(contractName)) {
      contractName = annotationData.getContractInfo().serviceName() + "." +
              annotationData.getContractInfo().apiName() + "." + annotationData.getContractInfo().scenarioName();
    }

    String rootKey =  contractName;
    String requestBody = new StringBuilder(rootKey).append(".").append("body").toString();
    String requestMethod = null;
    String apiBaseUrl = null;
    requestBody = readProperty(requestBody);
    // Placeholders are resolved before the request is built, so every referenced global must
    // already exist; a missing one throws out of this method.
    requestBody = updatedBody(requestBody);
    String requestUri = new StringBuilder(rootKey).append(".").append("uri").toString();
    String baseUrl = null;
    try {
      requestMethod = readProperty(new StringBuilder(rootKey).append(".").append("method").toString());
      //If API URL added in DM take it from DM else load from default-base-url
      apiBaseUrl = readProperty(new StringBuilder(rootKey).append(".").append("url").toString());
      baseUrl = StringUtils.hasText(apiBaseUrl) ? apiBaseUrl : readProperty("default-base-url");
      // If reading these entries throws, the ignore list falls back to the default ignore fields
      // alone.
      ignoreFieldsList = getIgnoreFields(readProperty(new StringBuilder(rootKey).append(".").append("ignoreFields").toString()));
    } catch (Exception e) {
      ignoreFieldsList = getIgnoreFields("");
    }
    Map<String,String> requestHeadersMap;
    requestHeadersMap = (Map<String,String>)ConfigurationReader.getProperty("default-request-header");

    //Headers configured for the contract are merged into the default request headers
    String headerProp = readProperty(new StringBuilder(rootKey).append(".").append("header").toString());
    if(!StringUtil.isNullOrEmpty(headerProp)){
      // The header entry is a comma-separated list of "name:value" pairs, such as
      // "X-A:1,X-B:{{token}}". They are written into the default header map, overriding defaults
      // with the same name. Text after a second colon in a value is dropped.
      String []headerMapsArr = headerProp.split(",");
      for(String headerMap : headerMapsArr){
        String []header = headerMap.split(":");
        String hKey = header[0];
        String hValue = header[1];
        requestHeadersMap.put(hKey,hValue);
      }
    }
    // Header values, both default and contract-specific, can also carry {{name}} placeholders,
    // which are resolved here in place.
    requestHeadersMap.forEach((k, v) -> requestHeadersMap.replace(k, v, updatedBody(v)));
    Object uriProp = ConfigurationReader.getProperty(requestUri);
    String uri = "";
    if (!StringUtils.isEmpty(uriProp)) {
      uri = uriProp.toString();
    }

    // The uri entry is optional and is appended directly to the base URL, so it must carry its own
    // leading slash if one is needed.
    String completeUrl = updatedBody(baseUrl + uri);
    if (!StringUtils.hasText(requestMethod) || requestMethod.equalsIgnoreCase(Method.POST.name())) {
      HttpPost httpPost = new HttpPost(completeUrl);
      log.info("adding header");
      log.info("===============================");
      requestHeadersMap.forEach((k,v) -> {
        log.info(k+":"+v);
        httpPost.addHeader(k,v);
      });
      log.info("===============================");
      log.info("Setting Requestbody:");
      log.info(requestBody);
      log.info("===============================");
      HttpEntity requestEntity = new StringEntity(requestBody);
      httpPost.setEntity(requestEntity);
      return httpPost;

    } else if (requestMethod.equalsIgnoreCase(Method.GET.name())) {
      HttpGet httpGet = new HttpGet(completeUrl);
      requestHeadersMap.forEach((k,v) -> {
        httpGet.addHeader(k,v);
      });
      return httpGet;
    } else if (requestMethod.equalsIgnoreCase(Method.PUT.name())) {
      HttpPut httpPut = new HttpPut(completeUrl);
      requestHeadersMap.forEach((k,v) -> {
        httpPut.addHeader(k,v);
      });
      HttpEntity requestEntity = new StringEntity(requestBody);
      httpPut.setEntity(requestEntity);
      return httpPut;
    }
    return null;
  }

  @Step
  private ApiResponse build(ContractAnnotationData annotationData) throws IOException, ParseException, JSONException {
    return build(annotationData,false);
  }

  @Step
  private ApiResponse build(ContractAnnotationData annotationData,boolean validate) throws IOException, ParseException, JSONException {
    ApiResponse apiResponse = null;
    String runGroup = ThreadLocalManager.globalVariables.get().get("runGroup");
      CloseableHttpResponse response = null;
      try {
        HttpUriRequest uriRequest = getHttpRequestUri(annotationData);

        log.debug("HttpUriRequest:" + uriRequest);
        log.info("Sending request to target endpoint..:" + uriRequest.getURI());
        // Execute and get the response.
        response = this.httpclient.execute(uriRequest);
        log.info("Received response from target endpoint.");
        String headers = parseHeaders(response.getAllHeaders());

        // Uses the same fallback naming as getFilePath and getHttpRequestUri, so the key in
        // messages matches the file and configuration prefix.
        String testKey = (!StringUtil.isNullOrEmpty(annotationData.getContractInfo().contractName()))?annotationData.getContractInfo().contractName():
                annotationData.getContractInfo().serviceName()+"."+annotationData.getContractInfo().apiName()+"." + annotationData.getContractInfo().scenarioName();
        String testResultMetaInfo = "Test-key: " + testKey + " , " + headers;

        apiResponse = parseResponse(response);
        log.debug("ApiResponse:"+apiResponse);
        log.info("========================");
        log.info("Response:");
        log.info(apiResponse.getContent());
        log.info("========================");
        int statusCode = apiResponse.getStatusCode();
        log.info("Statuscode:"+statusCode);
        // For statuses other than 200, 201 and 206, such as 204 or 404, the first error message in
        // the body is added to the metadata. The assertion below still decides pass or fail.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
          String msg = parseField(apiResponse.getContent(), "errors[0].message");
          if (!StringUtil.isNullOrEmpty(msg)) {
            testResultMetaInfo += String.format("[Status msg:%s  ], ", msg);
          }
        }
        // Any 2xx passes this check, and createJsonFile writes the response for it.
        assertTrue("Expected response status code 2xx but found " + statusCode, isSuccessStatusCode(statusCode));

        // Validation runs before extraction, so a failed rule stops the test before globals are
        // updated or any file is written.
        validateFields(apiResponse.getContent(), annotationData.getJsonValidations());
        extractField(apiResponse.getContent(), annotationData.getExtract());
        createJsonFile(getFilePath(annotationData,runGroup), apiResponse);

        if (validate) {
          validate(annotationData,testResultMetaInfo);
        }
      } finally {
        if (response != null) {
          response.close();
        }

        // Closing the client here ends its use for this instance; a further build on the same
        // object would use the closed client.
        if (httpclient != null) {
          httpclient.close();
        }
      }

    return apiResponse;
  }

  /**
   * Treats any three-digit code starting with 2 as success; for example, 204 passes while 2 and
   * 2000 do not.
   */
  private boolean isSuccessStatusCode(int statusCode) {
    String statusCodeStr = Integer.toString(statusCode);
    return (statusCodeStr.length() == 3 && statusCodeStr.startsWith("2"));
  }

  /**
   * Checks each rule in order, and the first failed rule ends the run. An AssertionError from a
   * comparison is an Error, not an Exception, so it passes through the catch blocks unchanged. A
   * missing path becomes a "Field does not exist" failure. Any other exception, such as a rule
   * with no condition, fails with that exception's message.
   */
  private void validateFields(String response,JsonValidations jsonValidations) {
    ValidationRule[] vr = getValidationRules(jsonValidations);
    for (int i = 0; null!= vr && i < vr.length; i++) {
      try {
        switch (vr[i].getCondition()) {
          case "eq":
            // The eq condition compares the text read at the path with the rule value as strings,
            // so "10" and "10.0" are not equal.
            assertEquals(JsonUtils.readJsonPath(response, vr[i].getJsonPath()), vr[i].getValue());
            break;
          case "ex":
            assertNotNull(JsonUtils.readJsonPath(response, vr[i].getJsonPath()));
            break;
          case "ge":
            try {
              // Both sides are parsed as doubles; for example, a field of "12.5" with rule value
              // 10 passes ge. Text that is not numeric becomes an assertion failure carrying the
              // parse message.
              double field1 = Double.parseDouble(JsonUtils.readJsonPath(response, vr[i].getJsonPath()));
              double field2 = Double.parseDouble(vr[i].getValue());
              assertTrue(field1 >= field2);
            } catch (NumberFormatException nfe) {
              assertTrue(nfe.getMessage(), false);
            }
            break;
          case "le":
            try {
              double field1 = Double.parseDouble(JsonUtils.readJsonPath(response, vr[i].getJsonPath()));
              double field2 = Double.parseDouble(vr[i].getValue());
              assertTrue(field1 <= field2);
            } catch (NumberFormatException nfe) {
              assertTrue(nfe.getMessage(), false);
            }
            break;
          case "gt":
            try {
              double field1 = Double.parseDouble(JsonUtils.readJsonPath(response, vr[i].getJsonPath()));
              double field2 = Double.parseDouble(vr[i].getValue());
              assertTrue(field1 > field2);
            } catch (NumberFormatException nfe) {
              assertTrue(nfe.getMessage(), false);
            }
            break;
          case "lt":
            try {
              double field1 = Double.parseDouble(JsonUtils.readJsonPath(response, vr[i].getJsonPath()));
              double field2 = Double.parseDouble(vr[i].getValue());
              assertTrue(field1 < field2);
            } catch (NumberFormatException nfe) {
              assertTrue(nfe.getMessage(), false);
            }
            break;
          default:
            assertTrue("Supported validation operations: eq | ex | ge | le | gt | lt. But found: "+ vr[i].getCondition(),false);
        }
      }catch (PathNotFoundException pne){
        assertTrue("Field does not exist:"+pne.getMessage(),false);
      }catch (Exception e){
        assertTrue(e.getMessage(),false);
      }
    }
  }




  /**
   * Reads the whole response entity into a string along with the status code, so the body is fully
   * consumed before the response is closed.
   */
  private ApiResponse parseResponse(CloseableHttpResponse response) throws IOException {
    return ApiResponse.builder().content(EntityUtils.toString(response.getEntity()))
            .statusCode(response.getStatusLine().getStatusCode()).build();
  }

  /**
   * Keeps only the two correlation headers, matched case-insensitively, in the form "[name:value
   * ], ", for inclusion in the test metadata.
   */
  private String parseHeaders(Header[] headers) {
    StringBuffer sb = new StringBuffer();
    for (Header h : headers) {
      String name = h.getName();
      String value = h.getValue();
      if (StringUtils.hasText(name) && (name.equalsIgnoreCase("Cxp_correlation_id") ||
              name.equalsIgnoreCase("e2erequestid"))) {
        sb.append(String.format("[%s:%s  ], ", h.getName(), h.getValue()));
      }
    }
    return sb.toString();
  }

  /**
   * Missing keys become an empty string, so callers' hasText checks fall back to defaults instead
   * of handling null.
   */
  private String readProperty(String propertyName) {
    Object propertyValue = ConfigurationReader.getProperty(propertyName);
    if (null != propertyValue) {
      return propertyValue.toString();
    }
    return "";
  }

  /**
   * Finds each {{name}} and replaces every occurrence with that global's value; for example,
   * {"id":"{{userId}}"} with userId=42 becomes {"id":"42"}. The name and value are quoted so regex
   * characters in them are taken literally. A name with no global makes the replacement throw, and
   * the error is logged and rethrown.
   */
  private String updatedBody(String requestBody) {
    List<String> matches = findMatches(requestBody, "(?<=\\{\\{).+?(?=\\}\\})");
    for (String s : matches) {
      try {
        requestBody = requestBody.replaceAll("(\\{\\{)" + Pattern.quote(s) + "(\\}\\})", Matcher.quoteReplacement(ThreadLocalManager.globalVariables.get().get(s)));
      } catch (Exception e) {
        log.info("Error finding global variable for :" + s);
        throw e;
      }
    }
    return requestBody;
  }

  /**
   * The lookbehind/lookahead pattern returns only the text between the braces, non-greedily, once
   * per occurrence. A repeated name appears more than once, and its later passes replace nothing.
   */
  private List<String> findMatches(String text, String regex) {
    List<String> matches = new ArrayList<>();
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(text);
    while (matcher.find()) {
      matches.add(text.substring(matcher.start(), matcher.end()));
    }

    return matches;
  }

  @Step
  private void createJsonFile(String filePath, ApiResponse apiResponse) throws IOException, ParseException {
    File file = new File(filePath);
    file.getParentFile().mkdirs();
    BufferedWriter writer;
    int statusCode = apiResponse.getStatusCode();
    if (isSuccessStatusCode(statusCode)) {
      writer = new BufferedWriter(new FileWriter(filePath));
      writer.append(apiResponse.getContent());
      writer.close();
      log.info("Json created:"+filePath);
    }
  }

  @Step("Comparing the json fields")
  public void validate(ContractAnnotationData annotationData, String testInfo) throws JSONException, IOException, ParseException {
    JSONObject baselineJson = null;
    JSONObject actualJson = null;

    JSONParser parser = new JSONParser();

    try (FileReader reader = new FileReader(getFilePath(annotationData, RunGroup.baseline.name()))) {
      baselineJson = (JSONObject) parser.parse(reader);
    } catch (Exception e) {
      assertTrue("No baseline found. Seems service was down while generating baseline", false);
    }

    try (FileReader reader = new FileReader(getFilePath(annotationData, RunGroup.validate.name()))) {
      actualJson = (JSONObject) parser.parse(reader);
    } catch (Exception e) {
      assertTrue("No actual found. Seems service was down while generating actual", false);
    }

    JSONAssert.assertEquals(testInfo + "TEST RESULT:", baselineJson.toJSONString(), actualJson.toJSONString(), new CustomComparator(JSONCompareMode.LENIENT, ignoreFieldsList.toArray(new Customization[0])));
  }

  /**
   * Builds Customizations from the comma-separated default-ignore-fields entry, then from the
   * contract's list; each one matches unconditionally. An error while building them is logged, and
   * the entries built so far are returned.
   */
  public List<Customization> getIgnoreFields(String ignoreFields) {
    List<Customization> IgnoreList = new ArrayList<>();
    String[] defaultIgnoreFieldsArray = ConfigurationReader.getProperty("default-ignore-fields").toString().split(",");
    Customization customization = null;
    try {
      for (int i = 0; i < defaultIgnoreFieldsArray.length; i++) {
        customization = new Customization(defaultIgnoreFieldsArray[i], (o1, o2) -> true);
        IgnoreList.add(customization);
      }

      String[] ignoreFieldsArray = ignoreFields.split(",");
      for (int i = 0; i < ignoreFieldsArray.length; i++) {
        customization = new Customization(ignoreFieldsArray[i], (o1, o2) -> true);
        IgnoreList.add(customization);
      }
    } catch (Exception e) {
      log.error("Exception while processing ignore fields:" + e.getMessage());
    }

    return IgnoreList;
  }
}
