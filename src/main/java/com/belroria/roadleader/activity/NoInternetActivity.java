/*
 * Back finishes the screen. Settings opens the system wireless settings through
 * Settings.ACTION_WIRELESS_SETTINGS and leaves this screen open underneath, so returning from
 * settings lands here again.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belroria.roadleader.R;

/**
 * 网络不可用：说明如何打开网络，并可直接进入系统的网络设置
 */
public class NoInternetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.noInternet_back).setOnClickListener(this);
        findViewById(R.id.noInternet_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noInternet_back:
                finish();
                break;
            case R.id.noInternet_settings:
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            default:
                break;
        }
    }
}
