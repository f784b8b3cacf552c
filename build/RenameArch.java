/*
 * Converts compiled classes from one directory tree into another, renaming the androidx package
 * prefixes listed in PREFIXES. main walks the input tree (args[0]) and rewrites every class
 * reference in each .class file through rename via ASM's ClassRemapper. It writes the result under
 * the output root (args[1]) at a relative path renamed the same way. Files that aren't classes are
 * not copied.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/** Copies the androidx lifecycle and arch classes under the android.arch names that support 28 links against. */
public class RenameArch {
    static final Map<String, String> PREFIXES = Map.of(
            "androidx/lifecycle/", "android/arch/lifecycle/",
            "androidx/arch/core/", "android/arch/core/",
            "androidx/annotation/", "android/support/annotation/");

    /**
     * The prefixes don't overlap, so at most one entry matches whatever the map's iteration order;
     * e.g. "androidx/lifecycle/LiveData" becomes "android/arch/lifecycle/LiveData", and a name
     * matching no prefix comes back unchanged.
     */
    static String rename(String name) {
        for (Map.Entry<String, String> prefix : PREFIXES.entrySet()) {
            if (name.startsWith(prefix.getKey())) {
                return prefix.getValue() + name.substring(prefix.getKey().length());
            }
        }
        return name;
    }

    public static void main(String[] args) throws IOException {
        Path from = Path.of(args[0]);
        Path to = Path.of(args[1]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return rename(internalName);
            }
        };
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Flags 0 copy frames and max stack sizes from the input instead of recomputing
                // them, which is sound because only names change.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(Files.readAllBytes(file)).accept(new ClassRemapper(writer, remapper), 0);
                // The output path follows the renamed class, e.g. "androidx/arch/core/X.class"
                // lands at "android/arch/core/X.class" under the output root.
                Path out = to.resolve(rename(from.relativize(file).toString()));
                // Renamed paths usually lead to directories that don't exist yet.
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
