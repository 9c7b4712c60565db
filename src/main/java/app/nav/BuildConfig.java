package app.nav;

import java.util.HashMap;
import java.util.Map;

public class BuildConfig {

    //标识安装包的打包方式
    public static Map<String,Object> getBuildConfig() {
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("FOLDER_NAME", "iReader");
        configMap.put("DEBUG", false);
        configMap.put("APPLICATION_ID", "com.example.comicreader");
        configMap.put("VERSION_CODE", 77219);
        configMap.put("VERSION_NAME", "1.0.4");
        configMap.put("LEAKCANARY_OPEN", false);
        configMap.put("BETA", false);
        configMap.put("DG_CONFIG", false);
        configMap.put("LOG_DEBUG", false);
        configMap.put("PLGUIN_API_VERSION", 7720200);
        configMap.put("CSJ_APP_ID", "YOUR_CSJ_APP_ID");
        configMap.put("GDT_APP_ID", "YOUR_GDT_APP_ID");
        configMap.put("FLAVOR", "AMarket");
        configMap.put("BUILD_TYPE", "publish");
        return configMap;
    }
}
