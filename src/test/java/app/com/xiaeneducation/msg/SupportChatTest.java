/*
 * Opens the customer service chat of a user with book b11 activated, going from home to the user
 * center and then to its row 3. It sends one message and checks that the chat adapter holds the
 * user's message, then the automatic reply, each with its own row layout. It then makes the
 * display shorter and fires a global layout pass on the decor view. The input bar's bottom margin
 * must follow the height the window lost, and return to 0 when the height comes back.
 */
package app.com.xiaeneducation.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subject.HSubjectFragment;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.user.UserCenterFragment;

import com.quanozo.adapter.HGroupListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

public class SupportChatTest extends AppTest {
    @Test
    public void sendsMyMessageGetsTheDefaultReplyAndRaisesTheInputBar() {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        AppRun.activate("b11", "s1", "b11u1");
        Screen.top(home, HSubjectFragment.class);
        home.findViewById(R.id.butUser).performClick();
        Screen.top(home, UserCenterFragment.class);
        Screen.tap(home, 3);
        View page = Screen.top(home, MsgFragment.class).getView();
        assertEquals("与客服对话", Screen.text(page, R.id.toolbar_title));
        // The text is typed only after the latest dialog on the page has closed.
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) page.findViewById(R.id.etMsg)).setText("我想换上课时间");
        page.findViewById(R.id.butSend).performClick();
        HGroupListAdapter chat = (HGroupListAdapter) Screen.list(home).getAdapter();
        // Exactly two rows are expected: index 0 is the user's message in msg_item_1 and index 1
        // is the reply in msg_item.
        assertEquals(2, chat.getCount());
        assertEquals(R.layout.msg_item_1, chat.getGroups().get(0).getResLayoutId());
        assertEquals("我想换上课时间", Screen.text(Screen.row(home, 0), R.id.textView));
        assertEquals(R.layout.msg_item, chat.getGroups().get(1).getResLayoutId());
        assertEquals("您好！客服老师已收到您的留言，会尽快回复您。", Screen.text(Screen.row(home, 1), R.id.textView));
        // The input field is emptied after a send.
        assertEquals("", Screen.text(page, R.id.etMsg));

        Display display = ShadowDisplay.getDefaultDisplay();
        View bar = page.findViewById(R.id.inputLinearLayout);
        int height = display.getHeight();
        // Halving the height makes the page see the lower part of the window as covered. For a
        // height of 1921, the margin must be 1921 - 960 = 961.
        shadowOf(display).setHeight(height / 2);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(height - height / 2, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin);
        // Restoring the full height and laying out again must drop the margin back to 0.
        shadowOf(display).setHeight(height);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin);
    }
}
