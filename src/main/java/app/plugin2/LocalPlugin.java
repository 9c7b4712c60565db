/*
 * Manages one installed plugin's description and files on disk. loadManifest takes the manifest
 * from an in-memory registry only when no app version is stored yet; otherwise, or when the
 * registry lacks it, it reads plugin.meta, decrypts it with an embedded RSA public key, parses it
 * and caches the result in manifest. isCompatible, getVersion, getName and isIntact each call
 * loadManifest again. isIntact checks that every listed file exists and, if asked, matches an
 * RSA-protected MD5; getVersion and needsUpdate build on it, and isVersionCompatible compares min
 * and max versions with a fixed current version. Other methods extract native libraries from the
 * plugin archive and remove the plugin's directories.
 */
package app.plugin2;

import android.os.SystemClock;
import android.text.TextUtils;

import app.plug.PlugManifestRegistry;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.MD5;
import com.torbedor.utils.PATH;
import com.torbedor.utils.RSACoder;
import com.torbedor.utils.Util;
import com.torbedor.utils.Zip;
import com.torbedor.utils.db.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class LocalPlugin extends PluginBase
{

	/**
	 * Chunk size for copying zip entries in extractLib; readMetaFile uses its own 512-byte local
	 * of the same name.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Last manifest loaded successfully; loadManifest overwrites it only with a non-null result,
	 * so a failed reload keeps the earlier one.
	 */
	public Plug_Manifest manifest;

	public LocalPlugin(String name)
	{
		super(name);
	}

	public Plug_Manifest loadManifest()
	{
		LOG.D("preMeta", "----------------------------------------------------------------------------");
        Long start = SystemClock.elapsedRealtime();
		Plug_Manifest ret = null;
		// An empty stored version marks a first launch; only then is the registry tried, and a
		// miss or exception falls back to the disk copy.
		String firstSetupVersion = SPHelper.getInstance().getString("iReader_version", "");
		boolean isFirstSetup = TextUtils.isEmpty(firstSetupVersion);
		if (!isFirstSetup) {
			LOG.D("preMeta", "is not first launch");
			ret = loadMetaFromDisk();
		} else {
			try {
				LOG.D("preMeta", "is first launch");
				Map<?, ?> maps = PlugManifestRegistry.getInstance().getManifests();
                // The registry is keyed by plugin name; a value that is not a Plug_Manifest throws
                // ClassCastException, which the catch below turns into a disk read.
                ret = (Plug_Manifest) maps.get(pluginName);
                if (ret == null) {
					LOG.D("preMeta", "Get " + pluginName + "'s meta form PluginSlottingHashMap is null");
                    ret = loadMetaFromDisk();
				} else {
					LOG.D("preMeta", "Get " + pluginName + "'s meta form PluginSlottingHashMap successfully");
				}
			} catch (Exception e) {
				LOG.D("preMeta", "PluginSlottingHashMap get " + pluginName + " meta has exception" + e.getMessage());
                ret = loadMetaFromDisk();
			}
		}
		if (ret != null) {
			this.manifest = ret;
		}
		// elapsedRealtime is monotonic, so wall-clock changes do not skew the logged duration.
		LOG.D("preMeta", pluginName + " time use:" + (SystemClock.elapsedRealtime() - start));
		return ret;
	}

	private Plug_Manifest loadMetaFromDisk() {
		Plug_Manifest ret = null;

		// Null or empty content, as from a missing or empty file or a failed decryption, yields
		// null instead of a manifest.
		String meta = readMetaFile(pluginName);
        if (!TextUtils.isEmpty(meta)) {
			LOG.D("preMeta", "Get " + pluginName + "'s meta form json file successfully");
            ret = parseManifest(meta);
		} else {
			LOG.D("preMeta", "Get " + pluginName + "'s meta form json file error, plugin.meta is null");
		}
		return ret;
	}
	
	public Plug_Manifest getManifest()
	{
		// Loads once; while loadManifest keeps returning null, every call tries again.
		if (manifest == null)
		{
			manifest = loadManifest();
		}
		return manifest;
	}
	
	public boolean isOlderThan(double version)
	{
		Plug_Manifest mf = getManifest();
		// The version string is parsed as a double; no manifest gives false, and an unparsable
		// version makes Double.valueOf throw to the caller.
		return mf != null && Double.valueOf(mf.version) < version;
	}

	public boolean isCompatible()
	{
		// Reloads instead of using the cached field.
		Plug_Manifest manifest = loadManifest();
		return isVersionCompatible(manifest);
	}

    public boolean isVersionCompatible(Plug_Manifest manifest) {
        if (manifest == null)
            return false;
        try {
            boolean isCompatible = true;
            String min_version = manifest.minVersion;
            String max_version = manifest.maxVersion;
            // Versions are dot-separated integer segments compared from the left with the fixed
            // current version 7.72.0; an all-zero bound such as "0.0" turns that side's check off.
            String[] wordMin = min_version.split("\\.");
            String[] wordMax = max_version.split("\\.");
            String[] cur_version = "7.72.0".split("\\.");
            if (!isAllZero(wordMin))
            {
                int length_min = wordMin.length < cur_version.length ? wordMin.length : cur_version.length;
                boolean notNeedUpdate = false;
                for (int i = 0; i < length_min; i++)
                {
                    if (Integer.valueOf(wordMin[i]) > Integer.valueOf(cur_version[i]))
                    {
                        return false;
                    }
                    else if (Integer.valueOf(wordMin[i]) < Integer.valueOf(cur_version[i]))
                    {
                        notNeedUpdate = true;
                        break;
                    }
                }
                if (!notNeedUpdate && wordMin.length > cur_version.length)
                {
                    isCompatible = false;
                }
            }
            
            if (!isAllZero(wordMax))
            {
                // Max check mirrors it: a smaller max segment fails and a larger one passes; if
                // all shared segments match, a shorter max fails. Example: "7.72" matches two
                // segments, then length 2 < 3 gives false, while "7.72.0" passes.
                int length_min = wordMax.length < cur_version.length ? wordMax.length : cur_version.length;
                boolean needUpdate = true;
                for (int i = 0; i < length_min; i++)
                {
                    if (Integer.valueOf(wordMax[i]) < Integer.valueOf(cur_version[i]))
                    {
                        isCompatible = false;
                        break;
                    }
                    else if (Integer.valueOf(wordMax[i]) > Integer.valueOf(cur_version[i]))
                    {
                        needUpdate = false;
                        break;
                    }
                }
                
                if (needUpdate && wordMax.length < cur_version.length)
                {
                    isCompatible = false;
                }
            }
            
            return isCompatible;
            
        }
        catch (Exception e)
        {
            // A non-numeric segment or a null bound ends here, is logged and counts as
            // incompatible.
            LOG.E("log", e.getMessage());
        }
        return false;
    }

    public Plug_Manifest parseManifest(String meta) {
        return new Plug_Manifest(meta);
    }

    public String readMetaFile(String name) {
		String path = getMetaPath(name);
		File file = new File(path);
		if (file.exists()) {
			try {
				InputStream is = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = 0;
				int allLen = 0;
				int BUFFER_SIZE = 512;
				byte[] buffer = new byte[BUFFER_SIZE];
				// The whole file is buffered, decoded as UTF-8 and passed with the embedded public
				// key to decryptLongStringByPublicKey; an empty file leaves allLen at 0 and
				// returns null.
				while ((len = is.read(buffer, 0, BUFFER_SIZE)) > 0) {
					baos.write(buffer, 0, len);
					allLen += len;
				}
				String contentStr = null;
				if (allLen > 0) {
					contentStr = RSACoder.decryptLongStringByPublicKey(new String(baos.toByteArray(), "UTF-8"),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
				}
				is.close();
				baos.close();
				return contentStr;
			} catch (Exception e) {
				// Read or decrypt errors are logged and give null, the same as a missing file.
				LOG.E("log", e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 *  版本号的各段是否全为0
	 */
	private boolean isAllZero(String[] array)
	{
		if (array == null || array.length == 0)
		{
			return true;
		}
		
		for (String token : array)
		{
			// Empty segments count as zero; a non-numeric one throws NumberFormatException, which
			// isVersionCompatible catches.
			if (!TextUtils.isEmpty(token) && Integer.valueOf(token) != 0)
			{
				return false;
			}
		}
		return true;
	}
	

	/** 取得插件文件的路径 */
	public String getApkPath(String name)
	{
		// The cached path info from PluginBase serves as the version part of the file name.
		return getPluginFile(name, getPluginPath());
	}

	/** 取得meta文件的路径 */
	public String getMetaPath(String name)
	{
		// The meta file sits directly in the directory getPlugDir returns for the name.
		return PluginUtil.getPlugDir(name) + "plugin.meta";
	}

	/**
	 * 解压插件文件中对应cpu的so库到插件的so目录
	 * @param version
	 * @param cpu
	 */
	public boolean extractLibs(String version, int cpu)
	{
		// Libraries go under pluginName/version/ in the inside plugin path, created first so
		// extraction has a target.
		String assetsDir = PATH.getInsidePluginPath() + pluginName + "/" + version + "/";
		FILE.createDir(assetsDir);
		String libBaseName = PluginUtil.getLibFile(cpu);
		String apk = getPluginFile(pluginName, version);
		return extractLib(apk, assetsDir, libBaseName, version);
	}
	
	public boolean isAvailable()
	{
		return true;
	}
	
	/**
	 * Static counterpart of extractLibs for callers without an instance.
	 */
	public static boolean extractLib(String version, int cpu, String pluginName)
	{
		String assetsDir = PATH.getInsidePluginPath() + pluginName + "/" + version + "/";
		FILE.createDir(assetsDir);
		String libBaseName = PluginUtil.getLibFile(cpu);
		return extractLib(getPluginFile(pluginName, version), assetsDir, libBaseName, version);
	}

	/** web插件和热修复插件为apk文件，其他为jar文件 */
	public static String getPluginFile(String name, String version)
	{
		// Example: name "n" and version "3" give getPlugDir("n") + "3.apk" for web or hot-fix
		// plugins, otherwise getPlugDir("n") + "3.jar".
		return PluginUtil.isWebPlugin(name) || PluginUtil.isHotFix(name) ? PluginUtil.getPlugDir(name) + version + ".apk"
				: PluginUtil.getPlugDir(name) + version + ".jar";
	}

	public static boolean extractLib(String apk, String assetsDir, String libBaseName, String version)
	{
		ZipFile zip = null;
		boolean ret = false;
		
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
		{
			File file = new File(apk);
			if (!file.exists())
			{
				return false;
			}
			
			zip = new ZipFile(file);
			byte buffer[] = new byte[BUFFER_SIZE];
			
			Enumeration<?> e = zip.entries();
			while(e.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				String entryName = entry.getName();
				// Only entries whose names start with the CPU-specific prefix are extracted;
				// getFinalSoName then rewrites the target name using the version.
				if (entryName.startsWith(libBaseName))
				{
					String extractPath = assetsDir + entryName;
					
					extractPath = PluginUtil.getFinalSoName(extractPath, version);

					// Entries whose resolved path leaves assetsDir, such as names containing
					// "../", are skipped so extraction stays inside the library directory.
					if (!isInsideDir(assetsDir, extractPath))
					{
						continue;
					}
					
					File destDir = new File(assetsDir);
					if (destDir.isDirectory())
					{
						// createDirWithFile prepares the entry's path before it becomes the output
						// target.
						FILE.createDirWithFile(extractPath);

						destDir = new File(extractPath);
					}

					is = zip.getInputStream(entry);
					fos = new FileOutputStream(destDir);

					// Copies in BUFFER_SIZE chunks until read returns -1; each entry's output is
					// closed after copying and the finally closes the last streams again.
					for (int count; (count = is.read(buffer, 0, BUFFER_SIZE)) != -1;)
					{
						fos.write(buffer, 0, count);
					}
					fos.close();
				}
			}
			// true means the loop finished over all entries; a missing archive returns false
			// earlier, and any exception is logged and returns false.
			ret = true;
		}
		catch (Exception err)
		{
			LOG.e(err);
		}
		finally
		{
			Util.close(is);
			Util.close(fos);
		}
		return ret;
	}

	private static boolean isInsideDir(String dir, String path) throws IOException
	{
		// Canonical paths resolve "..", "." and symbolic links, and the added separator stops a
		// sibling such as "/a/libX" matching base "/a/lib". Example: dir "/a/lib" and path
		// "/a/lib/../x.so" give "/a/x.so", which is not under "/a/lib/", so false.
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 插件文件完整时返回meta中的版本号，否则返回0
	 */
	public double getVersion()
	{
		double ver = 0;
		// ver is 0, equal to DEFAULT_VERSION, so isIntact applies no version floor and no MD5
		// check, only file existence.
		if(isIntact(ver, false)) {
			Plug_Manifest mf = loadManifest();
			if (mf != null) {
				ver = Double.valueOf(mf.version);
			}
		}
		return ver;
	}
	
	public String getName()
	{
		Plug_Manifest mf = loadManifest();
		if (mf != null)
			return mf.name;
		else
			return null;
	}
	
	public boolean needsUpdate(double minVersion)
	{
		// True only when the files are intact and the meta version is below minVersion; a missing
		// or broken install reports no update needed.
		return isIntact(DEFAULT_VERSION, false) && getVersion() < minVersion;
	}
	
	public boolean isIntact(double minVersion, boolean checkMD5)
	{
		return checkFiles(loadManifest(), minVersion, checkMD5);
	}

	/**
	 *
	 * @param mf 插件描述文件
	 * @param minVersion 插件最小需要的版本
	 * @param checkMD5  是否需要检查MD5
     *
	 * @return 插件文件是否可用
	 */
	private boolean checkFiles(Plug_Manifest mf, double minVersion, boolean checkMD5){
		if (mf == null) {
			return false;
		}
		// DEFAULT_VERSION turns the floor off; otherwise a manifest older than minVersion fails
		// before any file is checked.
		if (minVersion != DEFAULT_VERSION && minVersion > mf.getVersion()) {
			return false;
		}

		//检查插件文件
		String libPrefix = PluginUtil.getLibFile(PluginUtil.getCpuArchitecture());//得到正确的so库文件名前缀
		// Libraries are looked up under cfgName plus its path info in the inside plugin path;
		// other files under the plugin directory of cfgName.
		String libPath = PATH.getInsidePluginPath() + mf.cfgName + "/" + PluginUtil.getPathInfo(mf.cfgName)+"/";
		String apkPath = PluginUtil.getPlugDir(mf.cfgName);
		ArrayList<Plug_Manifest.FileList> files = mf.fileList;
		if (files != null) {
			for (Plug_Manifest.FileList ff : files) {
				File file;
				// For current-CPU libraries the name as listed is tried first, for older installs,
				// then the versioned name from getFinalSoName; .apk entries map to the plugin
				// file, and everything else, including other CPUs' libraries, to the plugin
				// directory.
				if (ff.fileName.endsWith(".so") && ff.fileName.startsWith(libPrefix)) {
					//支持历史版本, so文件可能是加了版本号的
					String libHistory = libPath + ff.fileName;
                    if (FILE.isExist(libHistory)) {
                        file = new File(libPath + ff.fileName);
                    } else{
                        file = new File(libPath + PluginUtil.getFinalSoName(ff.fileName, getPluginPath()));
                    }
				} else if(ff.fileName.endsWith(".apk")) {
					file = new File(getApkPath(pluginName));
				} else {
					file = new File(apkPath + ff.fileName);
				}
				if (checkMD5) {
					if (!file.exists()) {
						return false;
					}
					// The listed MD5 is turned into bytes and RSA-decrypted with the embedded
					// public key; a decryption failure leaves expectedMD5 null and fails the
					// check.
					byte[] encryptedMD5 = MD5.getByte(ff.fileMD5);
					byte[] expectedMD5 = null;
					try {
						expectedMD5 = RSACoder.decryptByPublicKey(encryptedMD5,
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB");
					} catch (Exception e) {
						LOG.E("log", e.getMessage());
					}
					if (expectedMD5 == null) {
						return false;
					}
					byte[] fileMD5 = MD5.md5(file);
					if (fileMD5 == null) {
						return false;
					}
					// miss match
					if (!MD5.getString(fileMD5).equals(MD5.getString(expectedMD5))) {
						return false;
					}
				} else if (!file.exists()){
					return false;
				}
			}
		}
		return true;
	}

	/** 插件的卸载  */
	public boolean uninstall()
	{
		// Removes the downloaded zip, the library directory and the plugin directory including
		// plugin.meta, in that order; any exception returns false.
		try
		{
			// zip压缩包
			FILE.delete(PluginUtil.getZipPath(pluginName));
			String soDir = PATH.getInsidePluginPath() + pluginName + "/";
			PluginUtil.deleteDirectory(new File(soDir));
			// 插件文件 + plugin.meta
			PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(pluginName)));

		} catch (Exception e)
		{
			LOG.E("log", e.getMessage());
			return false;
		} finally{
			// The plugin is dropped from PluginHost's cache whether deletion succeeded or not.
			PluginHost.removeFromCache(pluginName);
		}
		return true;
	}
	
	public boolean unzipAssets(String name, String version)
	{
		String dir = PluginUtil.getPlugDir(name);
		// Unzips from the version's .jar into the plugin directory, passing "assets" as the entry
		// directory to unZipDirFile.
		return Zip.unZipDirFile(dir + version + ".jar", dir, "assets");
	}

}
