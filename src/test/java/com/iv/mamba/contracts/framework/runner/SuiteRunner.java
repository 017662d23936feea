package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.models.ThreadLocalManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Starts the stand-in API (stubs/ItemsApi.java) once per test JVM on a free localhost port, handed
 * on as {{stubPort}}, and runs fixture suites through JUnitCore in a run group, as a user's build
 * runs them.
 */
class SuiteRunner {

  private static String stubPort;

  /**
   * A null runGroup clears the runGroup system property; a null method runs the whole suite.
   */
  static Result run(String runGroup, Class<?> suite, String method) throws IOException {
    if (runGroup == null) {
      System.clearProperty("runGroup");
    } else {
      System.setProperty("runGroup", runGroup);
    }
    ThreadLocalManager.globalVariables.get().put("stubPort", stubPort());
    return new JUnitCore().run(method == null ? Request.aClass(suite) : Request.method(suite, method));
  }

  private static synchronized String stubPort() throws IOException {
    if (stubPort == null) {
      try (ServerSocket socket = new ServerSocket(0)) {
        stubPort = String.valueOf(socket.getLocalPort());
      }
      Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ItemsApi.java", stubPort)
              .redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
      // The stand-in prints one line once it listens.
      new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }
    return stubPort;
  }
}
