/*
 * Stores and reads PostObject rows in a local SQLite table named posts through a lazily created
 * static DataBaseHelper, and configures the shared Universal Image Loader singleton. Each static
 * data method first checks the shared database field and calls create_database_helper when it is
 * null. If that fails, it returns an empty or failed result, so callers need not open the database
 * first. insert_post writes one row per post, get_menu and get_post read rows back by parent or id
 * into PostObjects with a rebuilt image_list, and delete_post removes a post's rows and image
 * files. The constructor also sets static context and image-loader fields shared by every
 * instance.
 */
package com.multiplatform.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.multiplatform.mashhadfoolad.R;
import com.multiplatform.model.PostObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class OfflineHelper {
    String webservice = "";
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    /**
     * Shared by all instances and static methods; null until create_database_helper succeeds, and
     * set back to null when it fails.
     */
    public static DataBaseHelper database;
    static ImageLoaderConfiguration config;
    static DisplayImageOptions imgDisplayOptions;
    static ImageLoader imageLoader;
    /**
     * Overwritten by each constructor call, so it holds the context of the most recently created
     * instance.
     */
    static Context ctx;

    public void do_offline(PostObject post, View v, boolean b, Context c) {
    }

    public OfflineHelper(Context c) {
        ctx = c;

        sp = ctx.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();

        webservice = ctx.getString(R.string.webservice);

        // Display options show blank_img while loading, on failure and for an empty URI, with
        // memory and disc caching on.
        imgDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .showImageOnFail(R.drawable.blank_img)
                .showImageOnLoading(R.drawable.blank_img)
                .showImageForEmptyUri(R.drawable.blank_img)
                .build();

        // Memory cache is 40 * 1024 * 1024 = 41,943,040 bytes, disc cache 100 * 1024 * 1024 =
        // 104,857,600 bytes, with 10 loader threads.
        config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCacheSize(40 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)
                .threadPoolSize(10)
                .build();

        // init is called on the process-wide singleton on every construction, with the
        // configuration just built.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Inserts the post as one posts row. When is_update is true and the id is non-empty, any row
     * with the same id is deleted first, and a failure of that delete is ignored. Returns false
     * only when the database helper cannot be created; the value of db.insert, which is -1 on a
     * failed insert, is not checked.
     */
    public static boolean insert_post(Context cxt, PostObject post, boolean is_update) {

        if ((database == null)) {
            if (!create_database_helper(cxt)) {
                return false;
            }
        }
        if (!post.post_id.equals("")) {
            if (is_update) {
                try {
                    String sql = "delete  from " + "posts" + " where " + "id" + " = ?";
                    database.getWritableDatabase().execSQL(sql, new Object[]{post.post_id});
                } catch (Exception e) {
                }
            }
        }
        // A null or empty parent is stored as "0", and the PostObject passed in is changed too, so
        // the caller sees the new value afterwards.
        if ((post.parent == null) || (post.parent.equals(""))) {
            post.parent = "0";
        }
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Column names must match the posts table; the same fifteen columns are read back, in a
        // fixed order, by get_menu and get_post.
        cv.put("id", post.post_id);
        cv.put("title", post.title);
        cv.put("image", post.image);
        cv.put("image2", post.image2);
        cv.put("image3", post.image3);
        cv.put("image4", post.image4);
        cv.put("image5", post.image5);
        cv.put("desc", post.desc);
        cv.put("parent", post.parent);
        cv.put("date", post.date);
        cv.put("date_str", post.date_str);
        cv.put("tags", post.tags);
        cv.put("sort", post.sort);
        cv.put("url", post.url);
        cv.put("menu_id", post.menu_id);
        db.insert("posts", null, cv);
        return true;
    }

    /**
     * Deletes every posts row except those whose parent is -1; if the helper cannot be created
     * nothing is deleted.
     */
    public static void clear_db(Context cxt) {
        if ((database == null)) {
            if (!create_database_helper(cxt)) {
                return;
            }
        }
        String CLEAR_TABLE = "delete from posts where parent !=-1 ";
        database.getWritableDatabase().execSQL(CLEAR_TABLE);
    }

    /**
     * Returns the rows whose parent column matches parent, or an empty list when the helper cannot
     * be created.
     */
    public static LinkedList<PostObject> get_menu(Context cxt, String parent) {
        if ((database == null)) {
            if (!create_database_helper(cxt)) {
                return new LinkedList<>();
            }
        }
        // a null parent matches no row
        if (parent == null) {
            return new LinkedList<>();
        }
        // LIKE with a bound value and no wildcards matches the whole parent text,
        // case-insensitively for ASCII in SQLite. So parent "3" matches "3" but not "13", while a
        // % or _ inside the value would act as a wildcard.
        String selectQuery = "SELECT  " + "id" + " , " + "title" + " , " + "desc" + " , " + "image" + " , " + "image2" + " , " + "image3" + " ," + "image4" + " ," + "image5" + " , " + "parent" + ", " + "date" + " , " + "date_str" + " , " + "tags" + " , " + "sort" + "  , " + "url" + " ," + "menu_id" + " FROM  " + "posts" + " where " + "parent" + " like ?";
        LinkedList<PostObject> items = new LinkedList<PostObject>();
        Cursor cursor = database.getWritableDatabase().rawQuery(selectQuery, new String[]{parent});
        cursor.moveToFirst();

        // Column indexes 0 to 14 follow the SELECT list order, so adding or reordering a column in
        // the query needs the getString indexes changed to match.
        if (cursor.moveToFirst()) {
            do {
                PostObject post = new PostObject();
                post.post_id = cursor.getString(0);
                post.title = cursor.getString(1);
                post.desc = cursor.getString(2);
                post.image = cursor.getString(3);
                post.image2 = cursor.getString(4);
                post.image3 = cursor.getString(5);
                post.image4 = cursor.getString(6);
                post.image5 = cursor.getString(7);
                post.parent = cursor.getString(8);
                post.date = cursor.getString(9);
                post.date_str = cursor.getString(10);
                post.tags = cursor.getString(11);
                post.sort = cursor.getString(12);
                post.url = cursor.getString(13);
                post.menu_id = cursor.getString(14);

                // image to image5 go into image_list in that order, skipping null, empty and any
                // casing of the text "null"; for image="a.jpg", image2="NULL", image3="" only
                // "a.jpg" is added.
                if (post.image != null && !post.image.equals("") && !post.image.toLowerCase().equals("null")) {
                    post.image_list.add(post.image);
                }
                if (post.image2 != null && !post.image2.equals("") && !post.image2.toLowerCase().equals("null")) {
                    post.image_list.add(post.image2);
                }
                if (post.image3 != null && !post.image3.equals("") && !post.image3.toLowerCase().equals("null")) {
                    post.image_list.add(post.image3);
                }
                if (post.image4 != null && !post.image4.equals("") && !post.image4.toLowerCase().equals("null")) {
                    post.image_list.add(post.image4);
                }
                if (post.image5 != null && !post.image5.equals("") && !post.image5.toLowerCase().equals("null")) {
                    post.image_list.add(post.image5);
                }
                // A single empty string is added when no image qualifies, so image_list is never
                // empty and index 0 can always be read.
                if (post.image_list.size() == 0) {
                    post.image_list.add("");
                }

                items.add(post);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * Returns every row whose id matches under the same LIKE rules as get_menu, built into
     * PostObjects the same way, including the image_list rule.
     */
    public static LinkedList<PostObject> get_post(Context cxt, String id) {
        if ((database == null)) {
            if (!create_database_helper(cxt)) {
                return new LinkedList<PostObject>();
            }
        }
        // a null id matches no row
        if (id == null) {
            return new LinkedList<PostObject>();
        }

        String selectQuery = "SELECT  " + "id" + " , " + "title" + " , " + "desc" + " , " + "image" + " , " + "image2" + " , " + "image3" + " ," + "image4" + " ," + "image5" + " , " + "parent" + ", " + "date" + " , " + "date_str" + " , " + "tags" + " , " + "sort" + "  , " + "url" + " ," + "menu_id" + " FROM  " + "posts" + " where " + "id" + " like ?";
        LinkedList<PostObject> items = new LinkedList<PostObject>();
        Cursor cursor = database.getWritableDatabase().rawQuery(selectQuery, new String[]{id});
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            do {
                PostObject post = new PostObject();
                post.post_id = cursor.getString(0);
                post.title = cursor.getString(1);
                post.desc = cursor.getString(2);
                post.image = cursor.getString(3);
                post.image2 = cursor.getString(4);
                post.image3 = cursor.getString(5);
                post.image4 = cursor.getString(6);
                post.image5 = cursor.getString(7);
                post.parent = cursor.getString(8);
                post.date = cursor.getString(9);
                post.date_str = cursor.getString(10);
                post.tags = cursor.getString(11);
                post.sort = cursor.getString(12);
                post.url = cursor.getString(13);
                post.menu_id = cursor.getString(14);

                if (post.image != null && !post.image.equals("") && !post.image.toLowerCase().equals("null")) {
                    post.image_list.add(post.image);
                }
                if (post.image2 != null && !post.image2.equals("") && !post.image2.toLowerCase().equals("null")) {
                    post.image_list.add(post.image2);
                }
                if (post.image3 != null && !post.image3.equals("") && !post.image3.toLowerCase().equals("null")) {
                    post.image_list.add(post.image3);
                }
                if (post.image4 != null && !post.image4.equals("") && !post.image4.toLowerCase().equals("null")) {
                    post.image_list.add(post.image4);
                }
                if (post.image5 != null && !post.image5.equals("") && !post.image5.toLowerCase().equals("null")) {
                    post.image_list.add(post.image5);
                }
                if (post.image_list.size() == 0) {
                    post.image_list.add("");
                }

                items.add(post);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * The static field is cleared again when this returns false, so later callers retry.
     */
    public static boolean create_database_helper(Context cxt) {
        // The new helper is stored before the database is created or opened; createDataBase must
        // run before openDataBase.
        database = new DataBaseHelper(cxt);
        try {
            database.createDataBase();
        } catch (IOException ioe) {
            database = null;
            return false;
        }
        try {
            database.openDataBase();
            return true;
        } catch (SQLException sqle) {
            database = null;
            return false;
        }
    }

    /**
     * Collects the rows matching the post's id (k_items), then for each of them the rows matching
     * that id again (i_items). All five image paths of the i_items rows, plus the post's own image
     * path, go to File.delete. It then deletes rows whose parent matches each k_items id, rows
     * whose parent matches the post id, and finally the row with the post id. Any exception ends
     * the method silently, so the caller gets no signal of a partial deletion.
     */
    public void delete_post(Context context, final PostObject post) {

        try {

            if ((database == null)) {
                if (!create_database_helper(context)) {
                    return;
                }
            }

            SQLiteDatabase db = database.getWritableDatabase();

            LinkedList<PostObject> i_items = new LinkedList<>();
            LinkedList<PostObject> k_items = get_post(context, post.post_id);

            for (int i = 0; i < k_items.size(); i++) {
                i_items.addAll(get_post(context, k_items.get(i).post_id));
            }

            for (int j = 0; j < i_items.size(); j++) {
                try {
                    // Each path has its own try so a null path, which makes the File constructor
                    // throw, does not stop the remaining file deletions.
                    new File(i_items.get(j).image).delete();
                } catch (Exception ee) {
                }
                try {
                    new File(i_items.get(j).image2).delete();
                } catch (Exception ee) {
                }
                try {
                    new File(i_items.get(j).image3).delete();
                } catch (Exception ee) {
                }
                try {
                    new File(i_items.get(j).image4).delete();
                } catch (Exception ee) {
                }
                try {
                    new File(i_items.get(j).image5).delete();
                } catch (Exception ee) {
                }
            }
            try {
                new File(post.image).delete();
            } catch (Exception ee) {
            }
            // Child rows are removed before the post's own row; every delete uses LIKE, so the
            // whole-value matching described for get_menu applies here too.
            for (int i = 0; i < k_items.size(); i++) {
                String DELETE_NEWS = "delete from " + "posts" + " where " + "parent" + " like ?";
                db.execSQL(DELETE_NEWS, new Object[]{k_items.get(i).post_id});
            }
            String DELETE_NEWS = "delete from " + "posts" + " where " + "parent" + " like ?";
            db.execSQL(DELETE_NEWS, new Object[]{post.post_id});
            DELETE_NEWS = "delete from " + "posts" + " where " + "id" + " like ?";
            db.execSQL(DELETE_NEWS, new Object[]{post.post_id});

        } catch (Exception e) {
        }
    }
}
