#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

main: copies src/main/java and stubs/ less the files named in build-excludes.txt to target/,
      unpacks the classes of every AAR into target/classes, builds the content databases into
      target/generated-res (scripts/content_db.py), and links the app's resources with those and the
      AARs' resources through Debian's aapt (R classes, target/resources.ap_).
test: unpacks test-only AARs into target/test-classes and writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

sys.dont_write_bytecode = True
import content_db

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP_PACKAGE = "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary"
SECOND_R = "com.soft24hours.medical.app.common.base"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def copy_sources():
    """src/main/java and stubs/ go to target/ less the excluded files (stubs/ paths start with "stubs/")."""
    excludes = []
    with open(os.path.join(ROOT, "build-excludes.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                excludes.append(line.rstrip("/"))
    for src, out, prefix in ((os.path.join(ROOT, "src/main/java"), os.path.join(T, "src/main/java"), ""),
                             (os.path.join(ROOT, "stubs"), os.path.join(T, "stubs"), "stubs/")):
        shutil.rmtree(out, ignore_errors=True)
        for d, _, files in os.walk(src):
            for name in files:
                rel = os.path.relpath(os.path.join(d, name), src)
                key = prefix + rel
                if any(key == e or key.startswith(e + "/") for e in excludes):
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))


def unpack_classes(aar_dir, classes):
    """Each AAR's classes.jar and libs/*.jar go into the class output folder, once."""
    unpacked = []
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, aar_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        home = os.path.join(T, "aar", name)
        if not os.path.isdir(home):
            with zipfile.ZipFile(aar) as z:
                z.extractall(home)
            for jar in [os.path.join(home, "classes.jar")] + glob.glob(os.path.join(home, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith(".class") or member.endswith(".kotlin_module") \
                                    or member.startswith("META-INF/services/"):
                                z.extract(member, classes)
        unpacked.append(home)
    return unpacked


def manifest_package(home):
    with open(os.path.join(home, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def rewrite_res(home):
    """A copy of an AAR's res that aapt 1 (API 29) accepts."""
    res, out = os.path.join(home, "res"), os.path.join(home, "res-aapt")
    if os.path.isdir(out):
        return out
    shutil.copytree(res, out)
    for path in glob.glob(os.path.join(out, "**", "*.xml"), recursive=True):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        if "/values" in path:
            def styleable(m):
                seen, lines = set(), []
                for line in m.group(0).split("\n"):
                    a = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
                    if a:
                        if a.group(1) in seen and "/>" in line:
                            continue
                        seen.add(a.group(1))
                        if a.group(1).startswith("android:"):
                            line = re.sub(r'\s+format="[^"]*"', "", line)
                    lines.append(line)
                return "\n".join(lines)
            new = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, new, flags=re.S)
        if "/layout" in path:
            declared = set()
            def ids(m):
                plus, name = m.group(1), m.group(2)
                if plus or name in declared:
                    declared.add(name)
                    return m.group(0)
                declared.add(name)
                return '"@+id/%s"' % name
            new = re.sub(r'"@(\+?)id/([A-Za-z0-9_]+)"', ids, new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
    return out


def link_resources(homes):
    res_dirs, packages = [], []
    for home in homes:
        res = os.path.join(home, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(rewrite_res(home))
            packages.append(manifest_package(home))
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(ROOT, "src/main/assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res"), "-S", content_db.OUT, "-0", ""]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(packages + [SECOND_R]),
            "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)


def test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src/main/assets"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    if sys.argv[1:] == ["test"]:
        unpack_classes("test-aars", os.path.join(T, "test-classes"))
        test_config()
    else:
        copy_sources()
        content_db.build()
        link_resources(unpack_classes("aars", os.path.join(T, "classes")))
