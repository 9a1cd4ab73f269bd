// Build step (run by exec-maven-plugin with the JDK's single-file launcher): unpacks the AARs that Maven
// copied, puts their classes on the compile and test class paths, patches the two resource constructs
// Debian's aapt v1 rejects, merges the library manifests into the app's, and runs aapt to make R and the
// resource apk that Robolectric loads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Options given as key=value on the command line, filled once in main before any other step
     * runs. runAapt reads most of its paths from here.
     */
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Each argument must contain '='. The key is the text before the first '=' and the value
        // is everything after it, so values may themselves contain '='. For example,
        // "work=target/aar" puts "target/aar" under "work".
        for (String a : args) {
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        Path work = Paths.get(arg.get("work"));
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        List<Path> manifests = new ArrayList<>();
        // Main AARs fill the resource-dir, package and manifest lists. mergeManifest and runAapt
        // depend on this, so this call must come first.
        unpackAll(Paths.get(arg.get("aars")), work.resolve("main"), Paths.get(arg.get("classes")), resDirs, packages, manifests);
        // Passing null lists makes unpackAll stop after copying each test AAR's classes, so test
        // AARs add no resources, packages or manifests.
        unpackAll(Paths.get(arg.get("testAars")), work.resolve("test"), Paths.get(arg.get("testClasses")), null, null, null);
        // Writes the merged manifest that runAapt passes to aapt with -M, so it must run before
        // runAapt.
        String appPackage = mergeManifest(Paths.get(arg.get("manifest")), manifests, Paths.get(arg.get("mergedManifest")));
        // The app's own R comes from the manifest package, so it is dropped from the extra-package
        // list.
        packages.remove(appPackage);
        // ownPackages is a comma-separated list. A missing option splits to a single empty string,
        // which isBlank skips. These packages are added after the removal above, so they stay even
        // if one equals the app package.
        for (String own : arg.getOrDefault("ownPackages", "").split(",")) {
            if (!own.isBlank()) packages.add(own.trim());
        }
        runAapt(resDirs, packages);
    }

    static void unpackAll(Path aarDir, Path out, Path classes, List<Path> resDirs, Set<String> packages,
                          List<Path> manifests) throws IOException {
        // A missing AAR directory is not an error; nothing is unpacked and the classes directory
        // is not created.
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
            ds.forEach(aars::add);
        }
        // Sorting fixes the order. Because copies replace existing files, a class found in several
        // AARs ends up as the copy from the last AAR in sorted order.
        Collections.sort(aars);
        Files.createDirectories(classes);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            boolean hasRes = false, hasR = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzipClasses(in, classes);
                        }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path target = dir.resolve(n);
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                        if (n.startsWith("res/")) hasRes = true;
                        // An R.txt with zero size does not count as having R symbols.
                        if (n.equals("R.txt") && e.getSize() != 0) hasR = true;
                    }
                }
            }
            // In test mode (null lists), resources and manifests are copied but not gathered.
            if (resDirs == null) continue;
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                manifests.add(manifest);
                // Takes the first package="..." found in the text; this is a plain text match, not
                // an XML parse.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) pkg = m.group(1);
            }
            // Resources are patched before the directory is listed, so aapt only ever sees the
            // patched files.
            if (hasRes) {
                patchValues(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
            }
            // A package is listed only if its manifest names one and the AAR has res/ entries or a
            // non-empty R.txt.
            if ((hasRes || hasR) && pkg != null) packages.add(pkg);
        }
    }

    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF entries are skipped so jar manifests and signatures stay out of the class
            // output.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path target = classes.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Copying from a ZipInputStream reads only up to the end of the current entry. The
            // caller's try-with-resources closes the underlying stream.
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt v1 knows neither {@code <id name=.../>} in values nor the API 31 attribute android:lStar. */
    static void patchValues(Path res) throws IOException {
        // Only top-level values* folders (values, values-v21 and so on) are scanned; other
        // resource folders are left unchanged.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
            for (Path values : ds) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(values, "*.xml")) {
                    for (Path f : files) {
                        String s = Files.readString(f);
                        // For example, <id name="foo" /> becomes <item type="id" name="foo"/>. The
                        // lStar attr is renamed to android_lStar with a float format, and only
                        // that exact spelling is matched.
                        String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                        // Files that need no change are not rewritten.
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
            }
        }
    }

    /** Adds the libraries' permissions and application children to the app's manifest (first name wins). */
    static String mergeManifest(Path appManifest, List<Path> libs, Path out) throws IOException {
        String app = Files.readString(appManifest);
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(app);
        String appPackage = pm.find() ? pm.group(1) : "";
        StringBuilder top = new StringBuilder();
        StringBuilder inApp = new StringBuilder();
        // Keys take the form "tag name", for example "activity com.x.Main". Every named tag in the
        // app manifest is added first, so the app's entries always win over library entries.
        Set<String> seen = new HashSet<>();
        Matcher names = Pattern.compile("<(\\S+)\\s[^>]*?android:name=\"([^\"]+)\"").matcher(app);
        while (names.find()) seen.add(names.group(1) + " " + names.group(2));
        for (Path lib : libs) {
            // Comments are removed so that commented-out tags are never merged.
            String s = Files.readString(lib).replaceAll("(?s)<!--.*?-->", "");
            Matcher lp = Pattern.compile("package=\"([^\"]+)\"").matcher(s);
            String libPackage = lp.find() ? lp.group(1) : "";
            // For example, android:name="${applicationId}.provider" is rewritten with the app's
            // package in place of the placeholder.
            s = s.replace("${applicationId}", appPackage);
            // Only self-closing permission and feature tags are matched; (?s) lets a tag span
            // several lines.
            Matcher perm = Pattern.compile("(?s)<(uses-permission|permission|uses-feature)\\b[^>]*?/>").matcher(s);
            while (perm.find()) {
                String tag = perm.group();
                Matcher n = Pattern.compile("android:name=\"([^\"]+)\"").matcher(tag);
                // Tags without android:name, or with a kind and name already seen, are dropped.
                // tools: attributes are removed from each tag that is kept.
                if (n.find() && seen.add(perm.group(1) + " " + n.group(1))) top.append("    ").append(clean(tag)).append('\n');
            }
            Matcher body = Pattern.compile("(?s)<application\\b[^>]*?(/>|>(.*?)</application>)").matcher(s);
            // A library whose application element is self-closing or absent adds only permissions.
            if (!body.find() || body.group(2) == null) continue;
            // A child is either self-closing or runs to the closing tag of the same kind, which
            // the \1 back-reference enforces.
            Matcher child = Pattern.compile("(?s)<(activity|service|receiver|provider|meta-data|uses-library)\\b[^>]*?(/>|>.*?</\\1>)").matcher(body.group(2));
            while (child.find()) {
                String tag = child.group();
                Matcher n = Pattern.compile("android:name=\"([^\"]+)\"").matcher(tag);
                if (!n.find()) continue;
                // A relative name is expanded with the library package: ".Foo" in com.lib becomes
                // "com.lib.Foo".
                String name = n.group(1).startsWith(".") ? libPackage + n.group(1) : n.group(1);
                tag = tag.replace("android:name=\"" + n.group(1) + "\"", "android:name=\"" + name + "\"");
                if (seen.add(child.group(1) + " " + name)) {
                    inApp.append("        ").append(clean(tag)).append('\n');
                } else if (child.group(1).equals("service")) {
                    // same component twice (e.g. Firebase's ComponentDiscoveryService): keep every registrar
                    Matcher meta = Pattern.compile("(?s)<meta-data\\b[^>]*?/>").matcher(tag);
                    StringBuilder add = new StringBuilder();
                    while (meta.find()) add.append("            ").append(clean(meta.group())).append('\n');
                    // Meta-data is only added when the earlier service came from a library; a
                    // service already in the app manifest is not in inApp, so at is -1.
                    int at = inApp.indexOf("android:name=\"" + name + "\"");
                    if (at >= 0 && add.length() > 0) {
                        // The meta-data goes in before the first </service> that follows the name,
                        // inside that service's body.
                        int close = inApp.indexOf("</service>", at);
                        if (close >= 0) inApp.insert(close, add);
                    }
                }
            }
        }
        // Permissions go in just before the first <application tag. quoteReplacement keeps any $
        // or \ in the tags literal.
        String merged = app.replaceFirst("(<application\\b)", java.util.regex.Matcher.quoteReplacement(top.toString()) + "$1");
        // The app manifest must contain </application>; the library children go in before the last
        // one.
        int end = merged.lastIndexOf("</application>");
        merged = merged.substring(0, end) + inApp + merged.substring(end);
        // Without an xmlns:tools declaration, any tools: attribute left in the text would use an
        // unbound prefix, so all of them are removed.
        if (!merged.contains("xmlns:tools")) merged = merged.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        Files.createDirectories(out.getParent());
        Files.writeString(out, merged);
        return appPackage;
    }

    /**
     * Removes each tools:<letters>="..." attribute along with the whitespace before it, for
     * example ' tools:node="merge"'.
     */
    static String clean(String tag) {
        return tag.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
    }

    static void runAapt(List<Path> libRes, Set<String> packages) throws Exception {
        // -f overwrites existing output, -m writes R.java into package folders under -J, and
        // --auto-add-overlay lets later -S folders add new resources.
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", arg.get("mergedManifest"), "-I", arg.get("framework")));
        Path res = Paths.get(arg.get("res"));
        // The app's res folder, if present, comes before every library folder.
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        // Sorting by path makes the order of the library -S arguments the same on every run.
        libRes.sort(Comparator.comparing(Path::toString));
        for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
        Path assets = Paths.get(arg.getOrDefault("assets", ""));
        // The empty check is needed because Paths.get("") is the current directory, which always
        // passes isDirectory.
        if (!arg.getOrDefault("assets", "").isEmpty() && Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // The TreeSet keeps the list sorted; the colon-joined result looks like "com.a:com.b".
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Path gen = Paths.get(arg.get("gen"));
        Path apk = Paths.get(arg.get("apk"));
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        // Records the exact command line under the work folder before aapt runs.
        Files.writeString(Paths.get(arg.get("work")).resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO sends aapt's output straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit fails the build and shows the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        // R of packages that already hold a hand-written R stays hand-written
        for (String own : arg.getOrDefault("handWrittenR", "").split(",")) {
            // Runs only after aapt succeeds. For example, "com.x.y" deletes gen/com/x/y/R.java.
            if (!own.isBlank()) Files.deleteIfExists(gen.resolve(own.trim().replace('.', '/')).resolve("R.java"));
        }
    }
}
