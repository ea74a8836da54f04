package com.quanozo.navfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import hannah.com.hannahlib.R;

@RunWith(RobolectricTestRunner.class)
public class HNavigationTest {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View v = f.getView();
        assertEquals(1f, v.getAlpha(), 0);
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
        a.push(new B());
        assertEquals("B/2/2", shown());
        host.getCurrentFragment().push(new C());
        assertEquals("C/3/3", shown());
        host.getCurrentFragment().popTo(0);
        assertEquals("A/1/1", shown());
        assertEquals(1, a.loads);
        a.push(new B());
        assertEquals("B/2/2", shown());
        host.getCurrentFragment().pop();
        assertEquals("A/1/1", shown());
        C c = new C();
        a.setCurrentFragment(c, -1);
        assertEquals("C/1/1", shown());
        assertTrue(c.isResumed() && !a.isAdded());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
