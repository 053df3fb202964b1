/*
 * Unit tests, run on Robolectric, of the parser's menu rules, the offline cache's insert, read and
 * clear rules, and the Gregorian-to-Jalali conversion. Each test starts with the offline helper's
 * static database handle cleared, so it opens one for the current application.
 */
package com.multiplatform.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.multiplatform.model.PostObject;

import java.util.LinkedList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Without this the static handle could carry a database from an earlier test's
        // application.
        OfflineHelper.database = null;
    }

    /**
     * Builds a post with only id, parent and title set; every other field keeps its empty default.
     */
    PostObject post(String id, String parent, String title) {
        PostObject p = new PostObject();
        p.post_id = id;
        p.parent = parent;
        p.title = title;
        return p;
    }

    @Test
    public void menuArrayTakesObjectIdForPostsAndPagesAndDropsStarAndIncompleteItems() throws Exception {
        // Four items: a post link, a custom link under item 3, a star item and an item with no url
        // key.
        JSONArray menu = new JSONArray("["
                + "{\"ID\":\"3\",\"title\":\"Post\",\"menu_item_parent\":\"0\",\"description\":\"img\",\"post_date\":\"2020-03-20 10:00\","
                + "\"object\":\"post\",\"object_id\":\"101\",\"url\":\"http://x.example/\"},"
                + "{\"ID\":\"4\",\"title\":\"Link\",\"menu_item_parent\":\"3\",\"description\":\"\",\"post_date\":\"\","
                + "\"object\":\"custom\",\"object_id\":\"0\",\"url\":\"http://x.example/\"},"
                + "{\"ID\":\"5\",\"title\":\"Star\",\"menu_item_parent\":\"0\",\"description\":\"*\",\"post_date\":\"\","
                + "\"object\":\"custom\",\"object_id\":\"0\",\"url\":\"#\"},"
                + "{\"ID\":\"6\",\"title\":\"No url\",\"menu_item_parent\":\"0\",\"description\":\"\",\"post_date\":\"\","
                + "\"object\":\"custom\",\"object_id\":\"0\"}]");
        LinkedList<PostObject> items = new LinkedList<>();
        Parser.get_menu_array(ctx, menu, items);
        // Only the first two survive: the star description and the missing url each drop an item.
        assertEquals(2, items.size());
        // For an object of type post the url becomes its object_id, menu_id its ID and image its
        // description.
        assertEquals("101", items.get(0).url);
        assertEquals("3", items.get(0).menu_id);
        assertEquals("img", items.get(0).image);
        // post_date comes back as a Jalali date, two spaces, then the time.
        assertEquals("1399/01/01  10:00", items.get(0).date_str);
        assertEquals("http://x.example/", items.get(1).url);
        assertEquals("3", items.get(1).parent);
    }

    @Test
    public void clearDbKeepsParentMinusOneRowsAndGetMenuReadsByParent() {
        OfflineHelper.insert_post(ctx, post("0", "0", "Root"), false);
        OfflineHelper.insert_post(ctx, post("0", "", "No parent"), false);
        OfflineHelper.insert_post(ctx, post("0", "7", "Child"), false);
        OfflineHelper.insert_post(ctx, post("101", "-1", "Kept post"), true);
        // Rows with parent "0" and with an empty parent both count as roots of menu "0".
        assertEquals(2, OfflineHelper.get_menu(ctx, "0").size());
        assertEquals("Child", OfflineHelper.get_menu(ctx, "7").getFirst().title);
        // An empty image still lands in image_list as an empty string.
        assertEquals("", OfflineHelper.get_menu(ctx, "7").getFirst().image_list.getFirst());

        // clear_db removes the menu rows but keeps those with parent "-1", so the cached post 101
        // survives.
        OfflineHelper.clear_db(ctx);
        assertEquals(0, OfflineHelper.get_menu(ctx, "0").size());
        assertEquals(0, OfflineHelper.get_menu(ctx, "7").size());
        assertEquals("Kept post", OfflineHelper.get_post(ctx, "101").getFirst().title);
    }

    @Test
    public void insertPostWithUpdateReplacesTheRowThatGetPostReads() {
        OfflineHelper.insert_post(ctx, post("101", "-1", "Old"), true);
        PostObject fresh = post("101", "-1", "New");
        fresh.image = "http://x.example/a.png";
        // A second insert with update true replaces the row instead of adding one.
        OfflineHelper.insert_post(ctx, fresh, true);
        LinkedList<PostObject> kept = OfflineHelper.get_post(ctx, "101");
        assertEquals(1, kept.size());
        assertEquals("New", kept.getFirst().title);
        assertEquals("http://x.example/a.png", kept.getFirst().image_list.getFirst());
    }

    /**
     * Months are zero-based going in and coming out, so one is added for a readable month.
     */
    String jalali(int year, int zeroBasedMonth, int day) {
        JalaliCalendar.YearMonthDate d = JalaliCalendar.gregorianToJalali(
                new JalaliCalendar.YearMonthDate(year, zeroBasedMonth, day));
        return d.getYear() + "/" + (d.getMonth() + 1) + "/" + d.getDate();
    }

    @Test
    public void jalaliCalendarConvertsKnownDatesAcrossLeapYears() {
        // Covers a year start, the 30th day of a leap year's last month, and day 1 of month 7,
        // where the code switches to 30-day months once the day count within the year reaches 186.
        assertEquals("1399/1/1", jalali(2020, 2, 20));
        assertEquals("1399/12/30", jalali(2021, 2, 20));
        assertEquals("1400/1/1", jalali(2021, 2, 21));
        assertEquals("1400/7/1", jalali(2021, 8, 23));
        assertEquals("1378/10/11", jalali(2000, 0, 1));
    }
}
