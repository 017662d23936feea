package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.filters.ContractAnnotationProcessorRule;
import com.iv.mamba.contracts.framework.filters.ContractInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Fixture suite of contracts that must fail, or whose server a test starts, each run on its own.
 */
@RunWith(MambaRunner.class)
public class BrokenContracts {

  @Rule
  public ContractAnnotationProcessorRule rule = new ContractAnnotationProcessorRule();

  @Test
  @ContractInfo(contractName = "items.read.missing")
  public void missing() {
  }

  @Test
  @ContractInfo(contractName = "items.unknown.placeholder")
  public void unknownPlaceholder() {
  }

  @Test
  @ContractInfo(contractName = "hang.ok")
  public void hanging() {
  }
}
