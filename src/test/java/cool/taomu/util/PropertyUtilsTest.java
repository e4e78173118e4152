/*
 * Tests PropertyUtils reading .properties and .yml files from the class path or a file path, and
 * its flattening of yml into dotted keys, both as Properties and as a multimap that keeps repeated
 * keys.
 */
package cool.taomu.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ArrayListMultimap;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertyUtilsTest {

    @Test
    public void loadReadsPropertiesAndFlattensYml() {
        assertEquals("hello from a properties file", PropertyUtils.load("taomu.properties").getProperty("greeting"));
        Properties yml = PropertyUtils.load("taomu.yml");
        assertEquals("陶木", yml.getProperty("title"));
        // Nested yml keys are joined with dots, so host under server reads as server.host.
        assertEquals("localhost", yml.getProperty("server.host"));
        // Numbers come back as strings in Properties, e.g. "8080".
        assertEquals("8080", yml.getProperty("server.port"));
    }

    @Test
    public void loadReadsAFilePathBeforeTheClassPathAndFailsOnAMissingName(@TempDir Path dir) throws Exception {
        // The temp file's greeting differs from the class-path one, so the result shows the file
        // path was read.
        Path file = Files.writeString(dir.resolve("taomu.properties"), "greeting=from a file\n");
        assertEquals("from a file", PropertyUtils.load(file.toString()).getProperty("greeting"));
        // A path with neither a file nor a class-path resource raises FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> PropertyUtils.load(dir.resolve("missing.properties").toString()));
    }

    @Test
    public void ymlToMultimapKeepsEveryValueOfARepeatedKey() {
        // Values of a repeated flattened key keep file order: ann then bob.
        assertEquals(Arrays.asList("ann", "bob"), PropertyUtils.ymlToMultimap("taomu.yml").get("users.name"));
    }

    @Test
    public void ymlListsOfScalarsAndSeparatorsReadBack(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("scalars.yml"), "tags: [red, green]\npaths:\n  home: C:\\taomu\\new\n  \"a=b\": c\n  ports: [80, 443]\n");
        ArrayListMultimap<String, Object> m = PropertyUtils.ymlToMultimap(file.toString());
        assertEquals(Arrays.asList("red", "green"), m.get("tags"));
        // Flow lists give one multimap value per item, and numbers stay Integers there.
        assertEquals(Arrays.asList(80, 443), m.get("paths.ports"));
        Properties yml = PropertyUtils.load(file.toString());
        // Backslashes and an = inside a key survive the round trip into Properties.
        assertEquals("C:\\taomu\\new", yml.getProperty("paths.home"));
        assertEquals("c", yml.getProperty("paths.a=b"));
    }
}
