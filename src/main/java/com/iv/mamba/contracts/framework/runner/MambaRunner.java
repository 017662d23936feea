package com.iv.mamba.contracts.framework.runner;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.Feature;
import com.iv.mamba.contracts.framework.models.ThreadLocalManager;
import com.iv.mamba.contracts.framework.utils.ConfigurationReader;
import com.iv.mamba.contracts.framework.utils.RunGroup;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.serenitybdd.core.Serenity;
import net.serenitybdd.junit.runners.SerenityRunner;
import net.thucydides.core.batches.BatchManager;
import net.thucydides.core.guice.Injectors;
import net.thucydides.core.guice.webdriver.WebDriverModule;
import net.thucydides.core.steps.StepEventBus;
import net.thucydides.core.webdriver.DriverConfiguration;
import net.thucydides.core.webdriver.ThucydidesWebDriverSupport;
import net.thucydides.core.webdriver.WebdriverManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Mamba (Serenity based) runner manages the execution of the test suite (the
 * serenity way). The class manages the filtering and skipping (@Ignore'ing) of
 * tests programmatically based on configuration parameter values such as
 * testIncludes, testExcludes, featureIncludes and featureExcludes. These
 * configuration params are read per run group from
 * contract-verification.properties or contract-filter.yaml.
 *
 */

public class MambaRunner extends SerenityRunner {

	private static final Logger log = LoggerFactory.getLogger(MambaRunner.class);

	private StatusTrackingStepListener statusTrackingStepListener;

	public MambaRunner(Class<?> klass) throws InitializationError {
		// Every constructor chains down to the four-argument one, so init() runs exactly once per
		// runner instance.
		this(klass, Injectors.getInjector(new WebDriverModule()));
	}

	public MambaRunner(Class<?> klass, Module module) throws InitializationError {
		this(klass, Injectors.getInjector(module));
	}

	public MambaRunner(Class<?> klass, Injector injector) throws InitializationError {
		this(klass, ThucydidesWebDriverSupport.getWebdriverManager(),
				injector.getInstance(DriverConfiguration.class), injector.getInstance(BatchManager.class));
	}

	public MambaRunner(Class<?> klass, WebdriverManager webDriverManager,
			DriverConfiguration configuration, BatchManager batchManager) throws InitializationError {
		super(klass, webDriverManager, configuration, batchManager);
		// init() runs after the Serenity constructor, so configuration is read and the listener is
		// registered before any child test runs.
		init();
	}

	public void init() {
		log.info("MambaRunner.init");
		Object globalData = ConfigurationReader.getProperty("global-data");
		if(null!=globalData) {
			// The cast assumes the global-data entry is a map; each value is stored as its
			// toString() form.
			Map<String,Object> globalDataMaps = (Map<String,Object>)globalData;
			globalDataMaps.forEach((key,value)->ThreadLocalManager.globalVariables.get().put(key, value.toString()));
		}
		//resolve the runGroup from the system property or the configuration files.
		ThreadLocalManager.globalVariables.get().put("runGroup", getRunGroup());
		// Reads back the value just stored, so the filter keys use the same resolved run group.
		loadIncludeExcludeInThreadLocal(ThreadLocalManager.globalVariables.get().get("runGroup"));
		statusTrackingStepListener = new StatusTrackingStepListener();
		// The listener is registered here so anyTestFailed() can later drive the stopOnFailure
		// check in isTestIncluded.
		StepEventBus.getEventBus().registerListener(statusTrackingStepListener);

	}

	/**
	 * This method will return the runGroup value.
	 * The runGroup is read from the system property first, then from the configuration,
	 * falling back to the validate run group.
	 * @return	runGroup value
	 */
	private String getRunGroup() {
		// Precedence is system property, then configuration, then the validate group. Blank values
		// count as unset at each step.
		String runGroup = System.getProperty("runGroup");
		if (StringUtils.isBlank(runGroup)) {
			Object configuredRunGroup = ConfigurationReader.getProperty("runGroup");
			runGroup = configuredRunGroup != null ? configuredRunGroup.toString() : null;
		}

		if (StringUtils.isBlank(runGroup)) {
			runGroup = RunGroup.validate.name();
		}
		return runGroup;
	}

	/**
	 * This method will load include and exclude list into ThreadLocal.
	 * @param runGroup
	 */
	@SuppressWarnings("unchecked")
	private void loadIncludeExcludeInThreadLocal(String runGroup) {
		// Keys are built from the run group, e.g. "validate.execute.testcase.include". The lists
		// live in ThreadLocals, so only this runner's thread sees them.
		ThreadLocalManager.includedTestCase
		.set(getPropertiesAsList(runGroup + ".execute.testcase.include"));
		ThreadLocalManager.excludedTestCase
		.set(getPropertiesAsList(runGroup + ".execute.testcase.exclude"));
		ThreadLocalManager.includedFeatures
		.set(getPropertiesAsList(runGroup + ".execute.feature.include"));
		ThreadLocalManager.excludedFeatures
		.set(getPropertiesAsList(runGroup + ".execute.feature.exclude"));
	}

	@SuppressWarnings("unchecked")
	private List<String> getPropertiesAsList(String property){
		List<String> propertyList = new ArrayList<>();
		Object listObj = ConfigurationReader.getProperty(property);
		if(listObj!= null){
			if (listObj instanceof String) {
				// A single string becomes a one-element list and is not split. Values from
				// .properties files are always strings, so "a,b" stays one entry "a,b".
				propertyList.add(listObj.toString());
			}else {
				propertyList = (List<String>) listObj;
			}
		}

		return propertyList;
	}
	/**
	 * This method controls the execution of the tests. If the test is not
	 * selected (according to the rules of filtering/ignoring) then the result
	 * is reported as 'test ignored'.
	 *
	 */
	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		log.info("Mamba Runner:runChild");

		ContractInfo contractInfo = method.getAnnotation(ContractInfo.class);
		Feature feature = method.getDeclaringClass().getAnnotation(Feature.class);

		String runGroup = ThreadLocalManager.globalVariables.get().get("runGroup");

		// Methods without @ContractInfo are never filtered and always take the normal run path.
		if (null != contractInfo && !isTestIncluded(feature, contractInfo, runGroup)) {
			// The skip goes to JUnit and to the Serenity step bus, in the order started, ignored,
			// finished, so reports list the test as ignored.
			notifier.fireTestIgnored(describeChild(method));
			testStarted(method);
			StepEventBus.getEventBus().testIgnored();
			StepEventBus.getEventBus().testFinished();
		} else {
			processTestMethodAnnotationsFor(method);
			// The test session is initialized before super.runChild executes the test.
			Serenity.initializeTestSession();
			prepareBrowserForTest();
			additionalBrowserCleanup();
			performRunChild(method, notifier);
		}

	}

	/**
	 * This method determines if the test case should be included or excluded
	 * from being run.
	 *
	 * @param feature
	 *            Feature annotation
	 * @param contractInfo
	 *            ContractInfo annotation
	 * @param runGroup
	 *            The run group for the test case
	 * @return true if the test needs to be include, else false
	 */
	public boolean isTestIncluded(Feature feature, ContractInfo contractInfo, String runGroup) {
		boolean isTestIncluded = true;

		// This check comes before any filter: once any test has failed, remaining tests of a
		// stopOnFailure feature are skipped.
		if (feature != null && feature.stopOnFailure() && statusTrackingStepListener.anyTestFailed()) {
			return false;
		}

		List<String> includedTestList = ThreadLocalManager.includedTestCase.get();
		List<String> excludedTestList = ThreadLocalManager.excludedTestCase.get();
		List<String> includedFeatureList = ThreadLocalManager.includedFeatures.get();
		List<String> excludedFeatureList = ThreadLocalManager.excludedFeatures.get();

		// Use default values if no test or feature filters are set
		if ((null == includedTestList || includedTestList.isEmpty())
				&& (includedFeatureList == null || includedFeatureList.isEmpty())
				&& (null == excludedTestList || excludedTestList.isEmpty())
				&& (excludedFeatureList == null || excludedFeatureList.isEmpty())) {
			// With all four lists empty, the defaults include ALL and exclude NONE, so every test
			// passes the filters.
			includedTestList = new ArrayList<>();
			includedTestList.add("ALL");
			includedFeatureList = new ArrayList<>();
			includedFeatureList.add("ALL");
			excludedTestList = new ArrayList<>();
			excludedTestList.add("NONE");
			excludedFeatureList = new ArrayList<>();
			excludedFeatureList.add("NONE");
		}

		String testContractName = contractInfo.contractName();
		if (StringUtil.isNullOrEmpty(testContractName)) {
			// Fallback name example: service "orders", api " create ", scenario empty gives
			// "orders.create.". Parts are trimmed, and empty parts still keep their dots.
			testContractName = getTextValue(contractInfo.serviceName()) + "." + getTextValue(contractInfo.apiName()) + "."
					+ getTextValue(contractInfo.scenarioName());
		}

		// Check if test case is included
		boolean testIncluded = false;
		if (listContainsValue(includedTestList, "ALL") || listContainsValue(includedTestList, testContractName)) {
			testIncluded = true;
		}

		// Check if test case is excluded
		boolean testExcluded = false;
		if (listContainsValue(excludedTestList, "ALL") || listContainsValue(excludedTestList, testContractName)) {
			testExcluded = true;
		}

		// Check if feature is included
		boolean featureIncluded = false;
		if (listContainsValue(includedFeatureList, "ALL")
				|| (feature != null && listContainsValue(includedFeatureList, feature.name()))) {
			featureIncluded = true;
		}

		// Check if feature is excluded
		boolean featureExcluded = false;
		if (listContainsValue(excludedFeatureList, "ALL")
				|| (feature != null && listContainsValue(excludedFeatureList, feature.name()))) {
			featureExcluded = true;
		}

		// Exclusion wins over inclusion. A test runs only when it is included by its contract name
		// or its feature, and excluded by neither.
		if((testIncluded || featureIncluded) && !testExcluded && !featureExcluded){
			isTestIncluded=true;
		}
		else{
			isTestIncluded=false;
		}
		return isTestIncluded;
	}

	private String getTextValue(String text) {
		if (!StringUtil.isNullOrEmpty(text)) {
			return text.trim();
		}
		return "";
	}

	private boolean listContainsValue(List<String> list, String text) {
		if (!CollectionUtils.isEmpty(list)) {
			// Matching is exact and case-sensitive. A null or empty list matches nothing.
			Optional<String> value = list.stream().filter(e -> e.equals(text)).findAny();
			return value.isPresent();
		}
		return false;
	}

	private void testStarted(FrameworkMethod method) {
		getStepListener()
				.testStarted(
						Description.createTestDescription(method.getMethod().getDeclaringClass(), testName(method)));
	}

	private void processTestMethodAnnotationsFor(FrameworkMethod method) {
		// Methods that isIgnored reports still get started, ignored and finished events on the
		// step bus before super.runChild handles them.
		if (isIgnored(method)) {
			testStarted(method);
			StepEventBus.getEventBus().testIgnored();
			StepEventBus.getEventBus().testFinished();
		}
	}

	private void performRunChild(FrameworkMethod method, RunNotifier notifier) {
		super.runChild(method, notifier);
	}

}
