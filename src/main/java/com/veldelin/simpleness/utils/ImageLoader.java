/*
 * Loads drawables on background threads and delivers them through a listener on the handler's
 * thread. A soft-reference memory cache keyed by URL sits in front of a file cache on external
 * storage, whose file names come from MD5Util.getMD5 of the URL. lock() pauses new loads, which
 * wait on a shared monitor until unlock() wakes them. While firstLoad is set, every requested
 * position loads; after lock() clears it, only positions inside the setLoadLimit range load, until
 * restore() sets it again.
 */
package com.veldelin.simpleness.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	
	/**
	 * Monitor that paused load threads wait on and that unlock() notifies.
	 */
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	/**
	 * Cleared only by lock() and set again only by restore(); unlock() leaves it false.
	 */
	private boolean firstLoad = true;
	/**
	 * Inclusive bounds; both start at 0, so outside the first-load phase only position 0 loads
	 * until setLoadLimit is called.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the loader must be
	 * created on the thread that should receive callbacks.
	 */
	Handler handler = new Handler();
	/**
	 * A concurrent map because many load threads read and write it at once.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range such as (5, 2) is ignored and the earlier limits stay.
		if (startLoadLimit <= stopLoadLimit) {
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
		}
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 对外接口，图片加载接口的抽象
	 * @param t 可以是int、String等类型，用来让接收者辨别数据,比如位置，groupPosition和chidrenPosition
	 * @param imageUrl 图片url地址
	 * @param listener 加载完成监听器，从本类的接口的对象OnImageLoadListener中拿大小
	 */
	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		// Each request gets its own thread, so many loads can run at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							// Blocks until unlock() notifies; if interrupted, the thread logs it
							// and continues to the checks below.
							lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// If firstLoad is set and t is also within the limits, both branches run and the
				// listener is called twice, the second time usually from the memory cache.
				if(mAllowLoad && firstLoad){
					loadImage(imageUrl, t, listener);
					}
				
				// 位置在加载范围内时加载
				if (mAllowLoad	&& t <= mStopLoadLimit && t >= mStartLoadLimit) {
					loadImage(imageUrl, t, listener);
				}

			}
		}).start();
	}
	
	/**
	 * 加载图片，不供外部调用
	 * @param imageUrl 图片url地址
	 * @param t 可以是int、String等类型，用来让接收者辨别数据,比如位置，groupPosition和chidrenPosition
	 * @param listener 加载完成监听器
	 */
	private void loadImage(final String imageUrl, final Integer t, final OnImageLoadListener listener) {
		// A soft reference cleared by the garbage collector falls through to reload from the file
		// cache or the network.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the handler thread, so results that arrive after lock()
						// are dropped.
						if (mAllowLoad) {
							listener.OnImageLoad(t, d);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(imageUrl);
			// A null drawable is not cached but is still passed to the listener.
			if (d != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(d));
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						listener.OnImageLoad(t, d);
					}
				}
			});

		} catch (Exception e) {
			// On failure nothing is posted, so the listener is not called for that request.
			e.printStackTrace();
		}
	}
	
	// 获取缓存图片，也可以用来获取图片
	public static Drawable loadImageFromUrl(String url) throws Exception {
		Drawable drawable;
		// 如果SD卡已挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
			File pictureDir = new File(Environment.getExternalStorageDirectory() + "/veldelin/" + "picture/");
			if(!pictureDir.exists()){
				pictureDir.mkdirs();
			}
			File f = new File(Environment.getExternalStorageDirectory() + "/veldelin/" + "picture/", MD5Util.getMD5(url));
			if (!f.exists()) {// 如果缓存文件不存在
	            URL remoteUrl = new URL(url);
	            InputStream stream = (InputStream)remoteUrl.getContent();
	            DataInputStream in = new DataInputStream(stream);
	            // Writing to a .part file and renaming it afterwards means a file under the final
	            // name appears only after a complete download; a leftover .part file is truncated
	            // by the next attempt.
	            File part = new File(f.getPath() + ".part");// 下载完成后才改名为缓存文件
	            FileOutputStream out = new FileOutputStream(part);
	            byte[] buffer = new byte[1024];
	            int byteread;
	            //读取图片字节数组
	            while ((byteread = in.read(buffer)) != -1)
	            {
	                //将图片字节数组写到缓冲文件中
	                    out.write(buffer, 0, byteread);
	            }
	            in.close();
	            out.close();
	            part.renameTo(f);
				// Calls itself to decode the new file through the cached-file branch below.
				return  loadImageFromUrl(url);// 以文件的缓存为桥梁间接转换
			}
			FileInputStream fis = new FileInputStream(f);
			drawable = Drawable.createFromStream(fis, "src");// 从缓存文件读取图片
			fis.close();
		} else /*SD卡是无效的*/{
			URL urlpath = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlpath.openConnection();
			conn.setRequestMethod("GET");// 设置请求方法为GET
			conn.setConnectTimeout(5 * 1000);// 设置请求过时时间为5秒
			drawable = Drawable.createFromStream(conn.getInputStream(), "src");// 直接从url地址获取流转换成图片
		}
		return drawable;

	}

	/**
	 * 图片加载接口的抽象 供本类以外的getChildView和getGroupView使用
	 * 
	 */
	public interface OnImageLoadListener {
		/**
		 * 图片加载到本地后，会回调该方法，通知实例化类，便于在主线程中处理数据
		 * 
		 * @param t 可以是int、String等类型，用来让接收者辨别数据,比如位置，groupPosition和chidrenPosition
		 * @param drawable 传递下载的图片
		 */
		public void OnImageLoad(Integer t, Drawable drawable);

	}
	
}
