/*
 * Fragment where the user completes a profile: a nickname, a birthday picked from a date dialog,
 * and an optional round avatar taken by camera or chosen from the album, then cropped. Confirming
 * sends the name, the birthday and the stored phone as JSON to the server. Only after a success
 * reply does it save them locally and, when a new avatar bitmap is held, post its JPEG bytes in a
 * second request. Network callbacks store their parsed reply in resultJson and post a message code
 * to handler, whose handle methods read that field, so each reply is acted on from the handler.
 * When every step succeeds, the fragment is popped, HSubjectActivity is started and the host
 * activity finished; the optional Next button jumps straight to that.
 */
package app.com.xiaeneducation.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.login.object.UserInfo;
import app.com.xiaeneducation.user.object.UserInfoQuest;

import com.quanozo.navfragment.HNavFragment;
import com.quanozo.util.BitmapTools;
import com.quanozo.util.FileReader;
import com.quanozo.util.JSONHelper;
import com.quanozo.util.Tools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

//完善用户资料的Fragment
public class InputUserMsgFragment extends HNavFragment {

    /**
     * Message codes for handler: 90 routes to handUploadUserInfo, 91 to handUploadHeadBitmap, and
     * each upload callback posts its code whether the request worked or not.
     */
    protected static final int what_uploadUserInfo = 90;
    protected static final int what_uploadHeadBitmap = 91;
    /**
     * Target file for the camera capture; it is set in getPicFromCamera and read again when the
     * camera result arrives, so it must still hold that file in onActivityResult.
     */
    private File tempFile;
    /**
     * Request codes matched in onActivityResult: a camera or album result leads to cropping, and
     * the crop result yields the avatar bitmap.
     */
    protected static final int CAMERA_REQUEST_CODE = 1002;
    //剪裁请求码
    protected static final int CROP_REQUEST_CODE = 1003;
    protected static final int ALBUM_REQUEST_CODE = 1004;
    protected UserInfo userInfo;
    /**
     * FileProvider authority used to turn tempFile into a content URI on Android 7.0 and later,
     * both when launching the camera and when cropping its result.
     */
    private String authority = "com.xiaen.provider";

    /**
     * Avatar to send after the profile succeeds; null means no avatar request is made. A finished
     * crop or loadImageHead sets it, loadHeadBitmap does not.
     */
    protected Bitmap headBitmap;
    /**
     * Birthday parts with a 1-based month; a value below 1 in any part counts as no birthday for
     * fillBirthday and getBirthday.
     */
    protected int byear;
    protected int bmonth;
    protected int bday;
    /**
     * Last parsed server reply, shared between the upload callbacks and the handler methods; null
     * stands for a failed request.
     */
    protected ResultJson resultJson;

    protected EditText etName;
    protected EditText etBirthday;
    protected View butSure;
    protected View butNext;
    protected ImageView imageHead;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_input_user_msg;
    }

    @Override
    public void loadData(@Nullable Bundle arguments) {

    }

    @Override
    protected void loadView(View contentView) {

        setTitle("填写我的资料");

        etName = contentView.findViewById(R.id.etName);
        etName.addTextChangedListener(etNameTextWatcher);

        // The birthday field takes no focus, so no keyboard opens; its text only arrives from the
        // date dialog through fillBirthday.
        etBirthday = contentView.findViewById(R.id.etBirthdy);
        etBirthday.setFocusable(false);
        etBirthday.setFocusableInTouchMode(false);
        contentView.findViewById(R.id.image_birthdy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });
        // Tapping the field also enables Next, which the calendar icon above does not.
        etBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (butNext != null) {
                    butNext.setEnabled(true);
                }
                showDate();
            }
        });


        butSure = contentView.findViewById(R.id.butSure);
        butSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suerAction();
            }
        });
        // Sure stays disabled until the name text changes once; any edit, even clearing it,
        // enables it, and suerAction then checks for empty fields.
        butSure.setEnabled(false);
        butNext = contentView.findViewById(R.id.butNext);
        // Next may be absent from the layout, so every use of butNext checks for null.
        if (butNext != null) {
            butNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSubjectActivity();
                }
            });
        }

        imageHead = contentView.findViewById(R.id.imageHead);

        //给ImageView设置一个外轮廓
        imageHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                //四个参数分别是左上角的坐标以及右下角的坐标
                int left = 0;
                int top = 0;
                // The radius is half the width, so a square view of 120 by 120 px gets a rounded
                // rect with radius 60, which is a circle.
                int right = view.getWidth();
                int bottom = view.getHeight();

                int radius = view.getWidth() / 2; //数值越大角越圆
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });
        // 然后通过setClipToOutline进行切割
        imageHead.setClipToOutline(true);
        imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (butNext != null) {
                    butNext.setEnabled(true);
                }
                cameraAction();
            }
        });
        // userInfo is read from Share once per view load and later receives the typed name and
        // birthday before being saved.
        userInfo = Share.getUserInfo(getContext());
        // Shows the saved avatar only; headBitmap stays null, so the stored avatar is not sent
        // again unless a new one is cropped.
        loadHeadBitmap();
    }

    //输入框内容改变时
    private TextWatcher etNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any text change enables Sure; the content is not checked here.
            butSure.setEnabled(true);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Canceled or failed activities are ignored, leaving the avatar and tempFile as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            //拍照完成后剪裁保存的照片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(getContext(), authority, tempFile);
                this.cropPhoto(uri);
            } else {
                this.cropPhoto(Uri.fromFile(tempFile));
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            // Because cropPhoto sets return-data, the cropped image comes back as the data extra;
            // without extras nothing changes.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo;
                //剪裁后返回的Bitmap
                photo = extras.getParcelable("data");

                // The 300 by 300 crop goes through BitmapTools.createCenterBitmap with the
                // image_head_height dimension in pixels, then that bitmap is written to the user's
                // head path, shown, and kept for upload.
                photo = BitmapTools.createCenterBitmap(photo, (int) getResources().getDimension(R.dimen.image_head_height));
                //写入文件
                BitmapTools.writeJPEGToFile(photo, Share.getUserInfo(getContext()).getHeadPath(getContext()));

                imageHead.setImageBitmap(photo);
                headBitmap = photo;
            }
        } else if (requestCode == ALBUM_REQUEST_CODE) {
            Uri uri;
            // The album pick returns the chosen image URI, which goes through the same crop step
            // as a camera shot.
            uri = data.getData();
            this.cropPhoto(uri);
        }
    }

    /**
     * Copies name and birthday from userInfo into the fields; fillBirthday writes nothing unless
     * all three parts are positive.
     */
    protected void fillUI() {
        if (userInfo != null) {
            etName.setText(userInfo.getName());
            byear = userInfo.getbYear();
            bmonth = userInfo.getbMonth();
            bday = userInfo.getbDay();
            fillBirthday();
        }
    }


    /**
     * pop removes this fragment before the new activity starts, and finish then closes the host
     * activity.
     */
    private void toSubjectActivity() {
        pop();
        startActivity(new Intent(getContext(), HSubjectActivity.class));
        finish();
    }

    //单击了相机
    protected void cameraAction() {

        // Typed values are copied into userInfo before the picker opens, so they are held there
        // while the camera, album and crop activities run; empty fields leave the stored values
        // untouched.
        if (etName.getText().length() > 0) {
            userInfo.setName(etName.getText().toString());
        }
        if (etBirthday.getText().length() > 0) {
            userInfo.setBirthday(getBirthday());
        }

        String[] items = new String[]{"从相机拍摄", "从相册选择"};
        new AlertDialog.Builder(getContext())
                .setTitle("设置头像")
                .setIcon(R.mipmap.ic_launcher)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 camera, 1 album.
                        if (which == 0) {
                            getPicFromCamera();
                        } else if (which == 1) {
                            getPicFromAlbm();

                        }
                    }
                }).create().show();
    }


    //加载头像图片
    protected void loadImageHead() {
        // Unlike loadHeadBitmap, this also sets headBitmap, so a bitmap it loads will be uploaded
        // on confirm.
        Bitmap bitmap = Share.getUserInfo(getContext()).readHeadBitmap(getContext());
        if (bitmap != null) {
            headBitmap = bitmap;
            imageHead.setImageBitmap(bitmap);
        }
    }

    /**
     * No-op here; suerAction calls it after validation and right before doSuerAction.
     */
    protected void setBirthday() {

    }

    protected void suerAction() {
        // Checks run in order, so only the first missing field is reported; the request starts
        // only when both fields are non-empty.
        if (etName.length() < 1) {
            Toast.makeText(getContext(), "请输入您的昵称", Toast.LENGTH_SHORT).show();
        } else if (etBirthday.length() < 1) {
            Toast.makeText(getContext(), "请输入您的生日", Toast.LENGTH_SHORT).show();
        } else {
            setBirthday();
            doSuerAction();
        }
    }

    //执行当单击确定时被执行的操作
    protected void doSuerAction() {
        // Confirm step after validation; uploadUserInfo starts the chain that ends in doSuccess or
        // leaves the user on this screen.
        uploadUserInfo();
    }

    protected void showDate() {
        //1.设置弹出的对话框--年月日的弹出选择框

        //year 年
        //monthOfYear 月，月份从0开始，可以+1
        //dayOfMonth 日
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A pick of year 2001, monthOfYear 2, day 7 stores 2001, 3, 7 and fillBirthday
                // shows it as 2001年3月7日.
                byear = year;
                bmonth = monthOfYear + 1;
                bday = dayOfMonth;
                fillBirthday();

                Tools.closeKeyBoard(getActivity());
            }
        };
        //获取当前时间
        Calendar ca = Calendar.getInstance();

        //创建一个DatePickerDialog对话框实例，并将它显示出来
        new DatePickerDialog(getContext(), dateSetListener,
                ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                ca.get(Calendar.DAY_OF_MONTH)).show();

    }

    protected void fillBirthday() {
        // Any part below 1 leaves the field's text as it was.
        if (bday > 0 && bmonth > 0 && byear > 0) {
            etBirthday.setText(byear + "年" + bmonth + "月" + bday + "日");
        }
    }

    protected String getBirthday() {
        // Returns the empty string when any part is unset; otherwise month and day are padded to
        // two digits, so 2001, 3, 7 gives 2001-03-07 and 2001, 12, 25 gives 2001-12-25.
        if (bday < 1 || bmonth < 1 || byear < 1) {
            return "";
        }
        return byear + "-" + (bmonth > 9 ? bmonth : "0" + bmonth) + "-" + (bday > 9 ? bday : "0" + bday);
    }

    protected void uploadUserInfo() {

        // The progress dialog opened here is closed in doSuccess, or when the upload fails.
        HHWaitDialog.showProgressDialog("请稍后...", getContext());

        // The request uses the live field values and the phone already stored in userInfo; an
        // unset birthday is sent as an empty string.
        UserInfoQuest userInfoQuest = new UserInfoQuest();
        userInfoQuest.setBirthday(getBirthday());
        userInfoQuest.setName(etName.getText().toString());
        userInfoQuest.setPhone(userInfo.getPhone());

        String json = JSONHelper.toJSON(userInfoQuest);

        Log.e("quest", json);

        Conn conn = new Conn();
        // The Auth header carries getAESPhone of the stored user, the same header the avatar
        // upload sends.
        HashMap<String, String> map = new HashMap<>();
        map.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(map);

        conn.post(Share.getServiceUrl("user/info/edit", getContext()), json, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {

                String data = FileReader.readInStream(inputStream);
                Log.e("Conn结果为:", data);

                // Parsed on the callback side and read by handUploadUserInfo through the handler.
                // The error path clears resultJson and posts the same code.
                resultJson = JSONHelper.parseObject(data, ResultJson.class);
                handler.sendEmptyMessage(what_uploadUserInfo);
            }

            @Override
            public boolean doConnErrProcessor(Exception ex) {
                resultJson = null;
                handler.sendEmptyMessage(what_uploadUserInfo);
                return false;
            }
        });
    }

    /**
     * Calls the handle method for each code posted by the upload callbacks; other codes are
     * ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case what_uploadUserInfo:
                    handUploadUserInfo();
                    break;
                case what_uploadHeadBitmap:
                    handUploadHeadBitmap();
                    break;
            }
        }
    };

    /**
     * The profile is saved locally only after the server reports "success". When a picture was
     * chosen, the avatar upload runs second, so doSuccess waits for both. A failure closes the
     * progress dialog; a null resultJson shows nothing else.
     */
    protected void handUploadUserInfo() {
        if (resultJson != null) {
            if ("success".equals(resultJson.getStatus())) {
                userInfo.setBirthday(getBirthday());
                userInfo.setName(etName.getText().toString());
                userInfo.save(getContext());

                if (headBitmap != null) {
                    //上传头像
                    uploadHeadBitmap();
                } else {
                    doSuccess();
                }
            } else {
                // Server refused: its errmsg is shown, and the user stays on this screen with the
                // fields intact and nothing saved locally.
                Toast.makeText(getContext(), resultJson.getErrmsg(), Toast.LENGTH_SHORT).show();
                HHWaitDialog.dismissProgressDialog();
            }
        } else {
            HHWaitDialog.dismissProgressDialog();
        }
    }

    //上传头像
    protected void uploadHeadBitmap() {
        // Sends the avatar as raw JPEG bytes from BitmapTools.bitmap2Bytes in the body, with the
        // same Auth header as the profile request.
        String url = Share.getServiceUrl("user/avatar/edit", getContext());
        Conn conn = new Conn();
        HashMap<String, String> map = new HashMap<>();
        map.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(map);

        byte[] bytes = BitmapTools.bitmap2Bytes(headBitmap, Bitmap.CompressFormat.JPEG);

        conn.post(url, bytes, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String data = FileReader.readInStream(inputStream);
                Log.e("Conn结果为:", data);
                // Overwrites resultJson, replacing the profile reply that handUploadUserInfo
                // already acted on.
                resultJson = JSONHelper.parseObject(data, ResultJson.class);
                handler.sendEmptyMessage(what_uploadHeadBitmap);
            }

            @Override
            public boolean doConnErrProcessor(Exception ex) {
                resultJson = null;
                handler.sendEmptyMessage(what_uploadHeadBitmap);
                return false;
            }
        });
    }

    /**
     * The profile is already saved by now; a failed avatar upload only shows a toast and keeps the
     * user here, and the wait dialog closes on every path.
     */
    protected void handUploadHeadBitmap() {
        if (resultJson == null) {
            Toast.makeText(getContext(), "头像更新失败！", Toast.LENGTH_SHORT).show();
        } else {
            if ("success".equals(resultJson.getStatus())) {
                doSuccess();
            } else {
                Toast.makeText(getContext(), resultJson.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        }
        HHWaitDialog.dismissProgressDialog();
    }

    /**
     * Returns true when a stored avatar was found and shown, false when userInfo or the bitmap is
     * missing; headBitmap is left as it was.
     */
    protected boolean loadHeadBitmap() {
        if (userInfo == null) {
            return false;
        }

        Bitmap bitmap = userInfo.readHeadBitmap(getContext());
        if (bitmap != null) {
            imageHead.setImageBitmap(bitmap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Last step of a confirm, reached from handUploadUserInfo when no avatar is held or from
     * handUploadHeadBitmap after the avatar succeeded.
     */
    protected void doSuccess() {
        HHWaitDialog.dismissProgressDialog();
        //启动新的Activity的代码
        toSubjectActivity();
    }

    /**
     * 相机拍照
     */
    private void getPicFromCamera() {
        // Captures go to a headImage folder in the app cache, created if missing, and each file is
        // named by the current milliseconds so shots don't overwrite each other.
        tempFile = new File(getContext().getCacheDir().getPath(), "headImage");
        if (!tempFile.exists()) tempFile.mkdirs();
        tempFile = new File(tempFile.getPath(), System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The camera app needs write permission on the content URI to save the photo into
            // tempFile.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getContext(), authority, tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }

        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * 剪裁照片
     */
    private void cropPhoto(Uri uri) {
        //开一个Intent
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop activity must read the source URI and is given write access too, since
        // FileProvider URIs carry no access of their own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(uri, "image/*");
        // Asks for a square crop scaled to 300 by 300 px and returned as a bitmap, which
        // onActivityResult reads from the data extra.
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX, outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);//true返回Bitmap,false返回Uri
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 相册选择图片
     */
    private void getPicFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The pick result arrives under ALBUM_REQUEST_CODE and goes on to cropPhoto.
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

}
