/*
 * Confirms an accepted exchange. The back and done buttons both just finish, while the log button
 * opens ExchangeLogActivity and finishes this screen, so backing out of the log does not return
 * here.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroria.roadleader.R;

/**
 * Shown once a red packet exchange (withdrawal) has been accepted: says so, and leads back or to
 * the exchange records.
 */
public class ExchangeSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_success);
        findViewById(R.id.exchangeSuccess_back).setOnClickListener(this);
        findViewById(R.id.exchangeSuccess_done).setOnClickListener(this);
        findViewById(R.id.exchangeSuccess_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchangeSuccess_back:
            case R.id.exchangeSuccess_done:
                finish();
                break;
            case R.id.exchangeSuccess_log:
                startActivity(new Intent(this, ExchangeLogActivity.class));
                finish();
                break;
        }
    }
}
