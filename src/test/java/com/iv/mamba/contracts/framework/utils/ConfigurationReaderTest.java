/*
 * Tests ConfigurationReader's per-file cache and its key lookup in contract-filter.yaml, and also
 * JsonUtils.readJsonPath. loadProperties returns how many keys it read, and 0 for a file that is
 * already cached, absent or empty; reloadProperties reads a cached file again.
 */
package com.iv.mamba.contracts.framework.utils;

import com.jayway.jsonpath.PathNotFoundException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConfigurationReaderTest {

  @Test
  public void loadCachesEachFileAndReloadReadsItAgain() throws IOException {
    // Files relative to the working directory, as a path that is not on the classpath.
    write("target/reader.properties", "reader.key=one\n");
    write("target/reader.yaml", "first: one\nsecond: [a, b]\n");
    assertTrue(ConfigurationReader.loadProperties("target/reader.properties") > 0);
    // The two top-level keys first and second give 2.
    assertEquals(2, ConfigurationReader.loadProperties("target/reader.yaml"));

    write("target/reader.properties", "reader.key=two\n");
    write("target/reader.yaml", "first: two\n");
    // The file is already cached, so the rewrite is not read: this returns 0, and the old values
    // still answer the lookups below.
    assertEquals(0, ConfigurationReader.loadProperties("target/reader.yaml"));
    assertEquals("one", ConfigurationReader.getProperty("target/reader.properties", "reader.key"));
    assertEquals(Arrays.asList("a", "b"), ConfigurationReader.getProperty("target/reader.yaml", "second"));

    ConfigurationReader.reloadProperties("target/reader.properties");
    // The rewritten yaml has one key, first, so reloading returns 1.
    assertEquals(1, ConfigurationReader.reloadProperties("target/reader.yaml"));
    assertEquals("two", ConfigurationReader.getProperty("target/reader.properties", "reader.key"));
    assertEquals("two", ConfigurationReader.getProperty("target/reader.yaml", "first"));
    // A loaded .properties file is searched first by getProperty(key).
    assertEquals("two", ConfigurationReader.getProperty("reader.key"));
    // A missing file loads nothing and does not throw.
    assertEquals(0, ConfigurationReader.loadProperties("target/absent.yaml"));
    write("target/empty.yaml", "# only a comment\n");
    assertEquals(0, ConfigurationReader.loadProperties("target/empty.yaml"));
    // A yaml file with only a comment holds no keys, so the lookup gives null.
    assertNull(ConfigurationReader.getProperty("target/empty.yaml", "first"));
  }

  @Test
  public void getPropertyReadsContractFilterYamlByDottedPath() {
    // Dotted keys reach into contract-filter.yaml: items.create.ok.uri is the create contract's
    // uri.
    assertEquals("/items", ConfigurationReader.getProperty("items.create.ok.uri"));
    assertEquals("2", ConfigurationReader.getProperty("timeoutInSecs"));
    assertEquals(Arrays.asList("items.create.ok"), ConfigurationReader.getProperty("caseOnly.execute.testcase.include"));
    // A key whose value is a mapping comes back as a Map.
    Map<?, ?> globalData = (Map<?, ?>) ConfigurationReader.getProperty("global-data");
    assertEquals("red", globalData.get("color"));
    // An absent path gives null rather than an exception.
    assertNull(ConfigurationReader.getProperty("items.create.absent"));
  }

  @Test
  public void readJsonPathReadsTheValueAtThePath() {
    // Index 1 of [1,2] is 2, returned as the string "2".
    assertEquals("2", JsonUtils.readJsonPath("{\"a\":{\"b\":[1,2]}}", "$.a.b[1]"));
    try {
      // A path that is not in the JSON throws PathNotFoundException, so reaching fail() means the
      // test failed.
      JsonUtils.readJsonPath("{\"a\":1}", "$.b");
      fail();
    } catch (PathNotFoundException expected) {
    }
  }

  private static void write(String path, String text) throws IOException {
    Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
  }
}
