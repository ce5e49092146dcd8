// Does for this Maven build what Android's Gradle plugin would: unpacks the classes of the AARs that
// maven-dependency-plugin copied to target/aar (main ones into target/classes, test ones into
// target/test-classes), runs Debian's aapt over the app's and the AARs' resources to make R and the
// resource apk, and points Robolectric at that apk. Run by exec-maven-plugin in generate-sources.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The class comment gives the build steps; below, main builds one aapt command from the app's and
 * the AARs' resource folders, and unpack does the extracting for each AAR.
 */
public class PrepareAndroid {
    /**
     * Captures the value of the first package="..." attribute in a manifest's text; unpack takes
     * group 1 as the library's package, and a manifest without that attribute yields null.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] is the project base directory. It is made absolute so that aapt and the properties
     * file written at the end get full paths whatever the working directory.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path generated = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(generated);

        // With -m, aapt writes R.java into package folders under -J, and -F writes the packaged
        // resources. -I resolves android: references against the framework resources. The app's
        // own -S comes first and the AARs' folders are appended after it, and aapt gives the
        // leftmost match precedence, so the app's resources override a library's.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-J", generated.toString(), "-F", apk.toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Collects the package of each AAR given a -S folder, so that --extra-packages makes aapt
        // write an R class in each of those packages too.
        List<String> packages = new ArrayList<>();
        // list sorts the AARs, so the order of the -S folders, and with it which library wins a
        // clash, is the same on every build.
        for (Path aar : list(target.resolve("aar/main"))) {
            // Each AAR gets its own folder named after its file, for example
            // target/aar/res/foo.aar, so that same-named resource files of two libraries don't
            // overwrite each other.
            Path res = target.resolve("aar/res").resolve(aar.getFileName().toString());
            String libraryPackage = unpack(aar, target.resolve("classes"), res);
            if (libraryPackage != null) {
                command.add("-S");
                command.add(res.toString());
                packages.add(libraryPackage);
            }
        }
        // Test AARs pass a null res, so only their classes are unpacked; their resources and
        // packages never reach aapt.
        for (Path aar : list(target.resolve("aar/test"))) {
            unpack(aar, target.resolve("test-classes"), null);
        }
        command.add("--extra-packages");
        // Colon-separated, for example a.b:c.d.
        command.add(String.join(":", packages));

        // inheritIO sends aapt's output to the build log. A nonzero exit fails the build, and the
        // message carries the whole command.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        // Robolectric reads this properties file from the test classpath, and android_resource_apk
        // points it at the resource apk that aapt just made.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n");
    }

    /**
     * Returns the folder's .aar files in sorted order, ignoring any other files. A folder that
     * doesn't exist gives an empty list, so a project without AARs still runs aapt on its own
     * resources.
     */
    private static List<Path> list(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Extracts the AAR's classes into classes and, when res is given and the AAR has resources,
     * its res/ folder into res. Returns the package of an AAR whose resources were extracted.
     */
    private static String unpack(Path aar, Path classes, Path res) throws IOException {
        String libraryPackage = null;
        boolean hasResources = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                // classes.jar is read as a zip nested in the AAR. Only its .class entries are
                // copied, to their package paths under classes; other entries, such as META-INF,
                // are skipped.
                if (name.equals("classes.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry c = jar.getNextEntry(); c != null; c = jar.getNextEntry()) {
                            if (c.getName().endsWith(".class")) {
                                copy(jar, classes.resolve(c.getName()));
                            }
                        }
                    }
                } else if (res != null && name.startsWith("res/") && !entry.isDirectory()) {
                    hasResources = true;
                    try (InputStream in = zip.getInputStream(entry)) {
                        copy(in, res.resolve(name.substring(4)));
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes()));
                    libraryPackage = m.find() ? m.group(1) : null;
                }
            }
        }
        // An AAR with a manifest but no res/ files returns null and so gets no -S folder. When res
        // is null, hasResources stays false and the result is always null.
        return hasResources ? libraryPackage : null;
    }

    /**
     * Parent folders are created first, and REPLACE_EXISTING lets a rebuild overwrite what an
     * earlier run extracted. On a ZipInputStream, Files.copy reads only the current entry.
     */
    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
