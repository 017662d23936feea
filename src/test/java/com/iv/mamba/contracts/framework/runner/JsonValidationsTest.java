/*
 * Runs RuleContracts once as a baseline and checks, by method name, which of its eight tests fail
 * and with what message.
 */
package com.iv.mamba.contracts.framework.runner;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonValidationsTest {

  @Test
  public void eachRuleHoldsOrFailsAsWritten() throws IOException {
    Result result = SuiteRunner.run("baseline", RuleContracts.class, null);
    // A TreeMap sorts the method names, so the keySet string below has a fixed order;
    // String.valueOf turns a null message into "null".
    Map<String, String> messages = new TreeMap<>();
    result.getFailures().forEach(failure -> messages.put(failure.getDescription().getMethodName(), String.valueOf(failure.getMessage())));

    assertEquals(8, result.getRunCount());
    // Only allHold passes, so seven of the eight runs fail.
    assertEquals("[eqFails, exFails, geFails, gtFails, leFails, ltFails, unknownOperator]", messages.keySet().toString());
    assertEquals("expected:<[pen]> but was:<[ink]>", messages.get("eqFails"));
    assertTrue(messages.get("exFails").startsWith("Field does not exist:"));
    assertEquals("Supported validation operations: eq | ex | ge | le | gt | lt. But found: is", messages.get("unknownOperator"));
  }
}
