/*
 * Shows a fixed list of insurance items in two titled groups: commercial items with codes 101 to
 * 115, and compulsory insurance and vehicle-tax items with codes 201 to 203. The rows are
 * pre-filled from a JSON list passed in the launching intent under "json". When the screen is
 * destroyed, the same list object is posted on EventBus for subscribers.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.SelectInsuranceAdapter;
import com.belroria.roadleader.entity.InsuranceClassEntity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectInsuranceActivity extends BaseActivity implements View.OnClickListener {
    ListView vList;

    /**
     * Code and name arrays pair by index, so each pair must keep the same length and order;
     * initData walks them together.
     */
    public static final String[] INSURANCE_CLASS_CODE = {"101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112", "113", "114", "115"};
    public static final String[] INSURANCE_CLASS = {"车损险", "三者险", "司机责任险", "乘客责任险", "盗抢险", "玻璃险", "自燃险", "划痕险", "涉水险", "无法找到第三方特约", "指定专修厂险", "新增设备险", "车上货物险", "精神损害抚慰金责任险", "不计免赔"};
    public static final String[] INSURANCE_CLASS2_CODE = {"201", "202", "203"};
    public static final String[] INSURANCE_CLASS2 = {"交强险", "车船税", "车船税滞纳金"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_insurance);

        initView();

        initData();
    }

    private void initView() {
        this.findViewById(R.id.selectInsurance_back).setOnClickListener(this);
        this.vList = (ListView) this.findViewById(R.id.selectInsurance_list);
    }

    ArrayList<InsuranceClassEntity> mClassEntities;

    private void initData() {
        this.mClassEntities = new ArrayList<>();

        // Title rows are built with the (boolean, name) constructor. The null-id check in the
        // merge below skips any row that has no id.
        InsuranceClassEntity titleA = new InsuranceClassEntity(true, "商业险");
        this.mClassEntities.add(titleA);
        for (int i = 0; i < INSURANCE_CLASS.length; i++) {
            InsuranceClassEntity entity = new InsuranceClassEntity(INSURANCE_CLASS_CODE[i], INSURANCE_CLASS[i]);
            this.mClassEntities.add(entity);
        }

        InsuranceClassEntity titleB = new InsuranceClassEntity(true, "交强险/车船税");
        this.mClassEntities.add(titleB);
        for (int i = 0; i < INSURANCE_CLASS2.length; i++) {
            InsuranceClassEntity entity = new InsuranceClassEntity(INSURANCE_CLASS2_CODE[i], INSURANCE_CLASS2[i]);
            this.mClassEntities.add(entity);
        }

        // 历史保险缓存
        String json = this.getIntent().getStringExtra("json");

        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            ArrayList<InsuranceClassEntity> newEntities = gson.fromJson(json, new TypeToken<ArrayList<InsuranceClassEntity>>() {
            }.getType());

            // Each cached entry overwrites the name, checked state and money of the row with the
            // same id. Only the first match is updated, and cached entries whose id matches no row
            // are dropped.
            for (InsuranceClassEntity newEntity : newEntities) {
                for (InsuranceClassEntity entity : this.mClassEntities) {
                    if (entity.getId() != null && entity.getId().equals(newEntity.getId())) {
                        entity.setName(newEntity.getName());
                        entity.setChecked(newEntity.isChecked());
                        entity.setMoney(newEntity.getMoney());
                        break;
                    }
                }
            }
        }

        this.vList.setAdapter(new SelectInsuranceAdapter(this, this.mClassEntities));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectInsurance_back:
                this.finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // The list is posted in onDestroy, so it is sent however the screen closes. It is the same
        // object given to the adapter, so it holds the rows as they are at that point.
        EventBus.getDefault().post(mClassEntities);
        super.onDestroy();
    }
}
