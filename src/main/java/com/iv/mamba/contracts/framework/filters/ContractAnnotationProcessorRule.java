/*
 * A JUnit rule that reads the @ContractInfo, @Extract and @JsonValidations annotations from each
 * test method and packs them into a ContractAnnotationData when the statement runs. It then passes
 * that data to a new ContractSteps, but only when @ContractInfo is present. Parse and JSON errors
 * from the run surface as test failures.
 */
package com.iv.mamba.contracts.framework.filters;

import com.iv.mamba.contracts.framework.models.ContractAnnotationData;
import com.iv.mamba.contracts.framework.runner.ContractSteps;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.parser.ParseException;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractAnnotationProcessorRule implements TestRule {

    private static final Logger log = LoggerFactory.getLogger(ContractAnnotationProcessorRule.class);

    @Override
    public Statement apply(Statement base, Description description) {
        // The annotations are read once in apply and captured by the returned statement; each
        // lookup yields null when the method lacks that annotation.
        ContractInfo contractInfo = description.getAnnotation(ContractInfo.class);
        Extract extract = description.getAnnotation(Extract.class);
        JsonValidations jsonValidations = description.getAnnotation(JsonValidations.class);
        return new Statement() {
            public void evaluate() throws IOException {

                ContractAnnotationData annotationData = new ContractAnnotationData();
                annotationData.setContractInfo(contractInfo);
                annotationData.setExtract(extract);
                annotationData.setJsonValidations(jsonValidations);
                ContractSteps step = new ContractSteps();

                try {
                    // Only methods annotated with @ContractInfo are run as contract tests
                    if (null != contractInfo)
                    {
                        step.runTest(annotationData);
                    }
                } catch (ParseException e) {
                    // Wrapping in AssertionError makes JUnit report a parse or JSON error as a
                    // failed assertion, while IOException passes through as declared.
                    throw new AssertionError(e);
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }

            }
        };
    }
}
