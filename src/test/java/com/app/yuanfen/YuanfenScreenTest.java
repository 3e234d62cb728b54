/*
 * Checks the card screen through its views against a stub server started before each test on a
 * fixed port and stopped after it. Network answers and image loads come from background threads
 * and are posted to the main looper. Robolectric runs that looper only on demand, so the helpers
 * advance it and sleep real time in small steps until a condition holds. Results are read from
 * view ids, the latest toast, intents the app tried to start and the latest dialog.
 */
package com.app.yuanfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YuanfenActivity;
import com.app.controller.AppController;
import com.app.controller.AppManager;
import com.app.model.UserSession;
import com.app.model.protocol.UsersP;
import com.app.res.R;
import com.chiemy.cardview.view.CardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * The card screen's jobs, driven from the start Activity against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class YuanfenScreenTest {

    /**
     * Static and rebuilt before each test; a test stops it early to make requests fail.
     */
    static AppServer server;
    ActivityController<YuanfenActivity> controller;
    Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(AppServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as its launcher does and waits for the first card. */
    static ActivityController<YuanfenActivity> launch() throws Exception {
        ActivityController<YuanfenActivity> controller =
                Robolectric.buildActivity(YuanfenActivity.class).setup();
        Activity activity = controller.get();
        // The progress bar is missing until the widget is set as content, so null is checked
        // first; it is hidden after the first load, whether that load worked or not.
        idleUntil(() -> activity.findViewById(R.id.pgb_wait) != null
                && activity.findViewById(R.id.pgb_wait).getVisibility() == View.GONE);
        return controller;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 5000 ms real-time limit; with about 20 ms per round, that gives roughly 250 rounds.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs main-looper work in virtual time, while the real sleep gives the executor
            // threads time to finish their requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private void open() throws Exception {
        controller = launch();
        activity = controller.get();
    }

    private YuanfenWidget widget() {
        // The widget is the first child of the content frame because the activity calls
        // setContentView with it.
        return (YuanfenWidget) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private CardView cards() {
        return activity.findViewById(R.id.cardView1);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The nickname on the top card, once no card moves. */
    private String top() throws Exception {
        idleUntil(() -> !cards().a && cards().getFirstView() != null);
        return text(cards().getFirstView(), R.id.txt_name_age).trim();
    }

    /** Waits for a card that comes with an answer of the server. */
    private void waitForTop(String nickname) throws Exception {
        // Only the nickname is compared, so this returns as soon as the card shows, even while it
        // is still moving.
        idleUntil(() -> cards().getFirstView() != null
                && nickname.equals(text(cards().getFirstView(), R.id.txt_name_age).trim()));
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Moves the main looper 400 ms of virtual time ahead so work posted by the click runs
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void greetAndWait() throws Exception {
        // Reset first so that a toast from an earlier step is not taken for this greet's answer.
        ShadowToast.reset();
        click(R.id.imageView_cente_greet);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** A touch on the cards, dx from their middle. */
    private void touch(int action, float dx) {
        View v = cards();
        // Both event times are 0; x is the cards' centre moved by dx, so with a width of 480 and a
        // dx of -200, x is 40.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f + dx, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void drag(float dx, boolean release) {
        // A drag with dx 0 and release is a tap, which the tests use to open details.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, dx);
        if (release)
            touch(MotionEvent.ACTION_UP, dx);
    }

    private int greetImage() {
        ImageView greet = activity.findViewById(R.id.imageView_cente_greet);
        // Gives the drawable resource id the image was made from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(greet.getDrawable()).getCreatedFromResId();
    }

    private int markVisibility(int id) {
        return cards().getFirstView().findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        // Takes the next intent off the queue, or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void networkOff() {
        // With no active network, BasePresenter.checkNetwork is false, so later null answers
        // report netUnable; this holds for the rest of the test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void openShowsTheFirstUser() throws Exception {
        open();
        View card = cards().getFirstView();
        assertEquals("小美", top());
        assertEquals("24岁", text(card, R.id.txt_age));
        assertEquals("12张", text(card, R.id.txt_album_count));
        assertEquals("天秤座", text(card, R.id.txt_xingzuo));
        assertEquals("设计师", text(card, R.id.txt_job));
        assertEquals("165cm", text(card, R.id.txt_height));
        assertEquals("1.2km", text(card, R.id.txt_location));
        assertEquals("北京", text(card, R.id.txt_province));
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_vip).getVisibility());
        assertEquals("北京", activity.getTitle().toString());
        ImageView avatar = card.findViewById(R.id.imgView_avatar);
        // A bitmap 64 pixels wide replacing the default resource shows that ImageLoader fetched
        // and set the avatar.
        idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void loveAndNextMoveOnToTheRight() throws Exception {
        open();
        // The card is greeted first, so the next assertions show that the greet image resets for
        // the new card.
        greetAndWait();
        click(R.id.imageView_main_love_btn);
        assertEquals("阿琳", top());
        assertEquals(R.drawable.yf_image_center_nogreet, greetImage());
        assertTrue(activity.findViewById(R.id.imageView_main_love_btn).isClickable());
        // The next-card button, and then a 200-pixel drag to the right, move on as well.
        click(R.id.txt_main_back_nextcard);
        assertEquals("静静", top());
        drag(200, true);
        assertEquals("小雨", top());
    }

    @Test
    public void passShowsUnknownsAndEarlyReleasePutsTheCardBack() throws Exception {
        open();
        // A long drag to the left passes; the second user has no constellation, job, location or
        // province.
        drag(-200, true);
        View card = cards().getFirstView();
        assertEquals("阿琳", top());
        assertEquals("未知", text(card, R.id.txt_xingzuo));
        assertEquals("未知", text(card, R.id.txt_job));
        assertEquals(View.GONE, card.findViewById(R.id.txt_location).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.txt_province).getVisibility());
        // A short drag shows the love mark, but releasing it there puts the card back at 0 and
        // hides the mark.
        drag(30, false);
        assertEquals(View.VISIBLE, markVisibility(R.id.imageView_love));
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(View.GONE, markVisibility(R.id.imageView_love));
        assertEquals(0f, card.getTranslationX(), 0.01f);
        click(R.id.imageView_main_pass_btn);
        assertEquals("静静", top());
    }

    @Test
    public void previousHintsOnTheFirstCardAndBringsTheLastOneBack() throws Exception {
        open();
        // On the first card there is nothing to go back to, so only a hint toast shows.
        click(R.id.txt_main_back_precard);
        assertEquals(activity.getString(R.string.yuanfen_has_no_predata),
                ShadowToast.getTextOfLatestToast());
        click(R.id.imageView_main_love_btn);
        assertEquals("阿琳", top());
        click(R.id.txt_main_back_precard);
        assertEquals("小美", top());
        assertTrue(activity.findViewById(R.id.imageView_main_pass_btn).isClickable());
        // A tap on the card brought back opens details with the first user's uid.
        drag(0, true);
        assertEquals("101", nextStarted().getStringExtra(AppController.EXTRA_UID));
    }

    @Test
    public void greetAnswersShowAndMarkTheButton() throws Exception {
        open();
        greetAndWait();
        assertEquals("已向小美打招呼，等待TA的回复", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.yf_image_center_greet, greetImage());
        // The second greet shows the server's answer text for a user who was already greeted.
        greetAndWait();
        assertEquals("你已经和小美打过招呼了", ShadowToast.getTextOfLatestToast());
        server.stop();
        // With the server gone, the answer is null while the network is still up, so
        // checkCallbackData reports requestDataFail.
        greetAndWait();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.yf_image_center_nogreet, greetImage());
        networkOff();
        greetAndWait();
        assertEquals(activity.getString(R.string.net_unable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensTheUsersDetails() throws Exception {
        open();
        drag(0, true);
        Intent details = nextStarted();
        assertEquals(AppController.ACTION_USER_DETAILS, details.getAction());
        assertEquals("101", details.getStringExtra(AppController.EXTRA_UID));
    }

    @Test
    public void loveWithoutAvatarAsksForOne() throws Exception {
        open();
        // With this switch on and no avatar in the user detail, love asks for an avatar instead of
        // moving on.
        widget().setOpenMatchGirl(true);
        click(R.id.imageView_main_love_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button starts the upload screen and closes the dialog.
        dialog.findViewById(R.id.btn_pay_ok).performClick();
        assertEquals(AppController.ACTION_UPLOAD_AVATAR, nextStarted().getAction());
        assertFalse(dialog.isShowing());
        click(R.id.txt_main_back_nextcard);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog: nothing starts and the top card stays.
        dialog.findViewById(R.id.btn_pay_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        assertEquals("小美", top());

        server.me.addProperty("has_avatar", true);
        // A new launch runs AppManager.init and reloads the user detail, so the has_avatar change
        // now takes effect.
        open();
        widget().setOpenMatchGirl(true);
        click(R.id.imageView_main_love_btn);
        assertEquals("阿琳", top());
    }

    @Test
    public void hostSwitchesGreetAndMoveOn() throws Exception {
        open();
        // With this switch on, love also sends a greet.
        widget().setOpenRightGreet(true);
        ShadowToast.reset();
        click(R.id.imageView_main_love_btn);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已向小美打招呼，等待TA的回复", ShadowToast.getTextOfLatestToast());
        widget().setOpenRightGreet(false);

        // With this switch on, a greet also moves on to the next card.
        widget().setOpenGreetRight(true);
        greetAndWait();
        assertEquals("静静", top());
        widget().setOpenGreetRight(false);

        greetAndWait();
        click(R.id.imageView_main_pass_btn);
        // With this switch on, a greet first shows imgView_anime, and the stack reaches 可可 only
        // after it hides.
        widget().setWhetherBtnClick(true);
        greetAndWait();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView_anime).getVisibility());
        idleUntil(() -> activity.findViewById(R.id.imgView_anime).getVisibility() == View.GONE);
        waitForTop("可可");
    }

    @Test
    public void endOfStackAsksForTheNextPage() throws Exception {
        open();
        // resetCards puts up a stack whose top card is 可可, as the wait below shows.
        widget().resetCards();
        waitForTop("可可");
        // Passing that card asks for the next page; once the progress bar hides, 可可 is on top
        // again.
        click(R.id.imageView_main_pass_btn);
        idleUntil(() -> activity.findViewById(R.id.pgb_wait).getVisibility() == View.GONE);
        assertEquals("可可", top());
    }

    @Test
    public void refreshReloadsOnResume() throws Exception {
        open();
        View before = cards().getFirstView();
        UserSession.getInstance().setNeedRefresh(true);
        // The flag is read on resume, which replaces the top card view and clears the flag.
        controller.pause().resume();
        idleUntil(() -> cards().getFirstView() != before);
        assertFalse(UserSession.getInstance().isNeedRefresh());
        assertEquals("小美", top());
    }

    @Test
    public void loadFailuresAreReported() throws Exception {
        // The server is stopped before launch, so the first load fails and no card is ever shown.
        server.stop();
        open();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(cards().getFirstView());
        // The second launch, with no network, reports net_unable instead.
        networkOff();
        open();
        assertEquals(activity.getString(R.string.net_unable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseClearsTheDragMarks() throws Exception {
        open();
        drag(-30, false);
        assertEquals(View.VISIBLE, markVisibility(R.id.imageView_pass));
        // Pausing hides the drag mark even though the finger was never lifted.
        controller.pause();
        assertEquals(View.GONE, markVisibility(R.id.imageView_pass));
    }

    @Test
    public void getUsersPagesAndSendsTheFields() throws Exception {
        open();
        UsersP[] pages = new UsersP[2];
        // A null page asks for page 1; a fields value of occupation leaves constellation null in
        // the answer.
        AppManager.getProtocolClient().getUsers(null, "occupation", p -> pages[0] = p);
        idleUntil(() -> pages[0] != null);
        assertEquals("设计师", pages[0].getList().get(0).getOccupation());
        assertNull(pages[0].getList().get(0).getConstellation());
        // Passing the first page asks for the page after it, here with an empty fields value.
        AppManager.getProtocolClient().getUsers(pages[0], "", p -> pages[1] = p);
        idleUntil(() -> pages[1] != null);
        assertEquals("105", pages[1].getList().get(0).getUid());
    }
}
