/*
 * A process-wide bitmap cache whose entries are soft references, so the VM may reclaim bitmaps
 * under memory pressure. Each cleared reference is put on the queue, and put and clear drain that
 * queue to remove stale map entries. The getLocal methods read through the cache: they look up a
 * key and, on a miss, decode from a file path or a resource and store the result. Keys can be
 * names, URLs, paths or ids, and all of them share one map.
 */
package com.gartetor.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.BitmapUtil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	/**
	 * Stores soft references rather than bitmaps, so an entry can stay in the map after its bitmap
	 * has been collected.
	 */
	private HashMap<String,BitmapRef> cache = new HashMap<String,BitmapRef>();
	//BitmapRef引用队列
	private ReferenceQueue<Bitmap> q =new ReferenceQueue<Bitmap>();

	private static ImageCache instance;

	private ImageCache(){
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void put(String name, Bitmap bmp) {
		cleanCache();
		//每次put的时候前扫描引用队列，如果有已经被回收了的key，将它在cache中清除
			BitmapRef bmpr = new BitmapRef(name, bmp, q);
			//不是直接将bmp放入cache，而是放入一个软引用中
			cache.put(name, bmpr);
	}

	public Bitmap get(String name) {
		//缓存中取Bitrefmap
		BitmapRef bmpr = cache.get(name);
		// A map hit still returns null when the reference was cleared but not yet purged, so
		// callers must treat null as a miss.
		return bmpr !=null ? bmpr.get():null;
	}
	
	public boolean containsKey(String name) {
		// This can return true while get returns null for the same key, because the bitmap may
		// already be reclaimed.
		return cache.containsKey(name);
	}
	
	public Bitmap remove(String name) {
		//缓存中取Bitrefmap
		BitmapRef bmpr = cache.remove(name);
		return bmpr !=null ? bmpr.get():null;
	}
	
	private void cleanCache(){
		BitmapRef bmpr = null;
		//通过引用队列找出Bitmap对象已经被回收的bmpr
		while((bmpr =(BitmapRef)q.poll())!= null){
			// Only the entry still holding this reference; a fresh one put under the key stays.
			if(cache.get(bmpr.key) == bmpr){
				cache.remove(bmpr.key);
			}
		}
	}
	/**
	 * 清空cache
	 */
	public void clear(){
		cleanCache();
		cache.clear();
		// After the map is emptied, a GC and a finalization pass are requested. Both are only
		// hints to the VM.
		System.gc();
		System.runFinalization();
	}
	
	public Bitmap getLocalByUrl(String name, String url) {
		// A cached entry takes priority over the disk. On a miss with a non-null url, the icon
		// path derived from the url is decoded. Only a non-null bitmap is cached, so a missing
		// file is read again on every call.
		Bitmap bmp = get(name);
		if(bmp==null && (url!=null)){
			String iconPath = PathUtil.getLocalIconPath(url);
			bmp = BitmapUtil.getLocalBitmap(iconPath);
			if(bmp != null){
				put(name, bmp);
			}
		}
		return bmp;
	}
	
	public Bitmap getLocalById(String name, String id) {
		Bitmap bmp = get(name);
		if(bmp==null && (id!=null)){
			String iconPath = PathUtil.getLocalIconPathById(id);
			bmp = BitmapUtil.getLocalBitmap(iconPath);
			if(bmp != null){
				put(name, bmp);
			}
		}
		return bmp;
	}
	
	public Bitmap getLocalScaledByUrl(String name, String url, int scaledSize) {
		// The name alone is the key, so a bitmap already cached under it is returned whatever
		// scaledSize is asked for.
		Bitmap bmp = get(name);
		if(bmp==null && (url!=null)){
			String iconPath = PathUtil.getLocalIconPath(url);
			bmp = BitmapUtil.getScaledLocalBitmap(iconPath, scaledSize);
			if(bmp != null){
				put(name, bmp);
			}
		}
		return bmp;
	}

	public Bitmap getLocalByResId(Context context, String name, int res) {
		Bitmap bmp = get(name);
		if(bmp==null){
			try {
			    // If decoding throws, the exception is printed, bmp stays null and nothing is
			    // cached.
			    bmp = BitmapFactory.decodeResource(context.getResources(), res);
				if(bmp != null){
					put(name, bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	public Bitmap getLocalImgByPath(String path) {
		Bitmap bmp = get(path);
		if(bmp==null){
			bmp = BitmapUtil.getLocalBitmap(path);
			if(bmp != null){
				put(path, bmp);
			}
		}
		return bmp;
	}
	
	public Bitmap getLocalImgByUrl(String url) {
		Bitmap bmp = get(url);
		if(bmp==null){
			bmp = BitmapUtil.getLocalBitmap(PathUtil.getImageLocalPath(url));
			if(bmp != null){
				put(url, bmp);
			}
		}
		return bmp;
	}

	public Bitmap getLocalImgByUrl(String url, String preString) {
		Bitmap bmp = get(url);
		if(bmp==null){
			bmp = BitmapUtil.getLocalBitmap(PathUtil.getImageLocalPath(url, preString));
			if(bmp != null){
				put(url, bmp);
			}
		}
		return bmp;
	}

	public Bitmap getLocalScaleImgByUrl(String url, String preString, int reqWidth, int reqHeight) {
		Bitmap bmp = get(url);
		if(bmp==null){
			bmp = BitmapUtil.getLocalBitmap(PathUtil.getImageLocalPath(url, preString));
			if(bmp != null){
				// The full bitmap is decoded and then scaled, and only the scaled one is cached.
				// Later calls for this url get it back whatever width and height they ask for.
				bmp = BitmapUtil.getScaleBitmap(bmp, reqWidth, reqHeight);
				if(bmp != null){
					put(url, bmp);
				}
			}
		}
		return bmp;
	}

	public Bitmap getLocalSampleImgByUrl(String url, String preString, int reqWidth, int reqHeight) {
		Bitmap bitmap = get(url);
		if(bitmap==null){
			bitmap = BitmapUtil.decodeSampleBitmap(PathUtil.getImageLocalPath(url, preString), reqWidth, reqHeight);
			if(bitmap != null){
				put(url, bitmap);
			}
		}
		return bitmap;
	}
	
	public Bitmap getLocalImgByRssId(String id) {
		Bitmap bmp = get(id);
		if(bmp==null){
			// The id is used both to find the cover file and as the cache key, so it shares the
			// key space with name, url and path keys.
			String imgPath = PathUtil.getLocalCoverPath(id);
			bmp = BitmapUtil.getLocalBitmap(imgPath);
			if(bmp != null){
				put(id, bmp);
			}
		}
		return bmp;
	}

	public Bitmap getLocalResourceByPath(String path) {
		
		Bitmap bmp = get(path);
		if(bmp==null){
			bmp = BitmapUtil.getLocalBitmap(path);
			if(bmp != null){
				put(path, bmp);
			}
		}
		return bmp;
	}

	private class BitmapRef extends SoftReference<Bitmap>
	{
		/**
		 * The key is kept on the reference so cleanCache can find and remove the map entry after
		 * the bitmap is gone.
		 */
		private String key="";

		public BitmapRef(String k,Bitmap bmp,ReferenceQueue<Bitmap> q){
			super(bmp,q);
			key = k;
		}
	}
}
