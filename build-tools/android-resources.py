"""Build step run by Maven (generate-sources), since Maven itself knows nothing of AARs.

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,all}: their classes go
onto the class path (target/classes, or target/test-classes for test-only ones), their res into
one aapt run with the app's res, which writes every R class and the resource apk that
Robolectric reads through com/android/tools/test_config.properties.
"""
import os
import re
import subprocess
import sys
import zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
framework_res = sys.argv[1]
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")


def unpack_jar(jar, into):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class"):
                z.extract(name, into)


def unpack_aars():
    main = set(os.listdir(os.path.join(target, "aar", "main")))
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(os.path.join(target, "aar", "all"))):
        out = os.path.join(target, "aar", "unpacked", aar[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(target, "aar", "all", aar)) as z:
                z.extractall(out)
            classes = os.path.join(target, "classes" if aar in main else "test-classes")
            jars = [os.path.join(out, "classes.jar")]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    unpack_jar(jar, classes)
        if aar not in main:
            continue
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        # A package whose R.java the project commits keeps that class and its values.
        if not os.path.isfile(os.path.join(base, "src", "main", "java", *package.split("."), "R.java")):
            packages.append(package)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    return res_dirs, packages


ENUM_ATTR = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?<!/)>(?:\s|<!--.*?-->)*<(?:enum|flag)\b.*?</attr>', re.S)


def patch_values(res_dirs):
    """aapt v1 reads neither <id name="x"/> nor a second definition of an enum or flag attr."""
    defined = set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            if not folder.startswith("values"):
                continue
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                with open(path, encoding="utf-8") as f:
                    text = f.read()

                def keep_first(m):
                    if m.group(1) in defined:
                        return '<attr name="%s"/>' % m.group(1)
                    defined.add(m.group(1))
                    return m.group(0)

                patched = ENUM_ATTR.sub(keep_first, text)
                patched = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', patched)
                if patched != text:
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(patched)


def main():
    res_dirs, packages = unpack_aars()
    patch_values(res_dirs)
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, "resources.apk")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-I", framework_res, "-J", gen, "-F", apk,
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(dict.fromkeys(["com.cyrono.channel"] + packages))]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.unity3d.player\n"
                % (apk, manifest))


main()
