// Stand-in for Minecraft's Registry: ids to values and back, with a default value, and tags read from
// every data/<namespace>/tags/<kind>/*.json on the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final String tagKind;
    private final Identifier defaultKey;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private Map<Identifier, Set<T>> tags;

    public Registry(String tagKind, Identifier defaultKey) {
        this.tagKind = tagKind;
        this.defaultKey = defaultKey;
    }

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id replaces the earlier value and leaves that value's reverse entry;
        // Minecraft's registry rejects a duplicate id.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        // Tags load on the first query and are kept, so values registered later join no tag;
        // Minecraft binds tags when data packs load.
        if (tags == null) {
            tags = loadTags();
        }
        return tags.getOrDefault(tag.location(), Set.of()).contains(value);
    }

    private Map<Identifier, Set<T>> loadTags() {
        Map<Identifier, Set<T>> loaded = new HashMap<>();
        Pattern file = Pattern.compile("data/([^/]+)/tags/" + tagKind + "/(.+)\\.json");
        try {
            Enumeration<URL> roots = Registry.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    for (JarEntry entry : java.util.Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries())) {
                        readTag(loaded, file.matcher(entry.getName()), new URL(root, "/" + entry.getName()));
                    }
                } else {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        for (Path path : (Iterable<Path>) walk::iterator) {
                            String name = base.relativize(path).toString().replace('\\', '/');
                            readTag(loaded, file.matcher(name), path.toUri().toURL());
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read tags", e);
        }
        return loaded;
    }

    private void readTag(Map<Identifier, Set<T>> loaded, Matcher name, URL url) throws IOException {
        if (!name.matches()) {
            return;
        }
        Set<T> members = loaded.computeIfAbsent(Identifier.fromNamespaceAndPath(name.group(1), name.group(2)), k -> new HashSet<>());
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                // Plain id strings only: no #tag references, object entries or replace flag, as
                // Minecraft has; unregistered ids are dropped where Minecraft fails the tag.
                T member = byId.get(Identifier.parse(value.getAsString()));
                if (member != null) {
                    members.add(member);
                }
            }
        }
    }
}
