/*
 * Loads configuration into java.util.Properties from either a plain properties resource or a YAML
 * resource. For a .yml name, the YAML is read into a map and flattened by toProperty into a
 * multimap with dotted keys. ymlToProperty then writes that multimap to a temporary properties
 * file, which load reads back as UTF-8 and deletes. Any other name is loaded directly from the
 * stream returned by TaomuResourceFileUtil.read. Checked exceptions leave these methods unchecked,
 * through SneakyThrows or Exceptions.sneakyThrow.
 */
package cool.taomu.util;

import com.google.common.collect.ArrayListMultimap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.yaml.snakeyaml.Yaml;

public class PropertyUtils {

    @SneakyThrows
    public static Properties load(String name) {
        return load(name, PropertyUtils.class.getClass());
    }

    @SneakyThrows
    public static Properties load(String name, Class<?> zlass) {
        // Only the exact .yml suffix selects the YAML path; every other name, including one ending
        // in .yaml, goes to the plain loader.
        if (name.endsWith(".yml")) {
            Properties props = new Properties();
            File fpath = ymlToProperty(name);
            try (final FileInputStream in = new FileInputStream(fpath);) {
                // ymlToProperty writes the file as UTF-8, so it is read back with the same
                // charset.
                props.load(new InputStreamReader(in, "UTF-8"));
                // The delete call runs only after load succeeds; if load throws, the temporary
                // file is not removed.
                fpath.delete();
            }
            return props;
        }

        Properties plain = new Properties();
        try (
                final InputStream in = TaomuResourceFileUtil.read(name);
        ) {
            // Properties.load(InputStream) reads the bytes as ISO 8859-1, so characters outside
            // that set must appear as unicode escapes in the file.
            plain.load(in);
        }
        return plain;
    }

    /**
     * Flattens nested YAML into dotted keys, e.g. a: {b: 1} gives the key a.b with the value 1.
     */
    @SneakyThrows
    public static ArrayListMultimap<String, Object> ymlToMultimap(String name) {
        ArrayListMultimap<String, Object> m = ArrayListMultimap.create();
        Yaml yml = new Yaml();
        Map<String, Object> results;
        try (final InputStream in = TaomuResourceFileUtil.read(name);) {
            results = yml.loadAs(in, Map.class);
        }
        // With no key, toProperty keeps the top-level keys as they are.
        toProperty(m, null, results);
        return m;
    }

    /**
     * Writes what ymlToMultimap returns as a temporary properties file, e.g. a: {b: 1} gives the
     * line a.b=1.
     */
    @SneakyThrows
    public static File ymlToProperty(String name) {
        ArrayListMultimap<String, Object> m = ymlToMultimap(name);
        // The file is created in the default temporary directory and is not deleted here; load
        // deletes it after reading.
        File pfile = File.createTempFile(UUID.randomUUID().toString(), ".properties");
        BiConsumer<String, Object> writeLine = ((k, v) -> {
            try {
                // Backslashes and line breaks are escaped, and in keys also the separators, spaces
                // and comment marks, so Properties.load reads back the same text.
                String key = k.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replaceAll("[=:#!\\s]", "\\\\$0");
                // Only the first leading whitespace character is escaped, because load skips
                // whitespace only until the value starts; separators later in the value need no
                // escape.
                String value = String.valueOf(v).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replaceFirst("^\\s", "\\\\$0");
                String joined = IterableExtensions.join(Collections.unmodifiableList(CollectionLiterals.newArrayList(key, value)), "=");
                // Each line is appended with its own write call. A key that holds several values
                // produces several lines with that key, for example a: [1, 2] gives a=1 and a=2,
                // and Properties.load keeps only the last line read.
                FileUtils.writeStringToFile(pfile, joined + "\n", "UTF-8", true);
            } catch (Throwable e) {
                throw Exceptions.sneakyThrow(e);
            }
        });
        // Values under one key are visited in the order they were added.
        m.forEach(writeLine);
        return pfile;
    }

    /**
     * Recursively flattens a map into dotted keys, using key as the prefix, or no prefix when key
     * is null or blank. For example, {a: {b: 1, c: [2, {d: 3}]}} gives a.b with 1, a.c with 2 and
     * a.c.d with 3.
     */
    private static void toProperty(ArrayListMultimap<String, Object> convert, String key, Map<String, Object> map) {
        BiConsumer<String, Object> visit = (k, v) -> {
            String namespaceValue = null;
            if (StringUtils.isNotBlank(key)) {
                namespaceValue = IterableExtensions.join(Collections.unmodifiableList(CollectionLiterals.newArrayList(key, k)), ".");
            } else {
                namespaceValue = k;
            }
            // A final copy is needed because the nested lambda below captures it, and
            // namespaceValue is assigned in two branches.
            final String namespace = namespaceValue;
            if (v instanceof Map) {
                toProperty(convert, namespace, (Map<String, Object>) v);
            } else if (v instanceof List<?>) {
                // Every list item shares the list's key: a scalar item is added as one more value
                // under that key, and a map item is flattened with that key as its prefix, so list
                // indexes never appear in keys. A list nested directly inside a list is stored as
                // a single value.
                Consumer<Object> addItem = ((it) -> {
                    if (it instanceof Map) {
                        toProperty(convert, namespace, (Map<String, Object>) it);
                    } else {
                        convert.put(namespace, it);
                    }
                });
                ((List<Object>) v).forEach(addItem);
            } else {
                // A null YAML value is stored as null; ArrayListMultimap accepts it, and
                // ymlToProperty writes it as the text null.
                convert.put(namespace, v);
            }
        };
        map.forEach(visit);
    }

}
