/*
 * Holds one plugin's manifest, parsed from a JSON object. The string fields default to "", and the
 * package names and file list start as empty lists. Entry points can be given either as a JSON
 * object that maps a key to a class name or as an array of key/value objects. toString writes the
 * fields back with the same keys and always uses the object form for entries.
 */
package com.torbedor.iReader.hotfix;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Plug_Manifest implements Serializable {

    public String name = "";
    public String cfgName = "";
    public String minVersion = "";
    public String maxVersion = "";
    public String version = "";
    public String mainClass = "";
    public String otherInfo = "";

    /**
     * Both lists start empty and the constructors only append to them, so they are never null.
     */
    public ArrayList<String> packageNames = new ArrayList<>();
    public ArrayList<FileList> fileList = new ArrayList<>();

    // 入口 key 到类名的映射
    public HashMap<String, String> mEnterList = null;
    public HashMap<String, Double> mDependencies = null;

    /**
     * These JSON keys are shared by the parsing constructor and toString.
     */
    public final static String PLUG_NAME = "name";
    public final static String PLUG_CFG_NAME = "cfgName";
    public final static String PLUG_MIN_VERSION = "minVersion";
    public final static String PLUG_MAX_VERSION = "maxVersion";
    public final static String PLUG_VERSION = "version";
    public final static String PLUG_MAINCLASS = "mainClass";
    public final static String PLUG_OTHER_INFO = "otherInfo";
    public final static String PLUG_PACKAGE_NAMES = "packageNames";
    public final static String PLUG_FILE_LIST = "fileList";

    public final static String PLUG_FILE_NAME = "fileName";
    public final static String PLUG_FILE_MD5 = "fileMD5";
    public final static String PLUG_ENTER_LIST = "enterlist";
    public final static String PLUG_DEPENDENCIES = "dependencies";

    /**
     * Leaves every string empty, both lists empty and mEnterList null.
     */
    public Plug_Manifest() {
    }

    public Plug_Manifest(String jsonStr) {

        JSONArray jsonPackageNames = null;
        JSONArray jsonFileList = null;
        JSONArray jsonEnterList = null;
        JSONObject jsonObject;

        // A JSONException in this block returns early. Fields read before it keep their values,
        // later ones keep their defaults, and mEnterList stays null.
        try {
            jsonObject = JSON.parseObject(jsonStr);
            name = jsonObject.getString(PLUG_NAME);
            // Each missing key is turned into "" rather than null, and the same pattern follows
            // for each string field.
            name = (name == null ? "" : name);
            cfgName = jsonObject.getString(PLUG_CFG_NAME);
            cfgName = (cfgName == null ? "" : cfgName);
            minVersion = jsonObject.getString(PLUG_MIN_VERSION);
            minVersion = (minVersion == null ? "" : minVersion);
            maxVersion = jsonObject.getString(PLUG_MAX_VERSION);
            maxVersion = (maxVersion == null ? "" : maxVersion);
            version = jsonObject.getString(PLUG_VERSION);
            version = (version == null ? "" : version);
            mainClass = jsonObject.getString(PLUG_MAINCLASS);
            mainClass = (mainClass == null ? "" : mainClass);
            otherInfo = jsonObject.getString(PLUG_OTHER_INFO);
            otherInfo = (otherInfo == null ? "" : otherInfo);
            // Only a JSON array is read here; any other type is ignored, and empty or null names
            // are skipped.
            Object object = jsonObject.get(PLUG_PACKAGE_NAMES);
            if (object instanceof JSONArray) {
                jsonPackageNames = (JSONArray) object;
            }
            if (jsonPackageNames != null) {
                for (int i = 0, size = jsonPackageNames.size(); i < size; i++) {
                    String pname = jsonPackageNames.getString(i);
                    if (!TextUtils.isEmpty(pname)) {
                        packageNames.add(pname);
                    }
                }
            }
            object = jsonObject.get(PLUG_FILE_LIST);
            if (object instanceof JSONArray) {
                jsonFileList = (JSONArray) object;
            }
            if (jsonFileList != null) {
                for (int i = 0, size = jsonFileList.size(); i < size; i++) {
                    FileList fileEntry = new FileList();
                    // Entries that are not objects are skipped. A missing fileName or fileMD5 key
                    // stores null and replaces the "" default.
                    if (jsonFileList.getJSONObject(i) != null) {
                        fileEntry.fileName = jsonFileList.getJSONObject(i).getString(PLUG_FILE_NAME);
                        fileEntry.fileMD5 = jsonFileList.getJSONObject(i).getString(PLUG_FILE_MD5);
                        fileList.add(fileEntry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Tries the object form first. Any failure, such as a non-string value in the cast, is
        // silently swallowed, but entries already put remain.
        try {
            JSONObject enterlist = jsonObject.getJSONObject(PLUG_ENTER_LIST);
            if (enterlist != null) {
                mEnterList = new HashMap<String, String>();
                for (Map.Entry<String, Object> item : enterlist.entrySet()) {
                    mEnterList.put(item.getKey(), (String) item.getValue());
                }
            }
        } catch (Exception e) {
        }

        try {
            // The array form is tried only when the object form gave nothing. For example,
            // [{"key":"read","value":"a.b.C"}] becomes a map of read to a.b.C.
            if (mEnterList == null || mEnterList.size() == 0) {
                Object enterlist = jsonObject.get(PLUG_ENTER_LIST);
                if (enterlist instanceof JSONArray) {
                    jsonEnterList = (JSONArray) enterlist;
                }
                if (jsonEnterList != null) {
                    int size = jsonEnterList.size();
                    mEnterList = new HashMap<String, String>();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObj = jsonEnterList.getJSONObject(i);
                        String key = jsonObj.getString("key");
                        String value = jsonObj.getString("value");
                        mEnterList.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty key with a map returns the mapped value, which is null for an unknown key rather
     * than mainClass. An empty key or a null map returns mainClass.
     */
    public String getEnterClassName(String enterKey) {
        if (!TextUtils.isEmpty(enterKey) && mEnterList != null) {
            return mEnterList.get(enterKey);
        }
        return mainClass;
    }

    public ArrayList<String> getPackageNames() {
        return packageNames;
    }

    /**
     * For example, "2.5" gives 2.5, while "" or "1.2.3" gives 0.0.
     */
    public Double getVersion() {
        if (!TextUtils.isEmpty(version)) {
            try {
                return Double.valueOf(version);
            } catch (Throwable e) {
                // 版本号无法解析时返回 0
            }
        }
        return 0.0;
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(PLUG_NAME, name);
            jsonObject.put(PLUG_CFG_NAME, cfgName);
            jsonObject.put(PLUG_MIN_VERSION, minVersion);
            jsonObject.put(PLUG_MAX_VERSION, maxVersion);
            jsonObject.put(PLUG_VERSION, version);
            jsonObject.put(PLUG_MAINCLASS, mainClass);
            jsonObject.put(PLUG_OTHER_INFO, otherInfo);

            if (packageNames != null && packageNames.size() > 0) {
                com.alibaba.fastjson.JSONArray jsonPackageNames = new com.alibaba.fastjson.JSONArray();
                jsonPackageNames.addAll(packageNames);
                jsonObject.put(PLUG_PACKAGE_NAMES, jsonPackageNames);
            }

            if (fileList != null && fileList.size() > 0) {
                com.alibaba.fastjson.JSONArray jsonFileList = new com.alibaba.fastjson.JSONArray();
                JSONObject fileJson;
                for (FileList fileEntry : fileList) {
                    fileJson = new JSONObject();
                    fileJson.put(PLUG_FILE_NAME, fileEntry.fileName);
                    fileJson.put(PLUG_FILE_MD5, fileEntry.fileMD5);
                    jsonFileList.add(fileJson);
                }
                jsonObject.put(PLUG_FILE_LIST, jsonFileList);
            }
            if (mEnterList != null && mEnterList.size() > 0) {
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                for (String key : mEnterList.keySet()) {
                    json.put(key, mEnterList.get(key));
                }
                jsonObject.put(PLUG_ENTER_LIST, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * One file entry of the manifest, holding its name and MD5 text.
     */
    public static class FileList implements Serializable {
        public String fileName = "";
        public String fileMD5 = "";
    }
}
