/*
 * Each test posts the same items.create.ok contract and checks the response with @JsonValidations
 * rules; the failing tests sit just past each operator's boundary for qty 5.
 */
package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.filters.ContractAnnotationProcessorRule;
import com.iv.mamba.contracts.framework.filters.ContractInfo;
import com.iv.mamba.contracts.framework.filters.JsonValidations;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Fixture suite: @JsonValidations rules on the created item {"name":"pen","qty":5,...}.
 */
@RunWith(MambaRunner.class)
public class RuleContracts {

  @Rule
  public ContractAnnotationProcessorRule rule = new ContractAnnotationProcessorRule();

  /**
   * All six hold for qty 5, since gt 4 and lt 6 are strict and ge 5 and le 5 include 5; ex takes
   * no value.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = {"name eq pen", "qty ex", "qty gt 4", "qty lt 6", "qty ge 5", "qty le 5"})
  public void allHold() {
  }

  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "name eq ink")
  public void eqFails() {
  }

  /**
   * 5 gt 5 fails because gt is strict.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "qty gt 5")
  public void gtFails() {
  }

  /**
   * 5 lt 5 fails for the same reason.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "qty lt 5")
  public void ltFails() {
  }

  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "qty ge 6")
  public void geFails() {
  }

  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "qty le 4")
  public void leFails() {
  }

  /**
   * The item has no size field, so ex fails with "Field does not exist:".
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "size ex")
  public void exFails() {
  }

  /**
   * is is not among eq, ex, ge, le, gt and lt, so the test fails with a message that lists the
   * supported operations and names is.
   */
  @Test
  @ContractInfo(contractName = "items.create.ok")
  @JsonValidations(rules = "qty is 5")
  public void unknownOperator() {
  }
}
