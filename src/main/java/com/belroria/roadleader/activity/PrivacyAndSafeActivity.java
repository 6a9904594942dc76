/*
 * Shows three privacy switches. Two of them mirror policy flags sent to the server, and the third
 * is a local preference that controls HighSpeedHintService. A J_SetPolicyProtocol with third
 * argument 1 is sent on creation, and one with 2 each time either of the first two switches
 * changes. onSuccess then sets both switches and the cached user from the values carried by the
 * request. The local switch is saved to preferences at once, and onDestroy compares the saved
 * value with the one read at startup to start or stop the service.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.J_CustomeApplication;
import com.kyleduo.switchbutton.SwitchButton;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_SetPolicyProtocol;
import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.service.HighSpeedHintService;

/**
 * 隐私和安全设置
 */

public class PrivacyAndSafeActivity extends J_BaseAppCompatFragmentActivity {
    private SwitchButton switch01;
    private SwitchButton switch02;
    private SwitchButton switch03;

    /**
     * Flags use "1" for on and "2" for off. Both start as "1" and are always sent together.
     */
    String cityinfo = "1";
    String receiveinfo = "1";
    J_Usr mUsr;
    /**
     * Switch state read at startup, kept so onDestroy can tell whether the user changed it.
     */
    boolean switch03Value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_yinsi_anquan);
        supprotToolbar();
        setTitle(R.string.j_yinsi_anquan);
        mUsr  = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        initView();
        J_ClientApi.get().makeRequest(new J_SetPolicyProtocol(this.cityinfo, this.receiveinfo, 1).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    private void initView() {
        this.switch01 = (SwitchButton) this.findViewById(R.id.switchButton);
        this.switch02 = (SwitchButton) this.findViewById(R.id.switchButton02);
        this.switch03 = (SwitchButton) this.findViewById(R.id.switchButton03);

        // A missing preference defaults to true, so the hint is on until the user turns it off.
        switch03Value = SPUtils.getBoolean(this, "HighSpeedHintSwitch",true);
        switch03.setChecked(switch03Value);

        switch01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cityinfo = "1";
                } else {
                    cityinfo = "2";
                }
                // Both current flags are sent, because the request always carries the pair.
                runXieyi(cityinfo, receiveinfo);
            }
        });

        switch02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    receiveinfo = "1";
                } else {
                    receiveinfo = "2";
                }
                runXieyi(cityinfo, receiveinfo);
            }
        });

        switch03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately. The service itself is only started or stopped when the screen
                // is destroyed.
                SPUtils.putBoolean(PrivacyAndSafeActivity.this,"HighSpeedHintSwitch",isChecked);
            }
        });
    }

    public void runXieyi(String cityinfo, String receiveinfo) {
        J_ClientApi.get().makeRequest(new J_SetPolicyProtocol(cityinfo, receiveinfo, 2).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }


    @Override
    public void onSuccess(J_IProtocol request, String json) {
        super.onSuccess(request, json);
        if (request instanceof J_SetPolicyProtocol){
            // The values are read back from the request object, not parsed from json.
            this.cityinfo = ((J_SetPolicyProtocol) request).getCityinfo();
            this.receiveinfo = ((J_SetPolicyProtocol) request).getReceiveinfo();

            if (this.cityinfo.equals("1")) {
                this.switch01.setChecked(true);
                // is_pos on the cached user follows the first flag: "1" when it is on, "2"
                // otherwise. The user is then stored back under its class name.
                this.mUsr.setIs_pos("1");
            } else {
                this.switch01.setChecked(false);
                this.mUsr.setIs_pos("2");
            }

            if (this.receiveinfo.equals("1")) {
                this.switch02.setChecked(true);
            } else {
                this.switch02.setChecked(false);
            }

            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
        }
    }

    @Override
    public void onFailed(J_IProtocol request, Exception exception) {
        super.onFailed(request, exception);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        boolean highSpeedHintOn = SPUtils.getBoolean(this, "HighSpeedHintSwitch",true);
        // Only a change acts. True at open and false now stops the service, false at open and true
        // now starts it, and no change leaves it alone.
        if(switch03Value&&!highSpeedHintOn){
            stopService(new Intent(this,HighSpeedHintService.class));

        }else if(!switch03Value&& highSpeedHintOn){
            startService(new Intent(this,HighSpeedHintService.class));
        }
    }
}
