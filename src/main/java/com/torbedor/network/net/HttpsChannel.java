/*
 * Older HTTPS channel that adds a file cache around the base channel's onPost. The constructor
 * wraps the caller's listener in CacheSavingListener, so events reach the caller first and may
 * then be saved. When asked to use the cache, onPost builds a key from the stripped URL, sign and
 * parameters. It replays a non-empty saved entry to the listener before starting the request. It
 * leaves cacheFile and useCache set for the listener to read when the result arrives.
 */
package com.torbedor.network.net;

import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.utils.LOG;

import java.util.HashMap;
import java.util.Map;

import netcore.CacheFile;
import netcore.HttpsChannelBase;
import netcore.UrlTransformer;

@Deprecated
public final class HttpsChannel extends HttpsChannelBase {
	
	public CacheSavingListener cachingListener;
	public boolean useCache = false;

	public HttpsChannel(OnHttpsEventListener listener) {
		super(listener);
		cachingListener = new CacheSavingListener();
		cachingListener.setListener(listener);
		setOnHttpsEventListener(cachingListener);
	}
	
	public ICacheFile cacheFile;
	
	@Override
	public String transformUrl(String url) {
		return UrlTransformer.transform(url);
	}

	public void onPost(String exec, HashMap<String, String> commands,boolean isUseCache,int sign) {
		useCache = isUseCache;
		if (useCache) {
			// Key example: exec "h/p?a=1&usr=x", sign 3 and {b: "2"} give "h/p?a=1&" + "3" + "b2"
			// = "h/p?a=1&3b2".
			cacheFile = new CacheFile(toConversion(exec)+sign+joinParams(commands));
			if (cacheFile.exists()) {
				String cacheResult = cacheFile.load();
				if (!TextUtils.isEmpty(cacheResult)) {
					// The saved text is delivered with event type 12 through the same wrapper as
					// network results, before the request below starts.
					cachingListener.onHttpEvent(12, cacheResult);
				}
			}
		}
		super.onPost(exec, commands);
	}
	
	private String joinParams(Map<String, String> commands){
		if(commands!=null&&commands.size()>0)
		{
			StringBuilder sb = new StringBuilder();
			// Keys and values are joined with no separators, in the map's iteration order, so the
			// key depends on that order.
			for (Map.Entry<String, String> entry : commands.entrySet()) {
			    sb.append(entry.getKey());  
			    sb.append(entry.getValue());
			}  
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * 去掉用户相关参数，生成缓存key使用的url
	 */
	private String toConversion(String url) {
		StringBuilder sb = new StringBuilder();
		try{
			int index = url.indexOf("?");
			int length = url.length();
			sb.append(url.substring(0, index));
			sb.append("?");
			if(index > 0)
			{
				String[] kvs = url.substring(index+1, length).split("&");
				for(String item:kvs)
				{
					// Fewer names are stripped than in HttpChannel: timestamp, sign and zysign
					// stay in the key here.
					if(item.startsWith("usr")||item.startsWith("rgt")||item.startsWith("zysid")||item.startsWith("zyeid")||
							item.startsWith("p1=")||item.startsWith("p3=")||item.startsWith("p21="))
						continue;
					sb.append(item);
					sb.append("&");
				}
			}
		}catch(Exception e)
		{
			sb.setLength(0);
			sb.append(url);
		}
		return sb.toString();
	}
	
	public class CacheSavingListener implements OnHttpsEventListener {

		public OnHttpsEventListener listener;

		public void setListener(OnHttpsEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onHttpEvent(int errType, Object postResult) {
			if (listener != null) {
				listener.onHttpEvent(errType, postResult);
				// Only string results are saved, and only when the last onPost asked for the
				// cache.
				if (useCache && errType == AbsHttpChannel.EVENT_ON_FINISH_STRING && cacheFile != null && postResult instanceof String) {
					cacheFile.save((String) postResult);
				} else if (useCache && errType == AbsHttpChannel.EVENT_ON_ERROR && cacheFile != null) {
					cacheFile.close();
				}
			}
		}

	}

	public static ICacheFile getCacheFile(HttpsChannel instance) {
		return instance.cacheFile;
	}
	
	public static boolean isUseCache(HttpsChannel instance) {
		return instance.useCache;
	}

	@Override
	public INetWork getNetWorkHandler() {
		return new INetWork() {
			
			@Override
			public int getNetWorkType() {
				return NetWorkUtil.getNetType();
			}
		};
	}

	@Override
	public ILog getLogHandler() {
		return new ILog() {
			
			@Override
			public void I(String tag, String info) {
				LOG.I(tag, info);
			}
			
			@Override
			public void E(String tag, String err) {
				LOG.E(tag, err);
			}
		};
	}
}
