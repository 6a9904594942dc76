/*
 * Shows a web page in a WebView, picked either by an integer type extra that maps to a fixed
 * in-app page or by a URL passed in the intent, and links that page to native features. onCreate
 * reads the intent, sets up the title bar, WebView settings and clients, and registers two
 * JavaScript bridges before the first load. The "rooodad" bridge handles pay, share, map,
 * location, login and toolbar calls. The "LocalAndroid" bridge is a key/value store backed by
 * SQLite. Native results go back to the page as "javascript:" URLs that call page functions such
 * as UserLoginSuccess, paymentPreSuccess and GetBoardingLocationSuccess. onDestroy unregisters
 * from EventBus, empties the store and destroys the WebView.
 */
package com.belroria.roadleader.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_BindPhone;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_LocationUtil;
import com.sd.util.J_ProgressDialogUtil;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.activity.MapMarkerActivity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.DragableUtils;
import com.belroria.roadleader.utils.FileDownloadUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.rooodad.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every view of the bottom toolbar, and is registered on EventBus
 * from onCreate until onDestroy.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in code in onCreate rather than inflated, added to R.id.layout, and set to null after
     * destroy() in onDestroy.
     */
    WebView webView;
    /**
     * The bottom toolbar toggles between this expanded container and the small hook-up arrow; the
     * handler and onClick switch between them.
     */
    RelativeLayout vToolbarContainer;
    ImageView vToolbarHookDown;
    ImageView vToolbarHookUp;

    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_IS_HIDDEN_TITLE_BAR = "isHiddenTitleBar";
    public static final String INTENT_KEY_FIT_SYSTEM_WINDOW = "isFitSystemWindow";
    /**
     * Values of the int extra keyed by this class's simple name. 0 to 6 pick a fixed page path in
     * getUrl and a title from R.array.j_browers. WX_MALL and DEFAULT (or any other value) load the
     * intent's URL instead.
     */
    public static final int WX_MALL = 100;
    public static final int DEFAULT = -1;
    public static final int HELP = 0;
    public static final int SHARE = 1;
    public static final int FWXY = 2;
    public static final int YSZC = 3;
    public static final int LXWM = 4;
    public static final int SCORE = 5;//积分明细
    public static final int ZCXY = 6;//注册协议

    /**
     * Read once in onCreate. getUrl, onReceivedTitle and the progress dialog check all branch on
     * it.
     */
    int type ;

    /**
     * Set only by initWXPay, which getUrl calls only for WX_MALL. On other pages it stays null,
     * and the pay bridge then reports failure.
     */
    private IWXAPI api;
    /**是否显示右下角漂浮view*/
    private boolean isShowServiceIM;
    /**
     * Assigned only when the floating service button is shown. onMessageReceive checks
     * isShowServiceIM before touching it.
     */
    private TextView vServiceIMUnreadBubble;
    /**
     * The inverse of the hidden-title-bar extra. It also stops onReceivedTitle from writing into
     * the hidden toolbar.
     */
    private boolean isShowTitleBar;

    /**
     * Creates and registers the WeChat API with the app id. getUrl runs again on every finished
     * page, so in WX_MALL mode this runs more than once.
     */
    private void initWXPay() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Created on the main thread, so its messages run on the UI thread. Bridge methods post here
     * because they are called on the WebView's JavaScript thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The user is read when the message is delivered, 500 ms after
                    // checkLoginAndBindingPhoneStatus found a user with a phone.
                    J_Usr mJ_usr = null;
                    if (RoadApplication.getInstance().mUser != null) {
                        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                    }
                    BrowserUserBean bean = new BrowserUserBean(mJ_usr.getId(), mJ_usr.getTel());
                    // The Gson JSON of id and tel is put inside single quotes, so the page gets it
                    // as one string argument.
                    webView.loadUrl("javascript:UserLoginSuccess('" + new Gson().toJson(bean) + "')");
                    break;
                case 1:
                    vToolbarHookUp.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    vToolbarHookUp.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Maps type to a page path under a fixed host. WX_MALL, DEFAULT and unknown types return the
     * intent's url extra as given, which is null if it is absent. onCreate calls it for the first
     * load and onPageFinished calls it for every page, so its side effects (hiding the toolbar,
     * WeChat setup) repeat each time.
     */
    String getUrl() {
        J_Config.get().getSession();
        String str = "";

        switch (type) {
            case HELP:
                str = "static/mine/help.html";
                break;
            case SHARE:
                str = "static/mine/roobGift.html";
                break;
            case FWXY:
                str = "static/mine/about.html";
                break;
            case YSZC:
                str = "static/mine/privacy.html";
                break;
            case LXWM:
                str = "static/mine/contac.html";
                break;
            case SCORE:
                str = "static/mine/userIntegral.html";
                // Runs on every getUrl call for SCORE, including the calls from onPageFinished.
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                // Produces, for example, "static/mine/userIntegral.html?sid=<session>&c_s=<cs>",
                // taking the session values from J_Config at call time.
                str = str+"?sid="+J_Config.get().getSession()+"&c_s="+J_Config.get().getCS();
                break;
            case ZCXY:
                str = "static/mine/privacy.html";
                break;
            case WX_MALL:
                initWXPay();
                // falls through: the mall page comes from the intent's url
            default:
                return getIntent().getStringExtra(INTENT_KEY_URL);
        }
        // Strips the query before logging so the session values stay out of the log. For the SCORE
        // path, indexOf('?') is 29, and substring(0, 29) keeps just
        // "static/mine/userIntegral.html".
        int queryStart = str.indexOf('?');
        J_CustomeApplication.get().log(J_Config.get().getServer() + (queryStart >= 0 ? str.substring(0, queryStart) : str));
        return "http://server.example/" + str;
    }

    /**
     * Order matters here. The view is detached from its parent before destroy(). clear() deletes
     * every row of the shared local-storage table, so values the pages stored do not outlive this
     * activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ((ViewGroup) webView.getParent()).removeView(webView);
        mLocalStorageJavaScriptInterface.clear();
        webView.clearCache(true);
        webView.destroy();
        webView = null;
        J_ProgressDialogUtil.get().cancelProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and closes the activity only when there
        // is no earlier page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Exposed to pages as window.rooodad. The same instance also receives WeChat pay results and
     * AMap reverse-geocode results.
     */
    public class IJavascriptInterface implements WXPayEntryActivity.WXPayCallBack,GeocodeSearch.OnGeocodeSearchListener {

        /**
         * Lets the page close the activity. A request whose URL starts with "h5back:" does the
         * same in shouldInterceptRequest.
         */
        @JavascriptInterface
        public void h5back() {
            finish();
        }

        /**
         * 微信支付
         */
        @JavascriptInterface
        public void callWXPayFuncationPartnerIdPrepayIdNonceStrTimeStampSignPackage(String partnerId, String prepayId, String nonceStr, String timestamp, String sign, String packageX) {
            // Fills a PayReq from the page's arguments. The package value is always the fixed
            // "Sign=WXPay".
            PayReq request = new PayReq();
            request.appId = "WX_APP_ID_PLACEHOLDER";
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.nonceStr = nonceStr;
            request.timeStamp = timestamp;
            request.packageValue = "Sign=WXPay";
            request.sign = sign;
            // The callback is set before the request is sent so the result comes back through
            // onWxPayCallBack.
            WXPayEntryActivity.setCallBack(this);
            if (api != null && api.sendReq(request)) {
                ToastUtils.showStringToast(BrowserActivity.this, "正在调起微信支付");
                Log.d("-->", "正在调起微信支付");
            } else {
                ToastUtils.showStringToast(BrowserActivity.this, "调起微信支付失败");
                Log.d("-->", "调起微信支付失败");
            }
        }

        //选择上车地点
        @JavascriptInterface
        public void pushChooseLocationVC() {

        }

        /**
         * wd goes into the latitude extra and jd into the longitude extra of MapMarkerActivity.
         */
        @JavascriptInterface
        public void showMarkerOnMapLatitudeLongtitudeTitleAddress(double wd, double jd, String title, String content) {
            Intent intent = new Intent(BrowserActivity.this, MapMarkerActivity.class);
            intent.putExtra("mapMarkerTitle", "查看地图");
            intent.putExtra("mapMarkerLat", wd);
            intent.putExtra("mapMarkerLng", jd);
            intent.putExtra("markerTitle", title);
            intent.putExtra("markerContent", content);
            startActivity(intent);
        }

        /**
         * Posts message 1 so the hook-up arrow is shown on the UI thread.
         */
        @JavascriptInterface
        public void showBottomNaviView(){
            mHandler.sendEmptyMessage(1);
        }

        /**
         * Posts message 2 so the hook-up arrow is hidden on the UI thread.
         */
        @JavascriptInterface
        public void hidenBottomNaviView(){
            mHandler.sendEmptyMessage(2);
        }

        /**
         * Sends the outcome to the page's paymentPreSuccess. errCode 0 sends '0', -2 sends '-2'
         * and -4 sends '-1'. Any other code sends nothing.
         */
        @Override
        public void onWxPayCallBack(BaseResp baseResp) {
            switch (baseResp.errCode) {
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

        /**
         * Opens the share UI with the page's title, description, link and image URL.
         */
        @JavascriptInterface
        public void onMenuShareAppMessageTitleDescLinkImgUrlType(String title, String desc, String link, String imgUrl, String type) {
            J_ShareUtil.get().show(BrowserActivity.this, title, desc, link, imgUrl);
        }

        /**
         * Lets the page close the progress dialog that onCreate opens for WX_MALL, without waiting
         * for onPageFinished.
         */
        @JavascriptInterface
        public void hidenLoadingView() {
            J_ProgressDialogUtil.get().cancelProgressDialog();
        }

        /**
         * Shared between the location listener and onRegeocodeSearched. The tip keeps the fix's
         * coordinates and has its name replaced once the address is resolved.
         */
        private GeocodeSearch mGeocodeSearch;
        private Tip mLocationTip;
        /**
         * Starts a chain: one location fix, then an AMap reverse geocode, then onRegeocodeSearched
         * calls the page's GetBoardingLocationSuccess. Each call builds a new GeocodeSearch and
         * adds a listener under this object, which onRegeocodeSearched removes.
         */
        @JavascriptInterface
        public void returnUserLocationInfo() {
            mGeocodeSearch = new GeocodeSearch(BrowserActivity.this);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
            J_LocationUtil.get().init(BrowserActivity.this);
            J_LocationUtil.get().addLocationChangedListener(new J_LocationUtil.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (null != amapLocation) {
                        // The placeholder name stays only if the reverse geocode does not rename
                        // the tip.
                        mLocationTip = new Tip();
                        mLocationTip.setName("未知地点，请重新选择");
                        mLocationTip.setPostion(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()));
                        // Asks for the address within a 200 metre radius of the fix, giving the
                        // point in AMap ("autonavi") coordinates.
                        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude()),200,"autonavi");
                        mGeocodeSearch.getFromLocationAsyn(query);
                    }
                }
            }, this);
            J_LocationUtil.get().startOnce();
        }

        /**
         * The listener is removed before the result is checked, so a failed lookup also ends the
         * location subscription.
         */
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            J_LocationUtil.get().remove(this);
            // 1000 is the AMap success code
            if (rCode == 1000) {
                if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String local = "";
                    // A non-empty building name is used as the location name. Otherwise district,
                    // township and street number are joined. For example "A" + "B" + "3" gives
                    // "AB3".
                    if (result.getRegeocodeAddress().getBuilding() != null && !result.getRegeocodeAddress().getBuilding().isEmpty()){
                        local = result.getRegeocodeAddress().getBuilding();
                    }else {
                        local = result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship()
                                + result.getRegeocodeAddress().getStreetNumber().getNumber();
                    }
                    String address = result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity()
                            + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship();
                    mLocationTip.setName(local);
                    // Sends a JSON string such as {"coordinate":"lat,lng","location":"name"},
                    // built from the tip's stored point and its new name.
                    webView.loadUrl("javascript:GetBoardingLocationSuccess('{\"coordinate\":\"" + mLocationTip.getPoint().getLatitude()
                            + "," + mLocationTip.getPoint().getLongitude() + "\",\"location\":\"" + mLocationTip.getName() + "\"}')");
                }
            }
        }

        /**
         * Only reverse geocoding is requested, but the listener interface still needs this method.
         */
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }

        /**
         * 检测登陆及绑定手机状态
         */
        @JavascriptInterface
        public void checkLoginAndBindingPhoneStatus() {
            // There are three outcomes. With no user, login is started (request 101). With a user
            // but an empty phone, phone binding is started (request 102). Otherwise message 0
            // sends UserLoginSuccess after 500 ms. The first two continue in onActivityResult.
            J_Usr mJ_usr = null;
            if (RoadApplication.getInstance().mUser != null) {
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
            }
            if (mJ_usr == null) {
                startActivityForResult(new Intent(BrowserActivity.this, J_LoginWithCode.class).putExtra("flag", true), 101);
            } else if (TextUtils.isEmpty(mJ_usr.getTel())) {
                startActivityForResult(new Intent(BrowserActivity.this, J_BindPhone.class).putExtra("bind", true), 102);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Kept in a field so onDestroy can clear the store.
     */
    private LocalStorageJavaScriptInterface mLocalStorageJavaScriptInterface;

    /**
     * Setup order matters. The intent is read first, then the title bar is set, the WebView is
     * built and both bridges are added before loadUrl, so the first page can reach them. The
     * bottom toolbar views are found later in the same call, but handler messages cannot run
     * before onCreate returns.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_webview);
        EventBus.getDefault().register(this);
        // The extra's key is the class's simple name, and it defaults to DEFAULT (-1) when absent.
        type= getIntent().getIntExtra(BrowserActivity.class.getSimpleName(), DEFAULT);
        isShowTitleBar = !getIntent().getBooleanExtra(INTENT_KEY_IS_HIDDEN_TITLE_BAR, false);
        if (isShowTitleBar) {
            String[] titleArray = getResources().getStringArray(R.array.j_browers);
            // A type that maps to a fixed page takes its title from R.array.j_browers at index
            // type. Otherwise the title comes from the intent's title extra.
            if (type != DEFAULT && type <= titleArray.length) {
                ((TextView) findViewById(R.id.title)).setText(titleArray[type]);
            } else {
                ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
            }
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                // OR-ing keeps the window's existing flags and adds a translucent status bar.
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//android4.4
                    findViewById(R.id.container).setFitsSystemWindows(true);
                }
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor("#f7f7f7"));
            }
        }
        webView = new WebView(this);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout) findViewById(R.id.layout)).addView(webView, mLayoutParams);
        // valueOf of ON_DEMAND's own name resolves back to ON_DEMAND, so plugins load only when
        // requested.
        webView.getSettings().setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
        webView.getSettings().setJavaScriptEnabled(true);
        // Used for pages that declare no charset.
        webView.getSettings().setDefaultTextEncodingName("gb2312");//设置默认的编码
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat, WebView needs an explicit database path, here the app's databases
            // folder.
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // A later client in onCreate, which also copies page titles, replaces this one.
        webView.setWebChromeClient(new WebChromeClient());

        // Enable Lollipop mixed content mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // http and https links load in this same WebView. tel
                                         // links open the dialer and then reload the page. Other
                                         // schemes go to the default handling.
                                         boolean isOverride = true;
                                         if (url.startsWith("http:") || url.startsWith("https:")) {
                                             view.loadUrl(url);
                                         } else if (url.startsWith("tel:")) {
                                             Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                             startActivity(intent);
                                             view.reload();
                                         } else {
                                             isOverride = super.shouldOverrideUrlLoading(view, url);
                                         }
                                         return isOverride;
                                     }

                                     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                     @Override
                                     public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                                         // Cancel the request when an SSL certificate is requested.
                                         request.cancel();
                                     }

                                     // Any certificate error cancels the load instead of
                                     // proceeding.
                                     @Override
                                     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                         handler.cancel();
                                     }

                                     // Runs for every resource request. A URL starting with
                                     // "h5back:" closes the activity, and the request still goes
                                     // through to the default handling.
                                     @Override
                                     public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                                         if (url.startsWith("h5back:"))
                                             finish();
                                         return super.shouldInterceptRequest(view, url);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         if (url.equals(getUrl())) {
                                             J_ProgressDialogUtil.get().cancelProgressDialog();
                                             //在showBottomNaviView()和hidenBottomNaviView()方法中，将toolbar显示和隐藏了，但是在这个页面加载完成之后，有的(找公交车页面)页面会，再次调用showBottomNaviView()和hidenBottomNaviView()方法。所以在这里处理一下。
                                             mHandler.sendEmptyMessage(2);
                                         }
                                     }
                                 }

        );
        // Pages call these as window.rooodad and window.LocalAndroid. Additions take effect on the
        // next page load, so they come before the first loadUrl.
        webView.addJavascriptInterface(new IJavascriptInterface(), "rooodad");
        mLocalStorageJavaScriptInterface = new LocalStorageJavaScriptInterface(getApplicationContext());
        webView.addJavascriptInterface(mLocalStorageJavaScriptInterface, "LocalAndroid");
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only pages loaded from the intent's URL take the page title, and only when the
                // bar is shown and no title extra was given. Fixed types keep their title from the
                // array.
                if (DEFAULT == type || WX_MALL == type) {
                    if (isShowTitleBar && TextUtils.isEmpty(getIntent().getStringExtra(INTENT_KEY_TITLE))) {
                        ((TextView) findViewById(R.id.title)).setText(title);
                    }
                }
            }
        };
        webView.setWebChromeClient(mWebChromeClient);
        webView.loadUrl(getUrl());
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            // Offers to save an image after a long press on an image or an image link. It always
            // returns true, so the long press is consumed for every kind of content.
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // For image hits, getExtra gives the image's URL, which is passed on
                            // to the download.
                            String picPath = hitTestResult.getExtra();
                            // Makes sure the Pictures subfolder exists. The file name is the
                            // current time in milliseconds plus ".jpg".
                            File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Belroria" + File.separator);
                            if (!file.exists())
                                file.mkdirs();
                            file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Belroria" + File.separator + System.currentTimeMillis() + ".jpg");
                            if (file.exists())
                                file.delete();
                            try {
                                if (file.createNewFile()) {
                                    if (FileDownloadUtil.saveImageToLocal(picPath, file)) {
                                        ToastUtils.showStringToast(BrowserActivity.this, "下载成功");
                                        // The media-scan broadcast makes the new file show up in
                                        // gallery apps.
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showStringToast(BrowserActivity.this, "创建文件失败");
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        });
        // For WX_MALL, the dialog stays until onPageFinished sees the start URL or the page calls
        // hidenLoadingView.
        if (WX_MALL == type){
            J_ProgressDialogUtil.get().buildProgressDialog(this);
        }
        initBottomToolbar();
        isShowServiceIM = getIntent().getBooleanExtra("isShowServiceIM", false);
        if (isShowServiceIM){
            vServiceIMUnreadBubble = (TextView) findViewById(R.id.tv_new_messsage);
            findViewById(R.id.browser_service).setVisibility(View.VISIBLE);
            // Makes the service button draggable inside the activity's root view. Its click
            // handler resets the unread count.
            DragableUtils dragableUtils = new DragableUtils((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), findViewById(R.id.browser_service));
            dragableUtils.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the text to "0" gives onMessageReceive a number to count up from
                    // again.
                    vServiceIMUnreadBubble.setText("0");
                    vServiceIMUnreadBubble.setVisibility(View.GONE);
                }
            });
        }else {
            findViewById(R.id.browser_service).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the three toolbar fields that mHandler and onClick use, and sends every toolbar click
     * to onClick.
     */
    private void initBottomToolbar() {
        vToolbarContainer = (RelativeLayout) findViewById(R.id.browser_toolbar_container);
        vToolbarHookDown = (ImageView) findViewById(R.id.browser_toolbar_hookDown);
        vToolbarHookUp = (ImageView) findViewById(R.id.browser_toolbar_hookUp);
        vToolbarContainer.setOnClickListener(this);
        vToolbarHookUp.setOnClickListener(this);
        vToolbarHookDown.setOnClickListener(this);
        findViewById(R.id.browser_toolbar).setOnClickListener(this);
        findViewById(R.id.browser_toolbar_back).setOnClickListener(this);
        findViewById(R.id.browser_toolbar_refresh).setOnClickListener(this);
    }

    /**
     * The container or the hook-down arrow collapses the toolbar to the hook-up arrow, and the
     * hook-up arrow expands it again. Back closes the activity without using the WebView history,
     * and refresh reloads the current page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.browser_toolbar_container:
            case R.id.browser_toolbar_hookDown:
                vToolbarContainer.setVisibility(View.GONE);
                vToolbarHookUp.setVisibility(View.VISIBLE);
                break;
            case R.id.browser_toolbar_back:
                finish();
                break;
            case R.id.browser_toolbar_refresh:
                webView.reload();
                break;
            case R.id.browser_toolbar_hookUp:
                vToolbarHookUp.setVisibility(View.GONE);
                vToolbarContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * resultCode is not checked. After login (101) or binding (102) the stored user is read again.
     * Request 100 gets a Tip serialized as JSON in the "address" extra and passes it to the page
     * the same way as a located position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            Tip tip = new Gson().fromJson(data.getStringExtra("address"), Tip.class);
            webView.loadUrl("javascript:GetBoardingLocationSuccess('{\"coordinate\":\"" + tip.getPoint().getLatitude() + "," + tip.getPoint().getLongitude() + "\",\"location\":\"" + tip.getName() + "\"}')");
        } else if (requestCode == 101) {
            J_Usr mJ_usr = null;
            if (RoadApplication.getInstance().mUser != null) {
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
            }
            // After login, a user with no phone is sent on to binding. A user with a phone gets
            // UserLoginSuccess at once. If there is still no user, the page gets no reply.
            if (mJ_usr != null) {
                if (TextUtils.isEmpty(mJ_usr.getTel()))
                    startActivityForResult(new Intent(this, J_BindPhone.class).putExtra("bind", true), 102);
                else {
                    BrowserUserBean bean = new BrowserUserBean(mJ_usr.getId(), mJ_usr.getTel());
                    webView.loadUrl("javascript:UserLoginSuccess('" + new Gson().toJson(bean) + "')");
                }
            }
        } else if (requestCode == 102) {
            J_Usr mJ_usr = null;
            if (RoadApplication.getInstance().mUser != null) {
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
            }
            // After binding, the page is told only if a phone is now stored.
            if (mJ_usr != null){
                if (!TextUtils.isEmpty(mJ_usr.getTel())) {
                    BrowserUserBean bean = new BrowserUserBean(mJ_usr.getId(), mJ_usr.getTel());
                    webView.loadUrl("javascript:UserLoginSuccess('" + new Gson().toJson(bean) + "')");
                }
            }
        }
    }

    /**
     * A sticky, main-thread subscription. It counts messages only while the service button is
     * shown and only from one fixed sender id, adding one to the bubble's number, for example "2"
     * becomes "3".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        if (isShowServiceIM && iMessageEntity.fromId.equals("b352456791b24579809c5641d110bc15")){
            vServiceIMUnreadBubble.setVisibility(View.VISIBLE);
            int currentCount = Integer.parseInt(vServiceIMUnreadBubble.getText().toString());
            vServiceIMUnreadBubble.setText(String.valueOf(currentCount + 1));
        }
    }

    /**
     * Stores pages' localStorage-style values in local_storage_table, with the key in _id and the
     * text in value. Each call opens the database and closes it again.
     */
    private class LocalStorageJavaScriptInterface {
        private Context mContext;
        private SQLiteDatabase database;
        private LocalStorage localStorageDBHelper;

        LocalStorageJavaScriptInterface(Context c) {
            mContext = c;
            localStorageDBHelper = LocalStorage.getInstance(mContext);
        }

        /**
         * Get item from local storage
         */
        @JavascriptInterface
        public String getItem(String key) {
            // Returns null for a null key or a missing row. Otherwise it returns the second column
            // of the row, which relies on the table's column order.
            String value = null;
            if (key != null) {
                // Select query
                database = localStorageDBHelper.getReadableDatabase();
                Cursor cursor = database.query("local_storage_table", null, "_id = ?", new String[]{key},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    value = cursor.getString(1);
                }
                cursor.close();
                database.close();
            }
            return value;
        }

        /**
         * Set item in local storage
         */
        @JavascriptInterface
        public void setItem(String key, String value) {
            // Null keys or values are ignored. getItem decides between update and insert, and it
            // closes its readable handle before the writable one is opened. A stored empty string
            // counts as present, so it is updated.
            if (key != null && value != null) {
                String oldValue = getItem(key);
                database = localStorageDBHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("_id", key);
                values.put("value", value);
                if (oldValue != null) {
                    // Update query
                    database.update("local_storage_table", values, "_id = ?", new String[]{key});
                } else {
                    // Insert query
                    database.insert("local_storage_table", null, values);
                }
                database.close();
            }
        }

        /**
         * Remove item from local storage.
         */
        @JavascriptInterface
        public void removeItem(String key) {
            // A null key is ignored. Deleting a key that does not exist changes nothing.
            if (key != null) {
                database = localStorageDBHelper.getWritableDatabase();

                // Delete query
                database.delete("local_storage_table", "_id = ?", new String[]{key});
                database.close();
            }
        }

        /**
         * Remove all items from database.
         */
        @JavascriptInterface
        public void clear() {
            // Deletes every row. onDestroy calls it, so stored values last only while this
            // activity exists.
            database = localStorageDBHelper.getWritableDatabase();

            // Delete query
            database.delete("local_storage_table", null, null);
            database.close();
        }
    }
}
