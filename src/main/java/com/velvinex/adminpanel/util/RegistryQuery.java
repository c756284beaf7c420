package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Parses the registry console's filter syntax: plain words narrow by id,
 * {@code @mod} narrows by mod namespace, and {@code #tag} narrows to the
 * members of a registry tag. Tag resolution is the caller's job because it
 * needs the live registry.
 */
public final class RegistryQuery {

    private final List<String> mods = new ArrayList<>();
    private final List<Identifier> tags = new ArrayList<>();
    private final List<String> words = new ArrayList<>();

    private RegistryQuery() {
    }

    /**
     * A null query gives an empty query that matches every id. Input is lowercased with
     * Locale.ROOT, and a bare "@" or "#" has nothing after it, so it is kept as a plain word.
     */
    public static RegistryQuery parse(@Nullable String query) {
        RegistryQuery q = new RegistryQuery();
        if (query == null) return q;
        // Trimming first stops leading whitespace from producing an empty first token. An empty
        // query still splits into one empty token, which is skipped below.
        for (String token : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            if (token.startsWith("@") && token.length() > 1) {
                q.mods.add(token.substring(1));
            } else if (token.startsWith("#") && token.length() > 1) {
                String id = token.substring(1);
                // A tag without a namespace defaults to vanilla, so "#logs" becomes
                // "minecraft:logs". A tag that does not parse is dropped without a trace.
                Identifier tag = Identifier.tryParse(id.contains(":") ? id : "minecraft:" + id);
                if (tag != null) {
                    q.tags.add(tag);
                }
            } else {
                q.words.add(token);
            }
        }
        return q;
    }

    public boolean isEmpty() {
        return mods.isEmpty() && tags.isEmpty() && words.isEmpty();
    }

    /** Tags to resolve against the live registry before {@link #matchesId}. */
    public List<Identifier> tags() {
        return tags;
    }

    /** Whether an id passes the mod and word filters (tags are the caller's set). */
    public boolean matchesId(Identifier id) {
        if (!mods.isEmpty()) {
            boolean any = false;
            for (String m : mods) {
                // Namespaces match by prefix and any one mod is enough, so "@cre" matches
                // "create". Words, by contrast, must all match.
                if (id.getNamespace().startsWith(m)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        if (words.isEmpty()) {
            return true;
        }
        // Underscores become spaces on both sides. The text includes the namespace, so the word
        // "minecraft" matches every vanilla id.
        String text = id.toString().replace('_', ' ');
        for (String w : words) {
            if (!text.contains(w.replace('_', ' '))) {
                return false;
            }
        }
        return true;
    }
}
