/*
 * Manages a PDF library plugin on disk. isAvailable unpacks the plugin zip into the PDF base
 * directory, then copies the outside library file and its config into the inside module path. The
 * installed config is JSON text, and its "version" field is read through readConfigVersion by
 * getVersion and needsUpdate. isIntact checks that the inside library file exists and, for a
 * nonzero version, that it matches the config version. uninstall reverses the install by deleting
 * the zip, the inside library and the outside library with the data directory contents.
 */
package app.plugin2;

import android.text.TextUtils;

import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.Zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PdfPlugin extends PluginBase {

    public PdfPlugin(String pluginName) {
        super(pluginName);
    }


    @Override
    public String getName() {
        return null;
    }

    private boolean unzipPluginLib(String zipFile) {
        Zip zip = new Zip();
        String folder = PATH.getPdfBaseDir();
        return zip.unzip(zipFile, folder, true);
    }

    private boolean isVersion(double version) {
        double localVersion = getVersion();
        // A local version of 0 means the config was missing, empty or unparseable, so it never
        // matches, even when 0 is requested.
        if (localVersion != 0 && localVersion == version) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needsUpdate(double pluginVersion) {
        // Passing 0 checks only that the library file exists, so with nothing installed this
        // returns false instead of asking for an update.
        if (isIntact(0, false)) {
            String localVersion = readConfigVersion();
            try {
                JSONObject jsonObj = new JSONObject(localVersion);
                // A config without a "version" field counts as 3.1, so against pluginVersion 3.2
                // this returns true; a parse failure is caught and yields false.
                String localStatus = jsonObj.optString("version", "3.1");
                double version = Double.parseDouble(localStatus);
                return version < pluginVersion;
            } catch (Exception e) {
            }
        }
        return false;
    }


    @Override
    public double getVersion() {

        String localVersion = readConfigVersion();
        double version = 0;
        // readConfigVersion returns null for a missing file, an empty file or a read error, and
        // each of these leaves the version at 0.
        if (!TextUtils.isEmpty(localVersion)) {
            try {
                JSONObject jsonObj = new JSONObject(localVersion);
                String localStatus = jsonObj.optString("version", "3.1");
                version = Double.parseDouble(localStatus);
            } catch (Exception e) {
            }
        }

        return version;

    }

    @Override
    public boolean isAvailable() {
        // The zip is unpacked on every call when it exists, and the unzip result is ignored.
        if (FILE.isExist(PluginUtil.getZipPath(pluginName))) {
            unzipPluginLib(PluginUtil.getZipPath(pluginName));
        }

        boolean ret = false;
        String sourcePdfFile = PATH.getPdfLibOutsidePath();
        // Availability depends only on whether the outside library file exists after the unzip.
        if (FILE.isExist(sourcePdfFile)) {
            String targetPdfFile = PATH.getInsidePdfLibPath();
            if (FILE.isExist(targetPdfFile)) {
                FILE.delete(targetPdfFile);
            }

            FILE.createDir(PATH.getInsidePdfModulePath());
            long size = FILE.copy(PATH.getPdfLibOutsidePath(), targetPdfFile);
            // A negative size is treated as a failed copy; the inside library has already been
            // deleted at this point.
            if (size < 0) {
                return false;
            }

            String configSrc = PATH.getPdfPluginConfigPath();
            String conftarget = PATH.getInsidePdfPluginConfigPath();

            if (FILE.isExist(conftarget)) {
                FILE.delete(conftarget);
            }

            size = FILE.copy(configSrc, conftarget);
            if (size < 0) {
                return false;
            }

            // The outside config is removed only after both copies succeed.
            FILE.delete(PATH.getPdfPluginConfigPath());
            ret = true;
        }

        return ret;
    }

    private String readConfigVersion() {
        String version = null;
        String configPath = PATH.getInsidePdfPluginConfigPath();
        File pdfLibFile = new File(configPath);
        if (pdfLibFile.exists()) {

            InputStream inputStream = null;
            ByteArrayOutputStream fullIn = null;
            try {
                inputStream = new FileInputStream(pdfLibFile);
                fullIn = new ByteArrayOutputStream();

                int bytes = 0;
                byte[] b = new byte[512];
                // Reads in 512-byte chunks until read reports no more data.
                while (true) {
                    int read = inputStream.read(b, 0, 512);
                    if (read <= 0)
                        break;
                    fullIn.write(b, 0, read);
                    bytes += read;
                }

                // An empty file yields null, the same as a missing file.
                if (bytes > 0) {
                    version = new String(fullIn.toByteArray(), "UTF-8");
                }

            } catch (Exception e2) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LOG.E("log", e.getMessage());
                    }
                }

                if (fullIn != null) {
                    try {
                        fullIn.close();
                    } catch (IOException e) {
                        LOG.E("log", e.getMessage());
                    }
                }
            }
        }
        return version;
    }

    @Override
    public boolean isIntact(double pluginVersion, boolean checkMD5) {
        boolean ret = true;
        String targetPdfFile = PATH.getInsidePdfLibPath();
        File libDir = new File(targetPdfFile);
        // With version 0 only existence is checked; a missing file falls through to the next test,
        // which also fails.
        if (pluginVersion == 0) {
            if (libDir.exists() && libDir.isFile())
                return ret;
        }

        // A nonzero version must equal the installed config version exactly.
        if (libDir.exists() && libDir.isFile() && isVersion(pluginVersion))
            return ret;

        return false;
    }

    @Override
    public boolean uninstall() {

        // The zip is deleted first, before anything else is checked.
        String targetPdfFile = PluginUtil.getZipPath(pluginName);
        File file = new File(targetPdfFile);
        if (file.exists() && file.isFile()) {
            FILE.delete(targetPdfFile);
        }

        targetPdfFile = PATH.getInsidePdfLibPath();
        file = new File(targetPdfFile);
        if (file.exists() && file.isFile()) {
            FILE.delete(targetPdfFile);
        } else {
            // With no inside library this returns false, but the zip is already gone and the
            // outside files are kept.
            return false;
        }
        String sourcePdfFile = PATH.getPdfLibOutsidePath();
        if (FILE.isExist(sourcePdfFile)) {
            FILE.delete(sourcePdfFile);
            // The data files directory is emptied only when the outside library existed.
            File pdfLibFile = new File(PATH.getPdfDataFilesDir());
            if (pdfLibFile.exists()) {
                try {
                    FileUtil.deleteContents(pdfLibFile);
                } catch (IOException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }

        return true;
    }

}
