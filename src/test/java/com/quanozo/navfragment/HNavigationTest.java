/*
 * Tests the navigation library's page stack on a bare host activity. That activity's only view is
 * a frame with the fragment_container id. Pages A, B and C share one layout and write their simple
 * class name into its text view. shown() can therefore report the visible page, the activity's
 * page count and the back-stack depth as one string such as B/2/2. Two tests push, pop, pop to a
 * position, set a new root and open a popup, checking that string after each step. A third test
 * drives library views: PermissionFragment, the group list adapter, list height, SquareLayout, the
 * signature view and the wait dialog.
 */
package com.quanozo.navfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HListView;
import com.quanozo.permission.PermissionFragment;
import com.quanozo.widget.HHWaitDialog;
import com.quanozo.widget.HSingeView;
import com.quanozo.widget.SquareLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hannah.com.hannahlib.R;

@RunWith(RobolectricTestRunner.class)
public class HNavigationTest {
    /**
     * The library places pages into a view with id fragment_container, so the host builds that
     * frame in code as its content.
     */
    public static class Host extends HNavigationFragmentActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this);
            f.setId(R.id.fragment_container);
            setContentView(f);
        }
    }

    public static class Page extends HFragment {
        /**
         * Counts loadData calls, so a return to a page by popTo can be shown not to load it again.
         */
        int loads;

        @Override
        public void loadData(Bundle b) {
            loads++;
        }

        @Override
        protected void loadView(View root) {
            ((TextView) root.findViewById(R.id.textView)).setText(getClass().getSimpleName());
        }

        @Override
        protected int getFragmentLayoutId() {
            return R.layout.item_title;
        }
    }

    public static class A extends Page {}
    public static class B extends Page {}
    public static class C extends Page {}

    private Host host;

    private String shown() {
        // Runs the main looper two seconds ahead so any page transition finishes. The alpha check
        // then proves the page is fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View v = f.getView();
        assertEquals(1f, v.getAlpha(), 0);
        // One string such as C/3/3 compares the page's name, the pages the activity holds and the
        // back-stack entries in a single assertion.
        return ((TextView) v.findViewById(R.id.textView)).getText() + "/" + host.sizeFragments()
                + "/" + host.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void pushPopPopToAndNewRoot() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        A a = new A();
        host.push(a);
        assertEquals("A/1/1", shown());
        assertEquals(1, a.loads);
        // A page can push the next one itself. Each push adds one page and one back-stack entry.
        a.push(new B());
        assertEquals("B/2/2", shown());
        host.getCurrentFragment().push(new C());
        assertEquals("C/3/3", shown());
        // popTo(0) goes back to the first page, dropping B and C in one step. A's count staying at
        // 1 shows it was not loaded again.
        host.getCurrentFragment().popTo(0);
        assertEquals("A/1/1", shown());
        assertEquals(1, a.loads);
        a.push(new B());
        assertEquals("B/2/2", shown());
        host.getCurrentFragment().pop();
        assertEquals("A/1/1", shown());
        C c = new C();
        // With -1, C becomes the only page: A is removed rather than kept below. The back press
        // then finishes the activity since nothing is left.
        a.setCurrentFragment(c, -1);
        assertEquals("C/1/1", shown());
        assertTrue(c.isResumed() && !a.isAdded());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void newFirstPageAndBackFromAPopup() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.push(new A());
        host.getCurrentFragment().push(new B());
        assertEquals("B/2/2", shown());
        // Position 0 makes C replace the stack from the first page, so A and B go and the counts
        // drop to 1/1.
        host.getCurrentFragment().setCurrentFragment(new C(), 0);
        assertEquals("C/1/1", shown());
        B b = new B();
        // A popup adds a page (count 2) without a back-stack entry (still 1). Back removes it and
        // leaves C current.
        host.popupFragment(b);
        assertEquals("B/2/1", shown());
        host.onBackPressed();
        assertEquals("C/1/1", shown());
        assertTrue(!b.isAdded() && host.getCurrentFragment() instanceof C);
    }

    @Test
    public void libraryViews() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        HashMap<String, String> map = new HashMap<>();
        map.put(Manifest.permission.CAMERA, "camera");
        host.push(PermissionFragment.newInstance("T", map));
        assertEquals("T/1/1", shown());
        host.push(PermissionFragment.newInstance("U", map, R.layout.item_title));
        assertEquals("U/2/2", shown());
        // Once U with item_title is on top, no butGet view is found anywhere in the activity's
        // view tree.
        assertNull(host.findViewById(R.id.butGet));

        ListView list = new ListView(host);
        HGroupListAdapter groups = new HGroupListAdapter(host, new ArrayList<>(List.of(new HGroup("G", new ArrayList<>(List.of("x"))))));
        assertEquals("G", ((TextView) groups.getView(0, null, list).findViewById(R.id.textView)).getText().toString());
        list.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        list.setDividerHeight(2);
        list.setAdapter(new ArrayAdapter<String>(host, 0));
        // An empty adapter gives no rows, so the height works out to 0 even with a divider height
        // of 2.
        HListView.setListViewHeightBasedOnChildren(list);
        assertEquals(0, list.getLayoutParams().height);

        SquareLayout square = new SquareLayout(host);
        // Width EXACTLY 300 with height AT_MOST 500 must give a 300 x 300 square.
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(300, square.getMeasuredHeight());
        assertEquals(300, square.getMeasuredWidth());

        HSingeView pad = new HSingeView(host);
        // A pre-draw before any layout must pass without failing while the view has no size.
        pad.getViewTreeObserver().dispatchOnPreDraw(); // not laid out yet
        pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 200, 100);
        pad.getViewTreeObserver().dispatchOnPreDraw();
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Two calls must give the same size. The 200 x 100 pad scaled to width 100 gives 100 x 50,
        // keeping the 2:1 ratio.
        for (int i = 0; i < 2; i++) {
            Bitmap signed = pad.getCanvasBitmap(100);
            assertEquals(100 + "x" + 50, signed.getWidth() + "x" + signed.getHeight());
        }

        HHWaitDialog.showProgressDialog("a", host);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing a wait dialog for another activity must close the earlier one. The last one is
        // then dismissed so it does not stay open.
        HHWaitDialog.showProgressDialog("b", Robolectric.buildActivity(Host.class).setup().get());
        assertFalse(first.isShowing());
        HHWaitDialog.dismissProgressDialog();
    }
}
