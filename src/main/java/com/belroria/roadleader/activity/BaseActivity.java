package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belroria.roadleader.AppManager;

/**
 * Base of the app's screens: each one stands in AppManager's stack from creation to destruction,
 * so others can ask whether it runs or close it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
