/*
 * Settings screen with three rows: clear cache, check for updates, and log out. Clearing and
 * logging out run at once. The update check shows a wait dialog and fetches the init JSON from the
 * initUrl string resource. When a body is read, the check parses and caches it, hands it to Share
 * and records the init time. Both the completion and error callbacks post what_downlaodInitInfo,
 * which handleMessage routes to handDownlaodInitInfo to report the result and close the dialog.
 */
package app.com.xiaeneducation.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.login.LoginActivity;
import app.com.xiaeneducation.login.object.AppInitJson;

import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.navfragment.HNavListFragment;
import com.quanozo.util.DeviceTools;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.HConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingFragment extends HNavListFragment {

	/**
	 * Code posted by the init download callbacks and matched in handleMessage.
	 */
	private static final int what_downlaodInitInfo = 39304;

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_nav_list_t;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case what_downlaodInitInfo:
				handDownlaodInitInfo();
				break;
		}

		// The message is still passed on to the superclass after it is handled.
		return super.handleMessage(msg);
	}

	@Override
	protected void loadView(View contentView) {
		super.loadView(contentView);

		contentListView.setDividerHeight(0);

		levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
			@Override
			public void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter hGroupListAdapter, int groupPosition, long id, HGroupListAdapter.GroupItem groupItem) {
				// groupPosition follows the order of rows added in getAdapter: 0 clear cache, 1
				// version, 2 log out.
				if (groupPosition == 0) {
					clearCash();
					Toast.makeText(getContext(), "清除成功！", Toast.LENGTH_SHORT).show();
				} else if (groupPosition == 1) {
					checkVersion();
				} else if (groupPosition == 2) {
					loingOut();
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter hGroupListAdapter, int groupPosition, int childPosition, long id, Object o) {

			}
		});
	}

	@Override
	protected HGroupListAdapter getAdapter() {

		// The title is set here, as the list is built.
		setTitle("设置");

		ArrayList<HGroupListAdapter.GroupItem> list = new ArrayList<>();
		list.add(new HGroup("清除缓存", R.layout.item_title));
		list.add(new HGroup("版本更新", R.layout.item_version));
		list.add(new HGroup("退出登陆", R.layout.item_but_exit));

		return new HGroupListAdapter(getContext(), list);
	}

	private void clearCash() {
		Share.clearCash(getContext());
	}

	private void loingOut() {
		// Logging out zeroes the last login and last refresh times and saves the setting before
		// LoginActivity opens; finishing the host takes this screen off the back stack.
		Share.getUserSetting(getContext()).setLastLoginTime(0);
		Share.getUserSetting(getContext()).setLastFreshTime(0);
		Share.getUserSetting(getContext()).save(getContext());
		startActivity(new Intent(getContext(), LoginActivity.class));
		getActivity().finish();
	}

	private void checkVersion() {
		downlaodInitInfo();
	}

	private void downlaodInitInfo() {
		HHWaitDialog.showProgressDialog("请稍后...", getContext());

		// Both the end and the error callbacks post the same code, so the handler checks the init
		// Share holds rather than this request's outcome.
		String url = getResources().getString(R.string.initUrl);
		new Conn().get(url, true, getActivity(), new HConnDataProcessor() {
			@Override
			public void doConnOverProcessor(boolean success) {
				handler.sendEmptyMessage(what_downlaodInitInfo);
			}

			@Override
			public void doConnDataProcessor(InputStream inputStream) {
				String json = FileReader.readInStream(inputStream);
				Share.Log("配置", json);

				// The cache and the init timestamp only change when a body was read. The new init
				// replaces Share's, which handDownlaodInitInfo reads through Share.getAppInitJson.
				if (json != null) {
					AppInitJson initJson = AppInitJson.read(json, AppInitJson.class);
					initJson.saveCash(getContext(), json);
					Share.setAppInitJson(initJson);
					Share.getUserSetting(getContext()).setLastInitTime(System.currentTimeMillis());
					Share.getUserSetting(getContext()).save(getContext());
				}
			}

			@Override
			public boolean doConnErrProcessor(Exception ex) {
				handler.sendEmptyMessage(what_downlaodInitInfo);
				return false;
			}
		});
	}

	private void handDownlaodInitInfo() {
		// With an init present the check runs; a true from Share.checkVersion shows the current
		// version name as already the latest, and a false shows nothing more here.
		if (Share.getAppInitJson(getContext()) != null) {
			String versionName = DeviceTools.getAppVersionName(getContext());

			if (Share.checkVersion(getActivity())) {
				Toast.makeText(getContext(), versionName + "已是最新版！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getContext(), "获取初始化文件失败！", Toast.LENGTH_SHORT).show();
		}

		// The wait dialog opened in downlaodInitInfo closes on every path.
		HHWaitDialog.dismissProgressDialog();
	}
}
