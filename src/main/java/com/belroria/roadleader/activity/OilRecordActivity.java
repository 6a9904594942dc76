/*
 * Shows a profile header with a blurred copy of the avatar as its background, above three tabs
 * that swap between record fragments. Profile data comes from a MyOilBean passed as the "data"
 * extra, or from the logged-in J_Usr when that extra is absent. The blur runs on a worker thread,
 * and the result is handed back to the main thread through handler. Each tab click calls
 * tabItemSelected to restyle the labels and onTabSelected to switch fragments. onTabSelected hides
 * every fragment, then adds or shows the chosen one, creating each fragment on first use and
 * finding it again by its class-name tag.
 */
package com.belroria.roadleader.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.fragment.OilCardFragment;
import com.belroria.roadleader.fragment.OilCoinFragment;
import com.belroria.roadleader.fragment.OilDropFragment;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FastBlurUtil;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

/**
 * 加油钻,加油币记录页
 */
public class OilRecordActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = OilRecordActivity.class.getSimpleName();
    private ImageView iv_info,iv_back,iv_drop,iv_coin,iv_card;
    private RelativeLayout rl_top,rl_drop,rl_coin,rl_card;
    private SimpleDraweeView iv_head;
    private TextView tv_name,tv_lv,tv_drop,tv_coin,tv_card;
    /**
     * Always read in onCreate, but used for the header only when no bean was passed in.
     */
    private J_Usr user;
    private MyOilBean myOilBean;
    //模糊化处理生成背景用Handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap newBitmap = (Bitmap) msg.obj;
            iv_info.setImageBitmap(newBitmap);
        }
    };

    private OilDropFragment oilDropFragment;//油滴
    private OilCoinFragment oilCoinFragment;//油币
    private OilCardFragment oilCardFragment;//油卡


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_oil_list);

        // Assumes the application already holds a logged-in user; it is read without a null check.
        user = RoadApplication.getInstance().mUser.getJ_Usr();

        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        initView();
        initData();
    }

    private void initView(){
        iv_info = findViewById(R.id.iv_info);
        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        iv_drop = findViewById(R.id.iv_drop);
        iv_coin = findViewById(R.id.iv_coin);
        iv_card = findViewById(R.id.iv_card);

        rl_top = findViewById(R.id.rl_top);
        rl_drop = findViewById(R.id.rl_drop);
        rl_coin = findViewById(R.id.rl_coin);
        rl_card = findViewById(R.id.rl_card);

        tv_name = findViewById(R.id.tv_name);
        tv_lv = findViewById(R.id.tv_lv);
        tv_drop = findViewById(R.id.tv_drop);
        tv_coin = findViewById(R.id.tv_coin);
        tv_card = findViewById(R.id.tv_card);

        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        rl_top.setPadding(0, statusBarHeight, 0, 0);

        iv_back.setOnClickListener(this);
        rl_drop.setOnClickListener(this);
        rl_card.setOnClickListener(this);
        rl_coin.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    private void initData(){
        String url;
        if(myOilBean != null){
            tv_name.setText(myOilBean.getName());
            // The level getter must return an integer type to match %1$d; for example, level 3
            // with honour text "A" gives "等级LV3:A".
            tv_lv.setText(String.format("等级LV%1$d:%2$s",myOilBean.getLevel(),myOilBean.getHonour()));
            url = myOilBean.getHead();
        }else{
            tv_name.setText(user.getName());
            url = user.getHead_img();
        }
        iv_head.setImageURI(url);

        // A final copy lets the anonymous Runnable capture the URL, because url is assigned on two
        // branches and so cannot be captured directly.
        final String headUrl = url;
        //获取网络图片进行模糊化处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                int scaleRatio = 5;//缩放比例
                //对图片进行模糊化处理
                Bitmap bitmap = FastBlurUtil.GetUrlBitmap(headUrl,scaleRatio);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();

        // Opens on the first tab; both calls are needed, one for the label styling and one for the
        // fragment.
        tabItemSelected(0);
        onTabSelected(0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.iv_back:
            case R.id.ll_back:
                finish();
                break;

            case R.id.rl_drop://加油钻记录
                tabItemSelected(0);
                onTabSelected(0);
                break;

            case R.id.rl_coin://加油币记录
                tabItemSelected(1);
                onTabSelected(1);
                break;

            case R.id.rl_card://加油卡记录
                tabItemSelected(2);
                onTabSelected(2);
                break;

            default:
                break;
        }
    }

    /**
     * Tab选项卡的选择事件处理方法.
     */
    public void onTabSelected(int tabIndex) {

        // Hiding everything first means only the fragment shown below stays visible, whichever tab
        // was open before.
        hideAllFragment();

        switch (tabIndex) {
            case 0:
                // Each fragment is created on first selection and kept in its field, so switching
                // back reuses the same instance and its state.
                if (oilDropFragment == null) {
                    oilDropFragment = new OilDropFragment();
                }
                showFragment(oilDropFragment);
                break;
            case 1:
                if (oilCoinFragment == null) {
                    oilCoinFragment = new OilCoinFragment();
                }
                showFragment(oilCoinFragment);
                break;
            case 2:
                if (oilCardFragment == null) {
                    oilCardFragment = new OilCardFragment();
                }
                showFragment(oilCardFragment);
                break;
            default:
                LogUtils.d(TAG, "No item match!");
                break;
        }
    }

    /**
     * 当Tab标签选择的时候
     * @param tabIndex:
     * 0：加油钻记录
     * 1：加油币记录
     * 2：加油卡记录
     */
    public void tabItemSelected(int tabIndex) {

        // Every label and indicator is reset before one is highlighted, so only the selected tab
        // looks active, or none for an unknown index.
        tv_drop.setTextSize(14);
        tv_drop.setTextColor(getResources().getColor(R.color.black));
        tv_coin.setTextSize(14);
        tv_coin.setTextColor(getResources().getColor(R.color.black));
        tv_card.setTextSize(14);
        tv_card.setTextColor(getResources().getColor(R.color.black));

        iv_drop.setVisibility(View.GONE);
        iv_coin.setVisibility(View.GONE);
        iv_card.setVisibility(View.GONE);

        switch (tabIndex) {
            case 0:
                tv_drop.setTextSize(18);
                tv_drop.setTextColor(getResources().getColor(R.color.tab_select_oil));
                iv_drop.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_coin.setTextSize(18);
                tv_coin.setTextColor(getResources().getColor(R.color.tab_select_oil));
                iv_coin.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_card.setTextSize(18);
                tv_card.setTextColor(getResources().getColor(R.color.tab_select_oil));
                iv_card.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    /**
     * 隐藏Fragment
     */
    private void hideAllFragment() {

        // Each fragment is hidden in its own commitAllowingStateLoss transaction; the null checks
        // cover a null list or null entries returned by getFragments.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 显示Fragment
     * @param fragment
     */
    private void showFragment(Fragment fragment) {

        FragmentTransaction transaction = null;

        try {
            transaction = getSupportFragmentManager().beginTransaction();

            // Uses the simple class name, the same tag passed to add below, so each fragment class
            // is added at most once; an instance already in the manager is shown even if it is not
            // the one held in the field.
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());

            if (fragmentTemp == null) {

                // add also makes the fragment visible, so the first selection needs no separate
                // show call.
                transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            } else {
                LogUtils.d(TAG, "Compare fragment" + " pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                transaction.show(fragmentTemp);
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            // Committing in finally sends whatever was queued even if the lookup or add threw;
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved.
            if(transaction != null){
                transaction.commitAllowingStateLoss();
            }
        }
    }

}
