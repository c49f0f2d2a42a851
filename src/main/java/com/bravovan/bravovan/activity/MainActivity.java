/*
 * Hosts the app's five main screens as fragments in one container and switches them from a bottom
 * radio group, showing or hiding kept instances so each keeps its state. The cart and mine tabs
 * need a stored user; without one the group jumps back to its first button and the login screen
 * opens. On create it checks the app version and the location setting and registers a receiver for
 * a custom broadcast action. That receiver switches tabs, pops up or closes a new-order window, or
 * asks the user to log in again. First-run guide images share one popup window and are sequenced
 * through integer flags kept in shared preferences.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.TuiSongOrderBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.bean.VersionBean;
import com.bravovan.bravovan.fragment.ClassifyFragment;
import com.bravovan.bravovan.fragment.MainFragment;
import com.bravovan.bravovan.fragment.MineFragment;
import com.bravovan.bravovan.fragment.ShopMapFragment;
import com.bravovan.bravovan.fragment.ShoppingCartFragment;
import com.bravovan.bravovan.listener.MyListener;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.AlertDialog;
import com.bravovan.bravovan.view.GuideWindow;
import com.bravovan.bravovan.view.TuiSongOrderWindow;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements MyListener {
    /**
     * Set to the mine fragment when it is first created, and called each time that tab is shown
     * again so the fragment can refresh.
     */
    MineInitViewInter initInter;

    /**
     * Each tab fragment stays null until its tab is first shown, then is reused for show and hide.
     */
    private ClassifyFragment mClassifyFragment;
    private MainFragment mMainFragment;
    private ShoppingCartFragment mShoppingCartFragment;
    private ShopMapFragment mShopMapFragment;
    private MineFragment mMineFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private String currFragTag = "";
    /**
     * MIME type of the launching intent; the value "cart" makes initView check the radio child at
     * index 3 instead of index 0.
     */
    private String type = null;

    private Context context = this;
    @ViewInject(R.id.cart_num_tv)
    private TextView cart_num_tv;
    @ViewInject(R.id.activity_main)
    private RelativeLayout mainView;
    @ViewInject(R.id.bottom_layout)
    private View bottomView;

    @ViewInject(R.id.radiogroup)
    public RadioGroup radioGroup;
    private AlertDialog mUpdateDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private  MyReiceiver mMyReiceiver;

    private String TAG = "MainActivity";
    private boolean isLoginBack = false;


    /**
     * Implemented by the mine fragment so the activity can ask it to re-initialise without knowing
     * its type.
     */
    public interface MineInitViewInter{
        void init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads radioGroup and the other injected views.
        x.view().inject(this);
        type = getIntent().getType();
        initView();
        checkVersion();

        // One custom action carries every message; the receiver tells them apart by the "key"
        // extra, or by "receiverString" for an account change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        registerReceiver(mMyReiceiver,intentFilter);
        if(!Tool.isGPSOPen(context)){
            // The dialog reports its choice to handler, which reacts only to what 102 by opening
            // location settings.
            Tool.createDialog("定位功能未打开，影响部分功能正常使用，是否去打开？", context, handler, 101, 102);
        }
        // Built here so the guide window exists before onWindowFocusChanged first runs with focus.
        initGuideWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new-order push that arrived while another activity was on top was kept in orderBean;
        // bringing this activity back shows it. It stays set until the window's button is tapped.
        if(orderBean!=null){
            showOrderWindow(context,orderBean);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        MyLog.e(TAG,"onResume");
        // The user is re-read on every resume because login happens in another activity; the cart
        // count is only fetched when a user exists, since the request sends that user's token.
        userBean = SqlUtil.getUser();
        if(userBean!=null){
            getCartCount();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyReiceiver);
    }

    private void initView(){
        fm = getSupportFragmentManager();
        // The "flag" extra picks the first fragment (0 to 4, default 0). The radio check at the
        // end of this method may then show another one through the listener.
        int t = getIntent().getIntExtra("flag",0);
        ft = fm.beginTransaction();
        showFragment(t);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        //首页
                        showFragment(0);
                        break;
                    case R.id.rb_2:
                        //分类
                        showFragment(1);
                        break;
                    case R.id.rb_5:
                        //商家地图
                        showFragment(3);
                        break;
                    case R.id.rb_4:
                        //购物车
                        MyLog.e(TAG,"rb_4");
                        // Without a stored user the first child is checked again, which re-enters
                        // this listener and shows that tab, and login opens on top.
                        if (SqlUtil.getUser() != null) {
                            showFragment(2);
                        }else{
                            radioGroup.check(radioGroup.getChildAt(0).getId());
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                        break;
                    case R.id.rb_6:
                        //我的
                        MyLog.e(TAG,"rb_6");
                        UserBean user = SqlUtil.getUser();
                        if (user!=null) {
                            // A user of type "2" gets the store guide on the first tap of this
                            // tab; tapping the guide image then swaps in the seller wallet guide.
                            // Any other type gets only the buyer wallet guide. Each flag is set to
                            // 1 before showing, so every guide appears at most once per install.
                            if(user.getType().equals("2")){
                                if(Tool.getIntShared(context,"goStoreFirst")==0){
                                    Tool.setIntShared(context,"goStoreFirst",1);
                                    guideWindow.setImageResource(R.mipmap.go_store_guide);
                                    guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                }else if(Tool.getIntShared(context,"walletFirst") == 0){
                                    Tool.setIntShared(context,"walletFirst",1);
                                    guideWindow.setImageResource(R.mipmap.sailer_wallet_guide);
                                    guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                }
                            }else{
                                if(Tool.getIntShared(context,"walletFirst") == 0){
                                    Tool.setIntShared(context,"walletFirst",1);
                                    guideWindow.setImageResource(R.mipmap.buyer_wallet_guide);
                                    guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                }
                            }
                            showFragment(4);
                        }else{
                            radioGroup.check(radioGroup.getChildAt(0).getId());
                            Intent i = new Intent(MainActivity.this,LoginActivity.class);
                            MainActivity.this.startActivity(i);
                        }
                        break;
                }

            }
        });

        // A launch with type "cart" selects child 3. Like any check, this runs the listener above,
        // so the login rule still applies.
        if(!TextUtils.isEmpty(type)&&type.equals("cart")){
            radioGroup.check(radioGroup.getChildAt(3).getId());
        }else{
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
    }

    @Override
    public void showMessage(int index) {
        // Called through MyListener; index 0 raises the bottom bar above sibling views in z-order,
        // and other indexes do nothing.
        if(index==0){
            bottomView.bringToFront();
        }
    }


    /**
     * All created fragments are hidden and the target is added or shown in one transaction, so
     * only one is visible. An index outside 0 to 4 just hides them all. The tags are what
     * onActivityResult looks up.
     */
    public void showFragment(int index) {
        FragmentTransaction ft = fm.beginTransaction();

        hideFragment(ft);

        switch (index) {
            case 0:
                if(mMainFragment == null){
                    mMainFragment = new MainFragment();
                    ft.add(R.id.fragment_content, mMainFragment, "main");
                }else{
                    ft.show(mMainFragment);
                }
                break;

            case 1:
                if(mClassifyFragment == null){
                    mClassifyFragment = new ClassifyFragment();
                    ft.add(R.id.fragment_content, mClassifyFragment, "classify");
                }else{
                    ft.show(mClassifyFragment);
                }
                break;

            case 2:
                if(mShoppingCartFragment == null){
                    mShoppingCartFragment = new ShoppingCartFragment();
                    // Cart selections are cleared on every showing of the cart tab, first or
                    // later.
                    mShoppingCartFragment.clearCheckHashMap();
                    ft.add(R.id.fragment_content, mShoppingCartFragment, "shopping");
                }else{
                    mShoppingCartFragment.clearCheckHashMap();
                    ft.show(mShoppingCartFragment);
                }
                break;
            case 3:
                if(mShopMapFragment == null){
                    mShopMapFragment = new ShopMapFragment();
                    ft.add(R.id.fragment_content, mShopMapFragment, "customer");
                }else{
                    ft.show(mShopMapFragment);
                }
                break;
            case 4:
                if(mMineFragment == null){
                    mMineFragment = new MineFragment();
                    // init is not called on this first add, only on later shows of the tab.
                    setInitInter(mMineFragment);
                    ft.add(R.id.fragment_content, mMineFragment, "mine");
                }else{
                    if(initInter!=null){
                        initInter.init();
                    }
                    ft.show(mMineFragment);
                }
                break;
        }
        // Allows committing after the state has been saved, for example when a broadcast switches
        // tabs in the background, without an IllegalStateException; the change may be lost if the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Only fragments already created are hidden; hiding the target is fine because the show that
     * follows in the same transaction wins.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mMainFragment != null)
            ft.hide(mMainFragment);
        if (mShoppingCartFragment != null)
            ft.hide(mShoppingCartFragment);
        if (mClassifyFragment != null)
            ft.hide(mClassifyFragment);
        if (mShopMapFragment != null)
            ft.hide(mShopMapFragment);
        if (mMineFragment != null)
            ft.hide(mMineFragment);
    }


    /**
     * Order waiting to be shown by onNewIntent; cleared only after its window's button is tapped.
     */
    private TuiSongOrderBean orderBean;
    /**
     * The popup is centred on the first child of the content root. Its button opens order
     * management, dismisses the window, broadcasts "closeOrderWindow" to every receiver of the
     * action and drops the pending order.
     */
    private void showOrderWindow(Context context, TuiSongOrderBean bean){
        orderWindow = new TuiSongOrderWindow(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, ShopOrderManagerActivity.class);
                startActivity(intent);
                orderWindow.dismiss();
                Intent it = new Intent();
                it.setAction("com.yitaohui.yitaogou");
                it.putExtra("key","closeOrderWindow");
                sendBroadcast(it);
                orderBean = null;
            }
        },bean);
        //设置layout在PopupWindow中显示的位置
        orderWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

    /**
     * Holds the most recent order popup; each showOrderWindow call replaces it.
     */
    private TuiSongOrderWindow orderWindow;
    private UserBean userBean;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment tagged "main", including the return from the
        // location settings screen started with request code 0.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("main");
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without a network it only calls Tool.goNoNetWork. Otherwise it posts an empty JSON object,
     * and on ret 1 it builds an update dialog from the returned VersionBean. A failed request is
     * only printed.
     */
    private void checkVersion(){
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            RequestParams params = Tool.getParams(ob.toString(),this, "https://shop-api.example/rest/appuser/getVersion.shtml");
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功"+result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if(bean!=null&&bean.getRet()==1) {
                        final VersionBean versionBean = new Gson().fromJson(bean.getData(), VersionBean.class);
                        String version = MineUtils.getVersion(context);
                        // Any difference counts, not just a newer build: local "1.0.2" against
                        // server "1.0.1" still builds the dialog.
                        if(!version.equals(versionBean.getVersion())){
                            mUpdateDialog = new AlertDialog(MainActivity.this);
                            mUpdateDialog.setTitle("提示");
                            mUpdateDialog.setMessage(versionBean.getRemark());
                            // For a forced update no cancel button is added, and the confirm
                            // button does not dismiss the dialog, so it stays after the download
                            // link opens.
                            if(!versionBean.isCompel()){
                                mUpdateDialog.setPositiveButton(context.getResources().getString(R.string.cancel),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mUpdateDialog.dismiss();
                                            }
                                        });
                            }
                            mUpdateDialog.setNegativeButton(context.getResources().getString(R.string.sure),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(!versionBean.isCompel()){
                                                mUpdateDialog.dismiss();
                                            }
                                            Uri uri = Uri.parse(versionBean.getUrl());
                                            Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    public void setInitInter(MineInitViewInter initInter){
        this.initInter = initInter;
    }

    /**
     * Only what 102 does anything: it opens location settings for a result. Other values fall
     * through to the default handling.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 102:
                    //转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * isfinish marks a first back press; a Timer clears it 3000 ms later. Back at 0 s shows the
     * toast, back at 2 s kills the process, and back at 4 s shows the toast again.
     */
    private boolean isfinish = false;
    private int count = 0;
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // false is returned for every key without calling super.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if(isfinish){
                int processID = android.os.Process.myPid();
                android.os.Process.killProcess(processID);
                finish();
            }else{
                isfinish = true;
                Toast.makeText(getApplicationContext() , "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        isfinish = false;
                    }
                };
                new Timer().schedule(tt,3000);
            }
        }else if(keyCode == KeyEvent.KEYCODE_HOME){
            Intent intent=new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return false;
    }

    /**
     * One popup serves all guides; setImageResource swaps which guide it shows.
     */
    private GuideWindow guideWindow;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hot-goods guide appears on the first focus gain after install; isHotFirst is then
        // set to 1.
        if(hasFocus){
            if(Tool.getIntShared(context,"isHotFirst") == 0){
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context,"isHotFirst",1);
            }
        }
    }

    private void initGuideWindow(){
        guideWindow = new GuideWindow(this, R.mipmap.hot_good_guide, onClick);
    }
    /**
     * A tap on the guide image either moves to a wallet guide or closes the popup. If the store
     * guide was already seen and walletFirst is still 0, walletFirst is set and the image switches
     * by user type: "1" gets the buyer guide, any other type the seller guide. Otherwise it
     * dismisses. On a fresh install the hot-goods guide just closes, because goStoreFirst is still
     * 0.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.content_iv:
                    if(Tool.getIntShared(context,"goStoreFirst") == 1){
                        if(Tool.getIntShared(context,"walletFirst") == 0){
                            Tool.setIntShared(context,"walletFirst",1);
                            UserBean user = SqlUtil.getUser();
                            if(user.getType().equals("1")){
                                guideWindow.setImageResource(R.mipmap.buyer_wallet_guide);
                            }else{
                                guideWindow.setImageResource(R.mipmap.sailer_wallet_guide);
                            }
                        }else{
                            guideWindow.dismiss();
                        }
                    }else{
                        guideWindow.dismiss();
                    }
                    break;
            }
        }
    };



    /**
     * Each message is tested with separate if blocks; key values differ, so one intent acts on at
     * most one key, plus a possible accountChange.
     */
    private class MyReiceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("shoppingcar".equals( intent.getStringExtra("key"))){
                radioGroup.check(R.id.rb_4);
            }
            if("logout".equals(intent.getStringExtra("key"))){
                radioGroup.check(R.id.rb_1);
            }
            if("loginSuccess".equals(intent.getStringExtra("key"))){
                radioGroup.check(R.id.rb_1);
            }
            // A new order is shown at once only when the app is not in the background and this
            // activity is in front. If another of the app's activities is in front, it is kept for
            // onNewIntent.
            if ("neworder".equals(intent.getStringExtra("key"))) {
                TuiSongOrderBean bean = (TuiSongOrderBean)intent.getSerializableExtra("order");
                Log.e("JIGUANG","here is ===> " + bean.getAddress());
                if(!Tool.isAppIsInBackground(context)){
                    if(Tool.isForeground(context, "com.bravovan.bravovan.activity.MainActivity")){
                        showOrderWindow(context,bean);
                    }else{
                        orderBean = bean;
                    }
                }
            }
            // Dismisses the popup only if one was created and is still showing.
            if("closeOrderWindow".equals( intent.getStringExtra("key"))){
                if(orderWindow!=null)
                if(orderWindow.isShowing()){
                    orderWindow.dismiss();
                }
            }
            // Handled only while this activity is in front. Both dialog results, 1001 and 1002,
            // open login as single top and return to the first tab.
            if(Tool.isForeground(context, "com.bravovan.bravovan.activity.MainActivity")&&"accountChange".equals(intent.getStringExtra("receiverString"))){
                Tool.createDialog2(getString(R.string.accout_login_other), context, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what){
                            case 1001:
                            case 1002:
                                Intent intent = new Intent();
                                intent = new Intent(MainActivity.this,LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                MainActivity.this.startActivity(intent);
                                radioGroup.check(R.id.rb_1);
                                break;
                        }
                        super.handleMessage(msg);
                    }
                },1002, 1001);
            }
        }
    }
    /**
     * Posts an empty goodsId with the token from the userBean read in onResume, which must be
     * non-null. A non-zero "cnt" shows the badge and zero hides it. A reply without "cnt" keeps
     * the previous count, so a stale 3 stays visible.
     */
    private void getCartCount(){
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        RequestParams params = Tool.getParams(ob.toString(),this, "https://shop-api.example/rest/cart/cartCnt.shtml",userBean.getTk());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("请求成功", "成功"+result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if(bean.getRet()==1){
                        try {
                            JSONObject ob = new JSONObject(bean.getData());
                            if(ob.has("cnt")) {
                                count = ob.getInt("cnt");
                            }
                            if(count!=0){
                                cart_num_tv.setVisibility(View.VISIBLE);
                                cart_num_tv.setText(""+count);
                            }else{
                                cart_num_tv.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only an unreadable reply shows the data-error toast; a ret other than 1 is
                    // ignored silently.
                    ToastUtils.showToast(getString(R.string.data_error));

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Public hook for other screens to refresh the badge; it relies on the user read at the last
     * onResume.
     */
    public void setCartNum(){
        getCartCount();
    }

}
