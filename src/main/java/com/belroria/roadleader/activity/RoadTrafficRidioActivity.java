/*
 * Hosts a three-tab screen whose tabs show recommendation, music and book content, with the
 * selected index coming from the launching intent's "type" extra or from taps on the tab headers.
 * Each selection runs tabItemSelected to restyle the headers and onTabSelected to hide every
 * attached fragment and then show one, creating it lazily the first time. The third tab reads the
 * stored book JSON through DictDataDao each time it is picked and shows BookFragment when a book
 * is stored, or MyLibraryFragment when none is. The activity is registered on the default EventBus
 * from onCreate to onDestroy so onCallback can replace the cached book.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.fragment.BookFragment;
import com.belroria.roadleader.fragment.MusicFragment;
import com.belroria.roadleader.fragment.MyLibraryFragment;
import com.belroria.roadleader.fragment.RecommendFragment;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab indices used throughout are 0, 1 and 2; any other index only logs, leaving no header
 * highlighted and, after hideAllFragment, no fragment visible.
 */
public class RoadTrafficRidioActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RoadTrafficRidioActivity.class.getSimpleName();
    private RelativeLayout rl_top;

    private RelativeLayout rl_tuijian;
    private RelativeLayout rl_music;
    private RelativeLayout rl_listen;
    private TextView tv_tuijian;
    private TextView tv_music;
    private TextView tv_listen;
    private TextView tv_tip;
    private View line_tuijian;
    private View line_music;
    private View line_listen;

    private RecommendFragment recommendFragment;
    private MusicFragment musicFragment;
    private BookFragment bookFragment;
    private MyLibraryFragment myLibraryFragment;
    private Context context;
    private int type;
    private BookEntity bookEntity;
    /**
     * Holds the raw book JSON string read from DictDataDao, not a parsed identifier.
     */
    private String id;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_head_line);
        // Must be assigned before initView, which passes context to DeviceUtil to read the status
        // bar height.
        context=this;
        initView();
        // Defaults to 0, the recommendation tab, when the launching intent carries no "type"
        // extra.
        type=getIntent().getIntExtra("type",0);
        // Only valid strings are parsed; otherwise bookEntity keeps its null default until the
        // third tab is selected.
        id= DictDataDao.getBook();
        if(StringUtils.isValid(id)){
            bookEntity=new Gson().fromJson(id,BookEntity.class);
        }
        // Header styling and fragment switching are separate calls and must both run with the same
        // index to keep the UI consistent.
        tabItemSelected(type);
        onTabSelected(type);
    }

    private void initView() {
        rl_top= (RelativeLayout) findViewById(R.id.rl_top);
        int height=DeviceUtil.getStatusBarHeight(context);
        // Pushes the top bar down by the status bar height, since the immersive status bar lets
        // content draw beneath it.
        rl_top.setPadding(0,height,0,0);
        rl_tuijian= (RelativeLayout) findViewById(R.id.rl_tuijian);
        rl_music= (RelativeLayout) findViewById(R.id.rl_music);
        rl_listen= (RelativeLayout) findViewById(R.id.rl_listen);
        tv_tuijian= (TextView) findViewById(R.id.tv_tuijian);
        tv_music= (TextView) findViewById(R.id.tv_music);
        tv_listen= (TextView) findViewById(R.id.tv_listen);
        tv_tip= (TextView) findViewById(R.id.tv_tip);
        line_tuijian=findViewById(R.id.line_tuijian);
        line_music=findViewById(R.id.line_music);
        line_listen=findViewById(R.id.line_listen);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rl_tuijian.setOnClickListener(this);
        rl_music.setOnClickListener(this);
        rl_listen.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_tuijian:
                tabItemSelected(0);
                onTabSelected(0);
                break;
            case R.id.rl_music:
                tabItemSelected(1);
                onTabSelected(1);
                break;
            case R.id.rl_listen:
                tabItemSelected(2);
                onTabSelected(2);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the visible fragment; each fragment field is created at most once and reused on
     * later selections.
     */
    public void onTabSelected(int position) {
        hideAllFragment();
        switch (position) {
            case 0:
                tv_tip.setText("根据您的爱好推荐，收听越多推荐越准");
                if (recommendFragment == null){
                    recommendFragment = new RecommendFragment();
                }
                showFragment(recommendFragment);
                break;
            case 1:
                tv_tip.setText("车主音乐排行榜");
                if (musicFragment == null){
                    musicFragment = new MusicFragment();
                }
                showFragment(musicFragment);
                break;
            case 2:
                tv_tip.setText("每天20分钟， 百万车友的扛鼎之作");
                // The stored book is re-read on every visit to this tab, so clearing it switches
                // the view to MyLibraryFragment.
                id= DictDataDao.getBook();
                if(StringUtils.isValid(id)){
                    bookEntity= new Gson().fromJson(id,BookEntity.class);
                }else{
                    bookEntity=null;
                }
                if(bookEntity!=null){
                    // Arguments are set only when BookFragment is first built, so a book stored
                    // later does not reach an already created instance through this path.
                    if (bookFragment == null){
                        bookFragment = new BookFragment();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",bookEntity);
                        bookFragment.setArguments(bundle);
                    }
                    showFragment(bookFragment);
                }else{
                    if (myLibraryFragment == null){
                        myLibraryFragment = new MyLibraryFragment();
                    }
                    showFragment(myLibraryFragment);
                }
                break;
            default:
                LogUtils.d(TAG,"No item match!");
                break;
        }
    }

    /**
     * 根据选中TAB 变换状态
     * @param position
     */
    public void tabItemSelected(int position){
        tv_tuijian.setTextSize(15f);
        tv_tuijian.setTextColor(getResources().getColor(R.color.nav_text_color_unselected));
        tv_music.setTextSize(15f);
        tv_music.setTextColor(getResources().getColor(R.color.nav_text_color_unselected));
        tv_listen.setTextSize(15f);
        tv_listen.setTextColor(getResources().getColor(R.color.nav_text_color_unselected));
        line_tuijian.setVisibility(View.GONE);
        line_listen.setVisibility(View.GONE);
        line_music.setVisibility(View.GONE);
        switch (position){
            case 0:
                tv_tuijian.setTextSize(18f);
                tv_tuijian.setTextColor(getResources().getColor(R.color.green_dark));
                line_tuijian.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_music.setTextSize(18f);
                tv_music.setTextColor(getResources().getColor(R.color.green_dark));
                line_music.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_listen.setTextSize(18f);
                tv_listen.setTextColor(getResources().getColor(R.color.green_dark));
                line_listen.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    /**
     * Hide all fragment.
     */
    private void hideAllFragment(){
        // Each attached fragment is hidden in its own transaction, committed allowing state loss
        // so a call after state saving does not throw.
        List<Fragment> fragments =getSupportFragmentManager().getFragments();
        if (fragments != null){
            for (Fragment f : fragments){
                if (f != null){
                    getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
                }
            }
        }
    }

    private void showFragment(Fragment fragment){
        // Kept outside the try so the finally block can still commit a transaction that was begun
        // before an exception.
        FragmentTransaction transaction = null;
        try{
            transaction = getSupportFragmentManager().beginTransaction();
            // Lookup is by simple class name, the same tag used on add below, so each fragment
            // class can be attached at most once; a second instance of the same class is never
            // added, and the attached instance is shown in its place.
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (tempFragment == null){
                transaction.add(R.id.fragment_container,fragment,fragment.getClass().getSimpleName());
            }else {
                LogUtils.d(TAG,"Compare fragment pre:" + tempFragment.toString() + ",curr:" + fragment.toString());
                transaction.show(tempFragment);
            }
        }catch (Exception e){
            LogUtils.e(TAG,"Show fragment exception!",e);
        }finally {
            if (transaction != null){
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only event id 10280 is handled, by taking the event's object
     * as the current book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent event) {
        switch (event.getEventId()) {
            case 10280:
                bookEntity= (BookEntity) event.getObject();
                // The book's id is set from the id field parsed through NumberUtil.parseInt, with
                // 0 passed as the fallback value.
                bookEntity.setId(NumberUtil.parseInt(id,0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling, whatever fragment is
        // showing.
        finish();
    }

    /**
     * Exposes the lazily created book fragment, which stays null until the third tab has shown a
     * stored book.
     */
    public BookFragment getBookFragment() {
        return bookFragment;
    }

    public void setBookFragment(BookFragment bookFragment) {
        this.bookFragment = bookFragment;
    }
}
