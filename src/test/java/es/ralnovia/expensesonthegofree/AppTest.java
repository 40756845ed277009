/*
 * Shared setup for the Robolectric tests. Before each test it starts a local RateServer, stores
 * its host under the "rate_host" preference so the app's rate lookups reach it, opens the app
 * database and starts ExpensesOnTheGoLite. After each test it closes the database and stops the
 * server. Subclasses seed trips and expenses through the same dbh and db, drive activities with
 * start and nextStarted, and read screens with the view-walking helpers all, withText and
 * shownTexts. settle pumps the AsyncTask pool and the main looper so background rate lookups
 * finish before assertions run.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;
import ratestub.RateServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the rate stand-in on this machine, the app's database, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RateServer rates;
    protected Context app;
    protected ExpDataBase dbh;
    protected SQLiteDatabase db;

    @Before
    public void startRateServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rates = new RateServer();
        // commit writes synchronously, so the preference is in place before the activity started
        // below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rate_host", rates.host()).commit();
        dbh = new ExpDataBase(app);
        db = dbh.getWritableDatabase();
        // Each test body begins after the launcher activity has been set up against the server and
        // database prepared above.
        start(ExpensesOnTheGoLite.class, new Intent());
    }

    @After
    public void stopRateServer() {
        db.close();
        rates.stop();
    }

    /** A trip in the reference currency (USD here) with the given people; returns its id. */
    protected long addTrip(String name, int status, String... people) {
        TripInfo trip = new TripInfo();
        trip.mID = -1;
        trip.mName = name;
        trip.mStatus = status;
        trip.mN_people = people.length;
        // The id returned here keys the people rows and the budget row added below.
        long id = dbh.addorUpdateToTripsDB(app, db, trip);
        for (String person : people) dbh.addToPeople(db, person, "None", id);
        // Every seeded trip gets a USD budget of 100, which the expense list header is expected to
        // show.
        dbh.addToCurrBudgets(db, "USD", 100, 0, id);
        return id;
    }

    /** An expense (negative: an income) in the reference currency; returns its id. */
    protected long addExpense(long tripId, float amount, String person, String comment) {
        return store(tripId, expense(amount, person, comment));
    }

    protected static ExpenseInfo expense(float amount, String person, String comment) {
        ExpenseInfo e = new ExpenseInfo();
        // Local and reference currency are both USD at rate 1, so local and reference values
        // match. A later change of reference currency then shows only the conversion it applies.
        e.mLocalCurrency = e.mRefCurrency = "USD";
        e.mRef_Local_rate = 1;
        e.mLocalValue = e.mRefValue = amount;
        e.mPeople = person;
        e.mComment = comment;
        e.mTimestamp = System.currentTimeMillis();
        e.mCategory = "Transportation";
        e.mSubCategory = "Taxi";
        e.mIconID = R.drawable.cat_moving_fueltank;
        return e;
    }

    protected long store(long tripId, ExpenseInfo e) {
        ArrayList<ExpenseInfo> list = new ArrayList<ExpenseInfo>();
        list.add(e);
        dbh.addToExpenses(app, db, tripId, list);
        // Sorting by EXP_ID descending makes element 0 the row with the highest id, taken as the
        // one just stored.
        ArrayList<ExpenseInfo> stored = dbh.getListOfExpensesfromTripID(db, tripId, ExpDataBase.EXP_ID, "DESC");
        return stored.get(0).mID;
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity has a
        // laid-out window when this returns.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    protected static Intent nextStarted(Activity activity) {
        // Pops the next recorded intent from the shadow's queue. Repeated calls return successive
        // starts, and null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Every view of the given class under root, in drawing order. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Pre-order walk: a view is listed before its children, so get(0) is the first match in
        // layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first view of the given class whose text is the given one. */
    protected static <T extends TextView> T withText(View root, Class<T> type, String text) {
        // Only an exact match on the whole text counts. No match fails the test, naming the class
        // and the text.
        for (T view : all(root, type)) if (view.getText().toString().equals(text)) return view;
        throw new AssertionError("no " + type.getSimpleName() + " shows " + text);
    }

    /** Lets background tasks (the rate lookups) finish and the main looper run for the given time. */
    protected static void settle(long seconds) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at least 20 rounds of 25 ms (half a second) and keeps going while the pool has
        // active tasks, up to 400 rounds (ten seconds). && binds tighter than ||, so the 400 cap
        // limits only the active-task condition.
        for (int i = 0; i < 20 || pool.getActiveCount() > 0 && i < 400; i++) {
            Thread.sleep(25);
            // Each round runs the main-looper work that is due, such as the results of finished
            // tasks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then advances the looper clock by the given seconds so delayed posts fire; settle(0)
        // adds no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** All texts that a view tree shows, one line each. */
    protected static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is INVISIBLE or GONE adds nothing, and neither do its children, because the
        // recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        // EditText and Button are TextViews too, so their texts are listed as well.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
