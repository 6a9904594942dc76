package com.belroria.roadleader.activity;

/**
 * The app's web page screen: BrowserActivity under the name the car mode calls it by. Opened
 * without extras, it shows the help page.
 */
public class WebActivity extends BrowserActivity {
}
