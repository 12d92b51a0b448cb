#!/usr/bin/env python3
"""Build step: unpacks each AAR's classes.jar into the class output, puts the values of the AARs whose
classes read their own R beside the app's res, and runs Debian's aapt to make R for the app and them.
Debian's aapt is older than the AARs: it wants <item type="id"> for <id>, knows the framework attributes
of SDK 29 only, and refuses a format on a framework attribute and an attribute that a styleable names twice."""
import io, os, re, subprocess, sys, zipfile

aar_dir, classes, gen, packages = sys.argv[1:5]
work = os.path.join(os.path.dirname(gen), '..', 'aar-res')
res_dirs = []
os.makedirs(classes, exist_ok=True)
for name in sorted(os.listdir(aar_dir)):
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        if 'classes.jar' in aar.namelist():
            with zipfile.ZipFile(io.BytesIO(aar.read('classes.jar'))) as jar:
                for entry in jar.namelist():
                    if entry.endswith('.class') or entry.endswith('.kotlin_module'):
                        jar.extract(entry, classes)
        if 'res/values/values.xml' in aar.namelist() and not name.startswith('play-services'):
            xml = aar.read('res/values/values.xml').decode()
            xml = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', xml)
            xml = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', xml)
            xml = re.sub(r'\s*<attr name="android:(lStar|fontVariationSettings|ttcIndex)"\s*/>', '', xml)
            seen, out = set(), []
            for line in xml.splitlines():
                m = re.match(r'\s*<declare-styleable name="([^"]+)"', line)
                if m:
                    seen = set()
                m = re.match(r'\s*<attr name="(android:[^"]+)"', line)
                if m and m.group(1) in seen and line.strip().endswith('/>'):
                    continue
                if m:
                    seen.add(m.group(1))
                out.append(line)
            d = os.path.join(work, name[:-4], 'values')
            os.makedirs(d, exist_ok=True)
            with open(os.path.join(d, 'values.xml'), 'w') as f:
                f.write('\n'.join(out))
            res_dirs += ['-S', os.path.dirname(d)]

os.makedirs(gen, exist_ok=True)
os.makedirs('src/main/assets', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                '-S', 'src/main/res'] + res_dirs +
               ['-A', 'src/main/assets', '-I', '/usr/share/android-framework-res/framework-res.apk',
                '-J', gen, '--custom-package', packages.split(':')[0],
                '--extra-packages', ':'.join(packages.split(':')[1:]),
                '-F', os.path.join(os.path.dirname(gen), '..', 'resources.ap_')], check=True)
