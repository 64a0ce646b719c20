/*
 * Prepares Android library archives and resources for a build that has only a JVM and aapt v1.
 * main reads key=value options into the shared static opt map, which p() and frameworkAttrs read
 * later, then runs unpacking, class extraction, resource rewriting, aapt and R-class generation in
 * that fixed order. Unpacked archives are cached per directory by a stamp file, and the public
 * framework attribute names are cached in a text file, so repeated builds skip that work. Every
 * resource XML goes through fixXml, whose regex rewrites all run through replace(). Library R
 * classes take their values from the R.txt that aapt writes, so writeR can only run after aapt
 * succeeds.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin (java tools/AarPrep.java key=value ...), with no Android SDK:
 *  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
 *  2. puts each AAR's classes.jar and libs/*.jar classes into target/classes (test-only AARs: target/test-classes),
 *  3. rewrites the AARs' res/ so Debian's aapt v1 (API 29 framework-res.apk) accepts them,
 *  4. runs aapt: app R.java + resources.ap_ + R.txt; then writes R.java for each AAR package from its R.txt,
 *  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
 */
public class AarPrep {
  /**
   * Defaults are set in main and overwritten by command-line pairs; keys such as work, classes,
   * res, gen and manifest have no default, so p() on an absent one fails in Paths.get with a null
   * argument.
   */
  static Map<String, String> opt = new HashMap<>();
  static Path p(String k) { return Paths.get(opt.get(k)).toAbsolutePath().normalize(); }

  public static void main(String[] a) throws Exception {
    opt.put("aapt", "aapt");
    opt.put("framework", "/usr/share/android-framework-res/framework-res.apk");
    opt.put("frameworkApi", "29");
    opt.put("minSdk", "21");
    opt.put("targetSdk", "35");
    // Each argument splits at its first '=', so a value may itself contain '='; an argument
    // without '=' makes substring(0, -1) throw; a repeated key keeps its last value.
    for (String s : a) { int i = s.indexOf('='); opt.put(s.substring(0, i), s.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    if (!Files.isRegularFile(Paths.get(opt.get("framework"))))
      throw new IllegalStateException(opt.get("framework") + " is missing: install the Debian packages aapt and android-framework-res (build.sh does)");
    Path work = p("work");
    Files.createDirectories(work);
    // Each option names a file holding a path-separator list; a missing option or file gives an
    // empty list, and test-only AARs are those in testAars that are not also runtime AARs.
    List<Path> runtime = readList(opt.get("runtimeAars")), all = readList(opt.get("testAars"));
    Set<Path> runtimeSet = new HashSet<>(runtime);
    List<Path> testOnly = all.stream().filter(x -> !runtimeSet.contains(x)).collect(Collectors.toList());

    // 1+2: unpack AARs, extract classes
    Map<Path, Path> dirs = new LinkedHashMap<>();
    Set<String> used = new HashSet<>();
    // Runtime AARs come first, so on a name clash a test-only AAR is the one that gets the numeric
    // suffix.
    for (Path aar : concat(runtime, testOnly)) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      // Gives clashing file names distinct directories: the first foo.aar unpacks to aar/foo, the
      // next to aar/foo_2, then aar/foo_3.
      String key = name; for (int i = 2; !used.add(key); i++) key = name + "_" + i;
      Path d = work.resolve("aar").resolve(key);
      unpackIfStale(aar, d);
      dirs.put(aar, d);
    }
    Path classes = p("classes"), testClasses = p("testClasses");
    // kapt runs with target/classes on its classpath (see pom: its output is moved away); the previous build's
    // classes there (hilt_aggregated_deps, Hilt's processedrootsentinel for the @HiltAndroidApp root, ...) make Hilt
    // skip generating the component on the next build. So start from an empty target/classes every time.
    if (Boolean.parseBoolean(opt.getOrDefault("cleanClasses", "false"))) deleteTree(classes);
    Map<String, Set<String>> services = new TreeMap<>();
    for (Path aar : dirs.keySet()) {
      Path d = dirs.get(aar);
      Path out = runtimeSet.contains(aar) ? classes : testClasses;
      List<Path> jars = new ArrayList<>();
      if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
      if (Files.isDirectory(d.resolve("libs")))
        try (Stream<Path> s = Files.list(d.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path j : jars) extractJar(j, out, services);
    }
    // Service files of all AARs, test-only ones included, are written into the main classes
    // directory; lines are deduplicated in first-seen order.
    for (var e : services.entrySet()) {   // merge META-INF/services files of all AARs
      Path f = classes.resolve(e.getKey());
      Files.createDirectories(f.getParent());
      Files.write(f, e.getValue(), StandardCharsets.UTF_8);
    }

    // 3: resources
    Set<String> pub = frameworkAttrs(work);
    int maxApi = Integer.parseInt(opt.get("frameworkApi"));
    Path resOut = work.resolve("res");
    // The rewritten tree is rebuilt from scratch each run so resources removed from a source do
    // not linger.
    deleteTree(resOut);
    List<Path> resDirs = new ArrayList<>();
    List<Path> srcRes = new ArrayList<>();
    Path appRes = p("res");
    if (Files.isDirectory(appRes)) srcRes.add(appRes);
    // Only the app and runtime AARs contribute resources; test-only AARs are left out of aapt.
    for (Path aar : runtime) if (Files.isDirectory(dirs.get(aar).resolve("res"))) srcRes.add(dirs.get(aar).resolve("res"));
    Map<String, String> macros = new HashMap<>();
    Pattern macroP = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    // All macro definitions are gathered before any file is rewritten, because a reference in one
    // source may use a macro defined in another; a later definition of the same name overwrites an
    // earlier one.
    for (Path r : srcRes) for (Path f : xmlFiles(r, true)) {
      Matcher m = macroP.matcher(read(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    int i = 0;
    for (Path r : srcRes) {
      // The numbered prefix keeps output directories distinct and in source order, e.g. 000-app,
      // then 001-foo where foo is the AAR's unpack directory name.
      Path dst = resOut.resolve(String.format("%03d-", i++) + (r.equals(appRes) ? "app" : r.getParent().getFileName().toString()));
      copyRes(r, dst, pub, macros, maxApi);
      resDirs.add(dst);
    }

    // 4: aapt
    Path gen = p("gen"); deleteTree(gen); Files.createDirectories(gen);
    Path apk = work.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(opt.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", p("manifest").toString(), "-I", opt.get("framework"), "-J", gen.toString(),
        "--output-text-symbols", work.toString(), "-F", apk.toString(),
        "--min-sdk-version", opt.get("minSdk"), "--target-sdk-version", opt.get("targetSdk")));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (opt.containsKey("assets") && Files.isDirectory(p("assets"))) { cmd.add("-A"); cmd.add(p("assets").toString()); }
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String outText = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The whole output is read before waitFor so aapt cannot stall on a full pipe; the output is
    // printed only on failure.
    if (pr.waitFor() != 0) { System.err.println(outText); throw new IllegalStateException("aapt failed: " + String.join(" ", cmd)); }

    String appPkg = manifestPackage(p("manifest"));
    // R.txt lines look like javaType type name value; the split limit of 4 keeps an int[] value
    // such as { 0x7f010001, 0x7f010002 } whole despite its spaces.
    Map<String, String> ids = new HashMap<>();            // "type name" -> value (int or {..})
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      String[] s = line.split(" ", 4);
      if (s.length == 4) ids.put(s[1] + " " + s[2], s[3]);
    }
    Map<String, Map<String, String[]>> libSymbols = new TreeMap<>();  // pkg -> "type name" -> [javaType, libValue]
    for (Path aar : runtime) {
      Path d = dirs.get(aar), rtxt = d.resolve("R.txt"), man = d.resolve("AndroidManifest.xml");
      // An AAR without R.txt or manifest gets no generated R class.
      if (!Files.exists(rtxt) || !Files.exists(man)) continue;
      String pkg = manifestPackage(man);
      // The app's own R class already comes from aapt through -J, so its package is skipped here.
      if (pkg == null || pkg.equals(appPkg)) continue;
      Map<String, String[]> m = libSymbols.computeIfAbsent(pkg, k -> new LinkedHashMap<>());
      for (String line : Files.readAllLines(rtxt)) {
        String[] s = line.split(" ", 4);
        // When several AARs share a package they feed one R class, and putIfAbsent keeps the first
        // AAR's entry for a repeated symbol.
        if (s.length == 4) m.putIfAbsent(s[1] + " " + s[2], new String[] {s[0], s[3]});
      }
    }
    int missing = 0;
    Set<String> absent = new TreeSet<>();
    for (var e : libSymbols.entrySet()) missing += writeR(gen, e.getKey(), e.getValue(), ids, absent);
    Files.write(work.resolve("absent-symbols.txt"), absent);   // library R.txt names that aapt v1 did not produce (value 0)

    // 5: Robolectric build-system properties
    if (opt.containsKey("testConfig")) {
      Path tc = p("testConfig");
      Files.createDirectories(tc.getParent());
      Files.write(tc, List.of(
          "android_merged_manifest=" + p("manifest"),
          "android_resource_apk=" + apk,
          "android_custom_package=" + appPkg), StandardCharsets.UTF_8);
    }
    System.out.printf("AarPrep: %d AARs (%d test-only), %d res dirs, R for %s + %d library packages (%d symbols absent after aapt v1 fixes), %d ms%n",
        dirs.size(), testOnly.size(), resDirs.size(), appPkg, libSymbols.size(), missing, System.currentTimeMillis() - t0);
  }

  // ---------- resources rewriting for aapt v1 ----------
  static final Pattern VQ = Pattern.compile("-v(\\d+)(?:-|$)");

  /**
   * Copies one res tree into dst, rewriting XML and copying other files unchanged; type
   * directories are visited in sorted order.
   */
  static void copyRes(Path src, Path dst, Set<String> pub, Map<String, String> macros, int maxApi) throws IOException {
    try (Stream<Path> s = Files.list(src)) {
      for (Path typeDir : s.sorted().collect(Collectors.toList())) {
        String dn = typeDir.getFileName().toString();
        if (!Files.isDirectory(typeDir)) continue;
        Matcher v = VQ.matcher(dn);
        // The version qualifier must be followed by '-' or end the name: values-v31 and
        // values-night-v31 are skipped when maxApi is 29, values-v29 is kept.
        if (v.find() && Integer.parseInt(v.group(1)) > maxApi) continue;   // needs a newer framework-res than API 29
        Path out = dst.resolve(dn);
        Files.createDirectories(out);
        try (Stream<Path> fs = Files.list(typeDir)) {
          for (Path f : fs.sorted().collect(Collectors.toList())) {
            Path o = out.resolve(f.getFileName().toString());
            // Only directories named values* get the values-only rewrites in fixXml.
            if (f.toString().endsWith(".xml")) Files.writeString(o, fixXml(read(f), dn.startsWith("values"), pub, macros));
            else Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  /**
   * Order matters: definitions are removed first, then references are inlined in at most five
   * passes so nested macros resolve; an unknown macro stays as written, which is what stops the
   * loop after five passes.
   */
  static String fixXml(String s, boolean values, Set<String> pub, Map<String, String> macros) {
    // aapt2-only <macro>: inline @macro/ references, drop definitions
    s = s.replaceAll("(?s)<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>\\s*", "");
    for (int k = 0; k < 5 && s.contains("@macro/"); k++)
      s = replace(s, Pattern.compile("@macro/([A-Za-z0-9_.]+)"), m -> macros.getOrDefault(m.group(1), m.group(0)));
    // aapt2-only tags
    s = s.replaceAll("(?s)<(overlayable|staging-public-group-final|staging-public-group|public-group)\\b.*?</\\1>\\s*", "");
    if (values) {
      // Self-closing and empty <id> elements become equivalent <item type="id"> entries.
      s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
      // A dimen whose value is a bare number with % or %p, e.g. 50%p, is turned into a fraction
      // item.
      s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // framework attrs newer than the framework-res we compile against: keep the styleable slot as a local attr
      s = replace(s, Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?/>"),
          m -> pub.contains(m.group(1)) ? m.group(0).replaceAll("\\s+format=\"[^\"]*\"", "") : "<attr name=\"android_" + m.group(1) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>");
      // Same rewrite for attrs whose format comes before the name; a public framework attr keeps
      // only its name, an unknown one becomes a local android_ attr.
      s = replace(s, Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>"),
          m -> pub.contains(m.group(1)) ? "<attr name=\"android:" + m.group(1) + "\"/>" : "<attr name=\"android_" + m.group(1) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>");
      // Style items that set an android attribute not in pub are removed whole, whether
      // self-closing or with a body.
      s = replace(s, Pattern.compile("(?s)<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)"),
          m -> pub.contains(m.group(1)) ? m.group(0) : "");
      // Within each styleable only the first <attr name="..."/> of a given name is kept.
      s = replace(s, Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>"), m -> dedupeAttrs(m.group(0)));
    } else {
      // Applied to every non-values file, so each @id reference also declares the id.
      s = s.replace("\"@id/", "\"@+id/");   // aapt2 accepts forward @id references, aapt v1 wants @+id
    }
    // Runs on every file: any android:name="..." XML attribute whose name is not in pub is
    // deleted, including its leading whitespace.
    s = replace(s, Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\""), m -> pub.contains(m.group(1)) ? m.group(0) : "");
    return s;
  }

  /**
   * The seen set is fresh per call, so deduplication is per styleable block, not across blocks.
   */
  static String dedupeAttrs(String block) {
    Set<String> seen = new HashSet<>();
    return replace(block, Pattern.compile("<attr\\s+name=\"([^\"]+)\"\\s*/>"), m -> seen.add(m.group(1)) ? m.group(0) : "");
  }

  static String replace(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
    m.appendTail(sb);
    return sb.toString();
  }

  static Set<String> frameworkAttrs(Path work) throws Exception {
    Path cache = work.resolve("framework-attrs.txt");
    // The cache is used only when strictly newer than the framework file; otherwise aapt dumps the
    // framework and the cache is rewritten.
    if (Files.exists(cache) && Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(Paths.get(opt.get("framework")))) > 0)
      return new HashSet<>(Files.readAllLines(cache));
    Process pr;
    try {
      pr = new ProcessBuilder(opt.get("aapt"), "dump", "resources", opt.get("framework")).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + opt.get("aapt") + ": install the Debian package aapt (build.sh does)", e);
    }
    Set<String> out = new TreeSet<>();
    // Only spec lines for android:attr with exactly this flags value are kept; their names form
    // the set that fixXml tests against.
    Pattern p = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+): flags=0x40000000");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = r.readLine()) != null; ) { Matcher m = p.matcher(l); if (m.find()) out.add(m.group(1)); }
    }
    // An empty result counts as failure as well, since every later check against pub would
    // otherwise drop all android attributes.
    if (pr.waitFor() != 0 || out.isEmpty()) throw new IllegalStateException("aapt dump resources failed on " + opt.get("framework"));
    Files.write(cache, out);
    return out;
  }

  // ---------- R classes for library packages ----------
  static int writeR(Path gen, String pkg, Map<String, String[]> syms, Map<String, String> ids, Set<String> absent) throws IOException {
    // Symbols are grouped by resource type into a TreeMap, so the nested classes come out sorted
    // by type name.
    Map<String, StringBuilder> types = new TreeMap<>();
    int missing = 0;
    for (var e : syms.entrySet()) {
      String[] tn = e.getKey().split(" ");
      String javaType = e.getValue()[0];
      String v = ids.get(e.getKey());
      if (v == null) {
        missing++;
        absent.add(e.getKey());
        // A symbol aapt did not produce is recorded and given a fallback: an int[] keeps its shape
        // with every hex value zeroed, e.g. { 0x7f010001, 0x0101 } becomes { 0, 0 }; an int
        // styleable entry keeps the library's own value; any other int becomes 0.
        v = javaType.equals("int[]") ? e.getValue()[1].replaceAll("0x[0-9a-fA-F]+", "0") : (tn[0].equals("styleable") ? e.getValue()[1] : "0");
      }
      types.computeIfAbsent(tn[0], k -> new StringBuilder())
          .append("    public static final ").append(javaType).append(' ').append(tn[1]).append(" = ").append(v).append(";\n");
    }
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by AarPrep from the AAR's R.txt with the app's resource ids. */\npublic final class R {\n  private R() {}\n");
    for (var e : types.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n").append(e.getValue()).append("  }\n");
    sb.append("}\n");
    // The file path follows the package, e.g. com.example.lib goes to gen/com/example/lib/R.java.
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return missing;
  }

  // ---------- helpers ----------
  static String manifestPackage(Path man) throws IOException {
    // DOTALL lets the manifest tag span lines; null is returned when it has no package attribute,
    // and callers then skip that manifest.
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(read(man));
    return m.find() ? m.group(1) : null;
  }

  static List<Path> readList(String file) throws IOException {
    if (file == null || !Files.exists(Paths.get(file))) return new ArrayList<>();
    String s = read(Paths.get(file)).trim();
    if (s.isEmpty()) return new ArrayList<>();
    // Blank input gives an empty list; distinct drops repeated paths and keeps the first position
    // of each.
    return Arrays.stream(s.split(File.pathSeparator)).map(x -> Paths.get(x.trim())).distinct().collect(Collectors.toList());
  }

  static <T> List<T> concat(List<T> a, List<T> b) { List<T> l = new ArrayList<>(a); l.addAll(b); return l; }

  static void unpackIfStale(Path aar, Path d) throws IOException {
    Path stamp = d.resolve(".aarprep-stamp");
    // The signature combines path, size and modification time, so replacing or touching the AAR
    // forces a fresh unpack.
    String sig = aar + " " + Files.size(aar) + " " + Files.getLastModifiedTime(aar).toMillis();
    if (Files.exists(stamp) && read(stamp).equals(sig)) return;
    deleteTree(d);
    Files.createDirectories(d);
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        Path o = d.resolve(e.getName()).normalize();
        // Entries whose normalized path falls outside the target directory are skipped.
        if (!o.startsWith(d)) continue;
        if (e.isDirectory()) { Files.createDirectories(o); continue; }
        Files.createDirectories(o.getParent());
        Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // The stamp is written only after every entry is copied, so an interrupted unpack is redone on
    // the next run.
    Files.writeString(stamp, sig);
  }

  static void extractJar(Path jar, Path out, Map<String, Set<String>> services) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        // Directories, the jar manifest, module-info classes and signature files are not copied
        // into the output.
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
            || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
        if (n.startsWith("META-INF/services/")) {
          services.computeIfAbsent(n, k -> new LinkedHashSet<>())
              .addAll(Arrays.asList(new String(z.readAllBytes(), StandardCharsets.UTF_8).split("\\R")));
          continue;
        }
        Path o = out.resolve(n).normalize();
        if (!o.startsWith(out)) continue;
        Files.createDirectories(o.getParent());
        Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
        Files.setLastModifiedTime(o, FileTime.fromMillis(0));  // never "newer than the sources" for incremental compiles
      }
    }
  }

  static List<Path> xmlFiles(Path res, boolean valuesOnly) throws IOException {
    if (!Files.isDirectory(res)) return List.of();
    try (Stream<Path> s = Files.walk(res, 2)) {
      return s.filter(f -> f.toString().endsWith(".xml"))
          .filter(f -> !valuesOnly || f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList());
    }
  }

  static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse path order deletes children before their parent directories, which Files.delete
      // needs.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
