/*
 * Opens short-story screens that live in plugins: the book-detail page through PluginRely with a
 * plugin URL, and the reader by loading its activity class by name. Each open helper packs its
 * arguments into a Bundle and hands it to one of the two launch methods. Both launch methods first
 * check that their plugin is installed. If it is not, they start installing it on a background
 * thread, show a toast and return without opening anything, so the user must try again. The top
 * activity from ActivityStack is the context for every start.
 */
package app.nav;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.ireadercartoon.IReaderApplication;
import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.threadpool.ThreadPool;

/**
 * 短剧启动器
 */
public class ShortStoryLauncher {
    /**
     * The platform line separator, read once from the system properties when the class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static void openBookDetailShortStory(String bookId) {
        Bundle args = new Bundle();
        args.putString("compilation_id", bookId);
        launchBookDetailShortStory(args);
    }

    public static void  launchBookDetailShortStory(Bundle bundle){
        if(!PluginManager.isInstall("pluginwebdiff_bookdetail_shortstory")){
            // Install, diff load and dex preload run in that order off the calling thread; the
            // current request is not queued and is dropped.
            ThreadPool.submit(() -> {
                PluginManager.installAssetPlugin("pluginwebdiff_bookdetail_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_bookdetail_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_bookdetail_shortstory");
            });
            ToastUtil.showShort("图书打开中，请稍后重试");
            return;
        }else{
            // The plugin is already installed here, so the latest diff version is loaded before
            // the start call.
            PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_bookdetail_shortstory");
        }
        PluginRely.startActivityOrFragment(ActivityStack.getInstance().getTopActivity(), DyncEnterManager.makePluginUrl("pluginwebdiff_bookdetail_shortstory"), bundle);
    }

    /**
     * Always opens paint paintId at page 1 with isFromBK set.
     */
    public static void openReaderShortStory(String cartoonId, int paintId) {
        Bundle args = new Bundle();
        args.putString("cartoonId", cartoonId);
        args.putInt("paintId", paintId);
        args.putInt("pageId", 1);
        args.putBoolean("isFromBK", true);
        launchReaderShortStory(args);
    }

    public static void openReaderShortStoryFromTf(String cartoonId, int paintId, int pageId, boolean isFromTf, String campaignId) {
        Bundle args = new Bundle();
        args.putString("cartoonId", cartoonId);
        args.putInt("paintId", paintId);
        args.putInt("pageId", pageId);
        args.putBoolean("isFromTF", isFromTf);
        args.putString("campaignId", campaignId);
        launchReaderShortStory(args);
    }

    /**
     * No paintId or pageId is put in the bundle; only the stored position string is passed.
     */
    public static void openReaderShortStoryAtPosition(String cartoonId, String cartoonPosition) {
        Bundle args = new Bundle();
        args.putString("cartoonId", cartoonId);
        args.putString("cartoonPosition", cartoonPosition);// 添加 cartoonPosition 参数，跳转到指定位置
        launchReaderShortStory(args);
    }

    // 按书籍ID打开阅读器
    public static void openReaderShortStoryForBook(String bookId) {
        try {
            // A non-numeric bookId makes parseInt throw; the exception is caught below and logged,
            // and nothing opens.
            BookItem bi = DBAdapter.getInstance().queryBookById(Integer.parseInt(bookId));

            // 如果有阅读进度，优先跳转到阅读进度
            if (bi != null && !TextUtils.isEmpty(bi.mReadPosition)) {
                openReaderShortStoryAtPosition(bookId, bi.mReadPosition);
            } else {
                // 如果没有阅读进度，检查是否有第1页的缓存
                if (FILE.isExist(PATH.getPaintPath(bookId, String.valueOf(1)))) {
                    // 有缓存时从第1页打开
                    openReaderShortStoryFromTf(bookId, 1, 1, false, null);
                } else {
                    // 没有缓存时同样从第1页打开
                    openReaderShortStoryFromTf(bookId, 1, 1, false, null);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void openSearchActivity() {
        Class<?> aClass = null;
        try {
            // The class is resolved by name through the application class loader. Any Throwable,
            // including a missing class, is logged, and the method returns without starting
            // anything.
            aClass = IReaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.search.SearchActivity");
        } catch (Throwable e) {
            LOG.e(e);
        }
        if (aClass == null) {
            return;
        }
        Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(), aClass);
        ActivityStack.getInstance().getTopActivity().startActivity(intent);
    }

    public static void launchReaderShortStory(Bundle bundle){
        if(!PluginManager.isInstall("pluginwebdiff_reader_shortstory")){
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    PluginManager.installAssetPlugin("pluginwebdiff_reader_shortstory");
                    PluginManager.loadDiffPlugin("pluginwebdiff_reader_shortstory");
                    PluginManager.preLoadDexFile("pluginwebdiff_reader_shortstory");
                }
            });
            ToastUtil.showShort("图书打开中，请稍后重试");
            return;
        }else{
            PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_reader_shortstory");
        }
        Class<?> aClass = null;
        try {
            aClass = IReaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.cartoonreader.ui.ActivityCartoon");
        } catch (Throwable e) {
            LOG.e(e);
        }
        if (aClass == null) {
            return;
        }
        Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(), aClass);
        // Together these flags reuse an existing reader activity in the task: activities above it
        // are cleared and it receives the new intent, instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        ActivityStack.getInstance().getTopActivity().startActivity(intent);
    }

    /**
     * Returns the empty string whatever the argument.
     */
    public static String getDefaultText(String str){
        return "";
    }

}
