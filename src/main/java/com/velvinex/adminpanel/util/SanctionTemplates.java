package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Predefined sanction reasons in English and French, read from {@code sanction-templates.json}
 * under the mod's config folder ({@code [{"reasonEn": "Spam", "reasonFr": "Spam"}, …]}).
 */
public final class SanctionTemplates {

    /** One reason in both languages. */
    public static final class Template {
        public String reasonEn;
        public String reasonFr;

        /** The reason in the viewer's language (English when French is missing). */
        public String reason(ServerPlayer viewer) {
            String lang = viewer.clientInformation() == null ? null : viewer.clientInformation().language();
            boolean french = lang != null && lang.startsWith("fr");
            return french && reasonFr != null && !reasonFr.isBlank() ? reasonFr : reasonEn;
        }
    }

    private SanctionTemplates() {
    }

    public static Iterable<Template> all() {
        List<Template> list = JsonFiles.read("sanction-templates.json", new TypeToken<List<Template>>() {}.getType());
        return list == null ? List.of() : list.stream().filter(t -> t != null && t.reasonEn != null).toList();
    }
}
