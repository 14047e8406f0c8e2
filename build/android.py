#!/usr/bin/env python3
"""The Android steps of the Maven build, which Maven itself cannot do.

Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
AAR into target/aars. It:
  1. unpacks each AAR into target/aar/<name> and its classes.jar and libs/*.jar into
     target/classes, where every later step has them on its class path;
  2. rewrites the three things of newer AAR resources that Debian's aapt (v1) cannot read;
  3. runs aapt over src/main/AndroidManifest.xml, src/main/res, src/main/assets and the AARs'
     resources: the resource APK (target/resources.ap_, which Robolectric loads) and R.java for
     the app and each AAR package with resources;
  4. compiles those R classes into target/classes.
Usage: android.py <project dir> <framework-res.apk>
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

# The R packages that the project's own code imports, beside the manifest's package.
OWN_R_PACKAGES = ["com.lorrafen.base", "com.lorrafen.consent2"]

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar")
r_java = os.path.join(target, "generated-sources", "r-java")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
stamp = os.path.join(target, "android.stamp")


def inputs_digest(aars):
    h = hashlib.sha256()
    paths = list(aars) + [manifest, __file__]
    for folder in (res, assets):
        for root, _, files in os.walk(folder):
            paths += [os.path.join(root, f) for f in files]
    for p in sorted(paths):
        st = os.stat(p)
        h.update(f"{p}:{st.st_size}:{st.st_mtime_ns}\n".encode())
    return h.hexdigest()


def fix_resources(res_dir):
    """Rewrites what aapt v1 cannot read in newer AAR resources."""
    for path in glob.glob(os.path.join(res_dir, "**", "*.xml"), recursive=True):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def extract_jar(jar_bytes_or_path):
    with zipfile.ZipFile(jar_bytes_or_path) as jar:
        for name in jar.namelist():
            # Kotlin finds the top-level functions of a library (e.g. core-ktx) through its
            # META-INF/*.kotlin_module.
            if (name.endswith(".class") and not name.startswith("META-INF/")
                    or name.endswith(".kotlin_module")):
                jar.extract(name, classes)


def main():
    aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
    digest = inputs_digest(aars)
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.isdir(classes):
        return
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(unpacked, ignore_errors=True)
    packages, res_dirs = [], []
    for aar in aars:
        out = os.path.join(unpacked, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                extract_jar(jar)
        aar_res = os.path.join(out, "res")
        if os.path.isdir(aar_res) and any(os.scandir(aar_res)):
            fix_resources(aar_res)
            res_dirs.append(aar_res)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

    shutil.rmtree(r_java, ignore_errors=True)
    os.makedirs(r_java)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", r_java,
           "-F", os.path.join(target, "resources.ap_"),
           "--extra-packages", ":".join(OWN_R_PACKAGES + packages), "-S", res]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

    sources = glob.glob(os.path.join(r_java, "**", "R.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources, check=True)
    with open(stamp, "w") as f:
        f.write(digest)


main()
