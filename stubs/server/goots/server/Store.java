// Replacement server (tests only): the in-memory JSON store behind every endpoint, loaded from data.json.
package goots.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;

final class Store {
    final JsonObject root;
    final Path dir;
    final long startedAt = System.currentTimeMillis();
    final Map<String, byte[]> blobs = new HashMap<>();
    final Map<String, String> blobTypes = new HashMap<>();
    private long seq = 1000;

    private Store(JsonObject root, Path dir) {
        this.root = root;
        this.dir = dir;
        relative(root);
    }

    static Store load(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        return new Store(root, file.toAbsolutePath().getParent());
    }

    /** Fields written "name@min" / "name@day" in the data file are times relative to the start: made absolute here. */
    private void relative(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) relative(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Entry<String, JsonElement> en : new ArrayList<>(o.entrySet())) {
                String k = en.getKey();
                if (k.endsWith("@min")) {
                    o.remove(k);
                    o.addProperty(k.substring(0, k.length() - 4), startedAt + Math.round(en.getValue().getAsDouble() * 60000));
                } else if (k.endsWith("@day")) {
                    o.remove(k);
                    o.addProperty(k.substring(0, k.length() - 4), date(startedAt + en.getValue().getAsLong() * 86400000L, "yyyy-MM-dd"));
                } else {
                    relative(en.getValue());
                }
            }
        }
    }

    static String date(long t, String fmt) {
        return new SimpleDateFormat(fmt).format(new Date(t));
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    JsonArray array(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        if (!root.has(name)) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : array(name)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(name)) if (p.test(o)) l.add(o);
        return l;
    }

    JsonObject find(String name, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(name)) if (value.equals(str(o, field))) return o;
        return null;
    }

    JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : list(name)) if (p.test(o)) return o;
        return null;
    }

    JsonObject add(String name, JsonObject o) {
        array(name).add(o);
        return o;
    }

    int remove(String name, Predicate<JsonObject> p) {
        JsonArray a = array(name);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String field) {
        String s = str(o, field);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
