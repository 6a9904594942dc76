/*
 * Single-method callback that receives an updated Configuration.
 */
package com.belroria.roadleader.view;

import android.content.res.Configuration;

interface onConfigurationChangedVideo {
    void onConfigurationChangedVideo(Configuration newConfig);
}
