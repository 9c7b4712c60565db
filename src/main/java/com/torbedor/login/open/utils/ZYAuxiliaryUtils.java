/*
 * Gathers device, app and channel values into the common request parameters, either as a map for
 * form requests or as a query-style string. It also builds basic signature headers and checks
 * whether particular packages are installed. Both parameter builders read the same sources on each
 * call, so their values reflect the device state at that moment. The remaining helpers are
 * independent and keep no state besides the lock on getPackageInfo.
 */
package com.torbedor.login.open.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYPlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ZYAuxiliaryUtils {

    public static final String TAG = "ZYLogin";

    /**
     * Copies each query parameter into a map using Uri.getQueryParameter, which returns only the
     * first value for a repeated key. Keys whose value is null are skipped, and a URI without a
     * query gives an empty map.
     */
    private Map<String,String> parseQueryParams(Uri uri) {
        Map<String, String> map = new HashMap<>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames == null || queryParameterNames.isEmpty())return map;
        for (String key : queryParameterNames) {
            String value = uri.getQueryParameter(key);
            if (value == null)continue;
            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns a new map on each call, with the timestamp in milliseconds taken at call time, so a
     * map that is kept and reused carries a stale time.
     */
    public static Map<String,String> buildHeaders(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("X-SIG-Alg","SHA256");
        hashMap.put("X-AppId", ZYPlatformUtil.getAPPId());
        hashMap.put("X-SIG-Timestamp", String.valueOf(System.currentTimeMillis()));
        return hashMap;
    }

    /**
     * Keys p1 to p34 are stored as strings, with the two int values turned into text. p24 is
     * always 0, and a null source value stays null in the map.
     */
    public static Map<String,String> buildParamsMap(String p1){
        Map<String, String> params = new HashMap<>();
        String p2 = ZYPlatformUtil.getChannelId();
        String p3 = APPUtil.INNER_VERSION_CODE;
        String p4 = ZYPlatformUtil.getPlatformId();//移动设备类型
        String p7 = DeviceInfor.getDeviceId();
        String p9 = DeviceInfor.getSimType();
        String p16 = Build.MODEL;
        int p21 = DeviceInfor.getNetAndApnType(ContextUtils.getContext());//网络类型
        String p22 = DeviceInfor.mAndroidVersion;

        int p24 = 0;

        int p25 = APPUtil.VERSION_CODE;//app版本号
        String p28 = DeviceInfor.getOaid();
        String p29 = ZYPlatformUtil.getAPPId();
        String p31 = DeviceInfor.getAndroidId();
        String p33 = APPUtil.getPackageName(ContextUtils.getContext());//包名
        String p34 = DeviceInfor.getDeviceInfo();//设备信息


        params.put("pc", "10");//固定值10
        params.put("p1", p1);
        params.put("p2", p2);//渠道号
        params.put("p3", p3);//内部版本号
        params.put("p4", p4);//移动设备类型
        params.put("p5", "16");
        params.put("p7", p7);//设备ID
        params.put("p9", p9);//手机运营商信息
        params.put("p16", p16);//手机型号
        params.put("p21", "" + p21);//网络类型
        params.put("p22", p22);//安卓系统版本
        params.put("p24", "" + p24);
        params.put("p25", "" + p25);
        params.put("p28", p28);//OAID
        params.put("p29", p29);
        params.put("p31", p31);
        params.put("p33", p33);
        params.put("p34", p34);
        return params;
    }

    /**
     * Emits the same keys and values as buildParamsMap in a fixed order joined by '&', e.g.
     * "pc=10&p1=abc&p2=...". Values are appended without encoding, so a null becomes the text
     * null.
     */
    public static StringBuilder buildParamsString(String p1){
        String p2  = ZYPlatformUtil.getChannelId();
        String  p3 = APPUtil.INNER_VERSION_CODE;
        String  p4 = ZYPlatformUtil.getPlatformId();//移动设备类型
        String  p7 = DeviceInfor.getDeviceId();
        String  p9 = DeviceInfor.getSimType();
        String  p16 = Build.MODEL;
        int     p21 = DeviceInfor.getNetAndApnType(ContextUtils.getContext());//网络类型
        String  p22 = DeviceInfor.mAndroidVersion;

        int     p24 = 0;

        int     p25 = APPUtil.VERSION_CODE;//app版本号
        String  p28 = DeviceInfor.getOaid();
        String  p29 = ZYPlatformUtil.getAPPId();
        String  p31 = DeviceInfor.getAndroidId();
        String  p33 = APPUtil.getPackageName(ContextUtils.getContext());//包名
        String  p34 = DeviceInfor.getDeviceInfo();//设备信息


        StringBuilder cacheParams = new StringBuilder();
        cacheParams.append("pc=10");//固定值10
        cacheParams.append("&p1="+p1);
        cacheParams.append("&p2="+p2);//渠道号
        cacheParams.append("&p3="+p3);//内部版本号
        cacheParams.append("&p4="+p4);//移动设备类型
        cacheParams.append("&p5=16");
        cacheParams.append("&p7="+p7);//设备ID
        cacheParams.append("&p9="+p9);//手机运营商信息
        cacheParams.append("&p16="+p16);//手机型号
        cacheParams.append("&p21="+p21);//网络类型
        cacheParams.append("&p22="+p22);//安卓系统版本
        cacheParams.append("&p24="+p24);
        cacheParams.append("&p25="+p25);
        cacheParams.append("&p28="+p28);//OAID
        cacheParams.append("&p29="+p29);
        cacheParams.append("&p31="+p31);
        cacheParams.append("&p33="+p33);
        cacheParams.append("&p34="+p34);
        return cacheParams;
    }

    /**
     * Synchronized on the class, so concurrent lookups through this helper run one at a time.
     * PackageManager throws NameNotFoundException when the package is absent.
     */
    public synchronized static PackageInfo getPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageInfo(packageName,0);
    }

    public static boolean isWeixinAvailable(Context context) {
        if (context == null) return false;
        // The not-found exception is the normal "not installed" path and is turned into false.
        try{
            PackageInfo info = getPackageInfo(context, "com.tencent.mm");
            return info != null;
        }catch (Exception e){
            LOG.E(TAG,e.getMessage());
            return false;
        }
    }
    /**
     * Takes the first 8 hex characters of a random UUID, e.g. 3f2a9c1e-... gives 3f2a9c1e.
     * Removing the dashes leaves those first eight characters unchanged.
     */
    public static String createAuthorListenerUUID(){
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0,8);
    }

    public static boolean isQQAvailable(Context context) {
       // Scans the whole installed list instead of doing a direct lookup. It returns true at the
       // first exact package-name match, and false for a null context or when nothing matches.
       if (context == null)return false;
       final PackageManager packageManager = context.getPackageManager();
       List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
       if (pinfo != null) {
           for (int i = 0; i < pinfo.size(); i++) {
               String pn = pinfo.get(i).packageName;
               if (pn.equals("com.tencent.mobileqq")) {
                   return true;
               }
           }
       }
       return false;
   }


   /**
    * Same scan as isQQAvailable, with a different package name.
    */
   public static boolean isSinaAvailable(Context context) {
       if (context == null)return false;
       final PackageManager packageManager = context.getPackageManager();
       List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
       if (pinfo != null) {
           for (int i = 0; i < pinfo.size(); i++) {
               String pn = pinfo.get(i).packageName;
               if (pn.equals("com.sina.weibo")) {
                   return true;
               }
           }
       }
       return false;
   }
}
