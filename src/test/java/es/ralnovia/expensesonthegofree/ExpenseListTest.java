/*
 * Tests the trip expense screens. ShowExpenses is checked for its header, rows, hints and overflow
 * options, the screens they open, and row taps and long presses. Also covered: GroupExpenses
 * totals, the FloatingMenu actions on one expense, SplitExpenses balances, labels fitting on one
 * line, and pictures in AddEditExpenses from camera and gallery through rotation to storage. Data
 * is seeded straight into the database with the AppTest helpers, and screens are reopened to see
 * it. MediaProvider, registered under the media store authority, supplies the camera shot's path,
 * and jpeg writes real picture files of known size so a rotation shows as swapped width and
 * height.
 */
package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import es.ralnovia.expensesonthegofree.adapter.GroupExpenses;
import es.ralnovia.expensesonthegofree.dialog.ShowPictureDialog;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;

public class ExpenseListTest extends AppTest {

    private ShowExpenses show(long tripId) {
        // ShowExpenses reads the trip id from this extra. A screen is opened anew whenever newly
        // seeded data must appear.
        return start(ShowExpenses.class, new Intent().putExtra("PutShowExpenseinTrip_ID", tripId)).get();
    }

    private List<ExpenseInfo> expenses(long tripId) {
        // Oldest first by timestamp, so get(0) is the first expense stored.
        return dbh.getListOfExpensesfromTripID(db, tripId, "timeStamp", "ASC");
    }

    @Test
    public void showsHeaderRowsOverflowAndHints() {
        long rome = addTrip("Rome", 2, "User", "Ana");
        ShowExpenses list = show(rome);
        // An empty trip shows the options hint and a spent total starting with 0.
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutShowExpensesOptionsHint).getVisibility());
        assertTrue(text(list, R.id.textViewSpentExpenses).startsWith("0 "));

        addExpense(rome, 30, "User", "hotel");
        addExpense(rome, -5, "Ana", "refund");
        list = show(rome);
        assertTrue(text(list, R.id.textViewTripNameExpenses).startsWith("Rome"));
        assertTrue(text(list, R.id.textViewTripBudgetExpenses).contains("100"));
        // People are joined with " | " in the order they were added.
        assertEquals("User | Ana", text(list, R.id.textViewPeopleExpenses));
        // One expense of 30 and one entry of -5 give counts of 1 and 1, so the negative amount
        // counts as an income.
        assertEquals("1 " + list.getString(R.string.Expenses) + " & 1 " + list.getString(R.string.Incomes),
                text(list, R.id.textViewIncomesExpenses));
        LinearLayout rows = list.findViewById(R.id.linearLayoutShowExpensesList);
        String shown = shownTexts(rows);
        assertTrue(shown.contains("hotel") && shown.contains("refund"));
        // Once expenses exist, the options hint is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.layoutShowExpensesOptionsHint).getVisibility());

        // The first ImageButton in the hints layout closes it.
        all(list.findViewById(R.id.layoutShowHintsShowExpenses), ImageButton.class).get(0).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.layoutShowHintsShowExpenses).getVisibility());

        ScrollView scroll = list.findViewById(R.id.scrollViewListExpenses);
        // Counts scroll listeners on the view tree observer before two touches. Exactly one more
        // afterwards means a listener is added once, not on every touch.
        int listeners = scrollListeners(scroll);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        scroll.dispatchTouchEvent(touch);
        scroll.dispatchTouchEvent(touch);
        assertEquals(listeners + 1, scrollListeners(scroll));

        // The overflow button opens the options layout, and back with it open does not finish the
        // activity.
        tagged(list, "overflow").performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutOverflowOptionsExpenses).getVisibility());
        list.onBackPressed();
        assertFalse(list.isFinishing());
        String[][] screens = {{"newexpense", AddEditExpenses.class.getName()}, {"edittrip", AddEditTrip.class.getName()},
                {"map", MapActivity.class.getName()}, {"split", SplitExpenses.class.getName()}};
        // Each tagged option starts its screen. nextStarted pops the intent, so each check sees
        // only its own.
        for (String[] screen : screens) {
            tagged(list, screen[0]).performClick();
            Intent started = nextStarted(list);
            assertEquals(screen[1], started.getComponent().getClassName());
        }
        // The toast is reset each round so an earlier toast cannot satisfy the check.
        for (String premium : new String[] {"mail", "checklist", "graph"}) {
            ShadowToast.reset();
            tagged(list, premium).performClick();
            assertEquals(list.getString(R.string.Only_premium), ShadowToast.getTextOfLatestToast());
        }

        // findViewById returns the first row, the oldest expense. A tap opens the editor with that
        // expense's id, and a long press opens FloatingMenu.
        View first = list.findViewById(R.id.linearLayoutAllExpenseRow);
        first.performClick();
        Intent edit = nextStarted(list);
        assertEquals(expenses(rome).get(0).mID, edit.getLongExtra("PutAddExpenseinExpense_ID", 0));
        assertTrue(first.performLongClick());
        assertEquals(FloatingMenu.class.getName(), nextStarted(list).getComponent().getClassName());
        // No further intent was recorded, so each gesture started exactly one screen.
        assertNull(nextStarted(list));
    }

    private static int scrollListeners(View view) {
        // Reads the observer's private listener list by reflection; a null list counts as zero
        // listeners.
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnScrollChangedListeners");
        return listeners == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupTotalsAndRowsShowWhatTheyHold() throws Exception {
        // A standalone group header; its convert view holds the value label and the
        // reference-value label.
        GroupExpenses group = new GroupExpenses(app, 0, "May", 0, true);
        TextView value = group.mConvertView.findViewById(R.id.textViewGroupValueRow);
        TextView ref = group.mConvertView.findViewById(R.id.textViewGroupRefValueRow);
        int normal = value.getCurrentTextColor();
        // When the value and currency equal the reference ones, the reference label is hidden.
        // With 10 EUR against 11 USD it is shown, and the value keeps its normal colour.
        group.updateValueText(-5, "USD", 2, -5, "USD", 2);
        assertEquals(View.GONE, ref.getVisibility());
        group.updateValueText(10, "EUR", 2, 11, "USD", 2);
        assertEquals(normal, value.getCurrentTextColor());
        assertEquals(View.VISIBLE, ref.getVisibility());

        long rome = addTrip("Rome", 2, "User");
        // A .jpg whose bytes are plain text; the list must show its thumbnail button as INVISIBLE.
        File notAPicture = new File(app.getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not an image".getBytes());
        }
        ExpenseInfo e = expense(5, "User", "ticket");
        e.mPictureData = notAPicture.getPath();
        store(rome, e);
        ShowExpenses list = show(rome);
        assertEquals(View.INVISIBLE, all(list.findViewById(R.id.linearLayoutShowExpensesList), ImageButton.class).get(0).getVisibility());
    }

    @Test
    public void expenseMenuEditsDuplicatesAndRemovesAfterConfirmation() throws Exception {
        long rome = addTrip("Rome", 2, "User");
        // An empty audio file attached to the expense must still exist after one of the two
        // expenses is removed.
        File audio = new File(app.getCacheDir(), "hotel.3gp");
        audio.createNewFile();
        ExpenseInfo hotel = expense(30, "User", "hotel");
        hotel.mAudioData = audio.getPath();
        long id = store(rome, hotel);
        Intent menuIntent = new Intent().putExtra("MenuTrip_ID", rome).putExtra("MenuExpense_ID", id);
        // The menu gets both trip and expense ids, and its title reads the expense label followed
        // by the trip name.
        FloatingMenu menu = start(FloatingMenu.class, menuIntent).get();
        assertEquals(menu.getString(R.string.Expense_of) + " Rome", text(menu, R.id.textViewFloatingMenuTitle));
        withText(menu.getWindow().getDecorView(), android.widget.TextView.class, "Edit").performClick();
        Intent edit = nextStarted(menu);
        assertEquals(AddEditExpenses.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("PutAddExpenseinExpense_ID", 0));

        menu = start(FloatingMenu.class, menuIntent).get();
        // Duplicating adds a second expense of 30, so the trip's spent total goes from 30 to 60.
        menu.findViewById(R.id.linearLayoutFloatingMenuDuplicate).performClick();
        assertEquals(2, expenses(rome).size());
        assertEquals(60f, dbh.getTripInfoFromNameorID(db, "", rome).mSpent, 0);

        menu = start(FloatingMenu.class, menuIntent).get();
        // The negative button of the confirmation keeps both expenses. Only the positive one
        // removes an expense, bringing spent back to 30.
        withText(menu.getWindow().getDecorView(), android.widget.TextView.class, "Remove").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, expenses(rome).size());
        withText(menu.getWindow().getDecorView(), android.widget.TextView.class, "Remove").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, expenses(rome).size());
        assertEquals(30f, dbh.getTripInfoFromNameorID(db, "", rome).mSpent, 0);
        assertTrue(audio.exists());
    }

    @Test
    public void splitsWhatEachPaidIntoWhatEachOwesOrReceives() {
        // Three people and 90 spent in total make 30 each. The one who paid 60 receives 30, the
        // one who paid 30 is clear, and the one who paid nothing owes 30.
        long rome = addTrip("Rome", 2, "User", "Ana", "Bo");
        addExpense(rome, 60, "User", "hotel");
        addExpense(rome, 30, "Ana", "dinner");
        SplitExpenses split = start(SplitExpenses.class, new Intent().putExtra("splitExpensesTripID", rome)
                .putExtra("splitExpensesTripName", "Rome")).get();
        ListView list = split.findViewById(R.id.listViewSplitExpenses);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are rendered through the adapter, so all of them are read regardless of the
            // list's height.
            rows.append(shownTexts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        String r = rows.toString();
        assertTrue(r, r.contains("User " + split.getString(R.string.receives) + " 30"));
        assertTrue(r, r.contains("Ana " + split.getString(R.string.stays_clear)));
        assertTrue(r, r.contains("Bo " + split.getString(R.string.owes) + " 30"));
    }

    /** The camera app's media store, as far as the expense screen reads and cleans it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The path returned in the query row, set by the test before the camera result is
         * delivered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Insert hands back the given uri with id 1 appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Each query returns one row, the path and id 1, whatever the selection or order.
            // MatrixCursor.addRow throws unless the projection has exactly two columns.
            rows.addRow(new Object[] {path, 1L});
            return rows;
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill; only the size matters for the rotation check.
        picture.eraseColor(Color.BLUE);
        // Creates the parent folders so opening the output stream does not fail when they are
        // missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Each label that the window shows stands whole on one line. */
    private static void assertWhole(View window) {
        // Pending main-looper work runs first, so the labels are laid out before their line counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView label : all(window, TextView.class)) {
            // Only shown, non-empty labels count. Each must take exactly one line, and a failure
            // names the label's text.
            if (label.isShown() && label.length() > 0) assertEquals(label.getText().toString(), 1, label.getLineCount());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menusAndExtrasDialogShowEveryLabelWhole() {
        long rome = addTrip("Rome", 2, "User", "Ana");
        long hotel = addExpense(rome, 30, "User", "hotel");
        // The menu for a trip alone and the menu for one expense must both keep every label on one
        // line.
        assertWhole(start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", rome)).get().getWindow().getDecorView());
        assertWhole(start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", rome).putExtra("MenuExpense_ID", hotel))
                .get().getWindow().getDecorView());
        AddEditExpenses add = start(AddEditExpenses.class, ExpenseTest.newExpense(rome, 0)).get();
        // Turning tip on and pressing the tip button opens a dialog whose labels are checked too.
        add.findViewById(R.id.toggleButtonTip).performClick();
        add.findViewById(R.id.buttonEditExpensesTip).performClick();
        assertWhole(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraAndGalleryPicturesArePreviewedRotatedAndStored() throws Exception {
        // Registers MediaProvider for the media store, so the camera flow's inserts and queries
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        long rome = addTrip("Rome", 2, "User");
        addExpense(rome, 5, "User", "no picture");
        // An editor opened this way has already asked for a camera capture, which is read as the
        // next intent started for a result.
        AddEditExpenses add = start(AddEditExpenses.class, ExpenseTest.newExpense(rome, 2)).get();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageView preview = add.findViewById(R.id.imageSelectedImage);
        // No picture yet, so the preview has no height. After the result for the 400x300 shot it
        // must be taller than zero.
        assertEquals(0, preview.getHeight());
        File shot = jpeg(new File(app.getCacheDir(), "camera.jpg"), 400, 300);
        MediaProvider.path = shot.getPath();
        // The camera result carries null data. The picture is found through the media store, whose
        // query returns the path set just above.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.getHeight() > 0);

        // The camera picture is removed before one is picked from the gallery.
        add.findViewById(R.id.buttonRemovePicture).performClick();
        add.findViewById(R.id.buttonExpensesSelectPicture).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 300x200 JPEG is re-encoded as PNG and registered as the stream of the picked uri, so
        // the screen reads it through the content resolver.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(jpeg(new File(app.getCacheDir(), "gallery.jpg"), 300, 200).getPath())
                .compress(Bitmap.CompressFormat.PNG, 100, bytes);
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes.toByteArray()));
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        add.findViewById(R.id.imageSelectedImage).performClick();
        ShowPictureDialog dialog = (ShowPictureDialog) ShadowDialog.getLatestDialog();
        Bitmap before = ((android.graphics.drawable.BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageViewShowPictureDialog)).getDrawable()).getBitmap();
        // Size before rotation. After one right turn and a save, the stored file must have width
        // and height swapped.
        int width = before.getWidth(), height = before.getHeight();
        dialog.findViewById(R.id.imageButtonRotateRightDialog).performClick();
        dialog.findViewById(R.id.buttonSaveShowImageDialog).performClick();

        // An amount is typed before saving.
        ExpenseTest.type(add, "9");
        tagged(add, "save").performClick();
        // Index 1, because the expense seeded earlier has the earlier timestamp.
        String stored = expenses(rome).get(1).mPictureData;
        Bitmap saved = BitmapFactory.decodeFile(stored);
        assertEquals(height, saved.getWidth());
        assertEquals(width, saved.getHeight());

        ShowExpenses list = show(rome);
        List<ImageButton> thumbs = all(list.findViewById(R.id.linearLayoutShowExpensesList), ImageButton.class);
        // The expense without a picture shows an invisible thumbnail, and the one with the rotated
        // picture shows a visible one.
        assertEquals(View.INVISIBLE, thumbs.get(0).getVisibility());
        assertEquals(View.VISIBLE, thumbs.get(1).getVisibility());
    }
}
