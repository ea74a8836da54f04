/*
 * Tests of the home book list: books chosen by the user's age, a picked level that is kept, books
 * opened by activation state, list items rebound to new data, and an empty reply clearing the
 * list. The helpers walk the whole view tree from the window's decor view. all flattens that tree,
 * shown collects the visible TextView texts, view finds the first TextView with an exact text, and
 * highlighted finds the Level label that has a background. openBook and clickRow tap list rows by
 * having the adapter build the row and then calling performItemClick. The class runs with a
 * 1600dp-high screen qualifier.
 */
package app.com.xiaeneducation.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.activatSubject1.ActivationTest;
import app.com.xiaeneducation.subject.object.GetMainJson;
import app.com.xiaeneducation.subject.object.Subject;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;
import app.com.xiaeneducation.user.InputUserMsgActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Config(qualifiers = "h1600dp")
public class BooksTest extends AppTest {
    /** J10: a new user of 7 gets the third level's books; a picked level swaps and is kept; a book not activated opens
     *  its course detail, an activated one its units. */
    @Test
    public void booksByLevel() {
        // A new user logs in and is sent to the user info form.
        Activity login = AppRun.login(AppRun.PHONE);
        Activity form = AppRun.next(InputUserMsgActivity.class);
        AppRun.activate("b11", "s1", "b11u1");
        // Waits until the birthday field has a click listener, because tapping it earlier opens no
        // date dialog.
        AppRun.until(() -> form.findViewById(R.id.etBirthdy) != null && form.findViewById(R.id.etBirthdy).hasOnClickListeners());
        ((EditText) form.findViewById(R.id.etName)).setText("Tom");
        form.findViewById(R.id.etBirthdy).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth year seven years back; month 2 is March, because Calendar months count from 0.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 7, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run on the main looper before the form is submitted.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.butSure).performClick();
        ShadowLooper.idleMainLooper();
        HSubjectActivity home = AppRun.next(HSubjectActivity.class);
        AppRun.until(() -> shown(home).contains("Food and Drinks"));
        List<String> texts = shown(home);
        // The level 3 books are listed, and level 1's "My Family" is not.
        assertTrue(texts.toString(), home.findViewById(R.id.mTitle).isShown() && texts.contains("Seasons") && !texts.contains("My Family"));
        assertTrue(texts.contains("Hello, Friends") && texts.contains("At School")); // recommend cards
        assertEquals("Level 3", highlighted(home));

        view(home, "Level 1").performClick();
        AppRun.until(() -> shown(home).contains("My Family"));
        assertEquals("Level 1", highlighted(home));
        // The saved level is counted from 0, so Level 1 is stored as 0.
        assertEquals(0, Share.getUserSetting(home).getSelectLevel());
        assertTrue(!shown(home).contains("Seasons"));

        View card = view(home, "At School"); // a recommend card
        while (card.getId() != R.id.panel) card = (View) card.getParent();
        card.performClick();
        // A recommended book that is not activated opens its course detail.
        AppRun.until(() -> ActivationTest.detailCame(home));
        home.onBackPressed();
        AppRun.until(() -> shown(home).contains("My Family"));
        // After going back, the picked level is still Level 1.
        assertEquals("Level 1", highlighted(home));
        // This book belongs to the activated course b11, so it opens its unit list.
        openBook(home, "Hello, Friends");
        AppRun.until(() -> home.getCurrentFragment() instanceof UnitListFragment);

        // Rows rebound to a new item show it: each subject once in the menu, the new item's cards in the pager.
        View row = LayoutInflater.from(home).inflate(R.layout.item_subject_select, null);
        HSubjectSelectItem subjects = new HSubjectSelectItem(new Subject[]{new Subject(), new Subject()}, null);
        subjects.load(row, home);
        subjects.fillData(subjects);
        subjects.fillData(subjects);
        // Two fills with the same two subjects leave two menu items, not four.
        assertEquals(2, ((Toolbar) row.findViewById(R.id.mTitle)).getMenu().size());
        View cards = LayoutInflater.from(home).inflate(R.layout.item_top_card, null);
        HTopCardItem pager = new HTopCardItem();
        pager.load(cards, home);
        pager.fillData(new HTopCardItem(new Book[]{new Book()}, null));
        pager.fillData(new HTopCardItem(new Book[]{new Book(), new Book()}, null));
        // The pager's count follows the latest item, two books, and not the first one.
        assertEquals(2, ((ViewPager) cards.findViewById(R.id.viewPager)).getAdapter().getCount());

        // A reply with no subjects after the list was shown empties the list.
        home.onBackPressed();
        HSubjectFragment books = Screen.top(home, HSubjectFragment.class);
        GetMainJson none = new GetMainJson();
        none.setStatus("success");
        none.setSubjects(new Subject[0]);
        // Sets the fragment's private reply to a successful one with zero subjects and runs its
        // handler directly.
        ReflectionHelpers.setField(books, "getMainJson", none);
        ReflectionHelpers.callInstanceMethod(books, "handData");
        assertEquals(0, Screen.list(home).getCount());
    }

    /** As AppRun.home; also the host pauses the login screen the app left (Robolectric does not), which ends its
     *  code countdown thread (it would post into the next test). */
    public static void openBook(Activity a, String name) {
        ListView list = a.findViewById(R.id.contentListView);
        // Only Book items are compared by name; if none matches, an AssertionError naming the book
        // is thrown.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Book && name.equals(((Book) list.getItemAtPosition(i)).getName())) {
                clickRow(a, i);
                return;
            }
        throw new AssertionError(name);
    }

    /** Taps row i of the page's list. */
    public static void clickRow(Activity a, int i) {
        ListView list = a.findViewById(R.id.contentListView);
        // The row view is built by the adapter, and its position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Returns the first "Level…" label with the textView id that has a background, or null if
     * there is none.
     */
    static String highlighted(Activity a) {
        for (View v : all(a.getWindow().getDecorView()))
            if (v.getId() == R.id.textView && v.getBackground() != null && ((TextView) v).getText().toString().startsWith("Level"))
                return ((TextView) v).getText().toString();
        return null;
    }

    /**
     * Returns the first match in depth-first order, and throws an AssertionError naming the text
     * if there is none.
     */
    public static View view(Activity a, String text) {
        for (View v : all(a.getWindow().getDecorView()))
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError(text);
    }

    /**
     * isShown also needs every ancestor to be visible, so texts on hidden pages are left out.
     */
    public static List<String> shown(Activity a) {
        List<String> l = new ArrayList<>();
        for (View v : all(a.getWindow().getDecorView())) if (v instanceof TextView && v.isShown()) l.add(((TextView) v).getText().toString());
        return l;
    }

    /**
     * Pre-order: the root comes first, then each child's subtree in child order.
     */
    private static List<View> all(View v) {
        List<View> l = new ArrayList<>();
        l.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(all(((ViewGroup) v).getChildAt(i)));
        return l;
    }
}
