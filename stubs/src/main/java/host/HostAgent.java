// Stand-in for the Fabric loader's class transformation: a Java agent that applies the mod's Mixins at class-load time.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The host's Java agent ({@code -javaagent:target/host-agent.jar}). In {@code premain}
 * it starts the real Mixin library with {@link HostMixinService}, on the CLIENT side
 * (so common and client mixins both apply), adds the mod's mixin config, moves to the
 * DEFAULT phase and makes the one Mixin transformer; then every class the system
 * class loader defines, outside the library, JDK, host and mixin packages, goes
 * through that transformer. If the config is not on the class path it does nothing.
 * The JVM swallows exceptions thrown by a class file transformer, so each one is
 * printed to {@code System.err} and the first is kept for {@link #failure()}.
 */
public final class HostAgent {
    static final String CONFIG = "arcadiaadminpanel.mixins.json";
    static final String MIXIN_PACKAGE = "com.velvinex.adminpanel.mixin.";
    private static final String[] SKIPPED = {
        "java.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.",
        "org.slf4j.", "org.junit.", "host.", MIXIN_PACKAGE
    };
    private static volatile Throwable failure;

    private HostAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        if (HostAgent.class.getClassLoader().getResource(CONFIG) == null) {
            return;
        }
        try {
            inst.addTransformer(new Hook(startMixin()));
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** The first error met while starting Mixin or transforming a class, or null. */
    public static Throwable failure() {
        return failure;
    }

    private static IMixinTransformer startMixin() {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        HostMixinService service = (HostMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return service.createTransformer();
    }

    private static synchronized void fail(Throwable t) {
        System.err.println("[host] Mixin failure:");
        t.printStackTrace();
        if (failure == null) {
            failure = t;
        }
    }

    /** Sends each class the system class loader defines through Mixin's transformer. */
    private static final class Hook implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        Hook(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || loader == ClassLoader.getPlatformClassLoader()
                    || className == null || redefined != null) {
                return null;
            }
            String name = className.replace('/', '.');
            // A mixin's synthetic inner class (an enum switch map) is used from the target's package:
            // Mixin's post-processor makes it public, as the Fabric loader lets it do.
            boolean mixinInner = name.startsWith(MIXIN_PACKAGE) && name.contains("$");
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix) && !mixinInner) {
                    return null;
                }
            }
            try {
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                fail(t);
                throw t;
            }
        }
    }
}
