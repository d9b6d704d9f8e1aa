// Build step (generate-sources): puts the AARs' classes on the class paths and makes R and the
// resource apk with Debian's aapt, as Maven itself handles no AAR.
import java.util.zip.ZipFile
import java.util.jar.JarInputStream

def target = new File(project.build.directory)
def work = new File(target, 'aar')
def gen = new File(target, 'generated-sources/r')
def resDirs = []
def packages = []
work.mkdirs()
gen.mkdirs()

def unjar = { InputStream input, File out ->
    def jar = new JarInputStream(input)
    def e
    while ((e = jar.nextJarEntry) != null) {
        if (e.directory || e.name == 'module-info.class') continue
        def f = new File(out, e.name)
        f.parentFile.mkdirs()
        f.withOutputStream { os -> os << jar }
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def test = a.scope == 'test'
    def out = new File(test ? project.build.testOutputDirectory : project.build.outputDirectory)
    def zip = new ZipFile(a.file)
    def res = new File(work, "${a.groupId}.${a.artifactId}/res")
    // Unpacked once per target folder; `mvn clean` starts over.
    def done = new File(work, "${a.groupId}.${a.artifactId}.done")
    def manifest = zip.getEntry('AndroidManifest.xml')
    if (!test && manifest) {
        def m = zip.getInputStream(manifest).text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
    if (done.exists()) {
        if (res.exists()) resDirs << res
        return
    }
    zip.entries().each { e ->
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            unjar(zip.getInputStream(e), out)
        } else if (!test && e.name.startsWith('res/') && !e.directory) {
            def folder = e.name.split('/')[1]
            def v = folder =~ /-v(\d+)/
            if (v.find() && v.group(1).toInteger() >= 30) return
            def f = new File(res, e.name.substring(4))
            f.parentFile.mkdirs()
            if (e.name.endsWith('.xml')) {
                def text = zip.getInputStream(e).getText('UTF-8')
                text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                text = text.readLines().findAll { !it.contains('android:lStar') }.join('\n')
                f.setText(text, 'UTF-8')
            } else {
                f.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
    }
    if (res.exists()) resDirs << res
    done.text = ''
}

def basedir = project.basedir
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(basedir, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', new File(target, 'resources.ap_').path,
           '-S', new File(basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessErrorStream(err)
p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(basedir, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${new File(target, 'resources.ap_').path}
android_custom_package=com.quarivo.g10
"""
