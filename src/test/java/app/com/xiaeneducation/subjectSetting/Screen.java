package app.com.xiaeneducation.subjectSetting;

import android.view.View;
import android.widget.ListView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HFragment;
import com.quanozo.navfragment.HNavigationFragmentActivity;

/** Test helpers: the page on top, its list rows, and the way from the "me" tab to a course's units. */
public final class Screen {
    /** The page shown in the activity's container, once it is of that type and drawn. */
    public static HFragment shown(HNavigationFragmentActivity a) {
        return (HFragment) a.getSupportFragmentManager().findFragmentById(hannah.com.hannahlib.R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    public static <T extends HFragment> T top(HNavigationFragmentActivity a, Class<T> type) {
        AppRun.until(() -> type.isInstance(shown(a)) && shown(a).getView() != null && shown(a).getView().getAlpha() == 1);
        return (T) shown(a);
    }

    public static ListView list(HNavigationFragmentActivity a) {
        return shown(a).getView().findViewById(R.id.contentListView);
    }

    /** The list row at the position, as the adapter draws it. */
    public static View row(HNavigationFragmentActivity a, int position) {
        ListView lv = list(a);
        return lv.getAdapter().getView(position, null, lv);
    }

    public static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** Glide shows the downloaded picture (cross-faded from the placeholder, or at once from its memory cache). */
    public static boolean coverLoaded(android.widget.ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        if (d instanceof android.graphics.drawable.TransitionDrawable) d = ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1);
        return d instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable;
    }

    public static void tap(HNavigationFragmentActivity a, int position) {
        ListView lv = list(a);
        lv.performItemClick(row(a, position), position, position);
    }

    /** A new user with course b11 activated (first unit b11u1, schedule s1) on the activated-courses page. */
    public static HSubjectActivity activatedCourses() {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        AppRun.activate("b11", "s1", "b11u1");
        top(home, app.com.xiaeneducation.subject.HSubjectFragment.class);
        home.findViewById(R.id.butUser).performClick();
        top(home, app.com.xiaeneducation.user.UserCenterFragment.class);
        tap(home, 2);
        top(home, app.com.xiaeneducation.activatSubject1.ActivatedBooksFragment.class);
        AppRun.until(() -> list(home).getCount() == 1);
        return home;
    }
}
