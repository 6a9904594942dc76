/*
 * Offers three action buttons plus two back controls; each button either returns a result to the
 * caller or opens another screen, passing on the MyOilBean received as the "data" extra.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

/**
 * 省油攻略页
 */
public class OilSavingStrategyActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "OilSavingStrategyActivity";
    private Context context;
    private MyOilBean myOilBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_oil_saving_strategy);

        context = this;
        // Null when no extra was sent; it is forwarded unchanged to PullNewActivity.
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        initView();
    }

    public void initView(){
        findViewById(R.id.iv_oil_back).setOnClickListener(this);
        findViewById(R.id.tv_oil_back).setOnClickListener(this);

        findViewById(R.id.ll_btn_sign_in).setOnClickListener(this);
        findViewById(R.id.ll_btn_apprentice).setOnClickListener(this);
        findViewById(R.id.ll_btn_listen).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_oil_back:
            case R.id.tv_oil_back:
                finish();
                break;

            case R.id.ll_btn_sign_in://天天签到
                //返回
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;

            case R.id.ll_btn_apprentice://招募学徒
                //招募学徒
                Intent intent = new Intent(context, PullNewActivity.class);
                intent.putExtra("data",myOilBean);
                startActivity(intent);
                break;

            case R.id.ll_btn_listen://路况收听
                //收听
                startActivity(new Intent(context, RoadTrafficRidioActivity.class));
                break;

            default:
                break;
        }
    }
}
