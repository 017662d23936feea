package com.iv.mamba.contracts.framework.runner;

import com.iv.mamba.contracts.framework.models.ThreadLocalManager;
import com.iv.mamba.contracts.framework.utils.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContractRunTest {

  @Test
  public void baselineRunSendsEachRequestAndRecordsItsResponse() throws IOException {
    Result result = SuiteRunner.run("baseline", ItemContracts.class, null);
    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    assertEquals(3, result.getRunCount());

    // POST with the default headers and the body, global data filled in.
    String created = baseline("items_create_ok");
    assertTrue(created, created.startsWith("{\"name\":\"pen\",\"color\":\"red\",\"qty\":5,"));
    // GET of the id that create extracted, through the uri.
    assertEquals(JsonUtils.readJsonPath(created, "id"), JsonUtils.readJsonPath(baseline("items_read_ok"), "id"));
    // PUT to the contract's own url.
    assertEquals("ink", JsonUtils.readJsonPath(baseline("items_update_ok"), "name"));

    Failure missing = SuiteRunner.run("baseline", BrokenContracts.class, "missing").getFailures().get(0);
    assertEquals("Expected response status code 2xx but found 404", missing.getMessage());
  }

  @Test
  public void validateRunComparesWithTheBaselineLeniently() throws IOException {
    SuiteRunner.run("baseline", ItemContracts.class, null);
    // No runGroup anywhere: the suite runs as validate, and new ids and time stamps are ignored.
    Result result = SuiteRunner.run(null, ItemContracts.class, null);
    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    assertTrue(Files.exists(Paths.get("target/contracts/actual/items_update_ok_actual.json")));

    // A changed field fails, and the message carries the echoed request id: the default header
    // with global data for create, the contract's own header with the extracted id for read.
    // (The JDK server that the stand-in runs on capitalizes header names.)
    String created = baseline("items_create_ok");
    String read = baseline("items_read_ok");
    writeBaseline("items_create_ok", created.replace("pen", "quill"));
    writeBaseline("items_read_ok", read.replace("pen", "quill"));
    Map<String, String> messages = messages(SuiteRunner.run(null, ItemContracts.class, null));
    assertEquals(messages.toString(), 2, messages.size());
    assertTrue(messages.get("create").contains("[E2erequestid:test-1  ]"));
    assertTrue(messages.get("create").contains("name"));
    String readId = ThreadLocalManager.globalVariables.get().get("itemId");
    assertTrue(messages.get("read").contains("[E2erequestid:item-" + readId + "  ]"));

    // Fields ignored by default-ignore-fields (updatedAt) or the contract (id) do not fail.
    writeBaseline("items_create_ok", created.replaceFirst("\"id\":\\d+", "\"id\":999").replaceFirst("\"updatedAt\":\\d+", "\"updatedAt\":1"));
    writeBaseline("items_read_ok", read);
    assertEquals(0, SuiteRunner.run(null, ItemContracts.class, null).getFailureCount());

    Files.delete(Paths.get("target/contracts/baseline/items_update_ok_baseline.json"));
    messages = messages(SuiteRunner.run(null, ItemContracts.class, null));
    assertEquals(messages.keySet().toString(), "[update]");
    assertTrue(messages.get("update").startsWith("No baseline found"));
  }

  @Test
  public void anUnknownPlaceholderFailsItsTest() throws IOException {
    Result result = SuiteRunner.run("baseline", BrokenContracts.class, "unknownPlaceholder");
    assertEquals(1, result.getFailureCount());
    assertTrue(result.getFailures().get(0).getException() instanceof NullPointerException);
  }

  @Test
  public void aSilentServerFailsWithinTheTimeout() throws IOException {
    // The socket accepts connections into its backlog and never answers.
    try (ServerSocket silent = new ServerSocket(0)) {
      ThreadLocalManager.globalVariables.get().put("hangPort", String.valueOf(silent.getLocalPort()));
      long start = System.currentTimeMillis();
      Result result = SuiteRunner.run("baseline", BrokenContracts.class, "hanging");
      assertTrue(System.currentTimeMillis() - start < 10000);
      assertEquals(1, result.getFailureCount());
      assertTrue(result.getFailures().get(0).getException() instanceof SocketTimeoutException);
    }
  }

  @Test
  public void anAcceptedResponseIsRecordedToo() throws IOException {
    // A 2xx other than 200, 201 and 206, from a server on the hanging contract's port.
    HttpServer accepting = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    accepting.createContext("/", exchange -> {
      byte[] body = "{\"state\":\"queued\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(202, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    accepting.start();
    try {
      ThreadLocalManager.globalVariables.get().put("hangPort", String.valueOf(accepting.getAddress().getPort()));
      assertEquals(0, SuiteRunner.run("baseline", BrokenContracts.class, "hanging").getFailureCount());
      assertEquals("{\"state\":\"queued\"}", baseline("hang_ok"));
    } finally {
      accepting.stop(0);
    }
  }

  private static Map<String, String> messages(Result result) {
    Map<String, String> messages = new HashMap<>();
    result.getFailures().forEach(failure -> messages.put(failure.getDescription().getMethodName(), failure.getMessage()));
    return messages;
  }

  private static String baseline(String contract) throws IOException {
    return new String(Files.readAllBytes(Paths.get("target/contracts/baseline", contract + "_baseline.json")), StandardCharsets.UTF_8);
  }

  private static void writeBaseline(String contract, String json) throws IOException {
    Files.write(Paths.get("target/contracts/baseline", contract + "_baseline.json"), json.getBytes(StandardCharsets.UTF_8));
  }
}
