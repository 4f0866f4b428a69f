/*
 * Each Robolectric test starts from an empty Firebase state and can use shared helpers. Before
 * every test, reflection empties the database's static listener registrations and data, the
 * storage objects, and the auth users and passwords, then signs out. The helpers write, read and
 * count listeners at database paths, start activities, follow the intent an activity started and
 * click views. After acting, each database and UI helper runs the main looper until idle, so a
 * test can assert on results right after the call returns.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: fresh stand-ins for each test, and the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before each test of every subclass, so no test sees data, listeners, files or accounts
     * left by another. Static fields are read with a null owner, while FirebaseAuth's lists belong
     * to the instance that getInstance returns.
     */
    @Before
    public void freshStandIns() throws Exception {
        clear(FirebaseDatabase.class, null, "registrations");
        // The data field is set to null rather than emptied, so this step does not need it to be a
        // Map or Collection.
        field(FirebaseDatabase.class, "data").set(null, null);
        clear(StorageReference.class, null, "objects");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        clear(FirebaseAuth.class, auth, "users");
        clear(FirebaseAuth.class, auth, "passwords");
        // Signing out after clearing means getCurrentUser no longer returns a user from an earlier
        // test.
        auth.signOut();
    }

    /**
     * Finds a declared field of exactly this class, private ones included, and opens it for
     * reflective get and set. A wrong name throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The field must hold a Map or a Collection; any other type fails the cast with
     * ClassCastException. Pass null as owner for a static field.
     */
    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Object value = field(type, name).get(owner);
        if (value instanceof Map) ((Map<?, ?>) value).clear();
        else ((Collection<?>) value).clear();
    }

    /**
     * Mode 0 is MODE_PRIVATE. signIn stores the user name and id here under prefUsername and
     * prefUserId.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0);
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock, so tasks
     * posted with a delay stay queued.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due on the way, so
     * delayed posts and timers fire.
     */
    static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** A user signed up and logged in as LogIn leaves one: an account, Users/<uid> and the prefs. */
    static String signIn(String name, int coins) {
        // The next line reads getCurrentUser at once, so account creation must leave the user
        // signed in before it returns. Every account gets the password secret1.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.test", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("Name", name);
        user.put("Sex", "M");
        user.put("Coins", coins);
        user.put("Wins", 0);
        user.put("Loses", 0);
        user.put("Ongoing", 0);
        user.put("image", "default_pic_m");
        user.put("About", "AM Awesome!");
        write("Users/" + uid, user);
        // commit writes synchronously, so the prefs are stored before any activity started
        // afterwards reads them.
        prefs().edit().putString("prefUsername", name).putString("prefUserId", uid).commit();
        return uid;
    }

    static void write(String path, Object value) {
        // The task that setValue returns is not awaited; the idle that follows runs the listeners
        // the write triggers.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value at a path of the database stand-in, as a listener of the app would get it. */
    static Object read(String path) {
        // A one-element array lets the anonymous listener hand back its value, since it can only
        // capture effectively final locals. It stays null if the listener has not fired by the
        // time idle returns.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** How many live listeners the database stand-in holds at a path, whatever their query. */
    @SuppressWarnings("unchecked")
    static int listeners(String path) throws Exception {
        // Reads each registration's private query field and joins that Query's path segments with
        // slashes; for example, the segments Users, u1 and ActiveChatList give
        // "Users/u1/ActiveChatList". Only exact matches count, so listeners on a parent or child
        // path are left out.
        int n = 0;
        for (Object registration : (Collection<?>) field(FirebaseDatabase.class, "registrations").get(null)) {
            Field query = registration.getClass().getDeclaredField("query");
            query.setAccessible(true);
            if (String.join("/", (List<String>) field(Query.class, "path").get(query.get(registration))).equals(path)) n++;
        }
        return n;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, postCreate and resume, and makes it
        // visible. The idle then runs what those steps posted, such as database callbacks.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that an activity asked for last, as Android would. */
    static Activity follow(Activity from) throws Exception {
        // The started intent is reused as is, so its extras reach the new screen. If nothing was
        // started, next is null and the call fails with NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously; the idle then runs the work it
        // posted.
        activity.findViewById(id).performClick();
        idle();
    }
}
