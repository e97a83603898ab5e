/*
 * Drives log-in, log-out, back navigation, exit and the toolbar options menu of the main screen.
 * Screens are tracked through GlobalData.currentFragment and the fragmentStack of earlier codes;
 * menu items push the current code and open a new one, while back pops codes and shows or hides
 * the back arrow, and asks to exit once the stack is empty. Log-in is reached by clicking the
 * toolbar's log-in text and replaying the started intent; answers to dialogs are given through
 * MaterialDialog's action buttons. Exit and log-out are checked by the started splash, the
 * finishing activity, the cleared session and a cancelled refresh timer.
 */
package com.zenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvitec.Activity.LoginActivity;
import com.zenvitec.Activity.Splash_Activity;
import com.zenvitec.Fragment.Agenda_Fragment;
import com.zenvitec.Fragment.RequestMeetingModule.RequestMettingFragment;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SessionManager;

import java.util.Arrays;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out, back and exit, options menu. */
public class NavigationTest extends AppTestBase {

    @Test
    public void loginFromToolbarSignsInAndReopensMainLoggedIn() throws Exception {
        // Nobody is logged in, so the toolbar shows the log-in text that loginScreen clicks.
        eventChosen("2");
        LoginActivity login = loginScreen();
        signIn(login, "alice@example.com", "secret1");
        // Log-in completes on the server's reply, so the test waits on the session rather than a
        // fixed time.
        waitFor(() -> session.isLoggedIn());
        assertEquals("secret1", server.lastRequest("api/login").get("password"));
        assertEquals("u1", session.getUserId());
        // On success the log-in screen starts a new main screen, which is opened here and must
        // show the user's name instead of the log-in text.
        Intent next = nextStarted(login);
        assertEquals(Master_MainActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        assertEquals(View.GONE, Master_MainActivity.loginText.getVisibility());
        assertEquals("Alice Martin", Master_MainActivity.usernameText.getText().toString());
    }

    @Test
    public void loginRefusedMarksEmptyFieldsAndToastsServerMessage() throws Exception {
        eventChosen("2");
        LoginActivity login = loginScreen();
        // Each empty field gets its own error and sends nothing; the request log is only checked
        // after both empty cases.
        signIn(login, "", "secret1");
        assertEquals("Please Enter Email", login.emailInput.getError().toString());
        signIn(login, "alice@example.com", "");
        assertEquals("Please Enter Password", login.passwordInput.getError().toString());
        assertNull(server.lastRequest("api/login"));
        signIn(login, "alice@example.com", "wrong");
        // The toast carries the server's refusal message.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());
        assertNull(nextStarted(login));
    }

    @Test
    public void logoutFromMenuClearsSessionAndReturnsToSplash() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        Master_MainActivity main = launch();
        waitForRequest("api/events");
        select(main, R.id.logout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps the session as it was.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(session.isLoggedIn());
        select(main, R.id.logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getUserId());
        assertStartedSplash(main);
        assertEquals(app.getString(R.string.afterlogout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutRequiredClearsSessionOnResumeOnlyWhenLoggedIn() throws Exception {
        eventChosen("2");
        ActivityController<Master_MainActivity> controller = launchController();
        // Set after launch, so it only acts on the resume that follows.
        SessionManager.logoutRequired = true;
        // Pausing then resuming runs onResume again, where the flag is checked.
        controller.pause().resume();
        // Nobody is logged in: the flag stays for the next resume.
        assertTrue(SessionManager.logoutRequired);
        assertNull(nextStarted(controller.get()));
        // Once logged in, the next resume clears the session, resets the flag and starts the
        // splash.
        loggedInAs("u1");
        controller.pause().resume();
        assertFalse(session.isLoggedIn());
        assertFalse(SessionManager.logoutRequired);
        assertStartedSplash(controller.get());
    }

    @Test
    public void backPopsToPreviousScreenThenExitOnRootStopsTimerLogsOutAndFinishes() throws Exception {
        loggedInAs("u1");
        eventChosen("1");
        Master_MainActivity main = launch();
        waitForRequest("api/demo_events");
        // Opening check-in pushes the news code 1 onto the stack; the back arrow pops it back.
        select(main, R.id.itm_checkIn);
        main.findViewById(R.id.img_backArrow).performClick();
        assertEquals(1, GlobalData.currentFragment);
        // With the stack empty again, back asks to exit instead of popping.
        main.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exitfromAppTitle), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertExited(main);
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void backArrowFollowsEventTypeCodesAndRootAsksToExit() throws Exception {
        // Event 1 has root 1, with 93 hiding the arrow and 96 showing it; event 2 has root 26 with
        // the two codes swapped.
        popAndCheckArrow("1", 1, 93, 96);
        popAndCheckArrow("2", 26, 96, 93);
    }

    @Test
    public void optionsMenuPushesCodesAndRequestMeetingOpensForMeetingRole() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        Master_MainActivity main = launch();
        // Each pair is a menu item and the code it must set; the code it leaves goes on top of the
        // stack, and request meeting comes last so its screen is the one checked after the loop.
        int[][] items = {{R.id.itm_checkIn, 56}, {R.id.order, 47}, {R.id.item, 50}, {R.id.item_beacon, 71},
                {R.id.item_reuqestMeeting, 75}};
        for (int[] item : items) {
            int before = GlobalData.currentFragment;
            select(main, item[0]);
            assertEquals(item[1], GlobalData.currentFragment);
            assertEquals(before, (int) GlobalData.fragmentStack.peek());
        }
        assertTrue(screen(main) instanceof RequestMettingFragment);
        assertTrue(item(main, R.id.logout).isVisible());
    }

    @Test
    public void requestMeetingNeedsRole7AndMeetingAccess() throws Exception {
        // The rows are changed before loggedInAs copies them, so meeting_access lands in each
        // user's session: u1 is off, u2 is on.
        seed("users", "user_id", "u1").put("meeting_access", "0");
        seed("users", "user_id", "u2").put("meeting_access", "1");
        eventChosen("2");
        // Both users are refused: nothing is pushed, meetingStatus stays empty and the agenda
        // remains.
        for (String user : new String[]{"u1", "u2"}) {
            loggedInAs(user);
            Master_MainActivity main = launch();
            int depth = GlobalData.fragmentStack.size();
            select(main, R.id.item_reuqestMeeting);
            assertEquals("", main.meetingStatus);
            assertEquals(26, GlobalData.currentFragment);
            assertEquals(depth, GlobalData.fragmentStack.size());
            assertTrue(screen(main) instanceof Agenda_Fragment);
        }
    }

    private void popAndCheckArrow(String event, int root, int hidden, int shown) throws Exception {
        eventChosen(event);
        Master_MainActivity main = launch();
        // Builds a deeper history by hand: root first, then the hidden and shown codes, then 84 on
        // top, with 95 as the current code.
        GlobalData.fragmentStack.addAll(Arrays.asList(root, hidden, shown, 84));
        GlobalData.currentFragment = 95;
        // Dialogs shown so far are counted, so the four pops can be shown to open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Each pair is the code expected after one back and the arrow's visibility then; for event
        // 1: 95 to 84 shows the arrow, to 96 shows it, to 93 hides it, to 1 hides it.
        int[][] pops = {{84, View.VISIBLE}, {shown, View.VISIBLE}, {hidden, View.INVISIBLE}, {root, View.INVISIBLE}};
        for (int[] pop : pops) {
            main.onBackPressed();
            assertEquals(pop[0], GlobalData.currentFragment);
            assertEquals(pop[1], main.backArrow.getVisibility());
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The stack is now empty, so this back keeps the root code and only shows the exit dialog.
        main.onBackPressed();
        assertEquals(root, GlobalData.currentFragment);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertExited(main);
    }

    private static void assertExited(Master_MainActivity main) {
        assertTrue(GlobalData.fragmentStack.isEmpty());
        // A cancelled Timer refuses new tasks.
        assertThrows(IllegalStateException.class, () -> main.refreshTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
        // Finishing is the last sign of exit, after the empty stack and the cancelled timer.
        assertTrue(main.isFinishing());
    }

    private LoginActivity loginScreen() {
        Master_MainActivity main = launch();
        Master_MainActivity.loginText.performClick();
        Intent intent = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed to build the log-in screen the main screen asked for.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        login.emailInput.setText(email);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static MenuItem item(Master_MainActivity main, int id) {
        // Items are looked up in the toolbar's menu, so findItem gives null for an id the app did
        // not put there.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void select(Master_MainActivity main, int id) {
        // Calls the handler directly instead of clicking, then settles so dialogs, fragments and
        // requests it started are in place.
        main.onOptionsItemSelected(item(main, id));
        settle();
    }

    private static void assertStartedSplash(Master_MainActivity main) {
        assertEquals(Splash_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
