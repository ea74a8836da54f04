/*
 * Edit-profile variant of InputUserMsgFragment. It pre-fills the name and birthday from the stored
 * userInfo and adds a camera button. On confirm it uploads either the profile fields, only the new
 * head image, or nothing. doSuccess closes the progress dialog and reports the update.
 */
package app.com.xiaeneducation.user;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;

import com.quanozo.HSetting;
import com.quanozo.widget.HHWaitDialog;

public class ChangeUserMsgFragment extends InputUserMsgFragment {
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_change_user_msg;
    }

    @Override
    protected void loadView(View view) {
        super.loadView(view);
        setTitle("修改资料");
        view.findViewById(R.id.butCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraAction();
            }
        });
        fillUI();
    }
    @Override
    public Toolbar getToolbar(View view) {
        // The title is set here as well as in loadView, and the toolbar uses the shared back icon
        // from HSetting.
        setTitle("修改资料");
        return getDefaultToolbar(view, R.id.mTitle, HSetting.backImage);
    }

    @Override
    protected void fillUI() {
        // With no userInfo the form stays empty.
        if (userInfo != null) {
            etName.setText(userInfo.getName());
            // Copies the stored birth parts into the inherited fields before fillBirthday shows
            // them.
            byear = userInfo.getbYear();
            bmonth = userInfo.getbMonth();
            bday = userInfo.getbDay();
            fillBirthday();
        }
    }
    @Override
    protected void doSuerAction() {

        boolean isChange = true;
        Log.e("=====", userInfo.getName() + " " + etName.getText() + " " + userInfo.getBirthday() + " " + getBirthday());
        // Only name and birthday count as a change; a stored name or birthday that is null (profile
        // skipped) counts as changed.
        isChange = !(etName.getText().toString().equals(userInfo.getName())
                && getBirthday().equals(userInfo.getBirthday()));
        // A name or birthday change goes through uploadUserInfo; a pending head image is uploaded
        // on its own only when both are unchanged.
        if (isChange) {
            uploadUserInfo();
        } else {
            if (headBitmap != null) {
                // The progress dialog opened here is closed in doSuccess, or when the upload fails.
                HHWaitDialog.showProgressDialog("请稍后...", getContext());
                uploadHeadBitmap();
            } else {
                Toast.makeText(getContext(), "没有修改", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void doSuccess() {
        HHWaitDialog.dismissProgressDialog();
        Toast.makeText(getContext(), "更新成功！", Toast.LENGTH_SHORT).show();
    }
}
