/*
 * Shares a fixed web-page card (title, description, launcher-icon thumbnail and link) to Weibo, if
 * launched with the "shareType" extra equal to PopupShareProduct.SINA_WEIBO. onCreate creates the
 * share API and calls sendToWeibo, which checks the environment, registers the app and hands off
 * to sendMessage. sendMessage picks a multi-message or single-message request from the client's
 * supported API level. Outcomes arrive in onResponse as toasts, and unlike the QQ screens, nothing
 * here calls finish.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.zbar.lib.R;

public class WBShareActivity extends Activity implements IWeiboHandler.Response{
    private static final String WEIBOSDK_SUPPORT_API_HINT = "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。";
    private static final String CANCEL_DOWNLOAD_WEIBO = "\t取消下载";
    private static final String SHARE_CANCELED = "取消分享";
    private static final String SHARE_SUCCESS = "分享成功";
    private static final String SHARE_FAILED = "分享失败";
    /**
     * Assigned in onCreate; every other method dereferences it, so they must run after onCreate.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Registered only when the Weibo app is not installed. Its single callback just shows the
        // cancel message.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(WBShareActivity.this, WBShareActivity.CANCEL_DOWNLOAD_WEIBO, Toast.LENGTH_SHORT).show();
                }
            });
        }
        int share_code = getIntent().getIntExtra("shareType", -1);
        if (share_code == PopupShareProduct.SINA_WEIBO) {
        	//微博分享
            sendToWeibo();
        }
        // Activity 被重新创建时，接收微博客户端返回的数据
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 give success, cancel and failure toasts, and the failure toast appends
        // errMsg. Any other code shows nothing.
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, SHARE_SUCCESS, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, SHARE_CANCELED, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, SHARE_FAILED + "Error Message: " + baseResp.errMsg,
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
    
    public void sendToWeibo() {
        try {
            // A WeiboShareException from these calls is printed and its message toasted. A false
            // check sends nothing and shows no message from this method.
            if (mWeiboShareAPI.checkEnvironment(true)) {
                mWeiboShareAPI.registerApp();
                // Always passed true, so every request carries the web-page object.
                sendMessage(true);
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every shared page its own identify value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "xxReader";
        mediaObject.description = "xxReader是一款简洁的掌上阅读器，使阅读更亲近，让我们一起开启悦读之旅吧~";
        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bmp);
        
        mediaObject.actionUrl = "http://soft.ebookapp.example/";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
    
    /**
     * 根据微博客户端支持的 API 版本选择发送方式
     */
    private void sendMessage(boolean hasWebpage) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // Clients reporting 10351 or higher get the multi-message request; for example, 10350
            // takes the single-message path.
            if (supportApi >= 10351 ) {
                sendMultiMessage(hasWebpage);
            } else {
                sendSingleMessage(hasWebpage);                
            }
        } else {
            // Reached when the installed client does not support the SDK API at all; nothing is
            // sent.
            Toast.makeText(this, WEIBOSDK_SUPPORT_API_HINT, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 用于 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 的情况。
     *
     * @param hasWebpage 分享的内容是否有网页
     */
    private void sendMultiMessage(boolean hasWebpage) {
        
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @param hasWebpage 分享的内容是否有网页
     */
    private void sendSingleMessage(boolean hasWebpage) {
        
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
    
}
