/*
 * ContractRunTest runs this suite in baseline and validate run groups; each contract's files live
 * under target/contracts, named with dots turned into underscores, such as
 * items_create_ok_baseline.json.
 */
package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.filters.ContractAnnotationProcessorRule;
import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.Extract;
import com.iv.mamba.contracts.framework.filters.Feature;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Fixture suite: creates an item, then reads and updates it by its extracted id.
 */
@RunWith(MambaRunner.class)
@Feature(name = "items")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemContracts {

  @Rule
  public ContractAnnotationProcessorRule rule = new ContractAnnotationProcessorRule();

  /**
   * The first by name, so itemId is in globalVariables before read and update need it;
   * ContractRunTest expects read's id to equal create's.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @Extract(extractField = "itemId:id")
  public void create() {
  }

  /**
   * Built from its parts, this names the contract items.read.ok.
   */
  @Test
  @ContractInfo(serviceName = "items", apiName = "read", scenarioName = "ok")
  public void read() {
  }

  @Test
  @ContractInfo(contractName = "items.update.ok")
  public void update() {
  }
}
