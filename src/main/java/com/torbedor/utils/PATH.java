/*
 * Builds the absolute path strings the app stores its files under, from two roots:
 * SDCARD.getStorageDir() followed by FOLDER_NAME for shared storage, and "/data/data/<package>/"
 * from getDataDataRoot() for private storage. Most methods only join strings, and many
 * external/internal pairs differ just in that root, with isInternalBook(String) choosing between
 * them by the "/data/data/" prefix. Some getters also create directories as a side effect, and
 * init() creates the main tree up front. The storage paths read FOLDER_NAME, which nothing in this
 * class assigns, so it must be set before they are built.
 */
package com.torbedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.iReader.hotfix.SDCARD;

import java.io.File;

/**
 * 常用路径
 */
@SuppressLint("SdCardPath")
public class PATH {
    /**
     * Never written in this class; until it is set, StringBuilder.append and string concatenation
     * insert the text "null" in its place, so getBookDir() would give "<root>null/books/".
     */
    public static String FOLDER_NAME;
    public static final String CACHE = ".cache";
    public static final String AUDIO_COVER = "audio_cover";
    public static final String CUSTOM_READ_STYLE_BG = "user_Reader_theme_bg";

    /**
     * Holds the storage root last read by getPluginBaseDir() or updatePluginBaseDir(); those two
     * are its only writers here.
     */
    public static String pdfStorageDir;
    /**
     * These three are computed once, when the class is first loaded, so ContextUtils.getContext()
     * must already return a context at that moment; they keep their load-time value, while
     * getDataDataRoot() is re-evaluated on every call.
     */
    public static String shared_Prefs = getDataDataRoot() + "shared_prefs/";
    public static String mmkv_path = getDataDataRoot() + "mmkv/";
    public static String databse_path = getDataDataRoot() + "databases/";

    /**
     * Hard-codes the "/data/data/<package>/" form instead of asking the Context for its data dir;
     * the trailing slash lets callers append names directly, e.g. package "a.b" gives
     * "/data/data/a.b/", and it is the same prefix isInternalBook(String) tests for.
     */
    public static String getDataDataRoot() {
        return "/data/data/" + ContextUtils.getContext().getPackageName()
                + "/";
    }

    /**
     * 创建临时文件名 在原文件名上面加上.tmp
     */
    public static String createTmpPathName(String fileName) {
        // Plain suffixing: "book.txt" becomes "book.txt.tmp"; nothing is created or checked on
        // disk.
        StringBuilder sb = new StringBuilder();
        sb.append(fileName);
        sb.append(".tmp");
        return sb.toString();
    }

    /**
     * 获取新版安装包下载路径名
     */
    public static String getAppDownloadPathName() {
        // Lands in the external tmp folder from getCacheDir() under a fixed name, so every call
        // returns the same path.
        StringBuilder sb = new StringBuilder();
        sb.append(getCacheDir());
        sb.append("iReader_new.apk");
        return sb.toString();
    }

    /**
     * File.mkdir() creates only the last level, so if the FOLDER_NAME folder is missing the cover
     * folder is not created and no error is raised; the returned path is "<cover
     * dir>audio_cover.jpg" either way.
     */
    public static String getAudioCover() {
        File file = new File(getCoverDir());
        if (!file.exists()) {
            file.mkdir();
        }
        return getCoverDir() + AUDIO_COVER + ".jpg";
    }

    /**
     * 备份目录
     */
    public static String getBackupDir() {
        // External "<root><FOLDER_NAME>/backup/"; getGuideFilePath() places "guide.gd" inside it.
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/backup/");
        return sb.toString();
    }

    /**
     * 内测包路径
     */
    public static String getBetaDirInternal() {
        // Private counterpart kept under the data root, "<data root><FOLDER_NAME>/tmp/beta/",
        // created in init().
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/tmp/beta/");
        return sb.toString();
    }

    /**
     * Picks the private tmp folder when the book itself lives under "/data/data/", otherwise the
     * external one, and ensures that folder exists before returning. The file name is the
     * MD5.getMD5 result of the path for ".ebk3" books (matched case-insensitively) or of the path
     * followed by FILE.getSize(path) for other formats, with "4" appended; so for a non-ebk3 book
     * a change in file size yields a new cache name and the earlier cache file is no longer
     * addressed.
     */
    public static String getBookCachePathName(String path) {
        String key;

        boolean isInternal = isInternalBook(path);
        String dir = getCacheDir();
        if (isInternal)
            dir = getCacheDirInternal();


        FILE.createDir(dir);
        if (path.toLowerCase().endsWith(".ebk3")) {
            key = MD5.getMD5(path) + "4";
        } else
            key = MD5.getMD5(path + FILE.getSize(path)) + "4";

        return dir + key;
    }

    /**
     * Same key as getBookCachePathName plus ".cache", so it shares that method's folder choice and
     * folder creation.
     */
    public static String getBookCachePathNamePostfix(String path) {
        return getBookCachePathName(path) + CACHE;
    }

    /**
     * 漫画目录，不存在则创建
     */
    public static final String getBookCartoonDir() {
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getWorkDir());
        sbPath.append("cartoon/");
        String path = sbPath.toString();
        if (!FILE.isDirExist(path)) {
            FILE.createDir(path);
        }
        return path;
    }

    /**
     * Hidden ".zycl/" subfolder of the cartoon folder; getBookCartoonDir() runs first, so the
     * parent is created before this level.
     */
    public static final String getBookCartoonListDir() {
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getBookCartoonDir());
        sbPath.append(".zycl/");
        String path = sbPath.toString();
        if (!FILE.isExist(path)) {
            FILE.createDir(path);
        }
        return path;
    }

    /**
     * External books folder; getBookPath, getIdeaDir, getReadingPendantDir and
     * getSerializedEpubRootDir all build on it.
     */
    public static String getBookDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/");
        return sb.toString();
    }

    public static String getBookDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/books/");
        return sb.toString();
    }

    /**
     * Returns false for every id, so getChapListPathName_New, getChapPathName and getPACKPathName
     * always pick the external folders.
     */
    public static boolean isInternalBook(int bookID) {
        return false;
    }

    /**
     * Only the prefix is checked: "/data/data/x/a.txt" counts as internal, while "/sdcard/a.txt",
     * a relative path or null count as external.
     */
    public static boolean isInternalBook(String path) {
        if (path == null) {
            return false;
        }

        return path.startsWith("/data/data/");
    }

    /**
     * Takes the text between the last '/' and the last '_' as the book id, e.g.
     * ".../.chap/123_45.chap2" gives 123, matching names from getChapPathName. Any failure, such
     * as null, no '_', a '_' only before the last '/', or non-numeric text, is swallowed and
     * yields 0.
     */
    public static int getBookIDByChapPathName(String path) {
        int id = 0;
        try {
            String sub = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('_'));
            id = Integer.parseInt(sub);
        } catch (Exception e) {
        }
        return id;
    }

    public static String getBookNameCheckOpenFail(String name) {
        // The display name is not used as the file name; its MD5.getMD5 result is placed in the
        // ".openfail" folder.
        StringBuilder sb = new StringBuilder();
        sb.append(getOpenFailDir());
        sb.append(MD5.getMD5(name));
        return sb.toString();
    }

    /**
     * A name wrapped in 《》 or <<>> loses its marks at each end, e.g. "《书名》" and "<<书名>>" become
     * "书名". Null becomes "", and unwrapped names are returned unchanged.
     */
    public static String getBookNameNoQuotation(String nameQuotation) {
        String name;
        if (nameQuotation == null) {
            name = "";
        } else if ((nameQuotation.startsWith("<<") && nameQuotation.endsWith(">>")) || (nameQuotation.startsWith("《") && nameQuotation.endsWith("》"))) {
            // "<<" and ">>" are two characters each while 《 and 》 are one each, so that count is
            // cut from both ends.
            int cut = nameQuotation.startsWith("<<") ? 2 : 1;
            name = nameQuotation.substring(cut, nameQuotation.length() - cut);
        } else {
            name = nameQuotation;
        }
        return name;
    }

    public final static String getBookPath(String bookName) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookDir());
        sb.append(Util.getLegalFileName(bookName));
        return sb.toString();
    }

    public static String getBookRecomendDelSignalFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookRecomendPath(bookPath));
        sb.append("rmd.del");
        return sb.toString();
    }

    /**
     * Unlike the sibling recommendation helpers, the argument is used as the folder prefix as is,
     * so for "conf.json" to land inside a folder it must already end with a separator, as a result
     * of getBookRecomendPath does.
     */
    public static String getBookRecomendInfoFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(bookPath);
        sb.append(getBookRecomendInfoFileName());
        return sb.toString();
    }

    /**
     * Each book gets its own hidden folder under Recommend, named "." plus MD5.getMD5 of the book
     * path; the ".del" and ".tmp" helpers put "rmd.del" and "rmd.tmp" inside it.
     */
    public static String getBookRecomendPath(String bookPath) {
        StringBuilder builder = new StringBuilder();
        builder.append(getRecommend());
        builder.append(".").append(MD5.getMD5(bookPath)).append("/");
        return builder.toString();
    }

    public static String getBookRecomendTmpFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookRecomendPath(bookPath));
        sb.append("rmd.tmp");
        return sb.toString();
    }

    /**
     * Appends "update" straight to the given string with no separator.
     */
    public static String getBookRecomendUpdateFile(String bookPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(bookPath);
        sb.append("update");
        return sb.toString();
    }

    /**
     * Both recommendation files reuse the book cache key from getBookCachePathName, so they sit in
     * the same tmp folder, which is created on demand, and change name when a non-ebk3 book's size
     * changes.
     */
    public static String getBookRecommendFileNameXcf(String bookPath) {
        return getBookCachePathName(bookPath) + ".xcf";
    }

    public static String getBookRecommendFileNameXrf(String bookPath) {
        return getBookCachePathName(bookPath) + ".xrf";
    }

    /**
     * External tmp folder shared by the cache-key helpers, getCachePath, getUsrHeadPicPath and
     * getAppDownloadPathName.
     */
    public static String getCacheDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/tmp/");
        return sb.toString();
    }

    public static String getCacheDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/tmp/");
        return sb.toString();
    }

    /**
     * The name is "i" followed by String.hashCode of the URL, so it may carry a minus sign, e.g.
     * "i-1234"; a null URL throws inside the try and falls back to "generateName", so every null
     * URL shares one path, as do URLs with equal hash codes.
     */
    public final static String getCachePath(String url) {
        String name = "generateName";
        try {
            name = "i" + String.valueOf(url.hashCode());
        } catch (Exception e) {
        }
        return getCacheDir() + name;
    }

    /**
     * 漫画缓存目录
     */
    public static final String getCartoonCacheDir() {
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getBookCartoonDir());
        sbPath.append(".cache/");
        String path = sbPath.toString();
        if (!FILE.isDirExist(path)) {
            FILE.createDir(path);
        }
        return path;
    }

    /**
     * 漫画书籍目录
     */
    public static final String getCartoonDir(String epubName) {
        // No folder is created here, unlike getBookCartoonDir(); "abc" gives "<work>cartoon/abc/".
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getBookCartoonDir());
        sbPath.append(epubName);
        sbPath.append("/");
        return sbPath.toString();
    }

    /**
     * 根据漫画书名，获取漫画文件夹名称 的标识
     */
    public static final String getCartoonDirNameStart(String epubName) {
        // Prefix for matching the folders of one cartoon book: "abc" gives "abc_", the same
        // "<name>_" form getCartoonPaintHeadPath and getPaintPath use for their files.
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(epubName);
        sbPath.append("_");
        return sbPath.toString();
    }

    /**
     * For path "abc" and name "1" the result is "<work>cartoon/abc/abc_1.zyh", and the "abc/"
     * folder is created if missing; a null or empty argument returns "" without touching the disk.
     */
    public static final String getCartoonPaintHeadPath(String path, String name) {
        String iPath = "";
        if (!STR.isEmptyNull(path) && !STR.isEmptyNull(name)) {
            StringBuilder sbBookCatonRoot = new StringBuilder();
            sbBookCatonRoot.append(getBookCartoonDir());
            sbBookCatonRoot.append(path);
            sbBookCatonRoot.append("/");
            String bookCatonRoot = sbBookCatonRoot.toString();
            if (!FILE.isDirExist(bookCatonRoot)) {
                // 书籍目录不存在 则创建
                FILE.createDir(bookCatonRoot);
            }
            StringBuilder sbPath = new StringBuilder();
            sbPath.append(bookCatonRoot);
            sbPath.append(path);
            sbPath.append("_");
            sbPath.append(name);
            sbPath.append(".zyh");
            iPath = sbPath.toString();
        }

        return iPath;
    }

    /**
     * 广告目录
     */
    public static String getChapAdvDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.adv/");
        return sb.toString();
    }

    public static String getChapDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.chap/");
        return sb.toString();
    }

    public static String getChapDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/books/.chap/");
        return sb.toString();
    }

    /**
     * Everything from the first ".cap" on is replaced by ".chap2", e.g. "12_3.cap" gives
     * "12_3.chap2" and "a.capx" gives "a.chap2"; a name with no ".cap" gives "".
     */
    public static String getChapFullName(int bookid, String chapName) {
        String fullName = "";

        int index = chapName.indexOf(".cap");
        if (chapName != null && index >= 0) {
            StringBuilder sbFullName = new StringBuilder();
            sbFullName.append(chapName.substring(0, index));
            sbFullName.append(".chap2");
            fullName = sbFullName.toString();
        }


        return fullName;
    }

    /**
     * Reads the number between the last '_' and the last '.', so "12_3.chap2" gives 3; a missing
     * '.', a null path or non-numeric text gives 0.
     */
    public static int getChapIDByChapPathName(String path) {
        int id = 0;
        try {
            id = Integer.parseInt(path.substring(path.lastIndexOf('_') + 1, path.lastIndexOf('.')));
        } catch (Exception e) {
        }
        return id;
    }

    public static String getChapListDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.chap_l/");
        return sb.toString();
    }

    public static String getChapListDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/books/.chap_l/");
        return sb.toString();
    }

    /**
     * Gives "<chap_l dir><id>.ix", e.g. 42 becomes ".../books/.chap_l/42.ix".
     */
    public static String getChapListPathName_New(int id) {
        String dir = getChapListDir();
        if (isInternalBook(id))
            dir = getChapListDirInternal();

        StringBuilder sb = new StringBuilder();
        sb.append(dir);
        sb.append(id);
        sb.append(".ix");
        return sb.toString();
    }

    /**
     * Uses the external chapter-list folder directly with ".db", e.g. 42 becomes
     * ".../.chap_l/42.db".
     */
    public static String getChapPacketPathName(int id) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapListDir());
        sb.append(id).append(".db");
        return sb.toString();
    }

    /**
     * The per-book ad folder has no trailing separator, which is why the conf, image and template
     * helpers add File.separator before their file names.
     */
    public static String getChapPageAdvBookDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapPageAdvDir());
        sb.append(bookId);
        return sb.toString();
    }

    /**
     * 章节内广告配置信息文件路径
     */
    public static String getChapPageAdvConfPath(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapPageAdvBookDir(bookId));
        sb.append(File.separator);
        sb.append("conf.json");
        return sb.toString();
    }

    public static String getChapPageAdvDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.pageadv/");
        return sb.toString();
    }

    /**
     * Image files are named by MD5.md5 of the URL plus the suffix Util.getImageSuffix gives for
     * that URL, joined by ".".
     */
    public static String getChapPageAdvImagePath(int bookId, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(getChapPageAdvBookDir(bookId));
        sb.append(File.separator);
        sb.append(MD5.md5(url));
        sb.append(".");
        sb.append(Util.getImageSuffix(url));
        return sb.toString();
    }

    /**
     * 书籍章节内广告页面模板文件名
     */
    public static String getChapPageAdvTemplatePath(int bookId, int resId) {
        // For resId 7 the file is "<pageadv dir><bookId>/ad_7.html".
        StringBuilder sb = new StringBuilder();
        sb.append("ad_");
        sb.append(resId);
        sb.append(".html");
        String adTmpFileName = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(getChapPageAdvBookDir(bookId));
        sb2.append(File.separator);
        sb2.append(adTmpFileName);
        return sb2.toString();
    }

    /**
     * For book 12 and chapter 3 this gives ".../books/.chap/12_3.chap2", which
     * getBookIDByChapPathName, getChapIDByChapPathName and isChapPathName parse back.
     */
    public static String getChapPathName(int bookId, int chapId) {
        String dir = getChapDir();
        if (isInternalBook(bookId))
            dir = getChapDirInternal();

        StringBuilder sb = new StringBuilder();
        sb.append(dir);
        sb.append(bookId).append("_").append(chapId).append(".chap2");
        return sb.toString();
    }

    /**
     * 应用私有外部缓存下的 rec 目录
     */
    public static String getChapRecBookDir() {
        // Built on getExternalCacheDir(), so it follows that method's fallback when the app's
        // external cache cannot be read.
        return getExternalCacheDir() + "rec" + File.separator;
    }

    public static String getChapSerialBookDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.serialbook/");
        return sb.toString();
    }

    /**
     * No trailing separator here, unlike the no-argument overload, so callers add one before file
     * names.
     */
    public static String getChapSerialBookDir(int bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.serialbook/");
        sb.append(bookId);
        return sb.toString();
    }

    /**
     * 分章缓存文件名前缀
     */
    public static final String getChapterPageCacheNameStart(String cartoonName, String chapName) {
        // "c1", "ch2" give "c1_ch2_"; getPaintPagePath appends the page name and ".zypg" to it.
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(cartoonName);
        sbPath.append("_").append(chapName);
        sbPath.append("_");
        return sbPath.toString();
    }

    /**
     * 云缓存路径
     */
    public static String getCloudCachePath() {
        // Private "cache/cloudCache" with no trailing separator.
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append("cache/cloudCache");
        return sb.toString();
    }

    public static String getCollectApk() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append("cache/info.txt");
        return sb.toString();
    }

    public static String getConfigZipFile_Baidu() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCacheDir());
        sb.append("config_baidu.bak");
        return sb.toString();
    }


    /**
     * The name is hashed with String.hashCode, so negative values show as e.g. "-123.jpg", unlike
     * oldBaseCoverPathName, which writes them as "e123"; a null or empty name gives "".
     */
    public static String getCover(String name) {
        if (STR.isEmptyNull(name))
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append(getCoverDir());
        sb.append(name.hashCode());
        sb.append(".jpg");
        return sb.toString();
    }

    public static String getCoverDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/cover/");
        return sb.toString();
    }

    /**
     * 内部存储的封面目录
     */
    public static String getCoverDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/cover/");
        return sb.toString();
    }

    /**
     * The ".nomedia" file inside the cover folder, which init() creates.
     */
    public static String getCoverNomedia() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCoverDir());
        sb.append(".nomedia");
        return sb.toString();
    }

    /**
     * Only the part after the last File.separator is hashed, so "/sd/books/a.txt" and "a.txt" map
     * to the same old-style cover name.
     */
    public static String getCoverPathByOld(String bookName) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCoverDir());

        if (bookName.indexOf(File.separator) >= 0)
            sb.append(oldBaseCoverPathName(bookName.substring(bookName.lastIndexOf(File.separator) + 1)) + ".jpg");
        else
            sb.append(oldBaseCoverPathName(bookName) + ".jpg");

        return sb.toString();
    }

    public static String getCoverPathName(String bookBase) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCoverDir());

        sb.append(FILE.getNameNoPostfix(bookBase) + ".jpg");

        return sb.toString();
    }

    /**
     * DRM内容加密目录
     */
    public static String getDRMDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.esn/");
        return sb.toString();
    }

    /**
     * Returns the value fixed at class load; see databse_path.
     */
    public static String getDataBaseDir() {
        return databse_path;
    }

    public static String getDexCacheParentDirectPath() {
        return PluginPath.getDexCacheParentDirectPath();
    }

    public static String getDownloadAtt() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMarketDir());
        sb.append("check.tmp");
        return sb.toString();
    }

    public static String getDumpChapFootDBPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataBaseDir());
        sb.append("chapfoot.db");
        return sb.toString();
    }

    public static final String DIRECTORY_DUPLICATES = "duplicates";

    /**
     * 重复文件存放位置
     */
    public static File getDuplicatesDir() {
        // With emulated storage the app-specific external files dir is used, and it can be null
        // when that storage is unavailable. Otherwise the private internal dir is used.
        if (Environment.isExternalStorageEmulated()) {
            return ContextUtils.getContext().getExternalFilesDir(DIRECTORY_DUPLICATES);
        } else {
            return ContextUtils.getContext().getDir(DIRECTORY_DUPLICATES, Context.MODE_PRIVATE);
        }
    }

    /**
     * 草稿箱存储位置
     */
    public static String getEditorDraftDir() {
        return getExternalCacheDir() + "editorDraft" + File.separator;
    }

    /**
     * 电子阅读器笔记本
     */
    public static String getEinkNotebook() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/EinkNotebook/");
        return sb.toString();
    }

    /**
     * Hidden ".a" folder in the work folder, created in init().
     */
    public static String getEmotDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getWorkDir());
        sb.append(".a").append(File.separator);
        return sb.toString();
    }

    /**
     * 获取sdcards目录下私有缓存路径
     */
    public static String getExternalCacheDir() {
        // Context.getExternalCacheDir() returns null when shared storage is unavailable; the
        // resulting NullPointerException, like any other Throwable, sends control to the fallback
        // built from the storage root.
        try {
            return ContextUtils.getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
        } catch (Throwable th) {
            // 获取失败时拼出默认路径
            return SDCARD.getStorageDir() + "Android/data/" + ContextUtils.getContext().getPackageName() + "/cache/";
        }
    }

    public static String getFontDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/font/");
        return sb.toString();
    }

    public static String getGuideFilePath() {
        StringBuilder sbGuide = new StringBuilder();
        sbGuide.append(getBackupDir());
        sbGuide.append("guide.gd");
        return sbGuide.toString();
    }


    /**
     * Same folder choice and creation as getBookCachePathName, but the key always includes the
     * file size, with no ".ebk3" case and no "4", and ".hhc" is appended.
     */
    public static String getHHCFilePathName(String path) {
        StringBuilder sb = new StringBuilder();
        String dir = getCacheDir();
        if (isInternalBook(path))
            dir = getCacheDirInternal();


        FILE.createDir(dir);
        sb.append(dir).append(MD5.getMD5(path + FILE.getSize(path))).append(".hhc");
        return sb.toString();
    }

    public static String getIdeaDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBookDir());
        sb.append("/.idea/");
        return sb.toString();
    }

    public static String getImageSaveDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/saveImage/");

        return sb.toString();
    }

    /**
     * Private copy under "plugins/pdf/" in the data root, separate from getPdfLibOutsidePath,
     * which points into external storage.
     */
    public static String getInsidePdfLibPath() {
        return getInsidePdfModulePath() + "libiReader_pdf.so";
    }

    /**
     * 获取PDF插件内部存放目录
     */
    public static String getInsidePdfModulePath() {
        return getDataDataRoot() + "plugins/pdf/";
    }

    /**
     * PDF模块的配置信息文件路径
     */
    public static String getInsidePdfPluginConfigPath() {
        return getInsidePdfModulePath() + "plugin.meta";
    }

    /**
     * 书籍插件的内部存储路径
     */
    public static String getInsidePluginPath() {
        return PluginPath.getInsidePluginPath();
    }

    public static String getInstallApk() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append("apks.txt");
        return sb.toString();
    }

    /**
     * 日志目录
     */
    public static String getLogDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/logs/");
        return sb.toString();
    }

    public static String getMMKVDir() {
        return mmkv_path;
    }

    public static String getMarketDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/iDown/");
        return sb.toString();
    }

    public static String getMarketFilePathName(String downLoadFilePathName) {
        StringBuilder sb = new StringBuilder();
        sb.append(getMarketDir());
        sb.append(downLoadFilePathName);
        return sb.toString();
    }

    /**
     * The url argument is used verbatim as the file name before ".apk", so any '/' in it adds
     * further folder levels under tmp.
     */
    public static String getMillionApk(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/tmp/");
        sb.append(url);
        sb.append(".apk");
        return sb.toString();
    }

    /**
     * 网络状态监控日志路径
     */
    public final static String getMonitorHttpChannelErrLogPath() {
        // Private "cl/" folder, created in init().
        return getDataDataRoot() + "cl/";
    }

    /**
     * 监控日志路径
     */
    public final static String getMonitorLogPath() {
        return getDataDataRoot() + "mt/";
    }


    public static String getNomedia() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/.nomedia");

        return sb.toString();
    }

    /**
     * 电子阅读器读取手写笔记位置
     */
    public static String getNoteBook() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/NoteBook/");
        return sb.toString();
    }

    public static String getOpenFailDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/books/.openfail/");
        return sb.toString();
    }

    public static String getPACKPathName(int bookId, int chapId) {
        String dir = getChapDir();
        if (isInternalBook(bookId))
            dir = getChapDirInternal();

        StringBuilder sb = new StringBuilder();
        sb.append(dir);
        sb.append(bookId).append("_").append(chapId).append(".pack");

        return sb.toString();
    }

    /**
     * Only the cartoon folder is ensured; the ".base/" subfolder appended after it is not created
     * here.
     */
    public final static String getPaintHeadURLDir() {
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getBookCartoonDir());
        String path = sbPath.toString();
        if (!FILE.isDirExist(path)) {
            FILE.createDir(path);
        }
        path += ".base/";
        return path;
    }

    /**
     * A null or empty name returns ""; otherwise "<cartoon>.zycl/<name>.cps", with both folders
     * created first.
     */
    public final static String getPaintListPath(String bookName) {
        String url = "";
        if (STR.isEmptyNull(bookName)) {
            return url;
        }
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(getBookCartoonListDir());
        sbPath.append(bookName);
        sbPath.append(".cps");
        url = sbPath.toString();
        return url;
    }

    /**
     * "e", "c", "p" give "<cartoon>.cache/e_c_p.zypg"; the cache folder is created, the page file
     * is not.
     */
    public final static String getPaintPagePath(String epubName, String chapPath, String pageUrl) {
        String iPage = "";
        if (STR.isEmptyNull(epubName) || STR.isEmptyNull(chapPath) || STR.isEmptyNull(pageUrl)) {
            return iPage;
        }
        StringBuilder sbPage = new StringBuilder();
        sbPage.append(getCartoonCacheDir());
        sbPage.append(getChapterPageCacheNameStart(epubName, chapPath));
        sbPage.append(pageUrl);
        sbPage.append(".zypg");
        iPage = sbPage.toString();
        return iPage;
    }

    /**
     * Same layout and folder creation as getCartoonPaintHeadPath but ending in ".epub": "abc", "1"
     * give "<cartoon>abc/abc_1.epub".
     */
    public final static String getPaintPath(String path, String name) {
        String iPath = "";
        if (STR.isEmptyNull(path) || STR.isEmptyNull(name)) {
            return iPath;
        }
        StringBuilder sbBookCatonRoot = new StringBuilder();
        sbBookCatonRoot.append(getBookCartoonDir());
        sbBookCatonRoot.append(path);
        sbBookCatonRoot.append("/");
        String bookCatonRoot = sbBookCatonRoot.toString();
        if (!FILE.isDirExist(bookCatonRoot)) {
            // 书籍目录不存在 则创建
            FILE.createDir(bookCatonRoot);
        }
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(bookCatonRoot);
        sbPath.append(path);
        sbPath.append("_");
        sbPath.append(name);
        sbPath.append(".epub");
        iPath = sbPath.toString();
        return iPath;
    }


    /**
     * Every external PDF plugin path chains through getPluginBaseDir(), so each call also
     * refreshes pdfStorageDir.
     */
    public static String getPdfBaseDir() {
        return getPluginBaseDir() + "pdf/";
    }

    /**
     * PDF插件数据目录
     */
    public static String getPdfDataFilesDir() {
        return getPdfBaseDir() + "data/";
    }

    /**
     * pdf插件的SO文件路径
     */
    public static String getPdfLibOutsidePath() {
        return getPdfBaseDir() + "libiReader_pdf.so";
    }

    /**
     * PDF模块所需要的文件路径
     */
    public static String getPdfModuleFileOutside(String dirName) {
        return getPdfDataFilesDir() + dirName;
    }

    public static String getPdfPluginConfigPath() {
        return getPdfBaseDir() + "plugin.meta";
    }

    public static String getPdfShareTempDir() {
        return getPdfBaseDir() + "tmp_share/";
    }

    public static String getPdfTmpFile() {
        return getPdfBaseDir() + "catalyst.bin";
    }

    /**
     * Side effect: stores the current storage root in pdfStorageDir before building
     * "<root><FOLDER_NAME>/plugins/".
     */
    public static String getPluginBaseDir() {
        pdfStorageDir = SDCARD.getStorageDir();
        return pdfStorageDir + FOLDER_NAME + "/plugins/";
    }

    public static String getReaderDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/");
        return sb.toString();
    }

    /**
     * The subfolder name is String.hashCode of APPUtil.APPLICATION_ID, so it can be negative, e.g.
     * ".readingPendant/-123/".
     */
    public static String getReadingPendantDir() {
        StringBuilder strBuilder = new StringBuilder();
        String packageName = APPUtil.APPLICATION_ID;
        int n = packageName.hashCode();
        strBuilder.append(getBookDir()).append(".readingPendant/").append(n).append("/");
        return strBuilder.toString();
    }

    /**
     * 将书名后缀统一为zyepub
     */
    public static String getRealSerializedepubBookName(String epubName) {
        // A null or empty name returns null, not "". With no extension ".zyepub" is added, an
        // extension of "zyepub" is kept, and any other is swapped via String.replace; if
        // FILE.getExt gives "epub" for "a.epub", the result is "a.zyepub".
        String bookName = null;
        if (STR.isEmptyNull(epubName)) {
            return bookName;
        }
        bookName = epubName;
        String postFix = FILE.getExt(epubName);
        if (STR.isEmptyNull(postFix)) {
            // 无后缀则补上
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(bookName).append(".");
            strBuilder.append("zyepub");
            bookName = strBuilder.toString();
        } else if (TextUtils.equals("zyepub", postFix)) {
            // 是所需要的 不需要做额外处理
        } else {
            // 后缀名修改为zyepub
            bookName = epubName.replace(postFix, "zyepub");
        }
        return bookName;
    }

    public static String getRecommend() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/Recommend/");
        return sb.toString();
    }

    /**
     * 下载用缓存目录
     */
    public static String getSdcardCache() {
        // The fallback is a fixed "/sdcard/Android/data/<package>/cache/download/" rather than the
        // SDCARD root used by getExternalCacheDir().
        try {
            return ContextUtils.getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "download/";
        } catch (Throwable th) {
            return "/sdcard/Android/data/" + ContextUtils.getContext().getPackageName() + "/cache/download/";
        }
    }

    /**
     * Serialized EPUB layout under books/zyepub/: "<bookId>/c-<chapId>.zycp" for chapters,
     * "<bookId>/preRes.zip", and "<bookId>/pubres/public-<resId>.zyres" for shared resources; book
     * 5, chapter 2 gives ".../zyepub/5/c-2.zycp".
     */
    public static String getSerializedEpubBookDir(int bookId) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getSerializedEpubRootDir());
        strBuilder.append(bookId).append(File.separator);
        return strBuilder.toString();
    }

    public static String getSerializedEpubBookResDir(int bookId) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getSerializedEpubBookDir(bookId));
        strBuilder.append("pubres").append(File.separator);
        return strBuilder.toString();
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        String dir = getSerializedEpubBookDir(bookId);
        StringBuilder sb = new StringBuilder();
        sb.append(dir);
        sb.append("c-");
        sb.append(chapId).append(".zycp");
        return sb.toString();
    }

    public static String getSerializedEpubPreResPathName(int bookId) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getSerializedEpubBookDir(bookId));
        strBuilder.append("preRes").append(".").append("zip");
        return strBuilder.toString();
    }

    public static String getSerializedEpubResPathName(int bookId, int resId) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getSerializedEpubBookResDir(bookId));
        strBuilder.append("public-").append(resId);
        strBuilder.append(".").append("zyres");
        return strBuilder.toString();
    }

    public static String getSerializedEpubRootDir() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getBookDir()).append("zyepub").append(File.separator);
        return strBuilder.toString();
    }

    /**
     * SharedPreferences 目录
     */
    public static String getSharePrefsDir() {
        return shared_Prefs;
    }

    public static String getSharePrefsPathName(String prefFileName) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getMMKVDir()).append(prefFileName);
        return strBuilder.toString();
    }

    public static String getSkinDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/skins/");
        return sb.toString();
    }

    /**
     * No trailing separator, unlike most folder getters here.
     */
    public static String getTWSDataDir(){
        return getDataDataRoot()+"tws";
    }

    public static String getTangramDirInternal() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDataDataRoot());
        sb.append(FOLDER_NAME);
        sb.append("/tangram/");
        return sb.toString();
    }

    public static String getUploadTxtRootDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/.b/");
        return sb.toString();
    }

    public static String getUsrHeadPicPath(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCacheDir());
        sb.append(MD5.getMD5(url));
        return sb.toString();
    }

    /**
     * WebView 缓存路径
     */
    public static String getWebViewCacheDir() {
        return getExternalCacheDir() + "webview" + File.separator;
    }

    /**
     * External root of the app's folder tree, "<root><FOLDER_NAME>/"; the cartoon and ".a" folders
     * hang off it.
     */
    public static String getWorkDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCARD.getStorageDir());
        sb.append(FOLDER_NAME);
        sb.append("/");
        return sb.toString();
    }


    /**
     * Creates the external folders under getWorkDir() and the private ones under the data root, so
     * both the context and FOLDER_NAME must be set before it runs.
     */
    public static void init() {
        FILE.createDir(PATH.getWorkDir());
        FILE.createDir(PATH.getBookDir());
        FILE.createDir(PATH.getChapDir());
        FILE.createDir(PATH.getChapListDir());
        FILE.createDir(PATH.getDRMDir());
        FILE.createDir(PATH.getCacheDir());
        FILE.createDir(PATH.getCoverDir());
        FILE.createDir(PATH.getFontDir());
        FILE.createDir(PATH.getSkinDir());
        FILE.createDir(PATH.getBackupDir());
        FILE.createDir(PATH.getBookDirInternal());
        FILE.createDir(PATH.getCoverDirInternal());
        FILE.createDir(PATH.getChapDirInternal());
        FILE.createDir(PATH.getCacheDirInternal());
        FILE.createDir(PATH.getChapListDirInternal());
        FILE.createDir(PATH.getImageSaveDir());
        FILE.createDir(PATH.getOpenFailDir());
        FILE.createDir(PATH.getBetaDirInternal());
        FILE.createDir(PATH.getPdfBaseDir());
        FILE.createDir(PATH.getPdfDataFilesDir());
        FILE.createDir(PATH.getInsidePdfModulePath());
        FILE.createDir(PATH.getPdfShareTempDir());
        FILE.createDir(PATH.getRecommend());
        FILE.createDir(PATH.getMarketDir());
        FILE.createDir(PATH.getLogDir());
        // Android's media scanner skips a folder holding a ".nomedia" file, and its subfolders;
        // removing the top-level one while creating one in the cover folder hides the cover images
        // without that file hiding the rest of the work folder.
        FILE.delete(PATH.getNomedia());
        FILE.createEmptyFile(PATH.getCoverNomedia());
        FILE.createDir(PATH.getNoteBook());
        FILE.createDir(getMonitorLogPath());
        FILE.createDir(getMonitorHttpChannelErrLogPath());
        FILE.createDir(getDexCacheParentDirectPath());
        FILE.createDir(getSerializedEpubRootDir());
        FILE.createDir(getEmotDir());
        //电子阅读器笔记本
        FILE.createDir(getEinkNotebook());
        FILE.createDir(getTangramDirInternal());
    }

    /**
     * "12_3.chap2" is true; a '_' at index 0, as in "_3.chap2", or any other ending is false.
     */
    public static boolean isChapPathName(String url) {
        if (url.indexOf("_") > 0 && url.endsWith(".chap2")) {
            return true;
        }

        return false;
    }

    /**
     * Plain case-sensitive substring test; null or empty is false.
     */
    public static boolean isSandBox(String path) {
        if (!TextUtils.isEmpty(path)) {
            return path.contains("sandbox");
        }
        return false;
    }

    /**
     * Negative hash codes get an "e" prefix instead of "-", e.g. -42 gives "e42";
     * Integer.MIN_VALUE stays negative under Math.abs, giving "e-2147483648".
     */
    public static String oldBaseCoverPathName(String bookName) {
        int hashCode = bookName.hashCode();
        if (hashCode < 0) {
            return "e" + Math.abs(hashCode);
        }

        return "" + bookName.hashCode();
    }

    public static void updatePluginBaseDir() {
        // 存储目录可能变化，重新获取
        pdfStorageDir = SDCARD.getStorageDir();
    }

    public static String getBookRecomendInfoFileName() {
        return "conf.json";
    }

}
