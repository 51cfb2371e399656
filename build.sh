#!/usr/bin/env bash
# WeTalk's one build command: downloads what the build needs, merges the AARs' classes into one
# jar, links the resources with Debian's aapt into R and resources.ap_, then compiles (kapt/Hilt,
# Kotlin with Compose, Java) and runs the Robolectric tests. Extra arguments go to the second Maven
# pass, e.g. `./build.sh -Dtest=LoginTest`. `./build.sh start` runs the start command (README).
set -euo pipefail
cd "$(dirname "$0")"
MVN="mvn -B -ntp -Dstyle.color=never"

# Pass 1: the AARs (Maven puts none on a class path by itself).
$MVN -q dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory=target/aars

python3 - <<'EOF'
import glob, os, re, shutil, subprocess, sys, zipfile
T = "target"
src, out = "src/main/java", f"{T}/main-src"
shutil.rmtree(out, ignore_errors=True)
for root, _, files in os.walk(src):
    rel = os.path.relpath(root, src)
    for f in files:
        # Hilt always generates these; committed copies fail inside kapt as duplicates.
        if re.search(r"_HiltModules.*\.java$|_GeneratedInjector\.java$", f):
            continue
        os.makedirs(os.path.join(out, rel), exist_ok=True)
        shutil.copy(os.path.join(root, f), os.path.join(out, rel, f))

# One jar of every AAR's classes.jar and libs/*.jar, with META-INF/services concatenated.
res_dirs, packages, activities = [], [], []
seen, services = set(), {}
with zipfile.ZipFile(f"{T}/aars/aar-classes.jar", "w") as merged:
    for aar in sorted(glob.glob(f"{T}/aars/*.aar")):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            manifest = z.read("AndroidManifest.xml").decode()
            jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for j in jars:
                path = f"{T}/aars/tmp.jar"
                with open(path, "wb") as fh:
                    fh.write(z.read(j))
                with zipfile.ZipFile(path) as inner:
                    for e in inner.infolist():
                        if e.is_dir():
                            continue
                        if e.filename.startswith("META-INF/services/"):
                            services[e.filename] = services.get(e.filename, b"") + inner.read(e) + b"\n"
                        elif e.filename not in seen:
                            seen.add(e.filename)
                            merged.writestr(e, inner.read(e))
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            if res:
                d = f"{T}/aar-res/{name}"
                shutil.rmtree(d, ignore_errors=True)
                for n in res:
                    data = z.read(n)
                    if n.endswith(".xml") and "/values" in n:
                        text = data.decode()
                        # aapt1 rejects the short <id/> tag, and framework-res (API 29) lacks lStar.
                        text = re.sub(r"<id name=", '<item type="id" name=', text)
                        text = text.replace('<attr name="android:lStar"/>', "")
                        data = text.encode()
                    os.makedirs(os.path.dirname(f"{d}/{n}"), exist_ok=True)
                    with open(f"{d}/{n}", "wb") as fh:
                        fh.write(data)
                res_dirs.append(f"{d}/res")
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            activities += re.findall(r"<activity\b(?:[^>]*/>|.*?</activity>)", manifest, re.S)
    for n, data in services.items():
        merged.writestr(n, data)
os.remove(f"{T}/aars/tmp.jar")

# The merged manifest: the app's, plus the AARs' test activities, for Robolectric.
app = open("src/main/AndroidManifest.xml").read()
app = app.replace("</application>", "\n".join(a.replace("${applicationId}", "com.dallaria.wetalk") for a in activities) + "\n</application>")
os.makedirs(f"{T}/android", exist_ok=True)
open(f"{T}/android/AndroidManifest.xml", "w").write(app)
# framework-res here is API 29, older than foregroundServiceType "microphone": aapt links without it.
os.makedirs(f"{T}/android/aapt", exist_ok=True)
open(f"{T}/android/aapt/AndroidManifest.xml", "w").write(re.sub(r'android:foregroundServiceType="[^"]*"', "", app))
shutil.rmtree(f"{T}/generated-sources/r", ignore_errors=True)
os.makedirs(f"{T}/generated-sources/r")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
       "-M", f"{T}/android/aapt/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-J", f"{T}/generated-sources/r", "-F", f"{T}/android/resources.ap_", "-S", "src/main/res"]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
if subprocess.run(cmd).returncode:
    sys.exit("aapt failed")

# How Robolectric finds the app's resources and manifest.
os.makedirs(f"{T}/test-config/com/android/tools", exist_ok=True)
with open(f"{T}/test-config/com/android/tools/test_config.properties", "w") as fh:
    a = os.path.abspath(f"{T}/android")
    fh.write(f"android_resource_apk={a}/resources.ap_\nandroid_merged_manifest={a}/AndroidManifest.xml\n"
             f"android_merged_assets={a}/assets\nandroid_custom_package=com.dallaria.wetalk\n")
os.makedirs(f"{T}/android/assets", exist_ok=True)
EOF

# Pass 2: kapt, Kotlin, Java, tests; or, for `./build.sh start`, the start command: the backend
# stand-in as its own process (port 8090, or WETALK_PORT) and the app launched under Robolectric.
if [ "${1-}" != start ]; then
    exec $MVN -Papp test "$@"
fi
$MVN -q -Papp test-compile
port="${WETALK_PORT:-8090}"
java -cp "target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar" \
    com.dallaria.wetalk.stub.StubServer --port "$port" --seed stubs/seed.json &
stub=$!
trap 'kill $stub' EXIT
WETALK_SERVER="http://127.0.0.1:$port/wetalk" $MVN -Papp surefire:test -Dtest=StartApp
