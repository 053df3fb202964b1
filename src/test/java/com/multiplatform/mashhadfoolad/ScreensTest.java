/*
 * Opens the news list, post, page, about and contact screens from a home screen loaded with the
 * menu, then checks what each shows for canned server replies. News dates are shown in the Jalali
 * calendar. Posts and pages are fetched by the id their grid item carries, and a post read once
 * still shows when the server is gone.
 */
package com.multiplatform.mashhadfoolad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.multiplatform.adapter.NewsAdapter;
import com.multiplatform.model.PostObject;

import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The news, post, page, about and contact screens, each opened the way the home screen opens it.
 */
public class ScreensTest extends AppTest {

    /**
     * Two news items; the first one's 2020-03-21 14:05 is expected in the list as 1399/01/02
     * 14:05.
     */
    static final String NEWS = "{\"result\":\"true\",\"news\":["
            + "{\"post_id\":\"101\",\"title\":\"We won\",\"content\":\"3-1\",\"post_date\":\"2020-03-21 14:05:00\","
            + "\"image\":\"\",\"thumbnail\":\"\"},"
            + "{\"post_id\":\"102\",\"title\":\"Training\",\"content\":\"Today\",\"post_date\":\"2020-03-22 09:30:00\","
            + "\"image\":\"\",\"thumbnail\":\"\"}]}";

    /**
     * Five image fields, of which only the first two are addresses; the empty ones and the text
     * "null" must be skipped, leaving two images.
     */
    static final String POST = "{\"result\":\"true\",\"post\":[{\"post_id\":\"101\",\"title\":\"We won\","
            + "\"content\":\"<p>Three&nbsp;goals</p>\",\"image1\":\"http://club.example/img/a.png\","
            + "\"image2\":\"http://club.example/img/b.png\",\"image3\":\"\",\"image4\":\"null\",\"image5\":\"\","
            + "\"date\":\"2020-03-21 14:05:00\",\"category_id\":\"-1\"}]}";

    /**
     * Starts the home screen with the menu and a current version and waits for the four top-level
     * entries, so each screen can be opened from it.
     */
    HomeActivity123 home() {
        answers.put("18", HomeActivityTest.MENU);
        answers.put("17", HomeActivityTest.UP_TO_DATE);
        HomeActivity123 home = Robolectric.buildActivity(HomeActivity123.class).setup().get();
        waitFor(() -> home.gridview.getAdapter().getCount() == 4);
        return home;
    }

    View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListShowsTheNewsWithJalaliDatesAndOpensAPost() {
        HomeActivity123 home = home();
        answers.put("19", NEWS);
        home.findViewById(R.id.news_btn).performClick();
        NewsListActivity news = follow(home, NewsListActivity.class);
        ListView list = news.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("We won", text(row(list, 0), R.id.title));
        // The list row separates date and time with six spaces, while the post screen uses two.
        assertEquals("1399/01/02      14:05", text(row(list, 0), R.id.date));
        // The first row shows a divider and the last one hides it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.divider).getVisibility());
        // Clicking the second row opens that item's post, 102.
        list.performItemClick(null, 1, 1);
        PostActivity post = follow(news, PostActivity.class);
        assertEquals("102", post.post_id);
        assertEquals("Training", text(post.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void newsListWithNoServerShowsTheConnectionError() throws Exception {
        noServer();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        waitFor(() -> news.error_msg.getVisibility() == View.VISIBLE);
        assertEquals(news.getString(R.string.connection_error), news.error_msg.getText().toString());
    }

    @Test
    public void newsDateThatCannotBeParsedStaysRaw() {
        // An adapter built directly with a date that cannot be parsed must show the date unchanged
        // rather than fail.
        PostObject item = new PostObject();
        item.date = "yesterday";
        LinkedList<PostObject> items = new LinkedList<>();
        items.add(item);
        NewsAdapter adapter = new NewsAdapter(items, RuntimeEnvironment.getApplication());
        assertEquals("yesterday", text(adapter.getView(0, null, null), R.id.date));
    }

    @Test
    public void postOpensFromTheGridAndIsKeptForOfflineUse() throws Exception {
        HomeActivity123 home = home();
        answers.put("20", POST);
        // Grid position 1 is the post item with object id 101, which the post screen sends as
        // post_id in request 20.
        home.gridview.performItemClick(null, 1, 1);
        PostActivity post = follow(home, PostActivity.class);
        assertEquals("101", posted("20").get("post_id"));
        View screen = post.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.title_tv).equals("We won"));
        assertEquals("1399/01/02  14:05", text(screen, R.id.date));
        assertEquals("Threegoals", text(screen, R.id.content).trim());
        assertEquals(2, ((android.view.ViewGroup) screen.findViewById(R.id.image_cnt)).getChildCount());

        // With no server, a second post screen for the same intent must show the post from the
        // copy the first load kept, without the error message.
        noServer();
        PostActivity again = Robolectric.buildActivity(PostActivity.class, post.getIntent()).setup().get();
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.title_tv).equals("We won"));
        assertEquals(View.GONE, again.error_msg.getVisibility());
    }

    @Test
    public void pageOpensFromTheSubmenuAndAnUnknownIdShowsTheError() {
        HomeActivity123 home = home();
        answers.put("21", POST.replace("We won", "Our history"));
        // Position 0 is the folder; once it opens, position 0 is its page item, whose object id
        // 201 the page screen sends in request 21.
        home.gridview.performItemClick(null, 0, 0);
        idleFor(600);
        home.gridview.performItemClick(null, 0, 0);
        PageActivity page = follow(home, PageActivity.class);
        assertEquals("201", posted("21").get("post_id"));
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.title_tv).equals("Our history"));

        // A true result with an empty post list counts as an unknown page and shows the no-post
        // message.
        answers.put("21", "{\"result\":\"true\",\"post\":[]}");
        PageActivity unknown = Robolectric.buildActivity(PageActivity.class, page.getIntent()).setup().get();
        waitFor(() -> unknown.error_msg.getVisibility() == View.VISIBLE);
        assertEquals(unknown.getString(R.string.no_post), unknown.error_msg.getText().toString());
    }

    @Test
    public void aboutAndContactOpenFromTheDrawerWithTheirText() {
        HomeActivity123 home = home();
        // Both screens show their texts from string resources.
        home.findViewById(R.id.about_btn).performClick();
        AboutActivity about = follow(home, AboutActivity.class);
        assertEquals(about.getString(R.string.about_text), text(about.getWindow().getDecorView(), R.id.content));
        home.findViewById(R.id.contact_btn).performClick();
        ContactActivity contact = follow(home, ContactActivity.class);
        assertEquals(contact.getString(R.string.contact_text), text(contact.getWindow().getDecorView(), R.id.content));
        assertTrue(text(contact.getWindow().getDecorView(), R.id.title).equals(contact.getString(R.string.contact)));
    }
}
