/*
 * Prepares Android library archives for a plain Maven build: main unpacks every .aar into a
 * sibling directory, rewriting androidx names in selected ones, copies their jars into the class
 * output directories, then runs aapt once and turns aapt's R.txt into one R class per library
 * package. unpackAars must run first, because extractJars, the aapt -S/-A flags and the
 * per-library R.txt scan all read the unpacked directories. mainAars is reordered by priority only
 * after the jars are copied, so the priority order sets resource and asset order but not which
 * duplicate class file lands last. One symbol map built from aapt's linked R.txt serves every
 * library R class, so libraries get the linked IDs rather than the ones in their own R.txt.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin (java single-file source mode, JEP 330) in generate-sources.
 *  1. unzips the AARs copied by maven-dependency-plugin (target/aar = compile/runtime, target/aar-test = test only)
 *  2. extracts each AAR's classes.jar and libs/*.jar into target/classes (resp. target/test-classes)
 *  3. runs Debian's aapt once: links app res + every library res (overlay), writes R.java for the app package,
 *     packages the resource apk with app + library assets; then writes R.java for every library manifest package
 *     from aapt's R.txt, restricted to the symbols in that library's own R.txt
 *  4. writes com/android/tools/test_config.properties into target/test-classes for Robolectric
 * Usage: java [-Daar.dejetify=path-fragment,...] AarTool.java <basedir> <aapt> <framework-res.apk>
 *  AARs whose repository path contains an aar.dejetify fragment get their androidx references (classes.jar constant
 *  pools and res XML) rewritten to the android.support equivalents in DEJETIFY (a hand-made reverse jetifier).
 */
public class AarTool {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath();
    String aapt = a[1], frameworkRes = a[2];
    String dj = System.getProperty("aar.dejetify", "");
    // A blank or absent property gives an empty list, so no AAR is de-jetified; test AARs are
    // never de-jetified.
    List<String> dejetify = dj.isBlank() ? List.of() : Arrays.asList(dj.split(","));
    Path target = base.resolve("target");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    String appPackage = manifestPackage(manifest);

    // maven-dependency-plugin copy-dependencies put the .aar files under target/aar and target/aar-test
    // (plexus has no 'aar' unarchiver, so unpack-dependencies cannot do it): unzip each next to itself
    List<Path> mainAars = unpackAars(target.resolve("aar"), dejetify);
    List<Path> testAars = unpackAars(target.resolve("aar-test"), List.of());
    // Jars are copied in the sorted path order of unpackAars and overwrite same-named files, so
    // for a class present in two AARs the later path wins.
    for (Path d : mainAars) extractJars(d, target.resolve("classes"));
    for (Path d : testAars) extractJars(d, target.resolve("test-classes"));

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", frameworkRes,
        "-J", target.resolve("generated-sources/r").toString(),
        "-F", target.resolve("resources.ap_").toString()));
    // Priority 0 (support/arch) comes before 1, then 2 (androidx); ties sort by path string, so
    // the aapt command is the same on every run.
    mainAars.sort(Comparator.comparingInt(AarTool::priority).thenComparing(Path::toString));
    // first -S wins: app res first, then the libraries
    addIfDir(cmd, "-S", base.resolve("src/main/res"));
    for (Path d : mainAars) addIfDir(cmd, "-S", d.resolve("res"));
    addIfDir(cmd, "-A", base.resolve("src/main/assets"));
    for (Path d : mainAars) addIfDir(cmd, "-A", d.resolve("assets"));
    // R.java for the app package from aapt; R for each library package is written below from aapt's R.txt,
    // keeping only the symbols in the library's own R.txt (as AGP does; --extra-packages gave 108 MB of R.java)
    Path rDir = target.resolve("generated-sources/r");
    // The output directory is emptied before aapt runs, so R.java files of libraries that are no
    // longer present do not linger.
    deleteTree(rDir);
    Files.createDirectories(rDir);
    // aapt writes the linked symbol table to target/R.txt, which is read back below.
    cmd.add("--output-text-symbols"); cmd.add(target.toString());
    // Written before aapt starts, so the exact command can be rerun by hand when aapt fails.
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    int rc = pr.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + "; command in target/aapt-command.txt");
    Map<String, String> symbols = new HashMap<>();   // "type name" -> full R.txt line
    for (String l : Files.readAllLines(target.resolve("R.txt"))) {
      // Lines look like "int attr name 0x7f010001". The limit of 4 keeps a styleable array's
      // value, which contains spaces, whole in t[3]. The key "attr name" leaves out the value, so
      // library and linked lines match even when their IDs differ.
      String[] t = l.split(" ", 4);
      if (t.length == 4) symbols.put(t[1] + " " + t[2], l);
    }
    Map<String, Set<String>> libSymbols = new TreeMap<>();
    for (Path d : mainAars) {
      String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
      // The app package's R.java already comes from aapt via -J, so a library that shares that
      // package is skipped.
      if (pkg.equals(appPackage)) continue;
      // AARs with the same package merge their keys into one set; an AAR without an R.txt still
      // gets an R class, but an empty one.
      Set<String> keys = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
      Path rtxt = d.resolve("R.txt");
      if (Files.isRegularFile(rtxt)) {
        for (String l : Files.readAllLines(rtxt)) {
          String[] t = l.split(" ", 4);
          if (t.length == 4) keys.add(t[1] + " " + t[2]);
        }
      }
    }
    int missing = 0;
    StringBuilder missingList = new StringBuilder();
    for (Map.Entry<String, Set<String>> en : libSymbols.entrySet()) {
      Map<String, StringBuilder> byType = new TreeMap<>();
      for (String k : en.getValue()) {
        String l = symbols.get(k);
        // A library symbol that the linked table lacks is counted and listed instead of emitted,
        // so the R class never refers to an ID aapt did not assign.
        if (l == null) { missing++; missingList.append(en.getKey()).append(" R.").append(k.replace(' ', '.')).append('\n'); continue; }
        String[] t = l.split(" ", 4);   // int[] styleable Name { 0x.., 0x.. }  |  int attr name 0x7f..
        // Example: t[3] "{ 0x7f010001, 0x7f010002 }" loses its braces and outer spaces and becomes
        // "{0x7f010001, 0x7f010002}", a Java array initializer; scalar values are used as they
        // are.
        String val = t[0].equals("int[]") ? "{" + t[3].substring(1, t[3].length() - 1).trim() + "}" : t[3];
        // Fields are grouped by resource type into nested classes such as R.attr; the TreeMap and
        // TreeSet keep both the classes and the fields sorted.
        byType.computeIfAbsent(t[1], x -> new StringBuilder())
            .append("    public static final ").append(t[0]).append(' ').append(t[2]).append(" = ").append(val).append(";\n");
      }
      StringBuilder java = new StringBuilder("/* generated by build/AarTool.java from aapt's R.txt */\npackage ")
          .append(en.getKey()).append(";\n\npublic final class R {\n");
      byType.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
      java.append("}\n");
      Path out = rDir.resolve(en.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, java);
    }
    // Written even when empty, so a list left by an earlier run is overwritten.
    Files.writeString(target.resolve("r-missing.txt"), missingList);
    if (missing > 0) System.out.println("[AarTool] " + missing + " symbols of library R.txt files are not in the linked"
        + " resources (listed in target/r-missing.txt; harmless unless that library's code uses them)");

    // Points Robolectric at the unmerged src/main manifest, the resource apk aapt just packaged,
    // and the app package used for R.
    Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toString());
    p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
    p.setProperty("android_custom_package", appPackage);
    try (OutputStream o = Files.newOutputStream(props)) { p.store(o, "generated by build/AarTool.java"); }
    System.out.println("[AarTool] " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, "
        + libSymbols.size() + " library R classes");
  }

  /** androidx -> android.support, internal (slash) form; dot form derived. Extend when a library needs more. */
  static final String[][] DEJETIFY = {
      {"androidx/appcompat/widget/", "android/support/v7/widget/"},
      {"androidx/appcompat/app/", "android/support/v7/app/"},
      {"androidx/core/content/", "android/support/v4/content/"},
      {"androidx/viewpager/widget/", "android/support/v4/view/"},
      {"androidx/recyclerview/widget/", "android/support/v7/widget/"},
      {"androidx/cardview/widget/", "android/support/v7/widget/"},
      {"androidx/fragment/app/", "android/support/v4/app/"},
      {"androidx/constraintlayout/widget/", "android/support/constraint/"},
      {"androidx/annotation/", "android/support/annotation/"},
  };
  /** androidx classes a de-jetified library may still use because they come with their own AAR (core-ktx) */
  static final List<String> DEJETIFY_KEEP = List.of("androidx/core/view/ViewGroupKt");

  /**
   * Returns s unchanged unless it mentions androidx. Otherwise each mapping is applied in slash
   * form, for class-file names, and in dot form, for XML; for example
   * "androidx.fragment.app.Fragment" becomes "android.support.v4.app.Fragment".
   */
  static String dejetifyString(String s) {
    if (!s.contains("androidx")) return s;
    for (String[] m : DEJETIFY) {
      s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
    }
    return s;
  }

  /**
   * Rewrites an unpacked AAR in place. classes.jar is rebuilt in memory and written back over
   * itself, and res XML files are rewritten only when their text changes. left collects every
   * androidx name that survives the mapping, minus the DEJETIFY_KEEP entries, and is printed so
   * that an unmapped reference shows up in the build log.
   */
  static void dejetify(Path aarDir) throws IOException {
    Set<String> left = new TreeSet<>();
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    for (Path jar : jars) {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar)); ZipOutputStream zo = new ZipOutputStream(bo)) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          byte[] b = z.readAllBytes();
          if (e.getName().endsWith(".class")) b = remapClass(b, left);
          // Entry names are mapped too, so a remapped class file moves to the path that matches
          // its new name.
          zo.putNextEntry(new ZipEntry(dejetifyString(e.getName())));
          zo.write(b);
          zo.closeEntry();
        }
      }
      // The try block has closed the zip stream by this point, so bo holds the finished archive.
      Files.write(jar, bo.toByteArray());
    }
    Path res = aarDir.resolve("res");
    if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String t = Files.readString(f, StandardCharsets.UTF_8), u = dejetifyString(t);
        if (!t.equals(u)) Files.writeString(f, u, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("androidx\\.[A-Za-z0-9_.]+").matcher(u);
        while (m.find()) left.add(m.group());
      }
    }
    left.removeIf(x -> DEJETIFY_KEEP.stream().anyMatch(k -> x.contains(k) || x.contains(k.replace('/', '.'))));
    System.out.println("[AarTool] de-jetified " + aarDir.getFileName()
        + (left.isEmpty() ? "" : "; androidx references left unmapped: " + left));
  }

  /** Rewrites the CONSTANT_Utf8 entries of a class file (class names, descriptors, signatures, strings). */
  static byte[] remapClass(byte[] b, Set<String> left) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bo);
    // Magic number, minor version and major version are copied unchanged; then comes the constant
    // pool count, whose entries are numbered 1 to n-1.
    out.writeInt(in.readInt());
    out.writeShort(in.readUnsignedShort());
    out.writeShort(in.readUnsignedShort());
    int n = in.readUnsignedShort();
    out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: {
          // Tag 1 is a Utf8 entry. readUTF and writeUTF use the class file's length-prefixed
          // modified UTF-8, so a remapped string of a different length gets a correct new prefix.
          String s = dejetifyString(in.readUTF());
          Matcher m = Pattern.compile("androidx/[A-Za-z0-9_/$]+").matcher(s);
          while (m.find()) left.add(m.group());
          out.writeUTF(s);
          break;
        }
        // The other tags carry fixed-size payloads that are copied as they are; an unknown tag
        // stops the rewrite, because its payload size cannot be known.
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        // Long and double entries take two pool slots, so the index skips one.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: throw new IOException("bad constant pool tag " + tag);
      }
    }
    // Everything after the pool refers to entries by index, so it is copied verbatim.
    in.transferTo(out);
    return bo.toByteArray();
  }

  /** support libraries win over androidx duplicates (the app is written against android.support) */
  static int priority(Path aar) {
    // Backslashes are turned into slashes so the checks also match Windows paths. The fragments
    // match the group directories of the repository layout under target/aar.
    String s = aar.toString().replace('\\', '/');
    if (s.contains("/aar/com/android/support/") || s.contains("/aar/android/arch/")) return 0;
    if (s.contains("/aar/androidx/")) return 2;
    return 1;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts children before their parent directory, so each directory is already
      // empty when it is deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void addIfDir(List<String> cmd, String flag, Path dir) throws IOException {
    if (Files.isDirectory(dir)) try (Stream<Path> s = Files.list(dir)) {
      // An existing but empty directory adds no flag.
      if (s.findAny().isPresent()) { cmd.add(flag); cmd.add(dir.toString()); }
    }
  }

  static List<Path> unpackAars(Path root, List<String> dejetify) throws IOException {
    if (!Files.isDirectory(root)) return List.of();
    List<Path> aars;
    try (Stream<Path> s = Files.walk(root)) {
      aars = s.filter(x -> x.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    List<Path> dirs = new ArrayList<>();
    for (Path aar : aars) {
      String n = aar.getFileName().toString();
      // Strips ".aar"; for example foo-1.0.aar unpacks into foo-1.0 beside it.
      Path dir = aar.resolveSibling(n.substring(0, n.length() - 4));
      Path stamp = dir.resolve(".unpacked");
      // Unpacks again when the stamp is missing or older than the archive. The stamp is written
      // last, so a run that fails midway redoes the whole AAR next time. The dejetify list is
      // consulted only on such a fresh unpack.
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        unzip(aar, dir, true);
        // Fragments are matched against the path relative to root, which is the repository
        // group/artifact path.
        String rel = root.relativize(aar).toString().replace('\\', '/');
        if (dejetify.stream().anyMatch(rel::contains)) dejetify(dir);
        Files.writeString(stamp, "");
      }
      dirs.add(dir);
    }
    return dirs;
  }

  /**
   * Captures the package attribute of the first manifest tag that has one.
   */
  static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
  static String manifestPackage(Path m) throws IOException {
    Matcher mt = PKG.matcher(Files.readString(m, StandardCharsets.UTF_8));
    if (!mt.find()) throw new IllegalStateException("no package in " + m);
    return mt.group(1);
  }

  static void extractJars(Path aar, Path out) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
    Path libs = aar.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
      s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
    }
    for (Path jar : jars) unzip(jar, out, false);
  }

  static void unzip(Path jar, Path out, boolean all) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        // With all false (jars copied into class directories), META-INF entries and
        // module-info.class are skipped. Directory entries are always skipped, because parent
        // directories are created for each file.
        if (e.isDirectory() || (!all && (n.startsWith("META-INF/") || n.endsWith("module-info.class")))) continue;
        Path f = out.resolve(n).normalize();
        // Entries whose normalized path falls outside out are skipped.
        if (!f.startsWith(out)) continue;
        Files.createDirectories(f.getParent());
        // REPLACE_EXISTING lets a later jar overwrite a file that an earlier jar wrote.
        Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
