/*
 * Shows a fixed discovery menu in a ListView and sends each tap, by its list position, to a
 * screen, a web page or a toast. initData adds the entries in an order that the switch in
 * onItemClick depends on. The insurance entry checks for a logged-in user, registers with EventBus
 * and starts a network request. onDataCallback then handles events 7013 and 7014, unregisters, and
 * opens either a quote screen or a browser page whose URL startWxMallBrowser fills from the user's
 * fields. The user found at click time is kept in mJ_usr for that later step.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.J_CustomeApplication;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CheapGasActivity;
import com.belroria.roadleader.activity.CheapGasolineActivity;
import com.belroria.roadleader.activity.InsuranceAskPriceActivity;
import com.belroria.roadleader.activity.MainActivity;
import com.belroria.roadleader.activity.QueryTrafficViolationsActivity;
import com.belroria.roadleader.activity.TVLiveActivity;
import com.belroria.roadleader.adapter.DiscoveryAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.DiscoveryEntity;
import com.belroria.roadleader.net.CollectionInfoNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set from getActivity() in onCreateView before initData runs, because the adapter and the
     * intents use it.
     */
    private Context mContext;
    private ListView vList;
    /**
     * Holds the user resolved by the latest tap on position 1, 4 or 5. onDataCallback and
     * startWxMallBrowser read it later, so a tap made in between can replace it before the
     * callback arrives.
     */
    J_Usr mJ_usr;
    /**
     * Raw JSON from the last 7013 event, passed on unchanged as the "json" extra.
     */
    private String mInsuranceJson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, null);
        mContext = getActivity();
        // initView must run first, because initData sets the adapter on vList and initView is what
        // looks vList up.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Registration only happens on an insurance tap and is dropped in onDataCallback, so the
        // fragment may not be registered here; checking first avoids unregistering a subscriber
        // that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView(View view) {
        vList = (ListView) view.findViewById(R.id.discovery_list);
        vList.setOnItemClickListener(this);
        view.findViewById(R.id.iv_fm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is MainActivity; any other host throws ClassCastException.
                MainActivity activity = (MainActivity) getActivity();
                // Tab index 1 is also where list position 8 (路网FM) switches to.
                activity.tabItemSelected(1);
                activity.onTabSelected(1);
            }
        });
    }

    /**
     * onItemClick switches on each entry's index in this list: 0 and 7 are name-only entries, 1
     * 路叔包车, 2 惠加气, 3 惠加油, 4 车联网车险, 5 违章查询, 6 智慧服务区, 8 路网FM, 9 电视直播, and 10 to 12 the last three.
     * Adding, removing or reordering an entry shifts these indices and sends taps to the wrong
     * action.
     */
    private void initData() {
        List<DiscoveryEntity> datas = new ArrayList<>();
        DiscoveryEntity entity0 = new DiscoveryEntity();
        // Built with the no-arg constructor and item type 0 and given only a name, unlike the row
        // entries, which also get a description, drawable and number.
        entity0.setItemType(0);
        entity0.setName("车联网&服务");
        datas.add(entity0);
        DiscoveryEntity luShuBanEntity = new DiscoveryEntity("路叔包车", getResources().getString(R.string.find_ms_type), "超自由，路叔专业服务带您全程游览！", true);
        luShuBanEntity.setDrawable(R.drawable.find_lusu);
        luShuBanEntity.setNum(232531);
        datas.add(luShuBanEntity);
        // 惠加气
        DiscoveryEntity thjqEntity = new DiscoveryEntity("惠加气", getResources().getString(R.string.find_ms_type), "加气最省心，每天省十元！", true);
        thjqEntity.setDrawable(R.drawable.find_air);
        thjqEntity.setNum(232531);
        datas.add(thjqEntity);
        // 惠加油
        DiscoveryEntity huiJiaYouEntity = new DiscoveryEntity("惠加油", getResources().getString(R.string.find_ms_type), "真正实惠的车联网加油优惠！", true);
        huiJiaYouEntity.setDrawable(R.drawable.img_cheap_gasoline);
        huiJiaYouEntity.setNum(232660);
        datas.add(huiJiaYouEntity);
        DiscoveryEntity entity3 = new DiscoveryEntity("车联网车险", getResources().getString(R.string.find_ny_type), "车联网+补贴式最低价车险", true);
        entity3.setDrawable(R.drawable.find_insurance);
        entity3.setNum(4212234);
        datas.add(entity3);

        //违章查询
        DiscoveryEntity entity32 = new DiscoveryEntity("违章查询", getResources().getString(R.string.find_ny_type), "快速查询违章信息，有效且便利", true);
        entity32.setDrawable(R.drawable.img_query_traffic_violations);
        entity32.setNum(4212364);
        datas.add(entity32);
        // Index 6 has no case, so tapping this entry falls through to the default toast.
        final DiscoveryEntity entity2 = new DiscoveryEntity("智慧服务区", getResources().getString(R.string.find_ny_type), "高速服务区智慧服务", false);
        entity2.setDrawable(R.drawable.find_service);
        entity2.setNum(23632);

        datas.add(entity2);
        // Index 7, which onItemClick ignores just as it ignores index 0.
        DiscoveryEntity entity4 = new DiscoveryEntity();
        entity4.setItemType(0);
        entity4.setName("物联网&生活");
        datas.add(entity4);
        DiscoveryEntity entity5 = new DiscoveryEntity("路网FM", getResources().getString(R.string.find_ms_type), "一路畅听，一路好心情", true);
        entity5.setDrawable(R.drawable.find_fm);
        entity5.setNum(232531);
        datas.add(entity5);
        //电视直播
        DiscoveryEntity entity6 = new DiscoveryEntity("电视直播", "测试", "随时随地看电视", false);
        entity6.setDrawable(R.drawable.find_live);
        entity6.setNum(10118);
        entity6.setTest(true);
        datas.add(entity6);

        // This entry and the next two take indices 10, 11 and 12, which have no case and show the
        // default toast.
        DiscoveryEntity entity9 = new DiscoveryEntity("智慧景区", getResources().getString(R.string.find_ms_type), "一分钟游遍中国", false);
        entity9.setDrawable(R.drawable.find_view);
        entity9.setNum(10118);
        datas.add(entity9);


        DiscoveryEntity entity7 = new DiscoveryEntity("嘉木&智慧美术馆", getResources().getString(R.string.find_ny_type), "画展/讲座同步在线，粉丝实时交流", false);
        entity7.setDrawable(R.drawable.find_ms);
        entity7.setNum(23632);
        datas.add(entity7);

        DiscoveryEntity entity8 = new DiscoveryEntity("清心山&智慧农业", getResources().getString(R.string.find_ny_type), "源产地/可视农业/物联生活", false);
        entity8.setDrawable(R.drawable.find_ny);
        entity8.setNum(23632);
        datas.add(entity8);

        // The ListView has no header views, so a click position equals the index in datas.
        vList.setAdapter(new DiscoveryAdapter(mContext, datas));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 2:
                startActivity(new Intent(mContext, CheapGasActivity.class));
                break;
            case 3:
                startActivity(new Intent(mContext, CheapGasolineActivity.class));
                break;
            case 4://车联网车险
                // 需要先起登录界面
                Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
                if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
                    mJ_usr = (J_Usr) obj;
                } else
                    mJ_usr = null;
                if (mJ_usr == null) {
                    startActivity(new Intent(mContext, J_LoginWithCode.class));
                } else {
                    // Registers before the request starts so that an event posted in reply can
                    // reach onDataCallback; the check stops repeated taps from registering twice,
                    // which EventBus rejects.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    new CollectionInfoNet(mJ_usr.getId()).execute(true);
                }
                break;
            case 5://违章查询
                // 需要先起登录界面
                obj = J_CustomeApplication.get().get(J_Usr.class.getName());
                if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
                    mJ_usr = (J_Usr) obj;
                } else
                    mJ_usr = null;
                if (mJ_usr == null) {
                    startActivity(new Intent(mContext, J_LoginWithCode.class));
                } else {
                    startActivity(new Intent(mContext, QueryTrafficViolationsActivity.class));
                }
                break;
            case 1://路叔包车
                Intent intentLushu = new Intent(getContext(), BrowserActivity.class);
                intentLushu.putExtra(BrowserActivity.class.getSimpleName(), 100);
                intentLushu.putExtra("isHiddenTitleBar", true);
                // Unlike positions 4 and 5, this reads the user from RoadApplication, skips the
                // session check, and opens the page even when there is no user.
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                if (mJ_usr != null) {
                    intentLushu.putExtra("url", String.format("https://www.service-host.example/rooodad/lushu_index?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s",
                            J_Config.get().getCS(), mJ_usr.getId(), mJ_usr.getTel(), mJ_usr.getWx_id()));
                } else {
                    // With no user, placeholders 2 to 4 become empty strings, so the URL ends in
                    // userid=&phoneno=&unionid= while c_s is still filled.
                    intentLushu.putExtra("url", String.format("https://www.service-host.example/rooodad/lushu_index?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s",
                            J_Config.get().getCS(), "", "", ""));
                }
                startActivity(intentLushu);
                break;
            // Positions 0 and 7 are the name-only entries and do nothing when tapped.
            case 0:
                break;
            case 7:
                break;
            case 8:
                // Does the same tab switch as the iv_fm button set up in initView.
                MainActivity activity = (MainActivity) getActivity();
                activity.tabItemSelected(1);
                activity.onTabSelected(1);
                break;
            case 9:
                startActivity(new Intent(mContext, TVLiveActivity.class));
                break;
            // Reached for positions 6, 10, 11 and 12.
            default:
                ToastUtils.showStringToast(mContext, "敬请期待");
        }
    }

    /**
     * Events are delivered on the main thread, so starting activities here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallback(BaseEvent object) {
        // Both 7013 and 7014 end the one-shot registration made in onItemClick; 7014 does nothing
        // else.
        if (7013 == object.getEventId()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            mInsuranceJson = object.getMsg();
            try {
                JSONObject jsonObject = new JSONObject(mInsuranceJson);
                // A zt of "09" or "10" opens the price-asking screen with the whole JSON. Any
                // other value, including a missing zt (optString gives ""), opens the gathering
                // page with the order's ddh appended, but only when mJ_usr is set.
                String zt = jsonObject.optString("zt");
                if (!TextUtils.isEmpty(zt) && (zt.equals("09") || zt.equals("10"))) {//去报价页面
                    startActivity(new Intent(getContext(), InsuranceAskPriceActivity.class).putExtra("json", mInsuranceJson));
                } else if (mJ_usr != null) {
                    // The %1$s to %4$s placeholders stay in this string and are filled in
                    // startWxMallBrowser; ddh is joined on after them.
                    startWxMallBrowser("https://www.service-host.example/rooodad/gathering?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s&ddh=" + jsonObject.optString("ddh"), true);
                }

            } catch (JSONException e) {
                // Malformed JSON only prints the stack trace. Registration has already been
                // dropped, so nothing happens until the next tap.
                e.printStackTrace();
            }
        } else if (7014 == object.getEventId()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Needs mJ_usr to be non-null, because its id, phone and WeChat id fill placeholders 2 to 4,
     * while c_s fills placeholder 1; the caller checks this first.
     */
    private void startWxMallBrowser(String url, boolean isShowServiceIM) {
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.class.getSimpleName(), 100);
        intent.putExtra("isHiddenTitleBar", true);
        intent.putExtra("url", String.format(url,
                J_Config.get().getCS(),
                mJ_usr.getId(),
                mJ_usr.getTel(),
                mJ_usr.getWx_id()));
        // The extra is added only when the flag is true, so otherwise the browser finds it missing
        // rather than false.
        if (isShowServiceIM) {
            intent.putExtra("isShowServiceIM", true);
        }
        startActivity(intent);
    }

}
