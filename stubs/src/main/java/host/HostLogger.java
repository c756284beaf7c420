// Stand-in for the Fabric loader's Mixin logger: prints Mixin's log lines to System.err.
package host;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * A Mixin logger that writes INFO and more severe lines, with any stack trace,
 * to {@code System.err} (Mixin's default logger drops them, and stdout is kept
 * clean for Surefire). DEBUG and TRACE lines are dropped.
 */
final class HostLogger extends LoggerAdapterAbstract {
    HostLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "Host console logger";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (level.compareTo(Level.INFO) > 0) {
            return;
        }
        FormattedMessage formatted = new FormattedMessage(message, params);
        System.err.printf("[%s/%s] %s%n", getId(), level, formatted.getMessage());
        if (formatted.hasThrowable()) {
            formatted.getThrowable().printStackTrace();
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level.compareTo(Level.INFO) > 0) {
            return;
        }
        System.err.printf("[%s/%s] %s%n", getId(), level, message);
        if (t != null) {
            t.printStackTrace();
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
