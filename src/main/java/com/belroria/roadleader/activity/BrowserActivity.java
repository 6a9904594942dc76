/*
 * Shows a web page in a WebView built at runtime and connects that page to native features. The
 * int extra keyed by the class's simple name picks a page type. onCreate uses the type to set up
 * the title bar, configures the WebView and loads the address that getUrl derives from the type.
 * Pages call back through the object registered as "rooodad" to close the screen, start a WX
 * payment, open a map marker or share. Payment results are pushed back into the page through a
 * javascript: URL.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.config.J_Config;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.FileDownloadUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.rooodad.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class BrowserActivity extends BaseActivity {
    /**
     * Codes 0 to 6 are page types and also index the R.array.j_browers title array; WX_MALL and
     * DEFAULT load whatever address is passed in the url extra.
     */
    public static final int HELP = 0;
    public static final int SHARE = 1;
    public static final int FWXY = 2;
    public static final int YSZC = 3;
    public static final int LXWM = 4;
    public static final int SCORE = 5;

    /**
     * 隐私政策
     */
    public static final int ZCXY = 6;
    public static final int DEFAULT = 7;

    public static final int WX_MALL = 100;
    /**
     * Created only by initWXPay, which getUrl calls for WX_MALL; for every other type it stays
     * null, so a payment call from the page takes the failure branch.
     */
    private IWXAPI api;

    private void initWXPay() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_IS_HIDDEN_TITLE_BAR = "isHiddenTitleBar";
    WebView webView;
    int type;
    private boolean isShowTitleBar;

    String getUrl(){
        String sub = "";
        J_Config.get().getSession();

        switch (type){
            case HELP:
                sub ="static/mine/help.html";
                break;
            case SHARE:
                sub ="static/mine/roobGift.html";

                break;
            case FWXY:
                sub ="static/mine/about.html";
                break;
            case YSZC:
                sub ="static/mine/privacy.html";
                break;
            case LXWM:
                sub ="static/mine/contac.html";
                break;
            case SCORE:
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                // SCORE also hides the toolbar, so getUrl must run after setContentView; session
                // and c_s go in the query, e.g. sid=abc and c_s=xyz give
                // static/mine/userIntegral.html?sid=abc&c_s=xyz.
                sub = "static/mine/userIntegral.html?sid="+J_Config.get().getSession()+"&c_s="+J_Config.get().getCS();
                break;
            case ZCXY:
                sub ="static/mine/privacy.html";
                break;
            // No break: WX_MALL first sets up the payment API, then falls through and returns the
            // url extra the same way DEFAULT does.
            case WX_MALL:
                initWXPay();
            case DEFAULT:
                return getIntent().getStringExtra(INTENT_KEY_URL);
        }

        // Logs the configured server joined with the path, while the address actually returned
        // always uses the fixed host.
        J_CustomeApplication.get().log(J_Config.get().getServer() + sub);
        return  "https://app.example" + "/" +sub;
    }

    /**
     * The WebView is detached from its layout before its cache is cleared and it is destroyed, so
     * it is no longer in the view hierarchy when destroy runs.
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup)webView.getParent()).removeView(webView);
        webView.clearCache(true);
        webView.destroy();
        webView=null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the activity when there is
        // nothing left to go back to.
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }

    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_webview);
        // A missing type extra defaults to 0, which is HELP.
        type = getIntent().getIntExtra(BrowserActivity.class.getSimpleName(), 0);
        // The title bar is shown unless the caller passes true for isHiddenTitleBar.
        isShowTitleBar = !getIntent().getBooleanExtra(INTENT_KEY_IS_HIDDEN_TITLE_BAR,false);

        if (isShowTitleBar){
            // 设置标题
            String[] titleArray = getResources().getStringArray(R.array.j_browers);
            // Types below the array length take their title from the array; larger codes such as
            // WX_MALL use the title extra, which onReceivedTitle may later replace.
            if (type<titleArray.length){
                ((TextView) findViewById(R.id.title)).setText(titleArray[type]);
            }else {
                ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
            }
        }else{
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            // Without a title bar, on API 21 and above the content is laid out behind the status
            // and navigation bars, and the navigation bar is made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }

        // The WebView is created in code and added to fill R.id.layout, which is why onDestroy
        // removes it from its parent.
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout)findViewById(R.id.layout)).addView(webView,layoutParams);

        // valueOf applied to ON_DEMAND's own name yields ON_DEMAND.
        webView.getSettings().setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
        webView.getSettings().setJavaScriptEnabled(true);
        // gb2312 applies only to pages that do not declare their own encoding.
        webView.getSettings().setDefaultTextEncodingName("gb2312");
        // Every load goes to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // This client is replaced by the one set after the JavaScript interface.
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP
            // subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // Client certificate requests are always cancelled, so a page that needs one fails
                // to authenticate.
                request.cancel();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of letting it proceed.
                handler.cancel() ;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A request whose URL starts with h5back: closes the activity; the request itself
                // still goes through default handling.
                if(url.startsWith("h5back:")){
                    BrowserActivity.this.finish();

                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        // Public methods of IJavascriptInterface marked @JavascriptInterface become callable from
        // page script as rooodad.methodName.
        webView.addJavascriptInterface(new IJavascriptInterface(),"rooodad");

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only pages loaded from the url extra (DEFAULT, WX_MALL) overwrite the title with
                // the document title, and only when the bar is visible.
                if((DEFAULT==type || WX_MALL==type) && isShowTitleBar)((TextView) findViewById(R.id.title)).setText(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // The load happens after both clients are set, so the first page's requests and title
        // already go through them.
        webView.loadUrl(getUrl());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // Only image hits offer saving, but every long press returns true, which consumes
                // it so no default menu appears.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);

                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getExtra holds the image URL; the file is saved in DCIM under
                            // external storage, named by the current millisecond time, e.g.
                            // 1700000000000.jpg, and a toast appears only if saveImageToLocal
                            // reports success.
                            String picUrl = hitTestResult.getExtra();
                            if(FileDownloadUtil.saveImageToLocal(picUrl,new File(Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DCIM+File.separator+System.currentTimeMillis()+".jpg")))ToastUtils.showStringToast(BrowserActivity.this,"下载成功");
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        });
    }
    /**
     * Also serves as the WX pay callback, so that the payment result reaches this activity's page.
     */
    public class IJavascriptInterface implements WXPayEntryActivity.WXPayCallBack{
        @JavascriptInterface
        public void h5back(){
            finish();
        }

        @JavascriptInterface
        public void callWXPayFuncationPartnerIdPrepayIdNonceStrTimeStampSignPackage(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String packageX) {
            PayReq req = new PayReq();
            req.appId			= "YOUR_WX_APP_ID";
            req.partnerId		= partnerId;
            req.prepayId		= prepayId;
            req.nonceStr		= nonceStr;
            req.timeStamp		= timeStamp;
            req.packageValue	= "Sign=WXPay";
            req.sign			= sign;
            // The callback is registered before sending, so the result is routed back to this
            // object.
            WXPayEntryActivity.setCallBack(this);
            if(api!=null && api.sendReq(req)){
                ToastUtils.showStringToast(BrowserActivity.this,"正在调起微信支付");
                Log.d("-->","正在调起微信支付");
            }else{
                ToastUtils.showStringToast(BrowserActivity.this,"调起微信支付失败");
                Log.d("-->","调起微信支付失败");
            }

        }

        @JavascriptInterface
        public void showMarkerOnMapLatitudeLongtitudeTitleAddress(final double wd,final double jd,final String title,final String content) {
            // wd is passed as latitude and jd as longitude; the map screen's title is always 查看地图.
            Intent intent = new Intent(BrowserActivity.this, MapMarkerActivity.class);
            intent.putExtra("mapMarkerTitle", "查看地图");
            intent.putExtra("mapMarkerLat", wd);
            intent.putExtra("mapMarkerLng", jd);
            intent.putExtra("markerTitle", title);
            intent.putExtra("markerContent", content);
            startActivity(intent);
        }

        /**
         * Hands title, description, link and image URL to the shared share dialog.
         */
        @JavascriptInterface
        public void onMenuShareAppMessageTitleDescLinkImgUrlType(String title, String desc, String link, String imgUrl, String type) {
            J_ShareUtil.get().show(BrowserActivity.this,title,desc,link,imgUrl);
        }

        @Override
        public void onWxPayCallBack(BaseResp baseResp) {
            // Maps the SDK result onto the page's paymentPreSuccess: 0 (success) and -2 (user
            // cancelled) pass through unchanged, -4 (auth denied) is sent as '-1', and any other
            // code sends nothing.
            switch (baseResp.errCode){
                case 0:
                    webView.loadUrl("javascript:paymentPreSuccess('0')");
                    break;
                case -2:
                    webView.loadUrl("javascript:paymentPreSuccess('-2')");
                    break;
                case -4:
                    webView.loadUrl("javascript:paymentPreSuccess('-1')");
                    break;
            }
        }
    }
}
