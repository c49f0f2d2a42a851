/*
 * Shows the signed-in user's delivery addresses in a list and lets them add, edit, delete or mark
 * one as default, each through a server call followed by a full reload through getData. getData
 * posts to the address endpoint, turns the returned array into MyAddressBean objects and hands
 * them to ListViewAdapter. Each row's buttons call setDefaultHttpData, call deleteAddress (a
 * confirmation, then delateHttpData), or open AddressAddsActivity. The "type" extra decides
 * whether tapping a row returns that address to the caller, and both back paths report result 12
 * if a default was changed here, otherwise 0.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MyAddressBean;
import com.bravovan.bravovan.dialog.AAMyAlertDialog;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收货地址管理
 */
@ContentView(R.layout.activity_address_manager)
public class AddressMangerActivity extends BaseActivity {
    private static String TAG = "AddressMangerActivity";
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * Replaced by a new list on every successful load, never cleared in place; the adapter is
     * pointed at each new list.
     */
    private ArrayList<MyAddressBean> mList = new ArrayList<>();
    /**
     * Mode flag from the launching intent: 1 means tapping a row does nothing, any other value (0
     * when no extras are passed) makes a tap pick that address.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // type is read after initView has set the row listener; this works because the listener
        // reads type when a row is clicked, not when it is set.
        if (getIntent().getExtras()!=null){
            type = getIntent().getExtras().getInt("type");
        }
    }
    /**
     * Set to true only after a successful default change, so the back handlers can tell the caller
     * that the default may have moved.
     */
    private boolean isSet = false;
    @Override
    protected void initView() {
        super.initView();
        // loadingDialog is shared by all three requests: getData shows it through dialogShow and
        // setDefaultHttpData shows it directly.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        refresh.setPureScrollModeOn(true);
        app_title_text.setText("地址管理");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picker mode: the chosen bean goes back under the key "bean" with result code 1
                // and the screen closes; with type 1 the tap is ignored.
                if (type!=1){
                    Intent intent = new Intent();
                    intent.putExtra("bean",mList.get(position));
                    setResult(1,intent);
                    finish();
                }
            }
        });
        // The first load starts here, so the list fills as soon as the view is set up.
        getData();
    }

    /**
     * The ids are given as raw resource values; setClick's switch handles only submit_btn and
     * app_title_back, so any other listed id does nothing.
     */
    @Event({
            2131755751,
            2131755666,
            2131755669,
            2131755234,
    })
    private void setClick(View view){
        switch (view.getId()){
            case R.id.submit_btn:
                Intent intent = new Intent();
                intent.setClass(context,AddressAddsActivity.class);
                // Request code 1 is shared with the edit flow, so onActivityResult reloads after
                // both adding and editing.
                startActivityForResult(intent,1);
                break;
            case R.id.app_title_back:
                // Same result rule as onKeyDown: 12 if a default was set during this visit,
                // otherwise 0.
                if (!isSet)
                    setResult(0);
                else
                    setResult(12);
                finish();
                break;
        }
    }

    private void getData() {
        // Without a network it routes to the no-network screen and sends nothing.
        if (!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
            return;
        }
        dialogShow();

        // The list request has an empty JSON body; Tool.getParams combines it with the token from
        // SqlUtil.getUser().
        JSONObject ob = new JSONObject();
        String data = ob.toString();
        // This parameter string is built only for the debug log on the next line; the real post
        // uses the overload that also takes the user token.
        String paramString = Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/getMyAddress.shtml").toString();
        MyLog.d(TAG,"服务器请求地址：http://www.shop.example/rest/appuser/address/getMyAddress.shtml?"+paramString);
        x.http().post(Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/getMyAddress.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                MyLog.d(TAG,"请求成功" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only ret == 1 counts as success; any other value shows the server's "msg"
                    // text as a toast and keeps the list as it is.
                    if (object.getInt("ret") == 1){
                        // A fresh list is built, so addresses removed on the server disappear from
                        // the screen after the reload.
                        mList = new ArrayList<>();
                        JSONArray jsonArray = (JSONArray) object.get("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MyAddressBean bean = new MyAddressBean();
                            bean = new Gson().fromJson(jsonObject.toString(),MyAddressBean.class);
                            mList.add(bean);
                        }
                        // The adapter is created on the first successful load; later loads swap
                        // its list and call notifyDataSetChanged instead of setting a new adapter.
                        if (mListViewAdapter == null){
                            mListViewAdapter = new ListViewAdapter(context,mList);
                            mListView.setAdapter(mListViewAdapter);
                        }else{
                            mListViewAdapter.list = mList;
                            mListViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e(TAG,"http请求失败：" + ex.toString());
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                // The dialog is dismissed on every callback path, so it closes however the request
                // ends.
                dialogDismiss();
            }
        });
    }

    /**
     * Deletes by address id and then reloads the whole list; no loading dialog is shown, although
     * the callbacks dismiss it.
     */
    public void delateHttpData(int addressid) {
        if (!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
            return;
        }

        JSONObject ob = new JSONObject();
        try {
            // The server expects the key "id" here, while setDefaultHttpData sends "addressId".
            ob.put("id",addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String paramString = Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/deleteAddress.shtml").toString();
        MyLog.d(TAG,"服务器请求地址：http://www.shop.example/rest/appuser/address/deleteAddress.shtml?"+paramString);
        x.http().post(Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/deleteAddress.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d(TAG,"请求成功" + result);
                // If the reply cannot be parsed and praseJSONObject returns null, nothing is shown
                // and the list is not reloaded.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null){
                    if (bean.getRet() == 1){
                        // The list is reloaded rather than the row removed locally, so the screen
                        // always reflects the server state.
                        getData();
                    }else{
                        ToastUtils.showToast(bean.getMsg());
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e(TAG,"http请求失败：" + ex.toString());
                dialogDismiss();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                dialogDismiss();
            }
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }
//  {tk} /rest/appuser/address/editDefault.shtml	{addressId , userId}

    public void setDefaultHttpData(int addressid) {
        // Marks one address as default for the current user. It sends both the address id and the
        // user id from SqlUtil.getUser().
        if (!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
            return;
        }
        // Unlike getData, this shows and dismisses loadingDialog directly rather than through
        // dialogShow and dialogDismiss.
        loadingDialog.show();

        JSONObject ob = new JSONObject();
        try {
            ob.put("addressId",addressid);
            ob.put("userId",SqlUtil.getUser().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String paramString = Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/editDefault.shtml").toString();
        Log.d(TAG,"服务器请求地址：http://www.shop.example/rest/appuser/address/editDefault.shtml?"+paramString);
        x.http().post(Tool.getParams(data, context,"https://www.shop.example/rest/appuser/address/editDefault.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG,"请求成功" + result);
                loadingDialog.dismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null){
                    if (bean.getRet() == 1){
                        // isSet is set before the reload, so it stays true even if the following
                        // getData fails.
                        isSet  = true;
                        getData();
                    }else{
                        ToastUtils.showToast(bean.getMsg());
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e(TAG,"http请求失败：" + ex.toString());
                loadingDialog.dismiss();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Null until the first successful getData; it is then reused for every later reload.
     */
    ListViewAdapter mListViewAdapter;
    /**
     * Renders one row per address, with the default marker, the name, the phone number, the area
     * plus street, and delete and edit actions.
     */
    class ListViewAdapter extends BaseAdapter {
        public ArrayList<MyAddressBean> list;
        private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
        private int count;
        /**
         * Keeps the first view produced for each position; a later call for the same position does
         * not replace it.
         */
        HashMap<Integer, View> hashMap = new HashMap<>();

        public ListViewAdapter(Context mContext, ArrayList<MyAddressBean> list) {
            this.mInflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the item id, so ids do not follow an address when the
            // list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_address_manager, null);
                holder.top_rl = (RelativeLayout) convertView.findViewById(R.id.top_rl);
                holder.iv_default = (ImageView) convertView.findViewById(R.id.iv_default);
                holder.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
                holder.edit_tv = (TextView) convertView.findViewById(R.id.edit_tv);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
                holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
                holder.default_tv = (TextView) convertView.findViewById(R.id.default_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row data is read from the activity's mList at this position; the click handlers
            // below capture this bean.
            final MyAddressBean bean = mList.get(position);
            // Non-default rows show the unchecked icon and the "set as default" prompt, while the
            // default row shows the checked icon in the pressed colour.
            if (!bean.is_default()){
                holder.iv_default.setImageResource(R.mipmap.address_no_check);
                holder.default_tv.setText("设为默认地址");
                holder.default_tv.setTextColor(getResources().getColor(R.color.text_default));
            }else{
                holder.iv_default.setImageResource(R.mipmap.address_check);
                holder.default_tv.setText("默认地址");
                holder.default_tv.setTextColor(getResources().getColor(R.color.main_text_pressed_color));
            }

            holder.name_tv.setText(bean.getName());
            holder.phone_tv.setText(bean.getPhone());
            // Area and street are joined with two spaces into a single line.
            holder.address_tv.setText(bean.getArea_info() + "  " + bean.getAddress());

            holder.iv_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the marker of the address that is already default sends no request.
                    if (!bean.is_default()){
                        setDefaultHttpData(bean.getAddress_id());
                    }
                }
            });
            holder.delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete always asks for confirmation first; the request is sent only from the
                    // dialog's positive button.
                    deleteAddress(bean);
                }
            });
            holder.edit_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AddressAddsActivity.class);
                    intent.putExtra("bean",bean);
                    // "from" = 1 together with the bean tells AddressAddsActivity to edit this
                    // address rather than create a new one.
                    intent.putExtra("from",1);
                    startActivityForResult(intent,1);
                }
            });

            // Only the first view seen for a position is stored, so a recycled view bound later to
            // that position is not recorded.
            if (!hashMap.containsKey(position))
                hashMap.put(position, convertView);
            return convertView;
        }

        class ViewHolder {
            RelativeLayout top_rl;
            ImageView iv_default;
            TextView delete_tv,edit_tv,name_tv,phone_tv,address_tv,default_tv;
        }
    }
    /**
     * Builds a confirm dialog for one address; confirming sends the delete request, while the
     * negative button only closes the dialog.
     */
    public void deleteAddress(final MyAddressBean bean){
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
        alertDialog.setMessage("你确定要删除该收货地址吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is closed right after the request starts, without waiting for the
                    // server to reply.
                    delateHttpData(bean.getAddress_id());
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request code 1, including a cancelled add or edit, triggers a reload.
        if (requestCode == 1){
            if (requestCode == 1){
                getData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is taken over so that the isSet result code is set before
        // finishing; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSet)
                setResult(0);
            else
                setResult(12);
            finish();
            // Returning true stops the default back handling, which would otherwise finish without
            // this result code.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
