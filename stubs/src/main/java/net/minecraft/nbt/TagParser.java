// Stand-in for Minecraft's TagParser: reads SNBT text ({key: value, list: [..], n: 3L, s: "text"}) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An SNBT reader. */
public final class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** The whole text as one compound; anything but trailing blanks after it is an error. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skip();
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (pos >= s.length() || s.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < s.length() && s.charAt(pos) == c;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        while (true) {
            skip();
            String key = peek('"') || peek('\'') ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, value());
            if (peek(',')) {
                pos++;
                // SNBT as written by mods may end a compound with a newline instead of a comma; both read the same.
                if (peek('}')) break;
                continue;
            }
            if (peek('}')) break;
            // FTB-style SNBT separates entries by line breaks alone.
            if (pos < s.length()) continue;
            throw error("Expected '}'");
        }
        pos++;
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        return scalar(unquoted());
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        // Typed arrays [I; 1, 2], [L; ..], [B; ..] read as plain lists of numbers.
        if (pos + 1 < s.length() && "BIL".indexOf(s.charAt(pos)) >= 0 && s.charAt(pos + 1) == ';') pos += 2;
        ListTag list = new ListTag();
        if (peek(']')) {
            pos++;
            return list;
        }
        while (true) {
            list.add(value());
            if (peek(',')) {
                pos++;
                if (peek(']')) break;
                continue;
            }
            if (peek(']')) break;
            // Items with only blanks between them, as in [1 2 3], are read as three items;
            // Minecraft's reader rejects list items that are not separated by commas.
            if (pos < s.length()) continue;
            throw error("Expected ']'");
        }
        pos++;
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            // A backslash keeps the next character as it is, so \n gives n; Minecraft's reader
            // keeps only an escaped quote or backslash this way and rejects or translates the
            // rest.
            if (c == '\\' && pos < s.length()) {
                b.append(s.charAt(pos++));
            } else if (c == q) {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
            pos++;
        }
        return s.substring(start, pos);
    }

    private Tag scalar(String word) throws CommandSyntaxException {
        if (word.isEmpty()) throw error("Expected value");
        if (word.equals("true")) return new NumericTag((byte) 1);
        if (word.equals("false")) return new NumericTag((byte) 0);
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String body = word.substring(0, word.length() - 1);
            switch (last) {
                case 'b': return new NumericTag(Byte.parseByte(body));
                case 's': return new NumericTag(Short.parseShort(body));
                case 'l': return new NumericTag(Long.parseLong(body));
                case 'f': return new NumericTag(Float.parseFloat(body));
                case 'd': return new NumericTag(Double.parseDouble(body));
                default:
                    if (word.matches("[-+]?\\d+")) return new NumericTag(Integer.parseInt(word));
                    if (word.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return new NumericTag(Double.parseDouble(word));
            }
        } catch (NumberFormatException e) {
            // Not a number after all: a plain word.
        }
        return StringTag.valueOf(word);
    }
}
