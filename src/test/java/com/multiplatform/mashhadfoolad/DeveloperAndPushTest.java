/*
 * Drives the developer screen from the home drawer against the mock server: the cached text first,
 * then the server's answer with six slides, the slide timer and links, and the contact dialog's
 * buttons. It also delivers push messages to the listener service and checks the notification,
 * stored preferences and broadcast. Finally it checks that a token refresh or the home screen
 * starts registration, which then posts the token form.
 */
package com.multiplatform.mashhadfoolad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The developer screen, opened from the home drawer, and the push message and token services.
 */
public class DeveloperAndPushTest extends AppTest {

    /**
     * The full address the developer request must be posted to, compared with the recorded form's
     * url.
     */
    static final String DEVELOPER_ADDRESS = "http://example-co.example/server/example-co/example-co.php";

    /**
     * One slide as the server sends it: two texts, an image link and a target url, numbered n.
     */
    static String slide(int n) {
        return "{\"text1\":\"First " + n + "\",\"text2\":\"Second " + n + "\",\"link\":\"http://studio.example/" + n
                + ".png\",\"url\":\"http://studio.example/" + n + "\"}";
    }

    /**
     * One-element array holding the developer's content, email, tel, logo and six slides.
     */
    static final String DEVELOPER = "[{\"content\":\"We build apps\\nfor you\",\"email\":\"dev@studio.example\","
            + "\"tel\":\"0511234\",\"logo\":\"http://studio.example/logo.png\",\"image\":[" + slide(1) + "," + slide(2)
            + "," + slide(3) + "," + slide(4) + "," + slide(5) + "," + slide(6) + "]}]";

    Application app = RuntimeEnvironment.getApplication();

    DeveloperActivity openDeveloper() {
        // Home asks for nums 18 and 17, answered here with HomeActivityTest's canned bodies.
        answers.put("18", HomeActivityTest.MENU);
        answers.put("17", HomeActivityTest.UP_TO_DATE);
        HomeActivity123 home = Robolectric.buildActivity(HomeActivity123.class).setup().get();
        home.findViewById(R.id.developer_btn).performClick();
        return follow(home, DeveloperActivity.class);
    }

    static String shown(DeveloperActivity developer, int webview) {
        // The WebViews are filled with loadDataWithBaseURL; this reads the last data given.
        return shadowOf((WebView) developer.findViewById(webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void developerScreenShowsCachedTextThenStoresTheServersAnswerAndSlides() throws Exception {
        answers.put("1", DEVELOPER);
        DeveloperActivity developer = openDeveloper();
        // Before any answer the content view shows the seeded about row's developer_text.
        assertTrue(shown(developer, R.id.content).contains(app.getString(R.string.developer_text)));
        ViewPager pager = developer.findViewById(R.id.pager);
        // Six slides in the adapter means the num 1 answer has been parsed and applied.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        assertEquals(DEVELOPER_ADDRESS, posted("1").get("url"));
        assertTrue(shown(developer, R.id.content2).contains("We build apps\nfor you"));

        // Four seconds on the main looper's clock turns the pager to the next slide.
        idleFor(4000);
        assertEquals(1, pager.getCurrentItem());
        idleFor(500);
        View slide = DeveloperActivity.sliderFragment1.getView();
        assertEquals(View.VISIBLE, slide.findViewById(R.id.text1).getVisibility());
        // The logo click starts an activity whose data is slide 1's url.
        slide.findViewById(R.id.logo).performClick();
        assertEquals("http://studio.example/1", nextStarted(developer).getDataString());
        developer.finish();

        // With the server gone, a new screen shows the server's text, so the answer was written to
        // the database.
        noServer();
        DeveloperActivity again = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertTrue(shown(again, R.id.content).contains("We build apps\nfor you"));
    }

    @Test
    public void sliderTurnedWhileSlidesLoadStillMatchesItsAdapter() throws Exception {
        answers.put("1", DEVELOPER);
        CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
        // Occupies the serial executor until hold is released, so the screen's background tasks
        // queue behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        DeveloperActivity developer = openDeveloper();
        hold.countDown();
        // Queued after those tasks, done fires only once they have run, while their results still
        // wait for the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        ViewPager pager = developer.findViewById(R.id.pager);
        // Turns the pager before the slides are delivered; waitFor then idles the looper and the
        // adapter must reach six.
        pager.setCurrentItem(1, true);
        waitFor(() -> pager.getAdapter().getCount() == 6);
    }

    AlertDialog contactDialog(DeveloperActivity developer, int button) {
        developer.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.call_developer), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void contactDialogMailsDialsOrOpensSupport() {
        // No num 1 answer is set, so the email and phone used are the seeded resource values, as
        // the asserts show.
        DeveloperActivity developer = openDeveloper();
        contactDialog(developer, R.id.email_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // The positive button starts a chooser; the mail intent is its EXTRA_INTENT.
        Intent email = nextStarted(developer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.developer_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contactDialog(developer, R.id.tel_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent dial = nextStarted(developer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.developer_tel), dial.getDataString());

        // The neutral button opens ContactActivity.
        contactDialog(developer, R.id.email_btn).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleFor(10);
        follow(developer, ContactActivity.class);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; "init" is the file postRequest also reads user_id from.
        return app.getSharedPreferences("init", 0);
    }

    void deliver(String message) {
        Intent intent = new Intent(app, GCMListenerService.class).putExtra("from", "sender").putExtra("message", message);
        // Starts the listener service with a "from" sender and the message extra, as a push
        // delivery would.
        Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
    }

    Notification notification() {
        // Notifications are posted under id 3.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
    }

    @Test
    public void pushMessageNotifiesAndOpensTheNews() {
        // Messages are accepted only when the login flag is true.
        prefs().edit().putBoolean("login", true).commit();
        // A message is text, "***", then a type; type 1 opens the news list.
        deliver("Hello***1");
        Notification shown = notification();
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NewsListActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Hello", prefs().getString("notification_msg", ""));
        assertEquals(1, prefs().getInt("show_notification", 0));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("notification_message", broadcast.getAction());
        assertEquals("1", broadcast.getStringExtra("type"));

        // A type 2 message still notifies and raises the counter to 2, but leaves notification_msg
        // at the first text.
        deliver("Hi***2");
        assertEquals("Hi", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Hello", prefs().getString("notification_msg", ""));
        assertEquals(2, prefs().getInt("show_notification", 0));
    }

    @Test
    public void pushMessageIsRefusedWithoutLoginOrInTheWrongForm() {
        GCMListenerService service = Robolectric.buildService(GCMListenerService.class).create().get();
        // pares_json reads these fields, so they are set directly on a service that was only
        // created.
        service.sp = prefs();
        service.spe = prefs().edit();
        assertFalse(service.pares_json("Hello***1"));
        prefs().edit().putBoolean("login", true).commit();
        assertFalse(service.pares_json("Hello"));
        assertFalse(service.pares_json(" "));
        assertFalse(service.pares_json(null));
        // Type 3 is accepted yet posts no notification.
        assertTrue(service.pares_json("Hello***3"));
        assertNull(notification());
    }

    @Test
    public void tokenRefreshAndHomeStartRegisterTheTokenWithTheServer() {
        Robolectric.buildService(GCMInstanceID.class).create().startCommand(0, 1);
        Intent fromRefresh = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), fromRefresh.getComponent().getClassName());
        answers.put("18", HomeActivityTest.MENU);
        Robolectric.buildActivity(HomeActivity123.class).setup();
        Intent fromHome = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), fromHome.getComponent().getClassName());

        // onHandleIntent is called directly, so the registration runs on the test thread.
        Robolectric.buildService(GCMRegistrationIntentService.class, fromHome).create().get().onHandleIntent(fromHome);
        // The token goes to the gcm_server string plus "UpdateUserGcm" under num 11; the form is
        // recorded even though no answer is set.
        assertEquals(app.getString(R.string.gcm_server) + "UpdateUserGcm", posted("11").get("url"));
        assertEquals("0", posted("11").get("USER_ID"));
        // The user id sent here is "0" and the token is 32 characters long.
        assertEquals(32, posted("11").get("Gcm").length());
    }
}
