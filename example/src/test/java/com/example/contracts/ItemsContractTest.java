/*
 * Declares the items API contracts as empty test methods whose annotations carry each check: a
 * contract name, an optional field to extract, and JSON rules on the response. MambaRunner runs
 * them in name order, so a_create runs first and stores its response field id for the later
 * requests.
 */
package com.example.contracts;

import com.iv.mamba.contracts.framework.filters.ContractAnnotationProcessorRule;
import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.Extract;
import com.iv.mamba.contracts.framework.filters.Feature;
import com.iv.mamba.contracts.framework.filters.JsonValidations;
import com.iv.mamba.contracts.framework.runner.MambaRunner;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Contracts of the items API: the requests are in contract-filter.yaml.
 */
@RunWith(MambaRunner.class)
@Feature(name = "items")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsContractTest {

  @Rule
  public ContractAnnotationProcessorRule rule = new ContractAnnotationProcessorRule();

  /**
   * The a_, b_ and c_ prefixes fix the NAME_ASCENDING order: create must run before read and
   * update, so that {{id}} is filled.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @Extract(extractField = "id:id")
  @JsonValidations(rules = {"name eq pen", "id ex", "qty gt 0"})
  public void a_create() {
  }

  /**
   * With contractName empty, the parts build the name items.read.ok.
   */
  @Test
  @ContractInfo(serviceName = "items", apiName = "read", scenarioName = "ok")
  @JsonValidations(rules = "owner eq team-a")
  public void b_read() {
  }

  @Test
  @ContractInfo(contractName = "items.update.ok")
  @JsonValidations(rules = {"name eq ink", "qty le 10"})
  public void c_update() {
  }
}
