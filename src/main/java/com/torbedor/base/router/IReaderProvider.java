/*
 * Provider contract for a reader. It loads with a ClassLoader, builds init info from the
 * Application, a Handler and an extras map, sets up with a thread and night mode, and opens a book
 * at a position and chapter with extra Bundle arguments.
 */
package com.torbedor.base.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.router.api.IProvider;

import java.util.Map;

public interface IReaderProvider extends IProvider {
    String PATH = "/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl";

    String BUNDLE_KEY_OPEN_POSITION = "key_open_position";
    String BUNDLE_KEY_CHAPTER_ID = "key_chapter_id";
    String BUNDLE_KEY_FIND_TITLE = "key_find_title";
    String BUNDLE_KEY_EXT_JSON= "key_ext_json";


    void initReader(ClassLoader classLoader);

    String initBuildInfo(Application application, Handler handler, Map<String, Object> mapExtra);

    public void openBook(Activity activity, int open_position, int chapter_id, String book_id, Bundle args);


    public String init(Thread thread, boolean nightMode, Application application, Activity activity);


}
