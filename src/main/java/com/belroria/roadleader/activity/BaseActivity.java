/*
 * Ties every screen to AppManager's stack: a screen is added after super.onCreate and removed in
 * onDestroy. One LoadingDialog per screen is made on first use and reused.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.view.LoadingDialog;

/**
 * Base of the app's screens: each one stands in AppManager's stack from creation to destruction,
 * so others can ask whether it runs or close it. A screen may show a loading dialog while it waits.
 */
public class BaseActivity extends AppCompatActivity {
    protected LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * The dialog is made on first use and reused; hiding it before any show does nothing.
     */
    protected void showProgressMsgDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
    }

    protected void hideProgressMsgDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen goes, so a dialog that is showing does not outlive it.
        hideProgressMsgDialog();
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
