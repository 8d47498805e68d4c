/*
 * Runs in four steps. First it flattens the jars inside every test and main AAR into the class
 * output folders. While doing that it records each main AAR's package and R.txt and copies its res
 * folder into aar-res. Then it builds a small framework extension package and runs aapt once over
 * the app and all copied folders. The R.txt that aapt writes into r-symbols becomes a map from
 * type and name to final value, and writeR uses that map to emit each library's R class under
 * generated-sources/r.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin as `java AndroidResources.java
 * <project dir> <build dir> <android-all jar> <framework-res.apk>`:
 * unpacks each AAR's classes into the class folders (main AARs into classes, test AARs into
 * test-classes), rewrites the AARs' resources into what Debian's aapt (v1) reads, compiles them
 * with the app's resources into resources.ap_ and R.java, and writes each library's R class with
 * the app's final ids.
 */
public class AndroidResources {
    /**
     * Assigned at the very start of main; frameworkExtension resolves its folder against build, so
     * both must be set before any other method runs.
     */
    static Path project, build;

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]);
        build = Paths.get(args[1]);
        Path androidAll = Paths.get(args[2]);
        String frameworkRes = args[3];
        Files.createDirectories(build.resolve("emptybin"));
        Path gen = build.resolve("generated-sources/r");
        // Both outputs are wiped so resources or R classes from AARs that are no longer present
        // don't linger; aar-res folders are recreated by copyResources only for AARs that have
        // resources.
        deleteTree(gen);
        deleteTree(build.resolve("aar-res"));
        Files.createDirectories(gen);

        // Test AARs only contribute classes: their resources never reach aapt and no R class is
        // written for them.
        for (Path aar : list(build.resolve("aars/test"))) unpackClasses(aar, build.resolve("test-classes"));
        List<String[]> libraries = new ArrayList<>(); // {package, R.txt}
        // -f overwrites an existing resources.ap_, -m writes R.java into package folders under the
        // -J directory, and --auto-add-overlay lets resources that exist only in the library -S
        // folders be added.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path aar : list(build.resolve("aars/main"))) {
            unpackClasses(aar, build.resolve("classes"));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                String manifest = text(zip, "AndroidManifest.xml");
                String rtxt = text(zip, "R.txt");
                // A missing manifest is matched as an empty string, so find fails and no R class
                // is written; an AAR with no or blank R.txt is skipped the same way, though its
                // resources are still copied below.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest == null ? "" : manifest);
                if (m.find() && rtxt != null && !rtxt.isBlank()) libraries.add(new String[]{m.group(1), rtxt});
                // For example core-1.9.0.aar gets the folder aar-res/core-1.9.0.
                Path res = build.resolve("aar-res").resolve(aar.getFileName().toString().replace(".aar", ""));
                // Each AAR with resources appends its own -S folder after the app's, in the sorted
                // order that list returns.
                if (copyResources(zip, res)) {
                    command.add("-S");
                    command.add(res.toString());
                }
            }
        }
        // Must be built before the main aapt run, which includes its APK with -I next to the real
        // framework.
        Path ext = frameworkExtension(androidAll, frameworkRes);
        Path symbols = build.resolve("r-symbols");
        Files.createDirectories(symbols);
        // --output-text-symbols makes aapt write an R.txt holding every final id into r-symbols,
        // which is read back right after.
        command.addAll(List.of("-I", ext.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", build.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString()));
        run(command);

        Map<String, String> ids = new HashMap<>(); // "type name" -> "int value" / "int[] {..}"
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // Lines look like "int id button 0x7f080001" or "int[] styleable Foo { 0x1, 0x2 }";
            // the limit of 4 keeps the brace list whole, so the first maps "id button" to "int
            // 0x7f080001".
            String[] p = line.split(" ", 4);
            ids.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        // Seeding the set means no library R is written for that package, and add returning false
        // also skips any second library that declares a package already written.
        Set<String> done = new HashSet<>(List.of("com.dorrovio.yuge"));
        for (String[] lib : libraries) if (done.add(lib[0])) writeR(gen, lib[0], lib[1], ids);
    }

    /** An `android` package that declares what Debian's API 29 framework lacks, with the real ids of android-all. */
    static Path frameworkExtension(Path androidAll, String frameworkRes) throws Exception {
        // Rebuilt from scratch on every run.
        Path dir = build.resolve("framework-ext");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).start();
        // Only the presence of text such as android:color/name: is used later, through contains.
        String known = new String(dump.getInputStream().readAllBytes(), "UTF-8");
        StringBuilder values = new StringBuilder("<resources>\n");
        // The null parent means android.R classes come only from the android-all jar, not from the
        // build's own class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            // lStar is always declared; getField throws if android-all lacks it, which stops the
            // build.
            Field lStar = loader.loadClass("android.R$attr").getField("lStar");
            values.append("<attr name=\"lStar\" format=\"float\"/>\n");
            // %08x writes the field's int as eight hex digits, e.g. an id of 1 becomes 0x00000001.
            values.append(String.format("<public type=\"attr\" name=\"lStar\" id=\"0x%08x\"/>\n", lStar.getInt(null)));
            for (Field f : loader.loadClass("android.R$color").getFields()) {
                // Only system_ colors that the framework dump lacks are added, so no id the
                // framework already defines is declared twice.
                if (!f.getName().startsWith("system_") || known.contains("android:color/" + f.getName() + ":")) continue;
                // Every added color gets the same opaque black value; the public tag pins its id
                // to android-all's.
                values.append("<color name=\"").append(f.getName()).append("\">#ff000000</color>\n");
                values.append(String.format("<public type=\"color\" name=\"%s\" id=\"0x%08x\"/>\n", f.getName(), f.getInt(null)));
            }
        }
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        Path apk = dir.resolve("framework-ext.apk");
        // -x asks aapt for extending, non-application ids to match the android package in the
        // manifest, and the real framework is included so the new entries can refer to it.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", frameworkRes, "-F", apk.toString()));
        return apk;
    }

    /** Copies an AAR's res/ folder, rewritten for aapt v1; false if it has none. */
    static boolean copyResources(ZipFile zip, Path target) throws IOException {
        // Macros from all values files are collected in a first pass, because an xml file may use
        // an @macro/ name defined in another file.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<? extends ZipEntry> entries = zip.stream().filter(e -> e.getName().startsWith("res/") && !e.isDirectory())
                .collect(Collectors.toList());
        for (ZipEntry e : entries) {
            if (!e.getName().endsWith(".xml") || !e.getName().startsWith("res/values")) continue;
            Matcher m = macro.matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (ZipEntry e : entries) {
            // substring(4) strips "res/", so res/layout/a.xml lands at target/layout/a.xml.
            Path out = target.resolve(e.getName().substring(4));
            Files.createDirectories(out.getParent());
            byte[] bytes = zip.getInputStream(e).readAllBytes();
            if (e.getName().endsWith(".xml")) {
                String xml = new String(bytes, "UTF-8");
                // For example, a macro m with text @string/x turns every @macro/m into @string/x.
                for (Map.Entry<String, String> mc : macros.entrySet()) xml = xml.replace("@macro/" + mc.getKey(), mc.getValue());
                if (e.getName().startsWith("res/values")) {
                    // Definitions of macros are removed, both <id> forms become <item type="id">
                    // forms, and a percent dimen becomes a fraction, e.g. <dimen
                    // name="w">50%</dimen> turns into <item type="dimen" name="w"
                    // format="fraction">50%</item>.
                    xml = xml.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*>([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>")
                            .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                    xml = androidAttrsPlain(xml);
                } else {
                    // Outside values, an @id/ attribute reference becomes @+id/, so aapt declares
                    // the id when no values file does.
                    xml = xml.replace("\"@id/", "\"@+id/");
                }
                bytes = xml.getBytes("UTF-8");
            }
            Files.write(out, bytes);
        }
        // False when the AAR has no files under res/; target is then never created.
        return !entries.isEmpty();
    }

    /** Inside a declare-styleable, an `android:` attribute is only referenced: drop its format and values. */
    static String androidAttrsPlain(String xml) {
        // Format is removed whether it is written before or after name, e.g. <attr format="color"
        // name="android:textColor" becomes <attr name="android:textColor".
        xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // (?s) lets the lazy .*? cross lines, so any enum or flag children up to the first </attr>
        // are dropped and the tag closes itself; [^>/]* cannot pass a slash, so tags that are
        // already self-closed don't match.
        return xml.replaceAll("(?s)(<attr name=\"android:[^\"]+\")[^>/]*>.*?</attr>", "$1/>");
    }

    /**
     * Takes only names from the library's R.txt and values from the app-wide map, so library code
     * gets the same final ids as the app.
     */
    static void writeR(Path gen, String pkg, String rtxt, Map<String, String> ids) throws IOException {
        // TreeMap orders the nested classes by type name, giving the same output on every run.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rtxt.split("\n")) {
            String[] p = line.trim().split(" ", 4);
            // Blank or short lines split into fewer than four parts and are skipped.
            if (p.length < 4) continue;
            String value = ids.get(p[1] + " " + p[2]);
            if (value == null) continue; // declared by no resource
            String[] tv = value.split(" ", 2);
            types.computeIfAbsent(p[1], t -> new StringBuilder())
                    .append("    public static ").append(tv[0]).append(" ").append(p[2]).append(" = ")
                    .append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        // Package a.b.c is written to gen/a/b/c/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n").toString());
    }

    static void unpackClasses(Path aar, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
                    unzip(new ZipInputStream(zip.getInputStream(e)), classes);
            }
        }
    }

    static void unzip(ZipInputStream in, Path dir) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String name = e.getName();
            // Directory entries are skipped because each file creates its parents; manifests and
            // signature files are dropped so none of them ends up over the merged classes.
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String text(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        // Returns null, not an empty string, for an absent entry; main checks for null.
        return e == null ? null : new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives an empty list, so a project with no test AARs still builds;
        // sorting keeps the -S order and class overwrites repeatable.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void run(List<String> command) throws Exception {
        // inheritIO shows aapt's output in the build log, and any nonzero exit aborts with the
        // full command in the message.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
