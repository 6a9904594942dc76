package com;

import com.sd.bean.J_PushMessage;

/**
 * The tests' application: J_CustomeApplication is abstract (the app's own subclass is not in the
 * build yet). It only registers itself; the SDK start-up of onCreate is left out.
 */
public class J_TestApplication extends J_CustomeApplication {

    @Override
    public void onCreate() {
        mJCustomeApplication = this;
    }

    @Override
    public void goMain(J_PushMessage message) {
    }
}
