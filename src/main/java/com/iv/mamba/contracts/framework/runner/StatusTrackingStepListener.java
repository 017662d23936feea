package com.iv.mamba.contracts.framework.runner;

import net.serenitybdd.core.listeners.AbstractStepListener;
import net.thucydides.core.model.TestOutcome;

/**
 * Registered on the StepEventBus by MambaRunner; remembers whether any test of its run has
 * failed, so that @Feature(stopOnFailure = true) can skip the rest.
 */
public class StatusTrackingStepListener extends AbstractStepListener {

	private boolean testFailed;

	@Override
	public void testFailed(TestOutcome testOutcome, Throwable cause) {
		testFailed = true;
	}

	@Override
	public void testStarted(String description, String id) {
	}

	@Override
	public void testRunFinished() {
	}

	public boolean anyTestFailed() {
		return testFailed;
	}
}
