/*
 * Turns JSON arrays from the web service into PostObjects appended to a caller-supplied list, with
 * helpers to strip HTML and to render a timestamp as a Jalali date string. Each get_*_array method
 * reads the fields it needs from every element; a missing required field or other failure inside
 * an element skips only that element. An element that is not a JSON object throws JSONException
 * out of the method after earlier elements have already been added. get_post_array and
 * get_menu_array parse a "yyyy-MM-dd HH:mm" date to epoch milliseconds and pass it, as text, to
 * get_date_persian_string.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.multiplatform.mashhadfoolad.R;
import com.multiplatform.model.PostObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    private static final int BLACK = 0xFF000000;
    private static final int BG = 0xFFFFFFFF;

    /**
     * Returns its argument unchanged; callers still pass responses through it before parsing JSON.
     */
    public static String get_json(String string) {
        return string;
    }

    /**
     * category_id, category_name and category_image are required; description, parent, sort and
     * tags are optional and left unset when absent. uri filters by lock state: "free" keeps
     * unlocked categories, "premium" keeps locked ones and any other value keeps all. Titles
     * containing the uncategory string are always dropped.
     */
    public static void get_category_array(Context ctx, JSONArray news_array, LinkedList<PostObject> f_items, String uri) throws JSONException {

        for (int i = 0; i < news_array.length(); i++) {
            JSONObject news = news_array.getJSONObject(i);

            try {
                PostObject p = new PostObject();

                p.post_id = news.getString("category_id");
                p.title = news.getString("category_name");
                p.image = news.getString("category_image");
                // image2 is set to the same value as image.
                p.image2 = p.image;
                try {
                    // Any asterisk marks the category as locked and is removed from the
                    // description, so "*Gold" gives desc "Gold" with is_locked true; without a
                    // description, is_locked keeps the value PostObject starts with.
                    p.desc = news.getString("category_description").replace("*", "");
                    if (news.getString("category_description").contains("*")) {
                        p.is_locked = true;
                    } else {
                        p.is_locked = false;
                    }
                } catch (Exception e) {
                }
                try {
                    p.parent = (news.getString("parent"));
                } catch (Exception e) {
                }
                try {
                    p.sort = (news.getString("sort"));
                } catch (Exception e) {
                }

                try {
                    p.tags = (news.getString("tags"));
                } catch (Exception e) {
                }

                if (!p.title.contains(ctx.getString(R.string.uncategory))) {
                    if (uri.equals("free")) {
                        if (!p.is_locked) {
                            f_items.add(p);
                        }
                    } else if (uri.equals("premium")) {
                        if (p.is_locked) {
                            f_items.add(p);
                        }
                    } else {
                        f_items.add(p);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static void get_post_array(Context ctx, JSONArray news_array, LinkedList<PostObject> f_items) throws JSONException {

        for (int i = 0; i < news_array.length(); i++) {
            JSONObject news = news_array.getJSONObject(i);

            try {
                PostObject p = new PostObject();

                // post_id, title, content, image1 to image5 and date are required; if any is
                // missing the post is skipped.
                p.post_id = news.getString("post_id");
                p.title = news.getString("title");
                p.desc = news.getString("content");
                // &nbsp; is removed before HTML stripping, so it is not turned into a non-breaking
                // space.
                p.desc = p.desc.replace("&nbsp;", "");
                p.desc = stripHtml(p.desc);
                p.image = news.getString("image1");
                p.image2 = news.getString("image2");
                p.image3 = news.getString("image3");
                p.image4 = news.getString("image4");
                p.image5 = news.getString("image5");
                p.date = news.getString("date");

                try {
                    // A date that does not parse as "yyyy-MM-dd HH:mm" leaves date_str unset while
                    // the raw date is still kept. Parsing here and formatting in
                    // get_date_persian_string both use the default time zone, so the clock time
                    // comes back unchanged.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = formatter.parse(p.date);

                    p.date_str = get_date_persian_string("" + date.getTime());
                } catch (Exception e) {
                }

                try {
                    p.parent = (news.getString("category_id"));
                } catch (Exception e) {
                }

                try {
                    p.sort = (news.getString("sort"));
                } catch (Exception e) {
                }

                // image_list follows the same rule as in OfflineHelper: non-empty, non-"null"
                // fields in order, or a single empty string when none qualify.
                if (p.image != null && !p.image.equals("") && !p.image.toLowerCase().equals("null")) {
                    p.image_list.add(p.image);
                }
                if (p.image2 != null && !p.image2.equals("") && !p.image2.toLowerCase().equals("null")) {
                    p.image_list.add(p.image2);
                }
                if (p.image3 != null && !p.image3.equals("") && !p.image3.toLowerCase().equals("null")) {
                    p.image_list.add(p.image3);
                }
                if (p.image4 != null && !p.image4.equals("") && !p.image4.toLowerCase().equals("null")) {
                    p.image_list.add(p.image4);
                }
                if (p.image5 != null && !p.image5.equals("") && !p.image5.toLowerCase().equals("null")) {
                    p.image_list.add(p.image5);
                }

                if (p.image_list.size() == 0) {
                    p.image_list.add("");
                }

                f_items.add(p);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects epoch milliseconds as decimal text; a non-numeric value throws NumberFormatException
     * before the try, so callers must catch it. The time is formatted, split into numbers, and the
     * date converted with JalaliCalendar using zero-based months, hence month - 1 going in and + 1
     * coming out. Converted year 1400, month index 0 and day 5 at 10:05 give "1400/01/05  10:05",
     * with two spaces. On any failure the Gregorian string is returned.
     */
    public static String get_date_persian_string(String date) {
        long unix_time = Long.valueOf(date);
        Date unix_date = new Date(unix_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // the format of your date
        String formatted_date = sdf.format(unix_date);

        try {

            int year = Integer.valueOf(formatted_date.split(Pattern.quote(" "))[0].split(Pattern.quote("-"))[0]);
            int month = Integer.valueOf(formatted_date.split(Pattern.quote(" "))[0].split(Pattern.quote("-"))[1]);
            int day = Integer.valueOf(formatted_date.split(Pattern.quote(" "))[0].split(Pattern.quote("-"))[2]);
            int hour = Integer.valueOf(formatted_date.split(Pattern.quote(" "))[1].split(Pattern.quote(":"))[0]);
            int minute = Integer.valueOf(formatted_date.split(Pattern.quote(" "))[1].split(Pattern.quote(":"))[1]);

            JalaliCalendar.YearMonthDate korDate;

            korDate = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month - 1, day));
            int akt_month = korDate.getMonth() + 1;
            String it_year = korDate.getYear() + "";
            String it_month = akt_month + "";
            String it_day = korDate.getDate() + "";
            // Month and day are padded to two digits, the year is not; the time part is copied
            // from the Gregorian string.
            formatted_date = it_year + "/" + (akt_month < 10 ? "0" + it_month : it_month)
                    + "/" + (korDate.getDate() < 10 ? "0" + it_day : it_day) + "  " + formatted_date.split(Pattern.quote(" "))[1].replace("Z", "");

        } catch (Exception e) {
        }

        return formatted_date;
    }

    /**
     * Newlines become <br/> before parsing because fromHtml collapses raw whitespace. API 24 and
     * later pass the legacy mode flag, older versions use the one-argument form. Any exception,
     * such as from a null input, returns the input unchanged.
     */
    public static String stripHtml(String html) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                return Html.fromHtml(html.replace("\n", "<br/>")).toString();
            }
        } catch (Exception ex) {
            return html;
        }
    }

    /**
     * Builds menu entries: post_id is always "0", menu_id comes from ID, and description fills
     * both image and desc. For objects of type post or page, url holds object_id, otherwise the
     * url field. All fields read here are required except the date conversion, and an entry whose
     * description is exactly "*" is left out.
     */
    public static void get_menu_array(Context ctx, JSONArray news_array, LinkedList<PostObject> f_items) throws JSONException {
        for (int i = 0; i < news_array.length(); i++) {
            JSONObject news = news_array.getJSONObject(i);
            try {
                PostObject p = new PostObject();
                p.menu_id = (news.getString("ID"));
                p.post_id = "0";
                p.title = (news.getString("title"));
                p.parent = (news.getString("menu_item_parent"));
                p.image = news.getString("description");
                p.desc = news.getString("description");
                p.date = news.getString("post_date");
                p.tags = news.getString("object");
                if (p.tags.equals("post") || p.tags.equals("page")) {
                    p.url = news.getString("object_id");
                } else {
                    p.url = news.getString("url");
                }
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = formatter.parse(p.date);
                    p.date_str = get_date_persian_string("" + date.getTime());
                } catch (Exception e) {

                }
                if (!p.desc.equals("*")) {
                    f_items.add(p);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Requires post_id, content, post_date, title, image and thumbnail and copies them as they
     * are; unlike get_post_array it neither strips HTML, formats the date nor fills image_list.
     */
    public static void get_news_array(Context ctx, JSONArray news_array, LinkedList<PostObject> f_items) throws JSONException {
        for (int i = 0; i < news_array.length(); i++) {
            JSONObject news = news_array.getJSONObject(i);
            try {
                PostObject p = new PostObject();
                p.post_id = news.getString("post_id");
                p.desc = news.getString("content");
                p.date = news.getString("post_date");
                p.title = news.getString("title");
                p.image = news.getString("image");
                p.thumbnail = news.getString("thumbnail");
                f_items.add(p);
            } catch (Exception e) {
            }
        }
    }
}
