/*
 * Result screen shown at the end of an order; its return button passes the cart, order-list and
 * fill-in-order activity classes to AppManager.findFinishActivity and then finishes itself.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;

public class OneBuyOrderResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_sf, tv_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_buy_order_result);
        initView();
    }

    public void initView() {
        tv_sf = (TextView) findViewById(R.id.tv_sf);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                // The three calls run before finish(), so all four screens are closed by a single
                // tap.
                AppManager.getAppManager().findFinishActivity(OneBuyShoppingCartActivity.class);
                AppManager.getAppManager().findFinishActivity(OneBuyOrderActivity.class);
                AppManager.getAppManager().findFinishActivity(OneBuyFillInAnOrderActivity.class);
                finish();
                break;
        }
    }
}
