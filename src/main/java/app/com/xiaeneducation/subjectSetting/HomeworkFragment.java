/*
 * Downloads a unit's homework attachment with an authenticated GET, saves it under the file name
 * taken from the Content-Disposition header, and then shows it in a PDF viewer. A toolbar menu
 * item shares the saved file. The network callbacks never touch views directly; they post a
 * message code to the handler, and handleMessage routes it to handDownloadHomework or
 * handNoHomework, which both close the wait dialog that downloadHomework opened. The field
 * fileName is shared state: the download callback sets it, and the viewer, the share action and
 * the temporary share path all read it, so each of them relies on a completed download.
 */
package app.com.xiaeneducation.subjectSetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.quanozo.navfragment.HNavFragment;
import com.quanozo.util.FileTools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 描述：HomeworkFragment
 */
public class HomeworkFragment extends HNavFragment implements OnPageChangeListener {
    /**
     * Message codes posted by the download callbacks and matched in handleMessage; they only need
     * to differ from each other and from codes the base class handles.
     */
    private final static int what_handDownloadHomework = 100300;
    private final static int what_no_homework = 1002000;
    /**
     * Stores the unit in the arguments under "unit", the key that loadData reads back.
     */
    public static HomeworkFragment newInstance(Unit unit) {
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("unit", unit);
        fragment.setArguments(bundle);
        return fragment;
    }

    private PDFView pdfView;
    private Unit unit;
    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        setTitle("我的作业");
        // The cast needs the arguments built by newInstance; other arguments would leave unit null
        // or fail here.
        unit = (Unit) getArguments().getSerializable("unit");
    }

    @Override
    protected void loadView(View view) {
        toolbar.inflateMenu(R.menu.menu_pdf);
        // The listener ignores which item was tapped, so every item in the inflated menu triggers
        // a share.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                share(unit.getHomeworkFile(getContext(), fileName));
                return false;
            }
        });
        pdfView = view.findViewById(R.id.pdfView);
        // Started here, after pdfView has been found, because the success path loads the file into
        // it.
        downloadHomework();
    }


    /**
     * Set on the network callback and read later on the handler thread and by share and
     * getShareTempFile; it stays null until a download succeeds.
     */
    private String fileName;
    private void downloadHomework() {
        HHWaitDialog.showProgressDialog("请稍后...", getContext());
        final Conn conn = new Conn();
        HashMap<String, String> map = new HashMap<>();
        map.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(map);
        conn.get(Share.getServiceUrl("unit/homework?id=" + unit.getAttachmentId(), getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                // Takes the text after the first "=" in the header value, for example "attachment;
                // filename=hw1.pdf" gives "hw1.pdf". getName then drops any directory part so the
                // file lands directly in the homework folder.
                String[] dispositionParts = conn.getRequestHeaderFields().get("Content-Disposition").get(0).split("=");
                fileName = new File(dispositionParts[1]).getName();
                FileTools.save(inputStream, unit.getHomeworkFile(getContext(), fileName));
                // The file is fully saved before the message is posted, so the viewer never opens
                // a partial file.
                handler.sendEmptyMessage(what_handDownloadHomework);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // Any connection error is treated as "no homework" and leads to the dialog that
                // leaves the screen.
                handler.sendEmptyMessage(what_no_homework);
                return false;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for its own two codes; other messages are passed to the base class.
        if (what_handDownloadHomework == msg.what) {
            handDownloadHomework();
        } else if (what_no_homework == msg.what) {
            handNoHomework();
        } else {
            return super.handleMessage(msg);
        }
        return true;
    }

    private void handDownloadHomework() {
        HHWaitDialog.dismissProgressDialog();
        // Rebuilds the same path that the download saved to, from the unit and fileName.
        File file = unit.getHomeworkFile(getContext(), fileName);
        pdfView.fromFile(file)
                .defaultPage(0)
                .onPageChange(this)
                .load();
    }

    private void handNoHomework() {
        HHWaitDialog.dismissProgressDialog();
        new AlertDialog.Builder(getContext())
                .setTitle("无作业")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the dialog also leaves this fragment, since there is nothing
                        // to display.
                        pop();
                    }
                })
                .show();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }



    /**
     * 分享文件相关开始
     */
    private final static int REQUEST_SHARE_FILE_CODE = 10;

    /**
     * Shares a copy in external storage rather than the cached file; onActivityResult deletes the
     * copy once the share flow returns.
     */
    private void share(File file) {
        File tempFile = getShareTempFile();
        FileTools.copyFile(file.getAbsolutePath(), tempFile.getAbsolutePath());
        Uri uri = Uri.fromFile(tempFile);
        new Share2.Builder(getActivity())
                .setContentType("*/*")
                .setShareFileUri(uri)
                .setTitle("Share File")
                .setOnActivityResult(REQUEST_SHARE_FILE_CODE)//一定要带这个参数才能删除
                .build()
                .shareBySystem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Deletes the copy for any returning request code, not only REQUEST_SHARE_FILE_CODE.
        File file = getShareTempFile();//我们处理完之后得到文件的路径于是删除它
        file.delete();
    }

    private File getShareTempFile() {
        // The copy sits at the root of external storage under the same name as the homework file,
        // so the path depends on fileName.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
    }
    /**
     * 分享文件相关结束
     */


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_homework;

    }
}
