/*
 * Adds a response cache and DNS-fixed URLs to the base HTTP channel. The cache-mode overloads set
 * cacheFlags, build cacheKey and load a saved entry in tryLoadCache. They let
 * cacheAvailableListener accept that entry, then use the flag bits to decide whether to send the
 * request. Each overridden request method passes the URL through DnsManager first. Results return
 * through CachingListener, which forwards them to the caller and then saves finished bodies under
 * cacheKey. cacheFlags, cacheKey and cacheFile hold the state of the latest call on the instance.
 */
package com.torbedor.network.net;

import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.network.dns.DnsManager;
import com.torbedor.utils.LOG;

import netcore.CacheFile;
import netcore.UrlTransformer;

/**
 * HttpChannel包装类
 */
public class HttpChannel extends AbsHttpChannel {

	/**
	 * Maps a mode to the flag bits below: CACHE_THEN_NET is 0x01|0x02|0x08 = 11, CACHE_ELSE_NET is
	 * 0x01|0x04|0x08 = 13, CACHE_ONLE is 1 and NET_ONLY is 0x02|0x08 = 10. The trailing return
	 * only satisfies the compiler, since the switch covers every constant.
	 */
	public static enum CacheMode {
		CACHE_THEN_NET, CACHE_ELSE_NET, CACHE_ONLE, NET_ONLY;
		public int getValue(){
			switch (this) {
			case CACHE_THEN_NET:
				return GET_URL_USE_CACHE | GET_URL_REQUEST |GET_URL_SAVE_CACHE;
			case CACHE_ONLE:
				return GET_URL_USE_CACHE;
			case CACHE_ELSE_NET:
				return GET_URL_USE_CACHE | GET_URL_CACHE_INVALID_REQUEST |GET_URL_SAVE_CACHE;
			case NET_ONLY:
				return GET_URL_REQUEST |GET_URL_SAVE_CACHE;

			}
			return GET_URL_REQUEST | GET_URL_SAVE_CACHE;
		}
	};

	public static final int GET_URL_USE_CACHE = 0x01;
	public static final int GET_URL_REQUEST = 0x02;
	public static final int GET_URL_CACHE_INVALID_REQUEST = 0x04;
	public static final int GET_URL_SAVE_CACHE = 0x08;

	public OnHttpCacheAvailableListener cacheAvailableListener;
	public CachingListener cachingListener;

	public int cacheFlags = 0;
	public ICacheFile cacheFile = null;
	public boolean ignoreHttps = false;
	
	/**
	 * Key of the latest cache-mode call. The request methods without a cache mode leave this and
	 * cacheFlags unchanged, so their results are saved under whatever an earlier call set.
	 */
	public String cacheKey = "";
	
	public HttpChannel() {
		cachingListener = new CachingListener();
	}
	
	/** 
	* 是否检测https，true：不检测；false：检测； 
	* @param ignored 检测开关 
	*/ 
	public void isIgnoreHttpsConf(boolean ignored){
		ignoreHttps = ignored;
	}

	/**
	 * transformUrl
	 * @param url
	 * @return
	 */
	@Override
	public String transformUrl(String url) {
		if (ignoreHttps){ // 如果检测https开关被关闭,直接返回原url
			return url;
		} else {
			return UrlTransformer.transform(url);
		}
	}

	/**
	 * 按缓存模式读取缓存，并按需发起请求
	 */
	public void getUrlByteArray(String url, int cacheMode,int cacheVersion) {
		cacheFlags = cacheMode;
		boolean cacheLoaded = tryLoadCache(url, cacheMode, cacheVersion,"");

		// && binds before ||, so the request is sent when the request bit is set, or when the
		// cache-invalid bit is set and nothing was loaded. With CACHE_ELSE_NET (13) an accepted
		// entry suppresses the request; with CACHE_THEN_NET (11) the request is sent anyway.
		if ((cacheFlags & GET_URL_REQUEST) == GET_URL_REQUEST || (cacheFlags & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !cacheLoaded) {
			getUrlByteArray(url);
		}
	}

	/**
	 * Returns true only when a non-empty cache was loaded and the listener, if set, accepted it. A
	 * rejected entry is deleted. Without GET_URL_USE_CACHE it returns false and clears cacheFile.
	 */
	private boolean tryLoadCache(String url, int cacheMode,int cacheVersion,String conditionUrl) {
		boolean cacheLoaded = false;
		// Example: url "h/p?a=1&usr=x", version 1 and no condition give "h/p?a=1&" + "1" =
		// "h/p?a=1&1", so a different version or post body lands in a separate entry.
		cacheKey = toConversion(url)+cacheVersion+conditionUrl;
		if ((cacheMode & GET_URL_USE_CACHE) == GET_URL_USE_CACHE) {
			cacheFile = new CacheFile(cacheKey);
			String cacheResult = cacheFile.load();
			if (!TextUtils.isEmpty(cacheResult)) {
				boolean result = true;
				if (cacheAvailableListener != null) {
					result = cacheAvailableListener.isCacheAvailable(cacheResult);
				}
				if (!result) {
					cacheFile.delete();
				}else{
					cacheLoaded = true;
				}
			}
		} else {
			// A file left by an earlier call is for another key: the answer is saved under this one.
			cacheFile = null;
		}
		return cacheLoaded;
	}
	/**
	 * 获取缓存时间(有可能为最后一次结束请求的缓存时间)
	 * @return
	 */
	public long getCacheTime(){
		// cacheFile is null before any cache-mode call, and after one without the use bit until
		// CachingListener saves a result, so 0 means there is no file yet.
		if(cacheFile != null){
			 return cacheFile.getLastModifyTime();
		}
		return 0;
	}

	/**
	 * 去掉用户及签名相关参数，生成缓存key使用的url
	 */
	public String toConversion(String url) {
		StringBuilder sb = new StringBuilder();
		try{
			// A URL without "?" gives index -1 and substring throws, so the catch falls back to
			// the whole URL as the key. A null url also ends in the catch, where append writes
			// "null".
			int index = url.indexOf("?");
			int length = url.length();
			sb.append(url.substring(0, index));
			sb.append("?");
			if(index > 0)
			{
				String[] kvs = url.substring(index+1, length).split("&");
				for(String item:kvs)
				{
					// The bare names drop any parameter that starts with them, such as "usrid=5".
					// The names ending in "=" drop only that exact parameter. Kept pairs keep
					// their order and a trailing "&".
					if(item.startsWith("usr")||item.startsWith("rgt")||item.startsWith("zysid")||item.startsWith("zyeid")||
							item.startsWith("p1=")||item.startsWith("p3=")||item.startsWith("p21=")
							||item.startsWith("timestamp=")||item.startsWith("sign=")||
							item.startsWith("zysign="))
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

	/**
	 * 经DNS修正url后发起请求，不读取缓存
	 */
	@Override
	public void getUrlByteArray(String url) {
		super.getUrlByteArray(DnsManager.getInstance().getFixedUrl(url));
	}

	@Override
	public void getUrlByteArray(String url, byte[] postCommands) {
		super.getUrlByteArray(DnsManager.getInstance().getFixedUrl(url), postCommands);
	}

	/**
	 * 按缓存模式读取缓存，并按需发起请求
	 */
	public void getUrlString(String url, int cacheMode,int cacheVersion) {
		cacheFlags = cacheMode;
		boolean cacheLoaded = tryLoadCache(url,cacheFlags,cacheVersion,"");

		if ((cacheFlags & GET_URL_REQUEST) == GET_URL_REQUEST || (cacheFlags & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !cacheLoaded) {
			getUrlString(url);
		}
	}

	public void getUrlString(String url, byte[] postCommands,int cacheMode,int cacheVersion) {
		cacheFlags = cacheMode;
		// The post body, decoded with the platform charset, is part of the key, so equal URLs with
		// different bodies are cached separately.
		boolean cacheLoaded = tryLoadCache(url, cacheMode,cacheVersion,new String(postCommands));
		if ((cacheFlags & GET_URL_REQUEST) == GET_URL_REQUEST || (cacheFlags & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !cacheLoaded) {
			getUrlString(url,postCommands);
		}
	}
	
	

	/**
	 * 经DNS修正url后发起请求，不读取缓存
	 */
	@Override
	public void getUrlString(String url) {
		super.getUrlString(DnsManager.getInstance().getFixedUrl(url));
	}

	@Override
	public void getUrlString(String url, byte[] postCommands) {
		super.getUrlString(DnsManager.getInstance().getFixedUrl(url), postCommands);
	}

	@Override
	public void getUrlStringSync(String url, byte[] postCommands) {
		super.getUrlStringSync(DnsManager.getInstance().getFixedUrl(url), postCommands);
	}

	@Override
	public void getUrlFilePost(String url, byte[] data, String fileName) {
		super.getUrlFilePost(DnsManager.getInstance().getFixedUrl(url), data, fileName);
	}

	@Override
	public void getUrlHead(String url) {
		super.getUrlHead(DnsManager.getInstance().getFixedUrl(url));
	}

	/**
	 * 设置缓存有效性校验回调
	 *
	 * @param onHttpCacheAvailableListener
	 */
	public void setOnHttpCacheAvailableListener(OnHttpCacheAvailableListener onHttpCacheAvailableListener) {
		this.cacheAvailableListener = onHttpCacheAvailableListener;
	}
	
	@Override
	public void setOnHttpEventListener(OnHttpEventListener listener) {
		// The base channel reports to cachingListener, which forwards each event to the caller's
		// listener and then runs the caching step.
		cachingListener.setListener(listener);
		super.setOnHttpEventListener(cachingListener);
	}

	/**
	 * Holds the caller's listener; with none set, events are neither forwarded nor cached.
	 */
	public class CachingListener implements OnHttpEventListener {

		public OnHttpEventListener listener;

		public void setListener(OnHttpEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onHttpEvent(AbsHttpChannel channel, int errType, Object postResult) {
			if (listener != null) {
				listener.onHttpEvent(channel, errType, postResult);
				try {
					if (((errType == EVENT_ON_FINISH_STRING || errType == EVENT_ON_FINISH_BYTES)) && (cacheFlags & GET_URL_SAVE_CACHE) == GET_URL_SAVE_CACHE) {
						if (cacheFile == null) {
							// A NET_ONLY call leaves cacheFile null, so the file is created here
							// under the current cacheKey.
							cacheFile = new CacheFile(cacheKey);
						}
						if (postResult instanceof String) {
							cacheFile.save((String) postResult);
						} else if (postResult instanceof byte[]) {
							try {
								// Byte results are decoded as UTF-8 and saved as text; a decoding
								// failure is only logged.
								String result = new String((byte[]) postResult, "UTF-8");
								cacheFile.save(result);
							} catch (Throwable e) {
								LOG.e(e);
							}
						}
					} else if (errType == EVENT_ON_ERROR && cacheFile != null) {
						cacheFile.close();
					}
				} catch (Throwable e) {
					LOG.e(e);
				}
			}
		}

	}

	public static int getCacheFlags(HttpChannel instance) {
		return instance.cacheFlags;
	}

	public static ICacheFile getCacheFile(HttpChannel instance) {
		return instance.cacheFile;
	}

	public static ICacheFile setCacheFile(HttpChannel instance,ICacheFile cacheFile ) {
		instance.cacheFile = cacheFile;
		return cacheFile;
	}
	
	public static String getCacheKey(HttpChannel instance) {
		return instance.cacheKey;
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
				LOG.E(tag, err,(Throwable)null);
			}
		};
	}
	
}
