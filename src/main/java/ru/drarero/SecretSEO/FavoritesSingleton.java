/*
 * Keeps a list of favourite items (maps keyed by strings) in memory, loaded from a Java-serialized
 * file in the app's cache directory when the single instance is first built and written back only
 * when writeFavorites is called. Items are found and removed by their "link" entry. The same
 * object also reads, writes and deletes a separate serialized cache of nested item lists in that
 * directory, and deleteCache clears a shared-preference flag as well. Calls to addToData, delete
 * and deleteFavorites change memory only, so a caller must follow them with writeFavorites to keep
 * the change.
 */
package ru.drarero.SecretSEO;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

public class FavoritesSingleton {

    /**
     * Each map needs a non-null "link" value, because isExists and delete call equals on it;
     * readFavorites and deleteFavorites replace the whole list object rather than clearing it.
     */
    ArrayList<Map<String, Object>> data = new ArrayList<>();
    Context context;

    private FavoritesSingleton(Context cntx) {
        this.context = cntx;
        // If the favourites file is missing or unreadable, readFavorites returns false and data
        // stays the empty list from the field initializer.
        readFavorites();
    }

    /**
     * Declared volatile so that the double-checked locking in getInstance lets other threads see a
     * fully constructed instance.
     */
    private static volatile FavoritesSingleton instance;

    /**
     * Matches on equals against each item's "link" value.
     */
    public void delete(String link){
        for(int i=0;i<data.size();i++)
            if(data.get(i).get("link").equals(link)){
                data.remove(i);
            }
    }

    public boolean isExists(String link) {
        for (Map map : data) {
            if (map.get("link").equals(link)) return true;
        }
        return false;
    }

    /**
     * Only the context passed on the very first call is stored; contexts given on later calls are
     * ignored.
     */
    public static FavoritesSingleton getInstance(Context cntx) {
        if (instance == null) {
            synchronized (FavoritesSingleton.class) {
                if (instance == null) {
                    instance = new FavoritesSingleton(cntx);
                }
            }
        }
        return instance;
    }

    public void addToData(Map<String, Object> map) {
        data.add(map);
    }

    /**
     * Replaces favorites.fv with the whole current list; every value inside the maps must be
     * Serializable, otherwise the exception is only logged and the old file may be left truncated.
     */
    public void writeFavorites() {
        try {
            FileOutputStream fs = new FileOutputStream(context.getCacheDir() + "/favorites.fv");
            ObjectOutputStream os = new ObjectOutputStream(fs);
            os.writeObject(data);
            os.close();
            fs.close();
            Log.v("MY_TAG", "Favorites write successfully");
        } catch (Exception e) {
            Log.v("MY_TAG", "Favorites write error");
            e.printStackTrace();
        }

    }

    /**
     * Uses its own file, cache.ckd, so it never touches the favourites file.
     */
    public void writeCache(ArrayList<ArrayList<Map<String, Object>>> cache) {
        try {
            FileOutputStream fs = new FileOutputStream(context.getCacheDir() + "/cache.ckd");
            ObjectOutputStream os = new ObjectOutputStream(fs);
            os.writeObject(cache);
            os.close();
            fs.close();
            Log.v("MY_TAG", "Cache write successfully");
        } catch (Exception e) {
            Log.v("MY_TAG", "Cache write error");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent or cannot be deserialized, so callers must check for
     * null.
     */
    public ArrayList<ArrayList<Map<String, Object>>> readCache() {
        ArrayList<ArrayList<Map<String, Object>>> list = null;
        try {
            FileInputStream fis = new FileInputStream(context.getCacheDir() + "/cache.ckd");
            ObjectInputStream ois = new ObjectInputStream(fis);
            list = (ArrayList<ArrayList<Map<String, Object>>>) ois.readObject();
            ois.close();
            fis.close();
            Log.v("MY_TAG", "Cache read succesfully!");
        } catch (Exception e) {
            Log.v("MY_TAG", "Favorites read error");
            e.printStackTrace();
        }
        return list;
    }

    /**
     * On success data is replaced by the stored list; on failure it returns false and data is left
     * as it was.
     */
    public boolean readFavorites() {
        try {
            FileInputStream fis = new FileInputStream(context.getCacheDir() + "/favorites.fv");
            ObjectInputStream ois = new ObjectInputStream(fis);
            data = (ArrayList<Map<String, Object>>) ois.readObject();
            ois.close();
            fis.close();
            Log.v("MY_TAG", "Favorites read succesfully!");
            return true;
        } catch (Exception e) {
            Log.v("MY_TAG", "Favorites read error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The preference flag is cleared before the file is removed, and the result of delete is only
     * printed.
     */
    public void deleteCache() {
        context.getSharedPreferences("com.drarero.Secret_SEO", Context.MODE_PRIVATE).edit().
                putBoolean(context.getString(R.string.CACHE_STATE), false).commit();
        File file = new File(context.getCacheDir() + "/cache.ckd");
        boolean state = file.delete();
        System.out.println(state);
    }

    /**
     * Only the in-memory list is emptied; favorites.fv keeps the old list until writeFavorites
     * runs.
     */
    public void deleteFavorites() {
        data = new ArrayList<>();
    }
}
