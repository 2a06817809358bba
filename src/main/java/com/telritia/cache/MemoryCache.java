/*
 * Keeps decoded bitmaps in memory under string ids and drops the least recently used ones once
 * their estimated byte total passes a limit. save adds each bitmap's byte count to a running total
 * and then calls checkSize. checkSize walks the access-ordered map from its oldest end and removes
 * entries until the total fits again.
 */
package com.telritia.cache;

import android.graphics.Bitmap;

import com.telritia.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size=0;
    private long limit=4000000;
    
    public MemoryCache() {
        // Replaces the field default with a quarter of the maximum heap; for example, a 256 MB
        // heap gives a limit of 64 MB.
        setMemoryLimit(Runtime.getRuntime().maxMemory()/4);
    }
    
    public void setMemoryLimit(long new_limit) {
        limit=new_limit;
    }

    public Bitmap get(String id){
        Bitmap bitmap = null;
        try{
            if(!cache.containsKey(id)) {
               return null;
            }
           
            bitmap = cache.get(id);
        } catch(NullPointerException e) {        	
        	Logger logger = new Logger(e);
            logger.send();
 
        }
        return bitmap;
    }

    public void save(String id, Bitmap bitmap) {
    	try {
	        if(cache.containsKey(id))
	            size -= getSize(cache.get(id));
	        cache.put(id, bitmap);
	        size += getSize(bitmap);
	        checkSize();
    	} catch(Exception e) {
    		Logger logger = new Logger(e);
            logger.send();
 
        }
        
    }
    
    public void checkSize() {
        if(size>limit){
        	
            Iterator<Map.Entry<String, Bitmap>> iter=cache.entrySet().iterator(); 
          
            while(iter.hasNext()){
                Map.Entry<String, Bitmap> entry=iter.next();
                size-=getSize(entry.getValue());
                // Example: limit 100, size 130, oldest entries of 40 and 50 bytes; removing the
                // first leaves 90, which is within the limit, so the loop stops.
                iter.remove();
                if(size<=limit) {
                    break;
                }
            }
        }
    }

    long getSize(Bitmap bitmap) {
        if(bitmap==null) {
            return 0;
        }
        // Estimates bytes as row bytes times rows, so 400-byte rows over 100 rows count as 40000;
        // a null bitmap counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight();      
    }

}
