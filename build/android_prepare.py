#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources): what the Android Gradle plugin would do.

1. Unpacks each AAR's classes.jar and libs/*.jar (copied to target/aars by maven-dependency-plugin) into
   target/classes, so the compile and test class paths hold them.
2. Copies each AAR's res/ to target/aar-res/, with the changes Debian's aapt v1 (API 29) needs.
3. Runs aapt over src/main/res and those: target/generated-sources/r (R.java of the app and of every library
   package) and target/resources.ap_ (the resource APK).
4. Writes BuildConfig.java and com/android/tools/test_config.properties, through which Robolectric finds the manifest and that APK.
5. Makes a self-signed certificate for 127.0.0.1/localhost (target/tls/server.p12) for the local backend replacement,
   and target/tls/truststore.p12 holding it, which the app's runs trust through javax.net.ssl.trustStore.

Usage: android_prepare.py <target dir>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "ru.velnevan.app"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
TLS_PASSWORD = "velnevan-local"

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1])
classes = os.path.join(target, "classes")
aar_res = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")


def unpack_jar(data_or_path, into):
    with zipfile.ZipFile(data_or_path) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or re.match(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$", name):
                continue
            jar.extract(entry, into)


def fixed_values(text):
    # <id name="x"/> in values: aapt v1 wants <item type="id" .../>.
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    # android:lStar (API 31) is unknown to API 29's framework: a private attr under the same R field name.
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    # Styleables re-declaring the format of framework attrs.
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    # Percent dimens are fractions.
    text = re.sub(r'<dimen\s+name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    return text


def copy_res(src, dst):
    for folder in sorted(os.listdir(src)):
        api = re.search(r"-v(\d+)$", folder)
        if api and int(api.group(1)) > 29:
            continue
        for path in glob.glob(os.path.join(src, folder, "*")):
            out = os.path.join(dst, folder, os.path.basename(path))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if path.endswith(".xml"):
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                if folder.startswith("values"):
                    text = fixed_values(text)
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                with open(out, "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copyfile(path, out)


def main():
    aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
    os.makedirs(classes, exist_ok=True)
    stamp = os.path.join(classes, ".aars")
    listing = "\n".join(os.path.basename(a) for a in aars)
    unpack = not os.path.exists(stamp) or open(stamp).read() != listing
    shutil.rmtree(aar_res, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = set(z.namelist())
            if unpack:
                for jar in [n for n in names if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]:
                    with z.open(jar) as data:
                        unpack_jar(data, classes)
            if "R.txt" in names and z.read("R.txt").strip():
                package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
                if package not in packages and package != APP_PACKAGE:
                    packages.append(package)
            if any(n.startswith("res/") for n in names):
                out = os.path.join(aar_res, name)
                z.extractall(os.path.join(out, "raw"), [n for n in names if n.startswith("res/")])
                copy_res(os.path.join(out, "raw", "res"), os.path.join(out, "res"))
                shutil.rmtree(os.path.join(out, "raw"))
                if os.path.isdir(os.path.join(out, "res")):
                    res_dirs.append(os.path.join(out, "res"))
    with open(stamp, "w") as f:
        f.write(listing)

    # Every @+id named anywhere, declared up front: aapt v1 refuses an @id/x met before its @+id/x.
    ids = set()
    for folder in [app_res] + res_dirs:
        for path in glob.glob(os.path.join(folder, "*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                ids.update(re.findall(r"@\+id/([\w.]+)", f.read()))
    ids_res = os.path.join(aar_res, "_ids", "res", "values")
    os.makedirs(ids_res)
    with open(os.path.join(ids_res, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
               "-S", app_res]
    for folder in res_dirs + [os.path.dirname(ids_res)]:
        command += ["-S", folder]
    command += ["-I", FRAMEWORK_RES, "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    if packages:
        command += ["--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)

    # The app's R keeps every field; each library R is a small class whose nested classes extend the app's.
    app_r = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    with open(app_r, encoding="utf-8") as f:
        text = f.read().replace("public static final class", "public static class")
    with open(app_r, "w", encoding="utf-8") as f:
        f.write(text)
    kinds = re.findall(r"public static class (\w+)", text)
    for package in packages:
        path = os.path.join(gen, *package.split("."), "R.java")
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (k, APP_PACKAGE, k) for k in kinds)
        with open(path, "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    # BuildConfig as the Android build writes it, with the member the code reads.
    with open(os.path.join(os.path.dirname(app_r), "BuildConfig.java"), "w") as f:
        f.write("package %s;\n\npublic final class BuildConfig {\n"
                "    public static final String APPLICATION_ID = \"%s\";\n}\n" % (APP_PACKAGE, APP_PACKAGE))

    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, os.path.join(target, "resources.ap_"), APP_PACKAGE))

    tls = os.path.join(target, "tls")
    if not os.path.exists(os.path.join(tls, "truststore.p12")):
        os.makedirs(tls, exist_ok=True)
        keytool = ["keytool", "-storetype", "PKCS12", "-storepass", TLS_PASSWORD]
        subprocess.run(keytool + ["-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                                  "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                                  "-keystore", os.path.join(tls, "server.p12")], check=True)
        subprocess.run(keytool + ["-exportcert", "-rfc", "-alias", "localhost", "-keystore", os.path.join(tls, "server.p12"),
                                  "-file", os.path.join(tls, "server.pem")], check=True)
        subprocess.run(keytool + ["-importcert", "-noprompt", "-alias", "localhost", "-file", os.path.join(tls, "server.pem"),
                                  "-keystore", os.path.join(tls, "truststore.p12")], check=True)


if __name__ == "__main__":
    main()
