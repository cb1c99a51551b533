/*
 * A process-wide Volley bitmap cache whose LruCache is capped at one eighth of the VM's maximum
 * heap.
 */
package com.dortavio.construction_AP.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class Cr8LruImageCache implements ImageLoader.ImageCache{

	private final LruCache<String, Bitmap> mMemoryCache;

	static Cr8LruImageCache instance;
	
	
	private Cr8LruImageCache(){
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	    // Example: a 256 MB heap is 262144 KB, which gives a 32768 KB cache.
	    final int cacheSize = maxMemory / 8;
		
	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
	    	@Override
	    	protected int sizeOf(String key, Bitmap value) {
	    		// Measures each entry in KB to match the cap.
	    		return value.getByteCount() / 1024;
	    	}
	    };
	}
	
	public static Cr8LruImageCache getInstance(){
		if(instance == null){
			instance = new Cr8LruImageCache();
		}
		
		return instance;
	}
	
	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if(mMemoryCache.get(key) == null){
			mMemoryCache.put(key, bitmap);
		}
	}

	@Override
	public Bitmap getBitmap(String key) {
		return mMemoryCache.get(key);
	}

}
