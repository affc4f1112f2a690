// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;

/**
 * Holds literal or translatable text with siblings and a style; getString resolves keys only from
 * the en_us.json files found under assets on the classpath, read once, not from the language the
 * game has selected. Unlike the game's class, this stub overrides neither equals nor hashCode, so
 * two components with the same text, siblings and style compare unequal here.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.withFormat(f);
        return this;
    }

    public MutableComponent m_130948_(Style other) {
        style = style.merge(other);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text here, whereas the game's toString prints the component's contents,
        // siblings and style as a structure.
        return getString();
    }

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    /** The en_us text of the key (the key itself when missing), with %s and %n$s filled from the args. */
    private String translate() {
        String pattern = Lang.get().getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i < args.length ? args[i] : "";
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Every assets/&lt;namespace&gt;/lang/en_us.json found on the classpath, read once. */
    private static final class Lang {
        private static Map<String, String> map;

        static synchronized Map<String, String> get() {
            if (map == null) {
                map = new HashMap<>();
                try {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    if (cl == null) cl = MutableComponent.class.getClassLoader();
                    Set<String> namespaces = new TreeSet<>();
                    for (URL root : Collections.list(cl.getResources("assets"))) namespaces.addAll(namespaces(root));
                    for (String ns : namespaces) {
                        for (URL lang : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                            try (InputStream in = lang.openStream()) {
                                parseInto(new String(in.readAllBytes(), StandardCharsets.UTF_8), map);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read language files", e);
                }
            }
            return map;
        }

        private static List<String> namespaces(URL root) throws Exception {
            List<String> out = new ArrayList<>();
            if (root.getProtocol().equals("file")) {
                try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                    dirs.filter(Files::isDirectory).forEach(d -> out.add(d.getFileName().toString()));
                }
            } else if (root.openConnection() instanceof JarURLConnection jar) {
                jar.getJarFile().stream().map(e -> e.getName())
                        .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                        .forEach(n -> out.add(n.split("/")[1]));
            }
            return out;
        }

        /** Reads a flat JSON object of strings. */
        private static void parseInto(String json, Map<String, String> into) throws IOException {
            int[] pos = {json.indexOf('{') + 1};
            while (true) {
                skip(json, pos);
                if (json.charAt(pos[0]) == '}') return;
                String k = string(json, pos);
                skip(json, pos);
                pos[0]++; // ':'
                skip(json, pos);
                into.put(k, string(json, pos));
                skip(json, pos);
                if (json.charAt(pos[0]) == ',') pos[0]++;
            }
        }

        private static void skip(String s, int[] pos) {
            while (Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
        }

        private static String string(String s, int[] pos) throws IOException {
            if (s.charAt(pos[0]) != '"') throw new IOException("Expected a string at " + pos[0]);
            StringBuilder sb = new StringBuilder();
            int i = pos[0] + 1;
            for (char c; (c = s.charAt(i)) != '"'; i++) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = s.charAt(++i);
                switch (c) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'u' -> {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> sb.append(c);
                }
            }
            pos[0] = i + 1;
            return sb.toString();
        }
    }
}
