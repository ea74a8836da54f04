/*
 * One shared helper that sends videos and web links to WeChat through its open SDK. getInstance
 * stores the caller's context on the single instance each time, so later calls use the most
 * recently passed context. regToWX creates and registers the SDK handle and registers the app
 * again when the refresh broadcast arrives; shareVideo builds its own handle, while shareUrl uses
 * whatever api holds, so regToWX or shareVideo must have run first.
 */
package app.com.xiaeneducation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quanozo.util.BitmapTools;
import com.quanozo.video.HVideoView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareHelper {

    private final static WXShareHelper instance = new WXShareHelper();

    private Context context;

    private IWXAPI api;

    public static WXShareHelper getInstance(Context context){
        instance.context = context;
        return instance;
    }

    /**
     * A transaction id is the type prefix followed by the current millisecond clock, or the clock
     * alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public void regToWX() {
        // Created with signature checking on; shareVideo later replaces this handle with one that
        // has it off.
        api = WXAPIFactory.createWXAPI(context, Share.WX_APP_ID, true);
        api.registerApp(Share.WX_APP_ID);
        // The receiver is registered on the stored context and registers the app id again whenever
        // the refresh broadcast arrives.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(Share.WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void shareVideo(String path, int share_scene) {

        WXVideoFileObject videoFileObject = new WXVideoFileObject();
        videoFileObject.filePath = path;
        Log.e("share file path", path);
        WXMediaMessage message = new WXMediaMessage();
        message.title = "夏恩贝贝";
        message.description = "学英语用夏恩贝贝";
        // The thumbnail is the frame HVideoView returns for 1000, passed through
        // BitmapTools.createCenterBitmap with 200.
        message.setThumbImage(BitmapTools.createCenterBitmap(HVideoView.getBitmap(path, 1000), 200));
        message.mediaObject = videoFileObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = message;
        req.scene = share_scene;
        api = WXAPIFactory.createWXAPI(context, Share.WX_APP_ID, false);
        api.sendReq(req);
    }


    /**
     * 分享链接
     *
     * @param share_scene 1 朋友圈 0 聊天
     */
    public void shareUrl(String url, String shareTitle, String shareDescribe, int share_scene, Context context) {

        // The open id sent with the request is the app id returned by getOpenId.
        String openId = getOpenId();

        WXWebpageObject wxwo = new WXWebpageObject();
        wxwo.webpageUrl = url;

        WXMediaMessage wxmm = new WXMediaMessage(wxwo);
        wxmm.title = shareTitle;
        wxmm.description = shareDescribe;

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_header);
        // The thumbnail is the wx_header drawable encoded as PNG bytes.
        wxmm.thumbData = BitmapTools.bitmap2Bytes(thumb, Bitmap.CompressFormat.PNG);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxmm;
        req.scene = share_scene;
        req.userOpenId = openId;
        api.sendReq(req);

    }

    private String getOpenId() {
        return Share.WX_APP_ID;
    }
}
