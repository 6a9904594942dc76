/*
 * Lets the user toggle two privacy options and keeps them in step with the server through
 * J_SetPolicyProtocol. onCreate sends the protocol in mode 1 with the default values, and each
 * switch change sends it in mode 2 with both current values. onSuccess then sets both switches
 * from the values the protocol holds and writes the location flag into the cached user object.
 */
package com.sd.activity.me;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.J_CustomeApplication;
import com.kyleduo.switchbutton.SwitchButton;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_SetPolicyProtocol;
import com.belroria.rooodad.R;

public class J_YinSiAnQuan extends J_BaseAppCompatFragmentActivity {


    J_Usr mUsr;
    private SwitchButton switch01,switch02;
    /**
     * Each option is "1" when on and "2" when off; both start as "1" until the first reply
     * arrives.
     */
    String cityinfo="1";
    String receiveinfo="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_yinsi_anquan);
        supprotToolbar();
        setTitle(R.string.j_yinsi_anquan);
        // The user object is read from the application's store under J_Usr's class name, and
        // onSuccess writes it back under the same key.
        mUsr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());

        initView();

        J_ClientApi.get().makeRequest(new J_SetPolicyProtocol(cityinfo,receiveinfo,1).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }


    private void initView() {
        switch01 = (SwitchButton) findViewById(R.id.switchButton);
        switch02= (SwitchButton) findViewById(R.id.switchButton02);
        switch01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    cityinfo = "1";
                }else {
                    cityinfo = "2";
                }
                // Both values are sent on every change, so toggling one switch also resends the
                // other switch's current state.
                runXieyi(cityinfo,receiveinfo);
            }
        });
        switch02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    receiveinfo = "1";
                }else {
                    receiveinfo = "2";
                }
                runXieyi(cityinfo,receiveinfo);
            }
        });
    }

    public void runXieyi(String cityinfo,String receiveinfo) {
        J_ClientApi.get().makeRequest(new J_SetPolicyProtocol(cityinfo,receiveinfo,2).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onSuccess(J_IProtocol j_iProtocol, String response) {
        super.onSuccess(j_iProtocol, response);
        if (j_iProtocol instanceof J_SetPolicyProtocol) {
            cityinfo = ((J_SetPolicyProtocol) j_iProtocol).getCityinfo();
            receiveinfo = ((J_SetPolicyProtocol) j_iProtocol).getReceiveinfo();
            // Any value other than "1", including "2", is treated as off; only the city value is
            // copied into the user's is_pos.
            if (cityinfo.equals("1")){
                switch01.setChecked(true);
                mUsr.setIs_pos("1");
            }else {
                switch01.setChecked(false);
                mUsr.setIs_pos("2");
            }
            if (receiveinfo.equals("1")){
                switch02.setChecked(true);
            }else {
                switch02.setChecked(false);
            }
            J_CustomeApplication.get().set(J_Usr.class.getName(), mUsr);
        }
    }

    @Override
    public void onFailed(J_IProtocol j_iProtocol, Exception e) {
        super.onFailed(j_iProtocol, e);
    }
}
