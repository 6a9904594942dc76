/*
 * Member-center screen with an auto-playing two-image banner and buttons that open the mall, fuel
 * card, insurance and order pages. initData takes the cached J_Usr only when a session string
 * exists, and its id, phone and wx id fill the positional placeholders in the mall page URL
 * templates. Each onResume asks CollectionInfoNet for the user's insurance record, and the 7013
 * reply stores that JSON, which decides where the insurance button goes. A QR scan started here
 * returns through onActivityResult, which picks one of two cashier screens.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.J_CustomeApplication;
import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_Base64;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.CollectionInfoNet;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：会员中心页
 */
public class VIPCenterActivity extends BaseActivity implements View.OnClickListener {

    RollPagerView vViewPager;
    /**
     * Set only when the application cache holds a J_Usr and the session is non-empty; the mall and
     * insurance actions read its fields.
     */
    J_Usr mJ_usr;
    /**
     * Null until the first 7013 event; while null, the insurance button only sends a new request
     * instead of navigating.
     */
    private String mInsuranceJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.vipCenter_scanQRcode).setOnClickListener(this);
        findViewById(R.id.vipCenter_mall).setOnClickListener(this);
        findViewById(R.id.vipCenter_gas).setOnClickListener(this);
        findViewById(R.id.vipCenter_myInsurance).setOnClickListener(this);
        findViewById(R.id.vipCenter_myOrder).setOnClickListener(this);

        vViewPager = (RollPagerView) findViewById(R.id.vipCenter_rollPager);

        // Loops over two bundled drawables, loading each one into a full-bleed ImageView through
        // Glide.
        vViewPager.setAdapter(new LoopPagerAdapter(vViewPager) {

            private int[] imageIdArray = new int[]{
                    R.drawable.vip_center_rollpager1,
                    R.drawable.vip_center_rollpager2
            };

            @Override
            public View getView(ViewGroup container, int position) {

                ImageView imgView = new ImageView(container.getContext());
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(container.getContext()).load(Integer.valueOf(imageIdArray[position])).into(imgView);

                return imgView;
            }

            @Override
            public int getRealCount() {
                return imageIdArray.length;
            }
        });

        // The banner advances every 3000 ms; onResume and onPause resume and pause it with the
        // activity.
        vViewPager.setPlayDelay(3000);
    }

    private void initData() {
        Object object = J_CustomeApplication.get().get(J_Usr.class.getName());
        // Both conditions must hold; otherwise mJ_usr stays null and onResume makes no request.
        if (object instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            mJ_usr = (J_Usr) object;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                this.finish();
                break;

            case R.id.vipCenter_scanQRcode:
                //跳转扫描二维码
                IntentIntegrator integrator = new IntentIntegrator(this);
                // The scan result comes back in onActivityResult.
                integrator.initiateScan();
                break;

            case R.id.vipCenter_mall:
                //跳转微信商城
                startWxMallBrowser("https://www.vip-mall.example/rooodad/taxiStore?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s");
                break;

            case R.id.vipCenter_gas:
                //跳转加油卡中心
                startWxMallBrowser("https://www.vip-mall.example/rooodad/hjq?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s");
                break;

            case R.id.vipCenter_myInsurance:
                //跳转保险中心
                if (mInsuranceJson == null) {
                    new CollectionInfoNet(mJ_usr.getId()).execute(true);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(mInsuranceJson);
                        //保险账单状态
                        String zt = jsonObject.optString("zt");
                        // Status "09" or "10" opens the ask-price screen with the raw JSON; every
                        // other status opens the payment page with the "ddh" order number
                        // appended.
                        if (!TextUtils.isEmpty(zt) && (zt.equals("09") || zt.equals("10"))) {
                            startActivity(new Intent(this, InsuranceAskPriceActivity.class).putExtra("json", mInsuranceJson));
                            return;
                        }

                        String url = "https://www.vip-mall.example/rooodad/gathering?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s&ddh=" + jsonObject.optString("ddh");
                        startWxMallBrowser(url, true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                break;

            case R.id.vipCenter_myOrder:
                //跳转我的订单
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
        }
    }

    private void startWxMallBrowser(String url) {
        startWxMallBrowser(url, false);
    }


    /**
     * The template's %1$s to %4$s are filled in order with the config CS value, user id, phone and
     * wx id.
     */
    private void startWxMallBrowser(String url, boolean isShowServiceIM) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.class.getSimpleName(), 100);
        intent.putExtra("isHiddenTitleBar", true); //不显示标题栏
        intent.putExtra("url", String.format(url, J_Config.get().getCS(), mJ_usr.getId(), mJ_usr.getTel(), mJ_usr.getWx_id()));
        //是否显示右上角客服IM入口
        if (isShowServiceIM)
            intent.putExtra("isShowServiceIM", true);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallback(BaseEvent event) {
        // Event 7013 caches the insurance JSON from getMsg for the insurance button.
        if (7013 == event.getEventId()) {
            mInsuranceJson = event.getMsg();

        } else if (7014 == event.getEventId()) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IntentIntegrator returns null for results that did not come from its scan request, and
        // those go to super in the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                String s = scanResult.getContents();
                // Scans without the "hjq_jqsk" marker are ignored.
                if (TextUtils.isEmpty(s) || s.indexOf("hjq_jqsk") == -1)
                    return;
                //获取base64参数
                String value = s.substring(s.indexOf("=") + 1, s.length());
                // The payload is everything after the first '=', so "a=xyz" gives "xyz"; if
                // decoding throws, json stays empty and the GasCashierDeskActivity branch is
                // taken.
                String json = "";
                try {
                    json = new String(J_Base64.decode(value));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The undecoded Base64 value is passed on in both cases; only the "type": "hjy"
                // match picks GasolineCashierDeskActivity.
                if (json.contains("\"type\": \"hjy\"")) {
                    startActivity(new Intent(this, GasolineCashierDeskActivity.class).putExtra("param", value));
                } else {
                    startActivity(new Intent(this, GasCashierDeskActivity.class).putExtra("param", value));
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The insurance record is fetched again on every resume, so the insurance button's
        // destination follows the latest status.
        if (mJ_usr != null)
            new CollectionInfoNet(mJ_usr.getId()).execute(true);

        vViewPager.resume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        vViewPager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
