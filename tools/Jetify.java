/*
 * Rewrites, in place, every .class file under the folder named by the first argument, so that
 * references to the listed android/support packages point at androidx names. Each file goes
 * through ASM's ClassReader, then a ClassRemapper driven by a prefix-swapping Remapper, then a
 * ClassWriter. Names that match no prefix pass through unchanged.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Build step (tools/prepare.sh): points the classes of an AAR built against the old Android support
 * library (material-dialogs 0.9.6.0 and its progress bar) at the AndroidX classes that replaced them,
 * as the Android build's jetifier does. Usage: java -cp ASM_JARS tools/Jetify.java CLASSES_DIR
 */
public class Jetify {
    /**
     * Rules are tried in insertion order and the first match wins, so a narrower prefix must come
     * before the broader one that contains it. For example,
     * android/support/v7/widget/RecyclerView$Adapter hits the RecyclerView rule and becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter; with the v7/widget/ rule first, it would
     * land under androidx/appcompat/widget/.
     */
    private static final Map<String, String> PACKAGES = new LinkedHashMap<>();

    static {
        PACKAGES.put("android/support/annotation/", "androidx/annotation/");
        PACKAGES.put("android/support/v4/content/res/", "androidx/core/content/res/");
        PACKAGES.put("android/support/v4/content/", "androidx/core/content/");
        PACKAGES.put("android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/");
        PACKAGES.put("android/support/v4/graphics/", "androidx/core/graphics/");
        PACKAGES.put("android/support/v4/util/", "androidx/collection/");
        PACKAGES.put("android/support/v4/view/animation/", "androidx/core/view/animation/");
        PACKAGES.put("android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager");
        PACKAGES.put("android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager");
        PACKAGES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        PACKAGES.put("android/support/v7/widget/", "androidx/appcompat/widget/");
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // ASM hands this method internal names with slashes. The ClassRemapper applies it
                // everywhere a type appears, including descriptors, signatures and frames.
                for (Map.Entry<String, String> e : PACKAGES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        // With no argument, this fails with ArrayIndexOutOfBoundsException. The walk descends into
        // subfolders, and try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            // The cast to Iterable allows a plain for loop, so the IOException from reading or
            // writing can propagate; a forEach lambda could not throw it.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                byte[] in = Files.readAllBytes(file);
                ClassReader reader = new ClassReader(in);
                // Flags 0 copy the existing max-stack and frame values instead of recomputing
                // them. Recomputing could require loading classes to find common superclasses.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // Running the tool twice changes nothing further, since no androidx name starts
                // with an android/support prefix.
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
