/*
 * Shows one of several web pages in a WebView that fills the layout, choosing the page from an int
 * extra and the title from a string array or an extra. onCreate reads the extras, configures the
 * WebView and its clients, then loads the address from getUrl, which for WX_MALL also creates the
 * WeChat API that the pay bridge needs later. Pages talk back through the "rooodad" JavaScript
 * object: they can close the screen, open sharing and start WeChat pay, whose result is pushed
 * back into the page through paymentPreSuccess. A collapsible bottom toolbar offers close and
 * reload, and long-pressing an image offers to save it to external storage.
 */
package com.sd.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.config.J_Config;
import com.sd.util.J_ImageUtil;
import com.sd.util.J_ToastUtil;
import com.sd.widget.J_ShareUtil;
import com.belroria.rooodad.R;
import com.belroria.rooodad.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

/**
 * 活动详情、隐私政策、关于我们、常用帮助、联系我们、积分商城
 */
@Deprecated
public class J_IBrower extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {
    /**
     * Bottom toolbar panel; onClick hides it and shows vToolbarHookUp in its place, and the
     * reverse.
     */
    RelativeLayout vToolbarContainer;
    WebView webView;
    ImageView vToolbarHookDown;
    ImageView vToolbarHookUp;
    /**
     * INTENT_KEY_TITLE is the title shown when type has no entry in R.array.j_browers,
     * INTENT_KEY_URL is the address loaded for DEFAULT and WX_MALL, and
     * INTENT_KEY_IS_HIDDEN_TITLE_BAR set to true hides the top toolbar.
     */
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_IS_HIDDEN_TITLE_BAR = "isHiddenTitleBar";
    /**
     * Page selectors read into type; values below the length of R.array.j_browers also pick the
     * title at that index, so HELP shows entry 0.
     */
    public static final int HELP = 0;
    public static final int SHARE = 1;
    public static final int FWXY = 2;
    public static final int YSZC = 3;
    public static final int LXWM = 4;
    public static final int SCORE = 5;
    public static final int ZCXY = 6;
    public static final int DEFAULT = 7;
    /**
     * Loads the same address extra as DEFAULT but also prepares WeChat pay, and its title bar text
     * is replaced by the loaded page's title.
     */
    public static final int WX_MALL = 100;
    /**
     * Read in onCreate from the int extra keyed by this class's simple name, defaulting to HELP
     * (0) when that extra is absent.
     */
    int type;

    /**
     * Set only by initWXPay, which getUrl calls only for WX_MALL; for every other type it stays
     * null and the pay bridge reports failure.
     */
    private IWXAPI api;

    /**
     * Creates the WeChat API object and registers the app id with WeChat; this must happen before
     * a pay request is sent through api.
     */
    private void initWXPay() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }


    /**
     * Builds the address for type by appending a page path to the fixed server root, while DEFAULT
     * and WX_MALL return the address extra unchanged. An unknown type such as 8 leaves url empty
     * and yields just the server root.
     */
    String getUrl() {
        String url = "";
        String server = "http://web.example/";
        String session = J_Config.get().getSession();
        switch (type) {
            case HELP:
                url = "static/mine/help.html";
                break;
            case SHARE:
                url = "static/mine/roobGift.html";
                break;
            case FWXY:
                url = "static/mine/about.html";
                break;
            // ZCXY and YSZC load the same privacy page.
            case ZCXY:
                url = "static/mine/privacy.html";
                break;
            case YSZC:
                url = "static/mine/privacy.html";
                break;
            case LXWM:
                url = "static/mine/contac.html";
                break;
            // Hides the top toolbar even when a title bar was requested, and passes the session
            // and the c_s value as query parameters; with session "abc" and c_s "x" the address
            // ends in userIntegral.html?sid=abc&c_s=x. It needs the layout already set, which
            // onCreate does before calling getUrl.
            case SCORE:       //积分商城
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                url = "static/mine/userIntegral.html?sid=" + session + "&c_s=" + J_Config.get().getCS();
                break;
            // No break: after preparing pay, control falls through to DEFAULT and returns the
            // address extra.
            case WX_MALL:
                initWXPay();

            case DEFAULT:
                // 直接加载传入的地址
                return getIntent().getStringExtra(INTENT_KEY_URL);
            default:
                break;
        }
        J_CustomeApplication.get().log(J_Config.get().getServer() + url);
        return server + url;
    }

    /**
     * Detaches the WebView from its parent before clearing its cache and destroying it, then nulls
     * the field so nothing touches the destroyed view.
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.clearCache(true);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Steps back through the page history first; the activity closes only when there is no earlier
     * page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isShowTitleBar;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_webview);
        type = getIntent().getIntExtra(J_IBrower.class.getSimpleName(), 0);
        // The title bar is shown unless the caller explicitly asks to hide it.
        isShowTitleBar = !getIntent().getBooleanExtra(INTENT_KEY_IS_HIDDEN_TITLE_BAR, false);
        if (isShowTitleBar) {
            String[] titles = getResources().getStringArray(R.array.j_browers);
            // When type has an entry in the title array that entry is used; otherwise, as for
            // WX_MALL (100), the title extra is shown, and DEFAULT and WX_MALL pages later
            // overwrite it in onReceivedTitle.
            if (type < titles.length) {
                ((TextView) findViewById(R.id.title)).setText(titles[type]);
            } else {
                ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
            }
        } else {
            // Without a title bar the content is laid out behind the status and navigation bars,
            // and from API 21 the navigation bar is drawn transparent.
            findViewById(R.id.toolbar).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
        // The WebView is created in code and added to the layout container so onDestroy can remove
        // and destroy it explicitly.
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout) findViewById(R.id.layout)).addView(webView, layoutParams);

        // The valueOf round trip still yields ON_DEMAND, so plugins load only when requested.
        webView.getSettings().setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("gb2312");
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 gives 8,388,608 bytes of application cache, stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Below API 19 the database path is set by hand to the app's databases folder under
        // /data/data.
        if (Build.VERSION.SDK_INT < 19) {
            String dbPath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(dbPath);
        }

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebChromeClient(new WebChromeClient());
        // From API 21, compatibility mode lets pages loaded over HTTPS fetch some HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {

            // Loads every navigated link in this same WebView instead of handing it to another
            // app, and returns true to mark the navigation as handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Client certificate requests are cancelled, so pages that require one cannot
            // authenticate.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                request.cancel();
            }

            // Any certificate error cancels the load rather than proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // A request whose URL starts with "h5back:" closes the activity, giving pages a way to
            // exit without the JavaScript bridge; the request itself still gets default handling.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("h5back:")) {
                    finish();
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Exposes IJavascriptInterface to pages as window.rooodad; only its @JavascriptInterface
        // methods can be called from script.
        webView.addJavascriptInterface(new IJavascriptInterface(), "rooodad");
        // Replaces the plain WebChromeClient set earlier, since a WebView keeps only the last
        // client set.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //传入地址的页面显示网页标题
                if (DEFAULT == type || WX_MALL == type) {
                    if (isShowTitleBar) {
                        ((TextView) findViewById(R.id.title)).setText(title);
                    }
                }
            }

        };
        webView.setWebChromeClient(chromeClient);
        // Loaded after all settings and clients are in place so the first page already uses them.
        webView.loadUrl(getUrl());

        // Long-pressing an image or a linked image asks whether to save it; the listener always
        // returns true, consuming every long press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(J_IBrower.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // For image hit types getExtra holds the image's URL, which is handed
                            // to J_ImageUtil.saveImageToLocal.
                            String picUrl = hitTestResult.getExtra();
                            //创建保存目录
                            File file_folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "SampleCo" + File.separator);
                            if (!file_folder.exists()) {
                                file_folder.mkdirs();
                            }

                            // The millisecond timestamp in the name makes each save a new file, so
                            // the delete branch runs only on a name clash.
                            File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "SampleCo" + File.separator + System.currentTimeMillis() + ".jpg");
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                // The image is saved only if a new empty file could be created; a
                                // false result from either step shows no message.
                                if (file.createNewFile()) {
                                    boolean tag = J_ImageUtil.saveImageToLocal(picUrl, file);
                                    // Only a successful save shows the success toast and
                                    // broadcasts the file's URI so the media scanner adds it to
                                    // the gallery.
                                    if (tag) {
                                        J_ToastUtil.get().showToast(J_IBrower.this, "下载成功");
                                        //通知更新相册
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                                    }
                                }
                            } catch (IOException e) {
                                // An IOException from creating the file, such as when the folder
                                // could not be made, ends here with a failure toast.
                                e.printStackTrace();
                                J_ToastUtil.get().showToast(J_IBrower.this, "创建文件失败");
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                return true;
            }
        });
        // Wires the bottom toolbar once the layout and WebView are set up.
        initBottomToolbar();
    }

    //初始化底部工具栏
    private void initBottomToolbar() {
        vToolbarContainer = (RelativeLayout) findViewById(R.id.browser_toolbar_container);
        vToolbarHookDown = (ImageView) findViewById(R.id.browser_toolbar_hookDown);
        vToolbarHookUp = (ImageView) findViewById(R.id.browser_toolbar_hookUp);
        // All toolbar views route to this activity's onClick, which tells them apart by id.
        vToolbarContainer.setOnClickListener(this);
        vToolbarHookUp.setOnClickListener(this);
        vToolbarHookDown.setOnClickListener(this);
        findViewById(R.id.browser_toolbar).setOnClickListener(this);
        findViewById(R.id.browser_toolbar_back).setOnClickListener(this);
        findViewById(R.id.browser_toolbar_refresh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the panel or its down hook collapses it to the up hook, and the up hook expands
        // it again; taps on R.id.browser_toolbar match no branch and do nothing.
        if (v.getId() == R.id.browser_toolbar_container || v.getId() == R.id.browser_toolbar_hookDown) {
            vToolbarContainer.setVisibility(View.GONE);
            vToolbarHookUp.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.browser_toolbar_hookUp) {
            vToolbarHookUp.setVisibility(View.GONE);
            vToolbarContainer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.browser_toolbar_back) {
            // Toolbar back closes the screen outright, rather than stepping through page history
            // as the system back key does.
            finish();
        } else if (v.getId() == R.id.browser_toolbar_refresh) {
            webView.reload();
        }
    }

    //Javascript调用Java本地方法
    public class IJavascriptInterface implements WXPayEntryActivity.WXPayCallBack {

        /**
         * h5调用Android中关闭activity方法
         */
        @JavascriptInterface
        public void h5back() {
            // Called from page script as rooodad.h5back().
            finish();
        }

        /**
         * h5调用Android中显示分享Dialog
         *
         * @param shareTitle
         * @param shareDescription
         * @param shareLink
         * @param shareImageUrl
         * @param type
         */
        @JavascriptInterface
        public void onMenuShareAppMessageTitleDescLinkImgUrlType(String shareTitle, String shareDescription, String shareLink, String shareImageUrl, String type) {
            // Passes the page's share title, description, link and image URL to J_ShareUtil to
            // show the share dialog.
            J_ShareUtil.get().show(J_IBrower.this, shareTitle, shareDescription, shareLink, shareImageUrl);
        }


        @JavascriptInterface
        public void showMarkerOnMapLatitudeLongtitudeTitleAddress(double wd, double jd, String title, String content) {
        }

        /**
         * 微信支付
         *
         * @param partnerId
         * @param prepayId
         * @param nonceStr
         * @param timeStamp
         * @param sign
         * @param packageStr
         */
        @JavascriptInterface
        public void callWXPayFuncationPartnerIdPrepayIdNonceStrTimeStampSignPackage(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String packageStr) {
            // Fills a WeChat PayReq from the page's values, with a fixed app id and the fixed
            // package value "Sign=WXPay".
            String appId = "YOUR_WECHAT_APP_ID";
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = "Sign=WXPay";
            req.sign = sign;
            // Registers this bridge as the receiver of the pay result before sending, so
            // WXPayEntryActivity can hand the response back here.
            WXPayEntryActivity.setCallBack(this);
            // api is null unless the page was opened as WX_MALL; in that case, or when sendReq
            // returns false, the page gets no callback and only a failure toast and log appear.
            if (api == null || !api.sendReq(req)) {
                J_ToastUtil.get().showToast(J_IBrower.this, "调起微信支付失败");
                Log.d("-->", "调起微信支付失败");
            } else {
                J_ToastUtil.get().showToast(J_IBrower.this, "正在调起微信支付");
                Log.d("-->", "正在调起微信支付");
            }
        }

        @Override
        public void onWxPayCallBack(BaseResp baseResp) {
            // Maps WeChat's error codes onto the page's paymentPreSuccess argument: -4 becomes
            // '-1', -2 stays '-2' and 0 stays '0'; any other code calls nothing in the page.
            switch (baseResp.errCode) {
                case -4: //用户拒绝授权
                    webView.loadUrl("javascript:paymentPreSuccess('-1')");
                    break;
                case -2://用户取消
                    webView.loadUrl("javascript:paymentPreSuccess('-2')");
                    break;
                case 0://成功
                    webView.loadUrl("javascript:paymentPreSuccess('0')");
                    break;
            }
        }
    }
}
