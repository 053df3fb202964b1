/*
 * Drives the home screen under Robolectric against canned server replies keyed by request number.
 * Each test sets a reply in answers, starts the activity or clicks a view, then waits until the UI
 * reflects the reply, since loading finishes asynchronously. start and startWithMenu hold the
 * shared setup: a current-version reply for request 17 and, for startWithMenu, the MENU reply for
 * 18 with the grid filled.
 */
package com.multiplatform.mashhadfoolad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.multiplatform.helper.OfflineHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

    /**
     * Items 1, 3, 4, 5 and 6 have parent 0, while item 2, a page, sits under item 1, which makes
     * item 1 a folder. Item 6 differs from item 5 only by its "*" description, and every expected
     * count of four relies on it being left out, so the grid reads Club, Match report, Website,
     * Soon. Only item 1's description is an image address, so only its row shows an image.
     */
    static final String MENU = "{\"result\":\"true\",\"menu\":["
            + item("1", "Club", "0", "http://club.example/img/club.png", "custom", "0", "http://x.example/")
            + "," + item("2", "History", "1", "", "page", "201", "")
            + "," + item("3", "Match report", "0", "", "post", "101", "")
            + "," + item("4", "Website", "0", "", "custom", "0", "http://club.example/")
            + "," + item("5", "Soon", "0", "", "custom", "0", "#")
            + "," + item("6", "Hidden", "0", "*", "custom", "0", "#") + "]}";

    /**
     * Arguments are joined in unescaped, so they must hold no quotes or backslashes.
     */
    static String item(String id, String title, String parent, String description, String object, String object_id,
                       String url) {
        return "{\"ID\":\"" + id + "\",\"title\":\"" + title + "\",\"menu_item_parent\":\"" + parent
                + "\",\"description\":\"" + description + "\",\"post_date\":\"2020-03-20 10:00:00\",\"object\":\""
                + object + "\",\"object_id\":\"" + object_id + "\",\"url\":\"" + url + "\"}";
    }

    /**
     * The title is the version number: "1" counts as current, as the up-to-date toast in the
     * update test shows, while "2" there makes content the offered download.
     */
    static final String UP_TO_DATE = "{\"result\":\"true\",\"title\":\"1\",\"content\":\"http://club.example/app.apk\"}";

    HomeActivity123 home;

    HomeActivity123 start() {
        // putIfAbsent keeps a version reply that a test set before starting.
        answers.putIfAbsent("17", UP_TO_DATE);
        home = Robolectric.buildActivity(HomeActivity123.class).setup().get();
        return home;
    }

    HomeActivity123 startWithMenu() {
        answers.put("18", MENU);
        start();
        // Four is MENU's visible top-level count, so this waits for the reply to reach the grid.
        waitFor(() -> home.gridview.getAdapter().getCount() == 4);
        posted("17");
        return home;
    }

    /**
     * Renders a fresh row for the position through the adapter, as the grid would, and reads its
     * title.
     */
    String title(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
    }

    void tap(int position) {
        // No view is passed and the id equals the position, so the click handler must work from
        // the position alone.
        home.gridview.performItemClick(null, position, position);
    }

    @Test
    public void menuLoadsFromServerIntoGridAndCache() {
        startWithMenu();
        // The first load asks for the children of parent 0, the top level.
        assertEquals("0", posted("18").get("child_of"));
        assertEquals("Club", title(home.gridview, 0));
        assertEquals("Soon", title(home.gridview, 3));
        View row = home.gridview.getAdapter().getView(0, null, home.gridview);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, home.gridview.getAdapter().getView(1, null, home.gridview).findViewById(R.id.img).getVisibility());
        // The cache is read by parent id, so History is found under item 1 even though it is not
        // on screen.
        assertEquals("History", OfflineHelper.get_menu(home, "1").getFirst().title);
        assertEquals(View.GONE, home.findViewById(R.id.error_msg).getVisibility());
    }

    @Test
    public void withNoServerTheCachedMenuShowsElseTheInlineMessageThatRetries() throws Exception {
        startWithMenu();
        home.finish();
        // This start has no server, so the four entries can only come from the first start's
        // cache; the connection error text is set but kept hidden.
        noServer();
        start();
        waitFor(() -> home.gridview.getAdapter().getCount() == 4);
        assertEquals(View.GONE, home.error_msg.getVisibility());
        assertEquals(home.getString(R.string.connection_error), home.error_msg.getText().toString());

        // With the cache cleared and the server shut down, nothing can fill the grid, so it stays
        // empty and the message shows.
        OfflineHelper.clear_db(home);
        startServer();
        server.shutdown();
        start();
        waitFor(() -> home.error_msg.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.connection_error), home.error_msg.getText().toString());
        assertEquals(0, home.gridview.getAdapter().getCount());

        startServer();
        answers.put("18", MENU);
        // Clicking the message retries the load.
        home.error_msg.performClick();
        waitFor(() -> home.gridview.getAdapter().getCount() == 4);
    }

    @Test
    public void falseResultShowsNoMenuAndBadJsonProgramError() {
        // A "false" result means no menu, and a reply that is not JSON means a program error; both
        // use the same inline message.
        answers.put("18", "{\"result\":\"false\"}");
        start();
        waitFor(() -> home.error_msg.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_menu), home.error_msg.getText().toString());

        answers.put("18", "not json");
        home.error_msg.performClick();
        waitFor(() -> home.error_msg.getText().toString().equals(home.getString(R.string.programm_error)));
        assertEquals(View.VISIBLE, home.error_msg.getVisibility());
    }

    @Test
    public void pullFromBottomAppendsOnlyNewItemsAndFromTopReloads() throws Exception {
        startWithMenu();
        // The activity's refresh listener is private to SwipyRefreshLayout, so reflection fetches
        // it to trigger a pull from either edge without a gesture.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipyRefreshLayout.OnRefreshListener refresh = (SwipyRefreshLayout.OnRefreshListener) listener.get(home.refresh_layout);
        // MENU plus a seventh top-level item. Appending the whole reply would give 4 + 5 = 9
        // entries, so a count of 5, with Soon kept at 3 and Tickets at 4, shows only the unseen
        // item was added.
        answers.put("18", MENU.replace("]}", "," + item("7", "Tickets", "0", "", "custom", "0", "#") + "]}"));
        refresh.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor(() -> home.gridview.getAdapter().getCount() != 4);
        assertEquals(5, home.gridview.getAdapter().getCount());
        assertEquals("Soon", title(home.gridview, 3));
        assertEquals("Tickets", title(home.gridview, 4));
        answers.put("18", MENU);
        // A top pull replaces the grid, so MENU brings it back to four.
        refresh.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> home.gridview.getAdapter().getCount() == 4);
    }

    @Test
    public void folderOpensItsChildrenAndBackGoesUpThenLeavesOnSecondPress() {
        startWithMenu();
        tap(0);
        // Lets the grid's switch to the folder's single child settle before it is checked.
        idleFor(600);
        assertEquals(View.VISIBLE, home.findViewById(R.id.back_btn).getVisibility());
        assertEquals(1, home.gridview.getAdapter().getCount());
        assertEquals("History", title(home.gridview, 0));
        tap(0);
        PageActivity page = follow(home, PageActivity.class);
        assertEquals("201", page.getIntent().getStringExtra("post_id"));
        assertEquals("History", page.getIntent().getStringExtra("title"));

        home.findViewById(R.id.back_btn).performClick();
        idleFor(600);
        assertEquals(View.GONE, home.findViewById(R.id.back_btn).getVisibility());
        assertEquals(4, home.gridview.getAdapter().getCount());

        // At the top level a first back press only warns with a toast. After 3100 ms the warning
        // has lapsed, so the next press warns again, and only the press right after it leaves.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_try), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idleFor(3100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void leavesOpenTheirTargetsAndAnItemWithoutUrlShowsNoMenu() {
        startWithMenu();
        // Position 1 is the post item and 2 the custom item with a real address. Position 3 is the
        // custom item whose address is "#", which opens nothing and shows the no-menu message.
        tap(1);
        PostActivity post = follow(home, PostActivity.class);
        assertEquals("101", post.getIntent().getStringExtra("post_id"));
        assertEquals("Match report", post.getIntent().getStringExtra("title"));
        tap(2);
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://club.example/", view.getDataString());
        tap(3);
        assertEquals(null, nextStarted(home));
        assertEquals(home.getString(R.string.no_menu), home.error_msg.getText().toString());
    }

    @Test
    public void updateButtonToastsUpToDateOrOffersTheNewVersion() {
        startWithMenu();
        // The version check on start raises no toast; only the button's check does.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.update_btn).performClick();
        waitFor(() -> home.getString(R.string.your_version_is_uptodate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.update_icon_tv).getVisibility());

        // A higher version shows the update marker and a dialog whose positive button opens the
        // download address.
        answers.put("17", "{\"result\":\"true\",\"title\":\"2\",\"content\":\"http://club.example/app.apk\"}");
        home.findViewById(R.id.update_btn).performClick();
        waitFor(() -> home.findViewById(R.id.update_icon_tv).getVisibility() == View.VISIBLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("http://club.example/app.apk", nextStarted(home).getDataString());
    }

    Dialog openContactForm() {
        home.findViewById(R.id.register_cnt).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills all four fields, with a fixed phone and message, then presses send.
     */
    void send(Dialog form, String mobile, String name) {
        ((EditText) form.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) form.findViewById(R.id.phone_et)).setText("0511");
        ((EditText) form.findViewById(R.id.name_et)).setText(name);
        ((EditText) form.findViewById(R.id.content_et)).setText("Hello");
        form.findViewById(R.id.send_btn).performClick();
    }

    String error(Dialog form) {
        return ((TextView) form.findViewById(R.id.register_error_msg)).getText().toString();
    }

    @Test
    public void contactFormNeedsMobileAndNameThenPostsIt() {
        startWithMenu();
        Dialog form = openContactForm();
        // A mobile of only a space counts as missing.
        send(form, " ", "Ali");
        assertEquals(home.getString(R.string.error_mobile), error(form));
        send(form, "0912", "");
        assertEquals(home.getString(R.string.error_name), error(form));
        // With both fields filled, the form posts request 22 with the fields mobile, phone,
        // name_app and content_app, and closes on a true result.
        answers.put("22", "{\"result\":\"true\"}");
        send(form, "0912", "Ali");
        waitFor(() -> !form.isShowing());
        assertEquals("0912", posted("22").get("mobile"));
        assertEquals("0511", posted("22").get("phone"));
        assertEquals("Ali", posted("22").get("name_app"));
        assertEquals("Hello", posted("22").get("content_app"));
        assertEquals(home.getString(R.string.register_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactFormShowsEachFailure() throws Exception {
        startWithMenu();
        Dialog form = openContactForm();
        // Each failure keeps the form open with its own text: a false result gives the login
        // error, a reply that is not JSON the user-exists error, and no server the connection
        // error.
        answers.put("22", "{\"result\":\"false\"}");
        send(form, "0912", "Ali");
        waitFor(() -> error(form).equals(home.getString(R.string.error_login)));
        answers.put("22", "<html>");
        send(form, "0912", "Ali");
        waitFor(() -> error(form).equals(home.getString(R.string.user_exist_error)));
        noServer();
        send(form, "0912", "Ali");
        waitFor(() -> error(form).equals(home.getString(R.string.connection_error)));
        assertTrue(form.isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        startWithMenu();
        // The shared text holds the share link followed by the app's package name.
        home.findViewById(R.id.share_btn).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                home.getString(R.string.share_link) + "com.multiplatform.mashhadfoolad"));
    }

    @Test
    public void drawerButtonsOpenTheirScreensAndExitCloses() {
        startWithMenu();
        home.findViewById(R.id.news_btn).performClick();
        assertEquals(NewsListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.developer_btn).performClick();
        assertEquals(DeveloperActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Exit asks first; only the dialog's positive button finishes the activity.
        home.findViewById(R.id.exit_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout_desc), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(home.isFinishing());
    }
}
