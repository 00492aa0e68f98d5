/*
 * Runs as one pass whose steps must keep their order. The framework's resource names are read
 * first into two static sets, which both the rewriting of library resources and the
 * dangling-reference check consult. The AARs are then unpacked and their XML rewritten and pruned,
 * and only after that is aapt run over the app's and the libraries' resource folders. The R.txt
 * that this aapt run writes is the single source of ids: every partial R class copies its values
 * from it, not from the library's own R.txt. A failed aapt package run, or a reference to a
 * missing resource in an unversioned library folder, throws and stops the build.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin in generate-sources:
 * unpacks the AARs that maven-dependency-plugin copied to target/aar (and target/aar-test) into the
 * class folders, rewrites their resources into what Debian's aapt (aapt1) accepts, packages the
 * app's resources with them into target/android/resources.ap_, writes the R classes (full ones for
 * the app's R packages and Material, partial ones for the other libraries, all with the same ids)
 * and the test_config.properties that Robolectric reads.
 *
 * Usage: java tools/AndroidBuild.java <project dir> <framework-res.apk> <app R packages, ':'-separated>
 */
public class AndroidBuild {
    /**
     * Set once in main. defined() reads base to add the app's own res folder, and each AAR's
     * resources land under libRes in a folder named after the AAR file.
     */
    static Path base, target, android, libRes;
    /**
     * Filled by readFramework from the framework APK: frameworkRes holds "type/name" keys such as
     * "attr/theme", and frameworkAttrs holds the bare names of the attr entries only.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    static Set<String> frameworkRes = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        List<String> appPackages = Arrays.asList(args[2].split(":"));
        target = base.resolve("target");
        android = target.resolve("android");
        libRes = android.resolve("res");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(libRes);
        readFramework(framework);

        // list() sorts by path, so the AARs unpack in name order, and where two jars hold the same
        // class file the later AAR's copy overwrites the earlier one.
        List<Path> aars = list(target.resolve("aar"));
        Set<String> mainNames = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        Map<String, List<String>> libSymbols = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aars) {
            // For example, foo-1.0.aar keeps its res/ and R.txt under target/android/res/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            String pkg = unpack(aar, classes, libRes.resolve(name));
            if (Files.isDirectory(libRes.resolve(name).resolve("res"))) resDirs.add(libRes.resolve(name).resolve("res"));
            Path rtxt = libRes.resolve(name).resolve("R.txt");
            // AARs whose manifests give the same package pool their R.txt lines into one list. An
            // AAR with no manifest package or no R.txt gets no R class of its own.
            if (pkg != null && Files.exists(rtxt)) {
                libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(Files.readAllLines(rtxt));
            }
        }
        // Test AARs bring only classes (resTarget is null), and one whose file name is already in
        // target/aar is skipped, since its classes are already in the main class folder.
        for (Path aar : list(target.resolve("aar-test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) unpack(aar, testClasses, null);
        }
        // Must come before aapt: it rewrites, adds and deletes the very files aapt reads.
        fixResources(resDirs);

        Path gen = android.resolve("r");
        Files.createDirectories(gen);
        // -m writes R.java under package folders inside -J, and --output-text-symbols puts a plain
        // R.txt into target/android, which is read back after this call.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-J", gen.toString(), "--output-text-symbols", android.toString(),
                "-F", android.resolve("resources.ap_").toString()));
        // The assets folder is optional; without it no -A is passed.
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // aapt gives precedence to the -S folders listed first, so the app's own res, added before
        // the library folders, wins where names clash.
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        // aapt writes a full R for each package in this list, so those packages are skipped when
        // partial R classes are written below.
        List<String> extra = new ArrayList<>(appPackages);
        extra.add("com.google.android.material");
        cmd.addAll(List.of("--extra-packages", String.join(":", extra)));
        // inheritIO sends aapt's output straight to the Maven log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R.txt of the one aapt call gives every id; each other library gets an R with its own symbols.
        Map<String, String> ids = new HashMap<>();
        // A symbol line reads like "int color foo 0x7f050001", or for a styleable "int[] styleable
        // Foo { 0x..., 0x... }". Splitting into at most four fields keeps the whole array text in
        // the last field, and the key is "color foo".
        for (String line : Files.readAllLines(android.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, List<String>> e : libSymbols.entrySet()) {
            if (extra.contains(e.getKey())) continue;
            writeR(gen, e.getKey(), e.getValue(), ids);
        }

        Path config = android.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // The match result is not checked: a manifest with no package attribute makes m.group
        // throw IllegalStateException.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        m.find();
        // base was made absolute, so all three values are absolute paths.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + m.group(1) + "\n");
    }

    /**
     * A missing folder gives an empty list, so a build without test AARs passes.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips the AAR's jars into the class folder and, when resTarget is set, its res/ and R.txt. */
    static String unpack(Path aar, Path classes, Path resTarget) throws IOException {
        // Stays null when the AAR has no manifest or its manifest has no package attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are all merged into the same class folder.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (resTarget != null && (n.startsWith("res/") || n.equals("R.txt"))) {
                    Path out = resTarget.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        return pkg;
    }

    static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests, signature files and module-info.class are left out, so only classes
            // and other resources reach the shared class folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")
                    || n.endsWith("module-info.class")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // Copies only the current entry, since ZipInputStream reads up to the end of that
            // entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void readFramework(String apk) throws Exception {
        // Standard error is merged into the read stream, so both streams are drained by the single
        // reader below.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        // A line such as "spec resource 0x01010000 android:attr/theme: ..." adds "attr/theme" to
        // frameworkRes and "theme" to frameworkAttrs.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) {
                    frameworkRes.add(m.group(1) + "/" + m.group(2));
                    if (m.group(1).equals("attr")) frameworkAttrs.add(m.group(2));
                }
            }
        }
        // The exit code is not checked; only the parsed lines count.
        p.waitFor();
    }

    // ---- resource rewriting: only the copied library resources, never the app's ----

    static void fixResources(List<Path> resDirs) throws Exception {
        // Every .xml file of the copied library res folders, values and non-values alike.
        List<Path> files = new ArrayList<>();
        for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
            s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
        }
        // Macros (aapt2 only): collect, then expand every @macro/ use.
        Map<String, String> macros = new HashMap<>();
        // Only a macro with plain text content matches, and its trailing whitespace goes with it
        // when the definition is removed.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path f : files) if (isValues(f)) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> newAttrs = new TreeSet<>();
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            s = macro.matcher(s).replaceAll("");
            // Up to five passes, so a macro whose value holds another @macro/ gets expanded too. A
            // name with no definition is left as it is, so the cap is what ends the loop when such
            // a name remains.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                s = sb.toString();
            }
            if (isValues(f)) {
                // Both the self-closing and the empty-body <id> forms become <item type="id">, and
                // a dimen whose value ends in % (e.g. 50%) becomes <item type="dimen">.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // android:* attributes redeclared inside a styleable: keep a bare reference.
                s = s.replaceAll("<attr\\b[^>]*?name=\"android:(\\w+)\"[^>]*?/>", "<attr name=\"android:$1\"/>");
                s = Pattern.compile("<attr\\b[^>]*?name=\"android:(\\w+)\"[^>/]*>.*?</attr>", Pattern.DOTALL).matcher(s).replaceAll("<attr name=\"android:$1\"/>");
                // android:* attributes the API-29 framework lacks become app attributes android_x.
                Matcher m = Pattern.compile("(<attr name=\"|<item name=\")android:(\\w+)\"").matcher(s);
                StringBuilder sb = new StringBuilder();
                // For example, <item name="android:foo"> in values/, with foo missing from the
                // framework, becomes <item name="android_foo">, and foo is recorded for
                // android_attrs.xml. Names the framework has, and any name in a -v30 or later
                // folder, are kept as they are.
                while (m.find()) {
                    String attr = m.group(2);
                    if (frameworkAttrs.contains(attr) || isVersioned(f)) { m.appendReplacement(sb, Matcher.quoteReplacement(m.group())); continue; }
                    newAttrs.add(attr);
                    m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "android_" + attr + "\""));
                }
                m.appendTail(sb);
                s = sb.toString();
            } else {
                // Turns "@id/x" into "@+id/x", so an id used in a layout or drawable is created
                // even where no values file declares it.
                s = s.replaceAll("\"@id/", "\"@+id/");
                Matcher m = Pattern.compile("android:(\\w+)=\"").matcher(s);
                StringBuilder sb = new StringBuilder();
                // For example, android:foo="1", with foo missing from the framework, becomes
                // app:foo="1". Attributes in -v30 or later folders are left alone.
                while (m.find()) {
                    String attr = m.group(1);
                    if (frameworkAttrs.contains(attr) || isVersioned(f)) { m.appendReplacement(sb, Matcher.quoteReplacement(m.group())); continue; }
                    m.appendReplacement(sb, Matcher.quoteReplacement("app:" + attr + "=\""));
                }
                m.appendTail(sb);
                s = sb.toString();
                if (s.contains(" app:") && !s.contains("xmlns:app=")) {
                    // Adds the res-auto namespace to the first start tag that has an attribute,
                    // normally the root. The <?xml prolog can't match, because ? is not a name
                    // character.
                    s = s.replaceFirst("(<[\\w.-]+)(\\s)", "$1 xmlns:app=\"http://schemas.android.com/apk/res-auto\"$2");
                }
            }
            if (s.contains("<aapt:attr")) s = extractInline(f, s);
            // Only changed files are written back.
            if (!s.equals(o)) Files.writeString(f, s);
        }
        if (!newAttrs.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            // Each new attribute is declared once, with every format, so any value a style gives
            // it is accepted. newAttrs is only filled from files found under the res folders, so
            // resDirs.get(0) exists here.
            for (String a : newAttrs) sb.append("  <attr name=\"android_").append(a).append("\" format=\"float|integer|boolean|color|dimension|reference|string|enum|flags\"/>\n");
            Path f = resDirs.get(0).resolve("values/android_attrs.xml");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("</resources>\n").toString());
        }
        // Runs after all rewriting, so the check sees final names, including android_attrs.xml.
        dropNewerFramework(resDirs);
    }

    static boolean isValues(Path f) {
        // True for any folder whose name starts with values, e.g. values-de or values-v31.
        return f.getParent().getFileName().toString().startsWith("values");
    }

    /** A folder qualified for API 30 or later. */
    static boolean isVersioned(Path f) {
        // The first -v<digits> in the folder name counts: drawable-ldrtl-v31 gives true,
        // values-v21 and layout give false.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(f.getParent().getFileName().toString());
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    /**
     * One counter for the whole run, so extracted files never clash: the first inline in btn.xml
     * becomes btn_inline_0, and the next inline in any file gets _1.
     */
    static int inlineCount = 0;
    /**
     * When AB_DEBUG is set in the environment, dangling() prints each reference that fails.
     */
    static final boolean DEBUG = System.getenv("AB_DEBUG") != null;

    /** Moves each <aapt:attr name="x"> inline resource into a file of its own, referenced by attribute x. */
    static String extractInline(Path f, String s) throws IOException {
        // The pattern is lazy, so with nested aapt:attr an outer opening matches up to the first
        // closing tag, which belongs to the inner one. Its body then holds "<aapt:attr" and the
        // loop below passes over it.
        Pattern p = Pattern.compile("<aapt:attr name=\"([\\w:]+)\"\\s*>(.*?)</aapt:attr>", Pattern.DOTALL);
        while (true) {
            Matcher m = p.matcher(s);
            // innermost first: the match must hold no further aapt:attr
            int start = -1; String attr = null, inner = null; int end = -1;
            while (m.find()) {
                if (!m.group(2).contains("<aapt:attr")) { start = m.start(); end = m.end(); attr = m.group(1); inner = m.group(2).trim(); break; }
            }
            if (start < 0) {
                // nested ones: take the last opening tag and its first closing tag
                int open = s.lastIndexOf("<aapt:attr");
                if (open < 0) break;
                Matcher mm = p.matcher(s);
                if (!mm.find(open)) break;
                start = mm.start(); end = mm.end(); attr = mm.group(1); inner = mm.group(2).trim();
            }
            // The extracted file's folder follows the root element of the inline content:
            // <objectAnimator> goes to animator, <pathInterpolator> to interpolator, and any
            // unlisted root to drawable.
            String dirType = inner.startsWith("<animated-vector") || inner.startsWith("<vector") || inner.startsWith("<shape") || inner.startsWith("<selector") ? "drawable"
                    : inner.startsWith("<objectAnimator") || inner.startsWith("<set") || inner.startsWith("<animator") || inner.startsWith("<propertyValuesHolder") ? "animator"
                    : inner.startsWith("<pathInterpolator") || inner.startsWith("<interpolator") ? "interpolator" : "drawable";
            String name = f.getFileName().toString().replace(".xml", "") + "_inline_" + (inlineCount++);
            // The file goes into an unqualified sibling folder: an inline vector in
            // res/drawable-v24/x.xml becomes res/drawable/x_inline_0.xml.
            Path out = f.getParent().getParent().resolve(dirType).resolve(name + ".xml");
            Files.createDirectories(out.getParent());
            String ns = "";
            // Namespace declarations found anywhere in the source file and not declared on the
            // inline root are copied onto the new file's root, so its prefixes still resolve.
            for (String prefix : List.of("android", "app", "aapt")) {
                Matcher d = Pattern.compile("xmlns:" + prefix + "=\"[^\"]+\"").matcher(s);
                if (d.find() && !inner.contains("xmlns:" + prefix + "=")) ns += " " + d.group();
            }
            String body = inner.replaceFirst("^(<[\\w.:-]+)", "$1" + Matcher.quoteReplacement(ns));
            Files.writeString(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body + "\n");
            // the attribute goes onto the enclosing element's start tag
            int tagStart = s.lastIndexOf('<', start - 1);
            while (tagStart >= 0 && (s.startsWith("</", tagStart) || s.startsWith("<!--", tagStart))) tagStart = s.lastIndexOf('<', tagStart - 1);
            int tagEnd = s.indexOf('>', tagStart);
            String ref = "@" + dirType + "/" + name;
            s = s.substring(0, tagEnd) + " " + attr + "=\"" + ref + "\"" + s.substring(tagEnd, start) + s.substring(end);
        }
        return s;
    }

    /**
     * In -v30+ folders, entries that name framework resources newer than API 29 are dropped, and then
     * whatever refers to a dropped name. Such a reference in an unversioned folder fails the build.
     */
    static void dropNewerFramework(List<Path> resDirs) throws IOException {
        Pattern fwRef = Pattern.compile("@android:(\\w+)/([\\w.]+)");
        // Matches @type/name, ?type/name and @*type/name references that carry no android: prefix.
        Pattern ref = Pattern.compile("[@?](?:\\*)?(?!android:)(\\w+)/(?!android:)([\\w.]+)");
        // One top-level entry with its leading whitespace, either self-closing or up to its
        // matching closing tag, so a removed entry leaves no blank line. A <style> matches as one
        // entry through its </style>, so a single dangling item drops the whole style.
        Pattern entry = Pattern.compile("(?s)\\s*<(style|item|color|dimen|string|integer|bool|drawable|attr|array|string-array|integer-array|declare-styleable)\\b[^>]*?(?:/>|>.*?</\\1>)");
        // Dropping one entry or file can leave others pointing at it, so the check repeats with
        // the defined names rebuilt each round. It stops after a round with no change, or after
        // ten rounds.
        for (int round = 0; round < 10; round++) {
            Set<String> defined = defined(resDirs);
            boolean changed = false;
            for (Path d : resDirs) for (Path f : walk(d)) {
                String s = Files.readString(f), o = s;
                boolean versioned = isVersioned(f);
                if (isValues(f)) {
                    // values are edited entry by entry; a <style> is checked item by item
                    Matcher m = entry.matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String e = m.group();
                        if (dangling(e, fwRef, ref, defined)) {
                            // The exception message carries both the file and the offending entry.
                            if (!versioned) throw new IllegalStateException("unversioned " + f + ": " + e.trim());
                            m.appendReplacement(sb, "");
                        } else m.appendReplacement(sb, Matcher.quoteReplacement(e));
                    }
                    m.appendTail(sb);
                    s = sb.toString();
                    if (!s.equals(o)) { Files.writeString(f, s); changed = true; }
                } else if (dangling(s, fwRef, ref, defined)) {
                    if (!versioned) throw new IllegalStateException("unversioned " + f);
                    Files.delete(f);
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    static boolean dangling(String s, Pattern fwRef, Pattern ref, Set<String> defined) {
        // Comments are stripped first, so a commented-out reference never counts.
        s = s.replaceAll("(?s)<!--.*?-->", "");
        Matcher m = fwRef.matcher(s);
        // A framework reference counts only if the framework APK lists it, e.g. @android:color/foo
        // needs "color/foo" in frameworkRes.
        while (m.find()) if (!frameworkRes.contains(m.group(1) + "/" + m.group(2))) { if (DEBUG) System.err.println("dangling " + m.group()); return true; }
        Matcher r = ref.matcher(s);
        while (r.find()) {
            String type = r.group(1);
            if (type.equals("android") || type.equals("id") && s.contains("@+id/")) continue;
            // Only the listed types are checked; any other type, id among them, never makes an
            // entry dangle.
            if (!List.of("color", "style", "dimen", "drawable", "string", "attr", "integer", "bool", "layout", "anim", "animator", "interpolator", "font", "xml", "array", "mipmap").contains(type)) continue;
            // Dots become underscores on both sides, so @style/Theme.Foo is looked up as
            // "style/Theme_Foo", the key defined() makes from <style name="Theme.Foo">.
            if (!defined.contains(type + "/" + r.group(2).replace('.', '_'))) { if (DEBUG) System.err.println("dangling " + r.group()); return true; }
        }
        return false;
    }

    static Set<String> defined(List<Path> resDirs) throws IOException {
        Set<String> out = new HashSet<>();
        // The element name gives the type, e.g. <style name="Theme.Foo"> yields "style/Theme_Foo".
        // The item pattern takes the type attribute in either order of attributes, so <item
        // type="id" name="x"/> yields "id/x".
        Pattern values = Pattern.compile("<(style|item|color|dimen|string|integer|bool|drawable|attr|array|string-array|integer-array|declare-styleable|plurals)\\b[^>]*?name=\"([\\w.:]+)\"(?:[^>]*?type=\"(\\w+)\")?");
        Pattern itemType = Pattern.compile("<item\\b[^>]*?type=\"(\\w+)\"[^>]*?name=\"([\\w.]+)\"|<item\\b[^>]*?name=\"([\\w.]+)\"[^>]*?type=\"(\\w+)\"");
        List<Path> all = new ArrayList<>(resDirs);
        // The app's own resources count as defined too, so library references to them are not
        // dropped.
        all.add(base.resolve("src/main/res"));
        for (Path d : all) for (Path f : walk(d, "")) {
            String dir = f.getParent().getFileName().toString();
            if (isValues(f) && f.toString().endsWith(".xml")) {
                String s = Files.readString(f);
                Matcher m = values.matcher(s);
                while (m.find()) {
                    String t = m.group(1);
                    // A plain <item> is skipped here; only an item with a type attribute is
                    // counted, by the pattern below.
                    if (t.equals("item")) continue;
                    if (t.endsWith("-array")) t = "array";
                    out.add(t + "/" + m.group(2).replace('.', '_'));
                }
                Matcher i = itemType.matcher(s);
                while (i.find()) {
                    if (i.group(1) != null) out.add(i.group(1) + "/" + i.group(2).replace('.', '_'));
                    else out.add(i.group(4) + "/" + i.group(3).replace('.', '_'));
                }
            } else {
                // A non-values file is known by its folder name up to the first '-' and its file
                // name up to the first '.', e.g. drawable-hdpi/a.9.png gives "drawable/a".
                out.add(dir.replaceAll("-.*", "") + "/" + f.getFileName().toString().replaceAll("\\..*", ""));
            }
        }
        return out;
    }

    static List<Path> walk(Path d) throws IOException {
        return walk(d, ".xml");
    }

    /**
     * An empty suffix matches every regular file, which defined() uses to count images and other
     * non-XML resources.
     */
    static List<Path> walk(Path d, String suffix) throws IOException {
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.walk(d)) {
            return s.filter(p -> p.toString().endsWith(suffix) && Files.isRegularFile(p)).collect(Collectors.toList());
        }
    }

    // ---- R classes ----

    static void writeR(Path gen, String pkg, List<String> symbols, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        // The library's own R.txt only picks the names; each value comes from aapt's R.txt through
        // ids. For example, a library line "int string app_name 0x7f0c0001", with aapt's line "int
        // string app_name 0x7f0e0023", gives "public static final int app_name = 0x7f0e0023;".
        // Names missing from aapt's R.txt get no field.
        for (String line : symbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String full = ids.get(f[1] + " " + f[2]);
            if (full == null) continue;
            String[] g = full.split(" ", 4);
            String value = g[3];
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            // An int[] value such as "{ 0x01010034, 0x7f030001 }" is written as it stands, which
            // Java accepts as an array initializer in a field declaration.
            if (g[0].equals("int[]")) sb.append("    public static final int[] ").append(g[2]).append(" = ").append(value).append(";\n");
            else sb.append("    public static final int ").append(g[2]).append(" = ").append(value).append(";\n");
        }
        // The TreeMap puts the inner classes, one per resource type, in name order.
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            out.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        out.append("}\n");
        // Lands in the same -J folder where aapt wrote the full R classes.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }
}
