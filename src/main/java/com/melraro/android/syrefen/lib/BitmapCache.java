/*
 * Process-wide singleton that maps file names to soft references of bitmaps, so the garbage
 * collector can clear entries under memory pressure. The map is built only when
 * AndroidVersionUtils.hasHoneycomb() is true. Otherwise it stays null, every add and remove does
 * nothing, and every lookup returns null. An entry whose bitmap has been cleared keeps its key but
 * reads as a miss.
 */
package com.melraro.android.syrefen.lib;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {
    private Map<String, SoftReference<Bitmap>> mReusableBitmaps;  
    private static BitmapCache bitmapCache;
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BitmapCache getInstance() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache();
		}
		return bitmapCache;
	}

    private BitmapCache(){
    	init();
    }
   
    private void init() {
        if (AndroidVersionUtils.hasHoneycomb()) {
            mReusableBitmaps =  
                    Collections.synchronizedMap(  
                            new HashMap<String, SoftReference<Bitmap>>());  
        }  
    }  
  
    public void addToCache(String filename, Bitmap bitmap) {
        if (mReusableBitmaps != null){  
            // The first bitmap stored under a name wins. Later adds with that name are ignored
            // until it is removed or the collector has cleared it.
            if(!mReusableBitmaps.containsKey(filename) || mReusableBitmaps.get(filename).get() == null)
				mReusableBitmaps.put(filename, new SoftReference<Bitmap>(bitmap));   
        }  
    }  
  
    public void removeFromCache(String filename) {  
        if (mReusableBitmaps != null){  
            if(mReusableBitmaps.containsKey(filename)) {
                mReusableBitmaps.remove(filename);  
                Log.i("st", filename);
            }
        }  
    }  
  
    /**
     * The key set is scanned for an equal name instead of using a direct get. The result is null
     * when the map is empty, the name is absent, or its bitmap has been collected.
     */
    public Bitmap getFromCache( String filename ) {
    	Bitmap bitmap = null;
    		
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {  
            Iterator<String> iterator = mReusableBitmaps.keySet().iterator();
            while(iterator.hasNext()){
            	String key = iterator.next();
            	if(key.equals(filename)){

            		Bitmap item = mReusableBitmaps.get(key).get();  
                    if(item != null){  
                        bitmap = item; 
                    }
                    break;
            	}
            }
        }
        
        return bitmap;  
    }  
	
}
