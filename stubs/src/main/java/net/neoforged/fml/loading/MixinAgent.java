// Stand-in for NeoForge 21.1 (FML): java agent that boots Mixin and applies the mods' mixins at class load.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinAgent implements ClassFileTransformer {
    public static final List<Throwable> FAILURES = new CopyOnWriteArrayList<>();
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "com/google/", "org/slf4j/", "org/lwjgl/", "org/joml/", "io/netty/", "com/electronwill/", "org/apache/", "net/neoforged/bus/",
            "net/jodah/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "net/neoforged/fml/loading/"};

    private final IMixinTransformer transformer;
    private final Method defineClass;

    private MixinAgent(IMixinTransformer transformer, Method defineClass) {
        this.transformer = transformer;
        this.defineClass = defineClass;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", FmlMixinService.class.getName());
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        // The side is always client here, whereas FML sets it from the distribution being
        // launched.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Module base = Object.class.getModule();
        inst.redefineModule(base, Set.of(), Map.of(), Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        define.setAccessible(true);
        inst.addTransformer(new MixinAgent(FmlMixinService.createTransformer(), define));
    }

    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Config toml = new TomlParser().parse(tomls.nextElement());
            List<Config> mixins = toml.getOrElse("mixins", List.of());
            for (Config mixin : mixins) {
                configs.add(mixin.get("config"));
            }
        }
        return configs;
    }

    @Override
    public synchronized byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || loader == null) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        String dotted = name.replace('/', '.');
        try {
            byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
            FmlMixinService.LOADED.add(dotted);
            if (result == null || result == bytes) {
                return null;
            }
            defineGenerated(loader, result, domain);
            return result;
        } catch (Throwable t) {
            FmlMixinService.LOADED.add(dotted);
            FAILURES.add(t);
            System.err.println("Mixin failed to transform " + dotted + ": " + t);
            t.printStackTrace();
            return null;
        }
    }

    private void defineGenerated(ClassLoader loader, byte[] classBytes, ProtectionDomain domain) throws Exception {
        Set<String> names = new HashSet<>();
        new ClassReader(classBytes).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) {
        }, new Remapper() {
            @Override
            public String map(String internalName) {
                names.add(internalName);
                return internalName;
            }
        }), ClassReader.SKIP_FRAMES);
        for (String name : names) {
            if (name.startsWith("java/") || loader.getResource(name + ".class") != null) {
                continue;
            }
            String dotted = name.replace('/', '.');
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), dotted);
            if (generated != null && FmlMixinService.LOADED.add(dotted)) {
                defineClass.invoke(loader, dotted, generated, 0, generated.length, domain);
            }
        }
    }
}
