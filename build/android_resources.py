#!/usr/bin/env python3
"""Android packaging steps that Maven has no plugin for, run at generate-sources.

1. Unpacks every library .aar that copy-dependencies put in target/aars: its classes.jar and libs/*.jar go
   into target/classes (so javac, kotlinc and surefire see them), its res/ is kept for aapt.
2. Rewrites the few aapt2-era resource forms that Debian's aapt (v1) rejects.
3. Runs aapt: R.java for the app, for app.core.common and for every library with resources, and the
   resource apk that Robolectric loads.
4. Writes Robolectric's test_config.properties.

Usage: android_resources.py <project dir> <target dir> <generated R dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.elrafen.infi"
EXTRA_OWN_PACKAGES = ["app.core.common"]


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)


def extract_jar(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name.startswith("META-INF/"):
                continue
            z.extract(name, classes)


def fix_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
    text = re.sub(r"</id>", "</item>", text)
    # format= on android: attributes inside a declare-styleable
    text = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r"<attr \1", text)
    # fraction dimens
    text = re.sub(r'<dimen name="([^"]*)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def fix_res(res):
    for d in glob.glob(os.path.join(res, "*")):
        m = re.search(r"-v(\d+)", os.path.basename(d))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
            continue
        for f in glob.glob(os.path.join(d, "*.xml")):
            with open(f, encoding="utf-8") as fh:
                text = fh.read()
            new = fix_values(text) if os.path.basename(d).startswith("values") else \
                re.sub(r'"@id/', '"@+id/', text)
            if new != text:
                with open(f, "w", encoding="utf-8") as fh:
                    fh.write(new)


def manifest_package(path):
    with open(path, encoding="utf-8") as fh:
        m = re.search(r'package="([^"]+)"', fh.read())
    return m.group(1) if m else None


def main():
    base, target, gen = sys.argv[1], sys.argv[2], sys.argv[3]
    classes = os.path.join(target, "classes")
    unpacked = os.path.join(target, "aar-unpacked")
    shutil.rmtree(unpacked, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], list(EXTRA_OWN_PACKAGES)
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        dest = os.path.join(unpacked, os.path.basename(aar)[:-4])
        unpack(aar, dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                extract_jar(jar, classes)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs.append(res)
        rtxt = os.path.join(dest, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = manifest_package(os.path.join(dest, "AndroidManifest.xml"))
            if pkg and pkg not in packages and pkg != APP_PACKAGE:
                packages.append(pkg)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "infi.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(cmd, check=True)

    test_classes = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(test_classes, exist_ok=True)
    with open(os.path.join(test_classes, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                 % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
