/*
 * Stand-in for the HTTP JSON API under contract test: a small items service on localhost,
 * written on the JDK's com.sun.net.httpserver only. Start it with: java stubs/ItemsApi.java <port>
 *
 * POST /items stores the posted JSON object under a new numeric id and answers it with "id" and
 * an "updatedAt" time stamp; GET /items/{id} answers the stored item and PUT /items/{id}
 * replaces it. An unknown id gets 404 and a body that is not a JSON object 400, each with
 * {"errors":[{"message":"..."}]}. An e2erequestid request header is echoed back.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ItemsApi {

  private static final Map<Long, String> items = new ConcurrentHashMap<>();
  private static final AtomicLong lastId = new AtomicLong();

  public static void main(String[] args) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/items", ItemsApi::handle);
    server.start();
    System.out.println("ItemsApi listening on localhost:" + args[0]);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String requestId = exchange.getRequestHeaders().getFirst("e2erequestid");
    if (requestId != null) {
      exchange.getResponseHeaders().add("e2erequestid", requestId);
    }
    String method = exchange.getRequestMethod();
    String idPart = exchange.getRequestURI().getPath().replaceFirst("^/items/?", "");
    if (idPart.isEmpty() && method.equals("POST")) {
      store(exchange, lastId.incrementAndGet(), 201);
    } else if (!idPart.matches("\\d+") || !items.containsKey(Long.parseLong(idPart))) {
      error(exchange, 404, "No item " + idPart);
    } else if (method.equals("GET")) {
      send(exchange, 200, items.get(Long.parseLong(idPart)));
    } else if (method.equals("PUT")) {
      store(exchange, Long.parseLong(idPart), 200);
    } else {
      error(exchange, 405, "Method not allowed: " + method);
    }
  }

  private static void store(HttpExchange exchange, long id, int status) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
    if (!body.startsWith("{") || !body.endsWith("}")) {
      error(exchange, 400, "Body must be a JSON object");
      return;
    }
    String fields = body.substring(1, body.length() - 1).trim();
    String item = "{" + fields + (fields.isEmpty() ? "" : ",") + "\"id\":" + id + ",\"updatedAt\":" + System.nanoTime() + "}";
    items.put(id, item);
    send(exchange, status, item);
  }

  private static void error(HttpExchange exchange, int status, String message) throws IOException {
    send(exchange, status, "{\"errors\":[{\"message\":\"" + message.replace("\"", "'") + "\"}]}");
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
