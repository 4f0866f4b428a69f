/*
 * Drives the account screens through Robolectric as a user would: it types into fields, clicks
 * views, and follows the activity each step starts. It then checks toasts, stored preferences and
 * database records, using helpers inherited from AppTest. The tests cover a successful sign-up and
 * each sign-up refusal, log-in, the wrong-password and forgot-password paths, and changing a
 * password. The password change runs against a GameServer started on a temporary directory and
 * reached through the serverUrl preference. stopServer runs after every test, so a started server
 * never outlives its test.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /**
     * Set only by the change-password test; it stays null elsewhere, which stopServer allows for.
     */
    private GameServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field); // a user's typing focuses the field
        field.setText(text);
    }

    /** Clicks the view showing this text, as a user's tap on it. */
    private static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Uses the first view found. If none shows the text, get(0) throws and the test fails;
        // idle then runs what the click posted.
        found.get(0).performClick();
        idle();
    }

    private static signUp fillSignUp(String name, String email, String pass, String confirm) {
        signUp form = start(signUp.class);
        type(form, R.id.userNameId, name);
        type(form, R.id.emailId, email);
        type(form, R.id.passwordId, pass);
        type(form, R.id.comfirmPassEditTextId, confirm);
        return form;
    }

    /** Waits for an AsyncTask's answer to reach the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // At most 400 rounds of 25 ms, about ten seconds. On timeout it returns without failing,
        // and the assertion after it reports the problem.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void signUpCreatesAccountAndProfileThenOpensLogInWithTheEmail() throws Exception {
        // The capital letter and trailing space in "Ada_1 " check that the stored name is trimmed
        // and lower-cased to "ada_1".
        signUp form = fillSignUp("Ada_1 ", "ada@mail.test", "secret1", "secret1");
        click(form, R.id.femaleRadioId);
        click(form, R.id.checkBoxId);
        click(form, R.id.signUpButtonId);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        assertEquals("ada_1", user.get("Name"));
        assertEquals("F", user.get("Sex"));
        // Integers read back from Firebase arrive as Long, hence 1000L and 0L.
        assertEquals(1000L, user.get("Coins"));
        assertEquals(0L, user.get("Wins"));
        assertEquals("default_pic_f", user.get("image"));
        assertEquals("ada_1", prefs().getString("prefUsername", null));
        LogIn login = (LogIn) follow(form);
        assertEquals("ada@mail.test", ((TextView) login.findViewById(R.id.editTextUsernameId)).getText().toString());
    }

    @Test
    public void signUpRefusesTakenNameMismatchedPasswordsMissingSexOrTerms() {
        // With bob already stored, typing "Bob" must clash after lower-casing; signing out first
        // makes the form run as a new visitor.
        signIn("bob", 1000);
        FirebaseAuth.getInstance().signOut();
        signUp form = fillSignUp("Bob", "other@mail.test", "secret1", "secret1");
        click(form, R.id.maleRadioId);
        click(form, R.id.checkBoxId);
        click(form, R.id.signUpButtonId);
        assertEquals("USERNAME ALREADY EXISTS", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The name is fixed and only the confirmation changed, so the password check is the only
        // one that can fail.
        type(form, R.id.userNameId, "carl");
        type(form, R.id.comfirmPassEditTextId, "secret2");
        click(form, R.id.signUpButtonId);
        assertEquals("PASSWORD AND COMFIRM PASSWORD DIDN'T MATCH", ShadowToast.getTextOfLatestToast());

        // A fresh form has no sex selected, so that check fails first.
        form = fillSignUp("carl", "carl@mail.test", "secret1", "secret1");
        click(form, R.id.checkBoxId);
        click(form, R.id.signUpButtonId);
        assertEquals("Male or Female?", ShadowToast.getTextOfLatestToast());
        // This second checkbox click unticks the box ticked above, leaving only the terms check to
        // fail.
        click(form, R.id.maleRadioId);
        click(form, R.id.checkBoxId);
        click(form, R.id.signUpButtonId);
        assertEquals("Have to agree to terms to proceed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void logInStoresTheUserAndOpensTheHub() throws Exception {
        String uid = signIn("ada", 1000);
        FirebaseAuth.getInstance().signOut();
        // Clearing preferences shows that log-in itself writes prefUsername and prefUserId.
        prefs().edit().clear().commit();

        LogIn login = start(LogIn.class);
        type(login, R.id.editTextUsernameId, "ada@mail.test");
        type(login, R.id.passtextId, "secret1");
        press(login, "Login");
        assertEquals("ada", prefs().getString("prefUsername", null));
        assertEquals(uid, prefs().getString("prefUserId", null));
        assertTrue(follow(login) instanceof online);
    }

    @Test
    public void tapsWithNoFieldFocusedLeaveTheKeyboardAndLogInAfterSignUpOpensTheHub() throws Exception {
        // Tapping the body before any field has focus runs the keyboard-hiding path with nothing
        // focused.
        body(start(signUp.class)).performClick();
        signUp form = fillSignUp("ada", "ada@mail.test", "secret1", "secret1");
        click(form, R.id.maleRadioId);
        click(form, R.id.checkBoxId);
        click(form, R.id.signUpButtonId);
        // Nothing is typed on this LogIn screen, so the log-in relies on what sign-up left in it.
        LogIn login = (LogIn) follow(form);
        body(login).performClick();
        press(login, "Login");
        assertTrue(follow(login) instanceof online);
    }

    /** The view under a screen's fields, whose tap hides the keyboard. */
    private static View body(Activity activity) {
        // Depends on the layout's nesting: the first child of the first child of the content
        // frame.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void wrongPasswordShowsWhyAndForgotPasswordMailsOnlyAKnownEmail() throws Exception {
        signIn("ada", 1000);
        FirebaseAuth.getInstance().signOut();
        LogIn login = start(LogIn.class);
        type(login, R.id.editTextUsernameId, "ada@mail.test");
        type(login, R.id.passtextId, "wrong1");
        press(login, "Login");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed.The password is invalid"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgotPasswordTv).getVisibility());

        click(login, R.id.forgotPasswordTv);
        forgotPassword forgot = (forgotPassword) follow(login);
        // With the email field empty, the request is refused and only the prompt is shown.
        click(forgot, R.id.forgotSendButtonId);
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.forgotEmailId, "nobody@mail.test");
        click(forgot, R.id.forgotSendButtonId);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not sent: There is no user record"));
        type(forgot, R.id.forgotEmailId, "ada@mail.test");
        click(forgot, R.id.forgotSendButtonId);
        assertEquals("A password reset mail was sent to ada@mail.test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOffersChangePasswordWhichTheGameServerChecksAndSaves() throws Exception {
        File data = Files.createTempDirectory("gameserver").toFile();
        // Seeds the server's password store with ada's old password; the same file is read at the
        // end to find the new one.
        Files.write(new File(data, "passwords.properties").toPath(), "ada=old123\n".getBytes());
        server = GameServer.start(data);
        // Points the app at the local server; serverUrl.of puts this scheme and host into the
        // app's URLs.
        prefs().edit().putString("serverUrl", server.url()).commit();
        signIn("ada", 1000);

        MainActivity home = start(MainActivity.class);
        click(home, R.id.settingsButtonId);
        Settings settings = (Settings) follow(home);
        click(settings, R.id.changePasswordButtonId);
        changePassword change = (changePassword) follow(settings);
        type(change, R.id.editTextPresentPass, "bad");
        type(change, R.id.newPassId, "new456");
        type(change, R.id.ComfirmPass, "new456");
        press(change, "Change");
        // The answer comes from a background request, so the test polls for the toast instead of
        // asserting at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Present password is wrong", ShadowToast.getTextOfLatestToast());

        type(change, R.id.editTextPresentPass, "old123");
        press(change, "Change");
        waitFor(() -> "Password successfully changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(new File(data, "passwords.properties").toPath())).contains("ada=new456"));

        // With the stored username removed, Settings must hide the change-password button.
        prefs().edit().remove("prefUsername").commit();
        click(home, R.id.settingsButtonId);
        assertEquals(View.GONE, follow(home).findViewById(R.id.changePasswordButtonId).getVisibility());
    }

    @Test
    public void changePasswordWithNoStoredUsernameOpensLogIn() throws Exception {
        changePassword change = start(changePassword.class);
        assertTrue(change.isFinishing());
        assertTrue(follow(change) instanceof LogIn);
    }
}
