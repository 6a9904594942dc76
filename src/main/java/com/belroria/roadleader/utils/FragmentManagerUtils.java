/*
 * In one transaction, removes the fragment of the given class found by its tag and adds a new
 * instance with the given arguments to R.id.fragment_traffic.
 */
package com.belroria.roadleader.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belroria.roadleader.R;

/**
 * Opens a fragment over the traffic map's fragment container, tagged with its class's simple
 * name so the host can find and remove it.
 */
public class FragmentManagerUtils {

    public static void turnToFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass, Bundle args) {
        String tag = fragmentClass.getSimpleName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment old = fragmentManager.findFragmentByTag(tag);
        if (old != null) {
            transaction.remove(old);
        }
        try {
            // Class.newInstance needs a public no-argument constructor. If creation fails, nothing
            // is committed, so an old fragment found above stays in place.
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            transaction.add(R.id.fragment_traffic, fragment, tag);
            // commitAllowingStateLoss lets this run after the activity has saved its state, but
            // the change may be lost if that saved state is restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e("FragmentManagerUtils", "Show fragment exception!", e);
        }
    }
}
