/*
 * MambaRunnerTest runs this suite to check run-group filtering and stopOnFailure.
 */
package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.filters.ContractAnnotationProcessorRule;
import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.Feature;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Fixture suite of the feature "items": a failing contract, then a passing one.
 */
@RunWith(MambaRunner.class)
@Feature(name = "items", stopOnFailure = true)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StopOnFailureContracts {

  @Rule
  public ContractAnnotationProcessorRule rule = new ContractAnnotationProcessorRule();

  /**
   * items.read.missing gets a 404 and fails; it is first by name, so stopOnFailure skips later: a
   * baseline run counts one run, one failure and one ignored.
   */
  @Test
  @ContractInfo(contractName = "items.read.missing")
  public void failing() {
  }

  /**
   * Runs alone when the run group includes only the test case items.create.ok or excludes
   * items.read.missing.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  public void later() {
  }
}
