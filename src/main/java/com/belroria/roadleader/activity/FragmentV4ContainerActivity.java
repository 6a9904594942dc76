/*
 * Hosts one support Fragment whose class name comes from the "fragmentName" extra, and hands it
 * all intent extras as its arguments.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belroria.roadleader.R;

/**
 * 承载一个 Fragment 的页面：extra "fragmentName" 给出 Fragment 的类名
 */
public class FragmentV4ContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragmentName"), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer_content, fragment).commit();
        }
    }
}
