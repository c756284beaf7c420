// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.chat.CrossServerChat): chat text as it travels between servers.
package com.velvinex.bridge.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** Turns a chat line into the JSON text form the other servers rebuild it from. */
public final class CrossServerChat {

    private CrossServerChat() {
    }

    public static String toJson(Component component, HolderLookup.Provider registries) {
        return tree(component).toString();
    }

    /** One node: its own text, colour and boldness, then its siblings under {@code extra}. */
    private static JsonObject tree(Component component) {
        JsonObject node = new JsonObject();
        JsonArray extra = new JsonArray();
        int siblings = 0;
        for (Component sibling : component.getSiblings()) {
            siblings += sibling.getString().length();
            extra.add(tree(sibling));
        }
        String all = component.getString();
        node.addProperty("text", all.substring(0, all.length() - siblings));
        Style style = component.getStyle();
        if (style.color() != null) node.addProperty("color", style.color().name().toLowerCase(Locale.ROOT));
        if (style.bold()) node.addProperty("bold", true);
        if (!extra.isEmpty()) node.add("extra", extra);
        return node;
    }
}
