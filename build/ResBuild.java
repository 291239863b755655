// Build step run by exec-maven-plugin at generate-sources (JDK only, single-file source launcher):
// unpacks every AAR of target/aars into target/classes (their classes.jar and libs/*.jar), rewrites their
// res/ for Debian's aapt v1, runs aapt over the app's and the libraries' resources, writes the app's and each
// library's R class, and the test_config.properties through which Robolectric finds the resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs its steps in a fixed order: unpack the libraries, run aapt, write the R classes, then write
 * the test config. writeR depends on the R.txt that aapt writes into target/r.
 */
public class ResBuild {
    static final String APP_PACKAGE = "com.gartafen.everwin";

    /**
     * args[0] is the project directory and args[1] is the framework resource jar that aapt gets
     * through -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target"), aars = target.resolve("aars"), work = target.resolve("aar");
        Path classes = target.resolve("classes"), gen = target.resolve("generated-sources/r"), symbols = target.resolve("r");
        Files.createDirectories(classes);
        // Unpacking and resource rewriting run only while target/aar/.unpacked is missing. Later
        // runs reuse the unpacked folders but still rebuild resDirs and libraries from them.
        Path stamp = work.resolve(".unpacked");
        boolean unpack = !Files.exists(stamp);
        List<Path> resDirs = new ArrayList<>();
        // A TreeMap, so R classes are written in package order. If two AARs declare the same
        // package, the later one by file name replaces the earlier one.
        Map<String, Path> libraries = new TreeMap<>();
        List<Path> aarFiles;
        // Sorting by file name fixes the order of the -S arguments. Files.list throws if
        // target/aars does not exist.
        try (Stream<Path> s = Files.list(aars)) { aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aarFiles) {
            // For example, target/aars/foo-lib.aar unpacks into target/aar/foo-lib.
            Path dir = work.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (unpack) {
                unzip(aar, dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                // Every jar is extracted into the same classes directory, so a later jar
                // overwrites entries of the same name.
                for (Path jar : jars) unzip(jar, classes);
                if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml"), rtxt = dir.resolve("R.txt");
            // Only a library with both a manifest and a non-empty R.txt gets an R class. The
            // manifest's first package="..." names it.
            if (Files.exists(manifest) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !m.group(1).equals(APP_PACKAGE)) libraries.put(m.group(1), rtxt);
            }
        }
        // Removes the jar metadata and the module descriptor that the extracted library jars left
        // in classes.
        deleteTree(classes.resolve("META-INF"));
        Files.deleteIfExists(classes.resolve("module-info.class"));
        // The stamp is written only after every AAR was handled, so a failure partway through
        // makes the next run unpack everything again.
        if (unpack) Files.writeString(stamp, "");

        // Clearing gen keeps R files of libraries that are no longer present from lingering.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // aapt takes the first match across -S directories, so the app's res, listed first,
        // overrides the libraries. --auto-add-overlay lets later directories add resources that
        // earlier ones lack. -m creates package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", "30", "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", symbols.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to the build log. Any non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String[]> table = new LinkedHashMap<>();
        // R.txt lines look like "int layout row 0x7f0b0001" or "int[] styleable Bar { 0x7f010001,
        // 0x7f010002 }". The split limit of 4 keeps the braces and their spaces whole in f[3].
        // Entries are keyed by "type name".
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) table.put(f[1] + " " + f[2], f);
        }
        for (Map.Entry<String, Path> lib : libraries.entrySet()) writeR(gen, lib.getKey(), lib.getValue(), table);

        // Written under test-classes, so the file sits on the test classpath at
        // com/android/tools/.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // a library's R class: its own symbols, with the values of the merged table
    static void writeR(Path gen, String pkg, Path rtxt, Map<String, String[]> table) throws IOException {
        // A TreeMap, so the nested type classes come out sorted by name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            // Values come from the merged table, because the ids in the library's own R.txt do not
            // match the app's merged ids. A symbol missing from the merged table is skipped.
            String[] merged = table.get(f[1] + " " + f[2]);
            if (merged == null) continue;
            StringBuilder b = types.computeIfAbsent(f[1], k -> new StringBuilder());
            // The declared type follows the merged entry. For example, "{ 0x7f010001, 0x7f010002
            // }" becomes the array initializer of an int[] field.
            if (merged[0].equals("int[]")) b.append("    public static final int[] ").append(f[2]).append(" = ").append(merged[3]).append(";\n");
            else b.append("    public static final int ").append(f[2]).append(" = ").append(merged[3]).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        out.append("}\n");
        // For example, package a.b is written to gen/a/b/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    // aapt v1 can't read some aapt2-era forms in the libraries' resources
    static void rewriteRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8), was = text;
            // Folders named values, values-v21 and so on hold value resources. Every other folder,
            // such as layout, gets only the @id rewrite.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // These two replacements drop the format attribute from an attr that redefines an
                // android: attribute, whether it comes after or before the name.
                text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // For example, <dimen name="w">50%</dimen> becomes a fraction item holding 50%.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // Turns every @id/ reference into @+id/, so aapt declares the id even where no
                // file defines it.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // A file is written only when a replacement changed it.
            if (!text.equals(was)) Files.writeString(f, text, StandardCharsets.UTF_8);
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path would fall outside the target directory, such as
                // "../x", are skipped.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parent folders are created here because an archive need not contain directory
                // entries.
                Files.createDirectories(out.getParent());
                // Copies the current entry until its end. An existing file of the same name is
                // replaced.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents. A missing directory is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
