// Build helper, run by exec-maven-plugin as `java tools/AndroidPrep.java key=value ...` (Java 11+ source launcher,
// no compile step, no dependencies). It does what the Android Gradle plugin would do for unit tests:
// 1. unpacks every AAR listed by `dependency:build-classpath -Dmdep.includeTypes=aar` and copies the classes of
//    its classes.jar (and libs/*.jar) into a class directory: target/classes for main AARs, target/test-classes
//    for test-only AARs (androidx.test:monitor from Robolectric); Maven itself puts no AAR on a class path;
// 2. copies each AAR's res/ (and the app's res/) through the rewrites that aapt 1 + API 29 framework need;
// 3. runs Debian's aapt 1: a full R.java (final ids) for the app package and for extraPackages, and a resources
//    .ap_ (resources.arsc + compiled XML) for Robolectric; then a slim, non-final R.java for every AAR package
//    from that AAR's R.txt, with the ids from aapt's --output-text-symbols; aapt is skipped when none of its
//    inputs changed, so R.java keeps its time stamp and javac can skip too;
//    also writes BuildConfig.java (DEBUG, APPLICATION_ID or LIBRARY_PACKAGE_NAME, VERSION_CODE/NAME from the
//    manifest) into each package of buildConfigPackages, as the Android Gradle plugin would;
// 4. writes com/android/tools/test_config.properties (Robolectric's build-system integration file).
// Arguments: mainAars=FILE testAars=FILE work=DIR classes=DIR testClasses=DIR manifest=FILE res=DIR
//   [assets=DIR] gen=DIR apk=FILE aapt=FILE framework=FILE [extraPackages=a.b:c.d] [maxApi=29] [self=FILE]
//   [buildConfigPackages=a.b:c.d] [debug=true] [buildType=debug] [src=DIR]
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    static Map<String, String> a = new HashMap<>();
    static Map<String, Path> libraryRTxt = new LinkedHashMap<>();   // AAR package -> its R.txt

    public static void main(String[] args) throws Exception {
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path work = Paths.get(a.get("work"));
        Files.createDirectories(work);
        List<Path> mainAars = readList(a.get("mainAars")), testAars = readList(a.get("testAars"));
        Set<Path> mainSet = new HashSet<>(mainAars);
        testAars.removeIf(mainSet::contains);

        long t0 = System.currentTimeMillis();
        // when the set of AARs changed (a version bump), start the class folders afresh so that no class of a
        // dropped AAR stays behind; javac and the resources plugins run after this step and fill them again
        Path setFile = work.resolve("aar-set.txt");
        String set = mainAars + "\n" + testAars + "\n";
        if (!Files.exists(setFile) || !Files.readString(setFile).equals(set)) {
            deleteTree(Paths.get(a.get("classes")));
            deleteTree(Paths.get(a.get("testClasses")));
            System.out.println("[AndroidPrep] AAR set changed: class folders emptied");
        }
        Files.writeString(setFile, set);
        Map<String, Path> libRes = new LinkedHashMap<>();   // AAR name -> its unpacked res/ (resolution order)
        for (Path aar : mainAars) unpack(aar, work, Paths.get(a.get("classes")), libRes);
        for (Path aar : testAars) unpack(aar, work, Paths.get(a.get("testClasses")), null);
        System.out.println("[AndroidPrep] " + mainAars.size() + " main and " + testAars.size() + " test AARs unpacked, "
                + (System.currentTimeMillis() - t0) + " ms");

        Path appRes = Paths.get(a.get("res"));
        Path gen = Paths.get(a.get("gen"));
        Path apk = Paths.get(a.get("apk"));
        String assets = a.getOrDefault("assets", "");
        boolean hasAssets = !assets.isEmpty() && Files.isDirectory(Paths.get(assets));
        List<String> appPackages = new ArrayList<>();
        for (String p : a.getOrDefault("extraPackages", "").split(":")) if (!p.isBlank()) appPackages.add(p.trim());

        String sig = String.join(" ", args) + "\n" + fingerprint(mainAars) + fingerprint(List.of(appRes,
                Paths.get(a.get("manifest")), Paths.get(assets), Paths.get(a.getOrDefault("self", "."))));
        Path sigFile = work.resolve("aapt.sig");
        if (Files.exists(sigFile) && Files.readString(sigFile).equals(sig) && Files.exists(apk) && Files.isDirectory(gen)) {
            System.out.println("[AndroidPrep] resources up to date");
        } else {
            Files.deleteIfExists(sigFile);
            t0 = System.currentTimeMillis();
            Sanitizer san = new Sanitizer(Integer.parseInt(a.getOrDefault("maxApi", "29")),
                    frameworkAttrs(a.get("aapt"), a.get("framework")));
            List<Path> sources = new ArrayList<>(List.of(appRes));
            sources.addAll(libRes.values());
            for (Path r : sources) san.collectMacros(r);
            // app res goes first: with several -S, aapt 1 lets the left-most one win
            Path resOut = work.resolve("res");
            deleteTree(resOut);
            List<Path> resDirs = new ArrayList<>();
            san.copy(appRes, resOut.resolve("_app"));
            resDirs.add(resOut.resolve("_app"));
            for (Map.Entry<String, Path> e : libRes.entrySet()) {
                Path copy = resOut.resolve(e.getKey());
                if (san.copy(e.getValue(), copy) > 0) resDirs.add(copy);
            }
            Path compat = resOut.resolve("_compat");   // app attrs standing in for android: attrs API 29 lacks
            if (san.writeCompatAttrs(compat)) resDirs.add(compat);

            Path symbols = work.resolve("symbols");
            deleteTree(symbols);
            Files.createDirectories(symbols);
            deleteTree(gen);
            Files.createDirectories(gen);
            Files.createDirectories(apk.toAbsolutePath().getParent());
            List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                    "-M", a.get("manifest"), "-I", a.get("framework")));
            for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
            if (hasAssets) { cmd.add("-A"); cmd.add(assets); }
            cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
            if (!appPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", appPackages)); }
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            int rc = p.waitFor();
            if (rc != 0) {
                System.err.println("[AndroidPrep] aapt failed (" + rc + "): " + String.join(" ", cmd));
                System.exit(rc);
            }
            writeBuildConfigs(gen, appPackages);
            Map<String, String> ids = readSymbols(symbols.resolve("R.txt"));
            int missing = 0;
            for (Map.Entry<String, Path> lib : libraryRTxt.entrySet())
                if (!appPackages.contains(lib.getKey())) missing += writeLibraryR(lib.getKey(), lib.getValue(), ids, gen);
            System.out.println("[AndroidPrep] aapt: " + (resDirs.size() - 1) + " library res dirs, "
                    + libraryRTxt.size() + " library R classes (" + missing + " stale symbols set to 0), "
                    + san.report() + ", " + (System.currentTimeMillis() - t0) + " ms");
            Files.writeString(sigFile, sig);
        }

        // Robolectric build-system integration file, on the test class path
        Path tc = Paths.get(a.get("testClasses"), "com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        StringBuilder sb = new StringBuilder();
        sb.append("android_merged_manifest=").append(abs(a.get("manifest"))).append('\n');
        sb.append("android_resource_apk=").append(abs(a.get("apk"))).append('\n');
        sb.append("android_custom_package=").append(manifestPackage(Paths.get(a.get("manifest")))).append('\n');
        if (hasAssets) sb.append("android_merged_assets=").append(abs(assets)).append('\n');
        Files.writeString(tc, sb.toString());
    }

    // BuildConfig as the Android Gradle plugin writes it (debug build), for the app package (APPLICATION_ID)
    // and for each name in buildConfigPackages (LIBRARY_PACKAGE_NAME); versions come from the manifest
    static void writeBuildConfigs(Path gen, List<String> appPackages) throws IOException {
        String bc = a.getOrDefault("buildConfigPackages", "");
        if (bc.isBlank()) return;
        String manifest = Files.readString(Paths.get(a.get("manifest")));
        String appId = manifestPackage(Paths.get(a.get("manifest")));
        Matcher vc = Pattern.compile("android:versionCode\\s*=\\s*\"([0-9]+)\"").matcher(manifest);
        Matcher vn = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(manifest);
        String code = vc.find() ? vc.group(1) : "1", name = vn.find() ? vn.group(1) : "";
        for (String pkg : bc.split(":")) {
            pkg = pkg.trim();
            if (pkg.isEmpty()) continue;
            String idLine = pkg.equals(appId)
                    ? "  public static final String APPLICATION_ID = \"" + appId + "\";\n"
                    : "  public static final String LIBRARY_PACKAGE_NAME = \"" + pkg + "\";\n";
            String src = "/* generated by AndroidPrep */\npackage " + pkg + ";\n\npublic final class BuildConfig {\n"
                    + "  public static final boolean DEBUG = Boolean.parseBoolean(\"" + a.getOrDefault("debug", "true") + "\");\n"
                    + idLine
                    + "  public static final String BUILD_TYPE = \"" + a.getOrDefault("buildType", "debug") + "\";\n"
                    + "  public static final int VERSION_CODE = " + code + ";\n"
                    + "  public static final String VERSION_NAME = \"" + name + "\";\n}\n";
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }

    static String abs(String p) { return Paths.get(p).toAbsolutePath().normalize().toString(); }

    static List<Path> readList(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (file == null || !Files.exists(Paths.get(file))) return out;
        for (String e : Files.readString(Paths.get(file)).trim().split(File.pathSeparator))
            if (!e.isBlank()) out.add(Paths.get(e.trim()));
        return out;
    }

    static void unpack(Path aar, Path work, Path classesDir, Map<String, Path> libRes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve("aar").resolve(name);
        Path stamp = dir.resolve(".stamp");
        String sig = aar + " " + Files.size(aar) + " " + Files.getLastModifiedTime(aar).toMillis();
        if (!(Files.exists(stamp) && Files.readString(stamp).equals(sig))) {
            deleteTree(dir);
            try (InputStream in = Files.newInputStream(aar)) { unzip(in, dir, e -> true, null); }
            Files.writeString(stamp, sig);
        }
        // classes.jar and libs/*.jar -> classesDir (no signatures, no module-info); skipped when already there
        Path done = dir.resolve(".extracted");
        List<String> old = Files.exists(done) ? Files.readAllLines(done) : List.of();
        boolean upToDate = old.size() == 3 && old.get(0).equals(classesDir.toAbsolutePath().toString())
                && old.get(1).equals(sig) && (old.get(2).isEmpty() || Files.exists(classesDir.resolve(old.get(2))));
        if (!upToDate) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            List<String> first = new ArrayList<>();
            for (Path j : jars)
                try (InputStream in = Files.newInputStream(j)) {
                    unzip(in, classesDir, e -> !e.equals("module-info.class")
                            && (!e.startsWith("META-INF/") || e.startsWith("META-INF/services/")), first);
                }
            Files.writeString(done, classesDir.toAbsolutePath() + "\n" + sig + "\n" + (first.isEmpty() ? "" : first.get(0)) + "\n");
        }
        if (libRes == null) return;
        Path rtxt = dir.resolve("R.txt");
        if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) libraryRTxt.putIfAbsent(pkg, rtxt);
        }
        if (Files.isDirectory(dir.resolve("res"))) libRes.put(name, dir.resolve("res"));
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("<manifest[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    interface Filter { boolean accept(String entry); }

    static void unzip(InputStream in, Path dest, Filter f, List<String> firstClass) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !f.accept(n) || n.contains("..")) continue;
                if (firstClass != null && firstClass.isEmpty() && n.endsWith(".class")) firstClass.add(n);
                Path out = dest.resolve(n);
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // names of the attrs in the framework given to aapt -I (android:xxx that aapt can resolve)
    static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern pat = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = pat.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    // "int attr foo 0x7f010000" / "int[] styleable Foo { 0x.., 0x.. }" -> key "attr foo" / "styleable Foo"
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) m.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        return m;
    }

    static int writeLibraryR(String pkg, Path rtxt, Map<String, String> ids, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        int missing = 0;
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length != 4) continue;
            String v = ids.get(f[1] + " " + f[2]);
            if (v == null && f[1].equals("styleable") && f[2].contains("_android_"))   // see Sanitizer.COMPAT
                v = ids.get("styleable " + f[2].replace("_android_", "_" + Sanitizer.COMPAT));
            String type = f[0], value;
            if (v == null) { missing++; value = type.equals("int") ? "0" : "{}"; }
            else { type = v.substring(0, v.indexOf(' ')); value = v.substring(v.indexOf(' ') + 1); }
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(type).append(' ').append(f[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* generated by AndroidPrep from the AAR's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            // a project source file R$<type>.java in that package already is this nested class: make no second copy
            if (a.containsKey("src") && Files.exists(Paths.get(a.get("src"), pkg.replace('.', '/'), "R$" + t.getKey() + ".java")))
                continue;
            sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
                    .append("() {}\n").append(t.getValue()).append("  }\n");
        }
        sb.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        return missing;
    }

    static String fingerprint(List<Path> roots) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(p).append(' ').append(Files.size(p)).append(' ')
                            .append(Files.getLastModifiedTime(p).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    /**
     * Rewrites res/ XML that aapt 2 accepts and aapt 1 with an API 29 framework does not:
     *  - <id name="x"/> in values             -> <item type="id" name="x"/>            (lifecycle, savedstate)
     *  - format="..." on an android: attr in a declare-styleable -> dropped          (constraintlayout 2.x)
     *  - "@id/x" used in a layout before "@+id/x" defines it -> "@+id/x"              (material)
     *  - folders qualified -vNN with NN > maxApi -> left out                           (material 1.5+ v31 colours)
     *  - <macro name="m">v</macro> -> removed, and @macro/m -> v                      (material 1.7+)
     *  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">30%</item>  (material 1.9)
     *  - android:X that the framework lacks (API 30+, e.g. android:lStar of core 1.7+):
     *      <attr name="android:X"/> in a declare-styleable -> <attr name="fwcompat_X"/> (an app attr, never set),
     *      <item name="android:X"> in a style -> dropped, android:X="..." in XML -> dropped
     */
    static class Sanitizer {
        static final String COMPAT = "fwcompat_";
        static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
        static final Pattern ATTR_FMT1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
        static final Pattern ATTR_FMT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
        static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"(\\s*/>|\\s*>\\s*</attr>)");
        static final Pattern STYLE_ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
        static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");
        static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
        static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
        static final Pattern VERSION = Pattern.compile("-v(\\d+)(?=-|$)");

        final int maxApi;
        final Set<String> fwAttrs;
        final Map<String, String> macros = new HashMap<>();
        final Set<String> compatAttrs = new TreeSet<>();
        int droppedDirs, droppedAttrs;

        Sanitizer(int maxApi, Set<String> fwAttrs) { this.maxApi = maxApi; this.fwAttrs = fwAttrs; }

        String report() {
            return "sanitizer: " + macros.size() + " macros, " + droppedDirs + " folders above API " + maxApi
                    + " left out, " + droppedAttrs + " android: attrs dropped, " + compatAttrs.size() + " stand-in attrs";
        }

        boolean skipDir(String dirName) {
            Matcher m = VERSION.matcher(dirName);
            return m.find() && Integer.parseInt(m.group(1)) > maxApi;
        }

        void collectMacros(Path res) throws IOException {
            if (!Files.isDirectory(res)) return;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(x -> x.toString().endsWith(".xml")
                        && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = MACRO.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) macros.putIfAbsent(m.group(1), m.group(2).trim());
                }
            }
        }

        String inlineMacros(String x) {
            for (int i = 0; i < 5 && x.contains("@macro/"); i++)
                x = MACRO_REF.matcher(x).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            return x;
        }

        /** @return number of files written */
        int copy(Path from, Path to) throws IOException {
            Files.createDirectories(to);
            if (!Files.isDirectory(from)) return 0;
            int n = 0;
            try (Stream<Path> dirs = Files.list(from)) {
                for (Path d : dirs.sorted().collect(Collectors.toList())) {
                    if (!Files.isDirectory(d)) continue;
                    String dirName = d.getFileName().toString();
                    if (skipDir(dirName)) { droppedDirs++; continue; }
                    try (Stream<Path> files = Files.walk(d)) {
                        for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                            Path t = to.resolve(from.relativize(p).toString());
                            Files.createDirectories(t.getParent());
                            n++;
                            if (!p.toString().endsWith(".xml")) { Files.copy(p, t); continue; }
                            String x = Files.readString(p, StandardCharsets.UTF_8);
                            x = dirName.startsWith("values") ? values(x) : other(x);
                            Files.writeString(t, x, StandardCharsets.UTF_8);
                        }
                    }
                }
            }
            return n;
        }

        String values(String x) {
            x = MACRO.matcher(x).replaceAll("");
            x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
            x = DIMEN_FRACTION.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            x = ATTR_FMT1.matcher(x).replaceAll("<attr name=\"$1\"");
            x = ATTR_FMT2.matcher(x).replaceAll("<attr name=\"$1\"");
            x = STYLEABLE_ANDROID_ATTR.matcher(x).replaceAll(r -> {
                if (fwAttrs.isEmpty() || fwAttrs.contains(r.group(1))) return Matcher.quoteReplacement(r.group());
                compatAttrs.add(r.group(1));
                return Matcher.quoteReplacement("<attr name=\"" + COMPAT + r.group(1) + "\"/>");
            });
            x = STYLE_ITEM.matcher(x).replaceAll(r -> {
                if (fwAttrs.isEmpty() || fwAttrs.contains(r.group(1))) return Matcher.quoteReplacement(r.group());
                droppedAttrs++;
                return "";
            });
            return inlineMacros(x);
        }

        String other(String x) {
            x = x.replace("\"@id/", "\"@+id/");
            x = XML_ATTR.matcher(x).replaceAll(r -> {
                if (fwAttrs.isEmpty() || fwAttrs.contains(r.group(1))) return Matcher.quoteReplacement(r.group());
                droppedAttrs++;
                return "";
            });
            return inlineMacros(x);
        }

        boolean writeCompatAttrs(Path res) throws IOException {
            if (compatAttrs.isEmpty()) return false;
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String n : compatAttrs)
                sb.append("    <attr name=\"").append(COMPAT).append(n)
                        .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
            sb.append("</resources>\n");
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/fwcompat_attrs.xml"), sb.toString());
            return true;
        }
    }
}
