/*
 * User center tab built on the bottom tool bar fragment as a group list. It shows a header row
 * from the stored UserInfo, then rows that push the edit-profile, activated-courses and message
 * screens, and an empty filler row.
 */
package app.com.xiaeneducation.user;

import android.view.View;
import android.widget.AdapterView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.HBottomToolFragment;
import app.com.xiaeneducation.activatSubject1.ActivatedBooksFragment;
import app.com.xiaeneducation.login.object.UserInfo;
import app.com.xiaeneducation.msg.MsgFragment;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

public class UserCenterFragment extends HBottomToolFragment {

	//用户信息
	private UserInfo userInfo;

	@Override
	protected void loadView(View contentView) {
		super.loadView(contentView);

		// Marks the user button of the inherited bottom bar as selected and spaces the rows 5 px
		// apart.
		butUser.setSelected(true);
		contentListView.setDividerHeight(5);

		levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
			@Override
			public void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter levelAdapter, int groupPosition, long id, HGroupListAdapter.GroupItem groupItem) {
				// Positions follow getAdapter: 0 is the user header and 4 the empty row, which do
				// nothing; the 联系客服 row at 3 opens MsgFragment.
				if (groupPosition == 1) {
					ChangeUserMsgFragment changeUserMsgFragment = new ChangeUserMsgFragment();
					push(changeUserMsgFragment);
				} else if (groupPosition == 2) {
					ActivatedBooksFragment activatedBooksFragment = new ActivatedBooksFragment();
					push(activatedBooksFragment);
				} else if (groupPosition == 3) {
					MsgFragment msgFragment = new MsgFragment();
					push(msgFragment);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter levelAdapter, int groupPosition, int itemPosition, long id, Object object) {

			}
		});
	}

	@Override
	protected HGroupListAdapter getAdapter() {
		// The stored user is read again each time the adapter is built and handed to the header
		// row.
		userInfo = Share.getUserInfo(getContext());

		ArrayList<HGroupListAdapter.GroupItem> list = new ArrayList<>();
		list.add(new GroupUserCenter(userInfo, null));
		list.add(new HGroup("修改个人资料", R.layout.item_title));
		list.add(new HGroup("已激活的课程", R.layout.item_title));
		list.add(new HGroup("联系客服", R.layout.item_version));
		list.add(new HGroup("", R.layout.item_list_empty));

		return new HGroupListAdapter(getContext(), list);
	}
}
