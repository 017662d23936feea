package com.iv.mamba.contracts.framework.runner;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.Result;

import static org.junit.Assert.assertEquals;

public class MambaRunnerTest {

  @Test
  public void runGroupListsSkipTestsAsIgnored() throws IOException {
    // Only the test case items.create.ok is included: "later" runs, "failing" is skipped.
    assertCounts(SuiteRunner.run("caseOnly", StopOnFailureContracts.class, null), 1, 1, 0);
    // The feature is included, the test case items.read.missing excluded.
    assertCounts(SuiteRunner.run("caseExcluded", StopOnFailureContracts.class, null), 1, 1, 0);
    // Only another feature is included.
    assertCounts(SuiteRunner.run("otherFeature", StopOnFailureContracts.class, null), 0, 2, 0);
    // All test cases are included, but the feature is excluded.
    assertCounts(SuiteRunner.run("featureExcluded", StopOnFailureContracts.class, null), 0, 2, 0);
  }

  @Test
  public void stopOnFailureSkipsTheRestOfTheClass() throws IOException {
    assertCounts(SuiteRunner.run("baseline", StopOnFailureContracts.class, null), 1, 1, 1);
  }

  private static void assertCounts(Result result, int run, int ignored, int failed) {
    assertEquals("run", run, result.getRunCount());
    assertEquals("ignored", ignored, result.getIgnoreCount());
    assertEquals("failed", failed, result.getFailureCount());
  }
}
