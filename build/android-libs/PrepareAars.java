/*
 * Takes the AAR directory, the output directory and, after them, the base names (file name minus
 * .aar) of AARs to run through the Jetifier Processor first. For each AAR, main picks either the
 * file itself or a jetified copy written into the output directory. unzip then extracts it into
 * its own folder and rewrites each values.xml in place.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * PrepareAars AAR_DIR OUT_DIR SUPPORT_NAME...: unpacks every AAR of AAR_DIR into OUT_DIR/NAME. The AARs named
 * after it were built against the old support library and are jetified to androidx first. values.xml files
 * get {@code <item type="id" name=..>} where they write {@code <id name=..>}, which Debian's aapt rejects.
 */
public class PrepareAars {
    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        List<String> support = List.of(args).subList(2, args.length);
        for (File aar : new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"))) {
            // Drops the 4-character .aar suffix, so lib-x.aar gives lib-x, the name matched
            // against the support list and used as the output folder.
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            File source = aar;
            if (support.contains(name)) {
                // The jetified copy stays in the output directory as NAME-jetified.aar, next to
                // the unpacked NAME folder.
                source = new File(out, name + "-jetified.aar");
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null)
                        .transform2(Collections.singleton(new FileMapping(aar, source)), true, false);
            }
            unzip(source, new File(out, name));
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                Path target = dir.toPath().resolve(entry.getName()).normalize();
                // Directory entries are skipped because each file's parent directories are created
                // on demand; entries whose normalised path lands outside dir are skipped too.
                if (entry.isDirectory() || !target.startsWith(dir.toPath())) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                if (target.getFileName().toString().equals("values.xml")) {
                    String xml = Files.readString(target, StandardCharsets.UTF_8);
                    Files.writeString(target, xml.replace("<id name=", "<item type=\"id\" name="), StandardCharsets.UTF_8);
                }
            }
        }
    }
}
