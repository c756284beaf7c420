// Part of the host stand-in (Minecraft + Fabric loader): where what players receive is printed.
package host;

import java.util.ArrayList;
import java.util.List;

/** Tagged output lines: printed on stdout and kept for the caller of the current console line. */
public final class Out {

    private static final List<String> CAPTURED = new ArrayList<>();

    private Out() {
    }

    public static synchronized void line(String text) {
        CAPTURED.add(text);
        System.out.println(text);
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(CAPTURED);
        CAPTURED.clear();
        return out;
    }
}
