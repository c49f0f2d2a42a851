/*
 * Search entry screen: a keyword typed and confirmed with Enter, or with the search button, is
 * stored in a search history and then opens ClassifyActivity with classId 0 and that keyword. The
 * history lives in SharedPreferences file "SEARCH" under key "history" as a JSON array of strings,
 * holding at most ten distinct keywords in the order they were first searched. onResume reloads
 * that array into historyList and shows it in a grid, where tapping an entry reruns its search and
 * closes this screen. The delete button empties both the list and the stored value.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ClassifySearchActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mActivity;
    private ImageView mIvSearchBack;
    private EditText mEtSearchKey;
    private TextView mTvSearch;
    private ImageView mIvDeleteItem;
    private RecyclerView mRvSearchHistory;
    private Gson gson;
    private SharedPreferences sp;
    /**
     * The same list object is handed to the adapter, so clearing it and notifying the adapter
     * updates the grid without a new adapter.
     */
    private List<String> historyList = new ArrayList<>();
    private SharedPreferences.Editor edit;

    private SearchHistoryAdapter historyAdapter;
    /**
     * Name of the preferences file that holds the search history.
     */
    private static String SP_NAME = "SEARCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_search);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        /*历史记录保存的类*/
        gson = new Gson();
        sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        edit = sp.edit();

        mActivity = (LinearLayout) findViewById(R.id.liner_top_0000);

        mIvSearchBack = (ImageView) findViewById(R.id.iv_search_back);
        mIvSearchBack.setOnClickListener(this);
        mEtSearchKey = (EditText) findViewById(R.id.et_search_key);

        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);

        mIvDeleteItem = (ImageView) findViewById(R.id.iv_delete_item);
        mIvDeleteItem.setOnClickListener(this);
        /*recycleview*/
        mRvSearchHistory = (RecyclerView) findViewById(R.id.rv_search_history);
        /*输入框的事件处理*/
        mEtSearchKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                /*回车键*/
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //判断触发方式为按键的按下动作
                    try{//隐藏软键盘
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }catch(NullPointerException e){}
                    String search = mEtSearchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(search)) {
                        Toast.makeText(ClassifySearchActivity.this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
                    } else {
                        List<String> listJson = new ArrayList<>();
                        // "[]" is the default when no history was ever saved, so parsing yields an
                        // empty list.
                        String history = sp.getString("history", "[]");
                        // A stored value that is empty, as written by the delete button, is not
                        // parsed, so the list starts empty.
                        if (!TextUtils.isEmpty(history) ) {
                            List<String> temp = gson.fromJson(history, new TypeToken<ArrayList<String>>() {
                            }.getType());
                            listJson.addAll(temp);
                        }
                        // The oldest entry is dropped once the list holds exactly 10 and the
                        // keyword is new, so a repeated search keeps every stored entry.
                        if(listJson.size() == 10 && !listJson.contains(search)){
                            listJson.remove(0);
                        }
                        // New keywords go to the end: with a through j stored, searching k removes
                        // a and appends k, still 10 entries; searching c again leaves the order as
                        // it is.
                        if(!listJson.contains(search)){
                            listJson.add(search);
                        }
                        String jsonArr = gson.toJson(listJson);
                        edit.putString("history", jsonArr);
                        // apply writes in the background, so the new entry is saved without
                        // blocking the key handler.
                        edit.apply();
                        Intent i = new Intent(ClassifySearchActivity.this,ClassifyActivity.class);
                        i.putExtra("classId", 0);
                        i.putExtra("search", search);
                        i.putExtra("isEmpty", false);
                        i.setClass(ClassifySearchActivity.this, ClassifyActivity.class);
                        // Unlike tapping a history entry, this search keeps the screen open, and
                        // onResume clears the field and reloads the history on return.
                        enterActivity(i);
                    }
                }
                // Returning false lets the EditText also handle the key as usual.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The input is cleared on every return, so a previous keyword is not shown again.
        mEtSearchKey.setText("");
        mEtSearchKey.setHorizontallyScrolling(true);
        // Cleared before reloading so that each resume does not append the stored entries a second
        // time.
        historyList.clear();
        String searchHistory = sp.getString("history", "[]");
        if (!TextUtils.isEmpty(searchHistory)) {
            List<String> temp = gson.fromJson(searchHistory, new TypeToken<ArrayList<String>>() {
            }.getType());
            historyList.addAll(temp);
        }
        String brand = Build.BRAND;
        MyLog.e("Search", "the brand is ==>" + brand);
        // Four columns by default; six only when Build.BRAND matches that one exact string.
        int num = 4;
        if (brand.equals("R706_SP9832A_35U_M")) {
            num = 6;
        }
        GridLayoutManager manager = new GridLayoutManager(this, num);
        mRvSearchHistory.setHasFixedSize(true);
        mRvSearchHistory.setLayoutManager(manager);
        // A new adapter is built on every resume around the reloaded historyList.
        historyAdapter = new SearchHistoryAdapter(historyList);
        mRvSearchHistory.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                hinKkeyboard(v);
                finish();
                break;

            case R.id.tv_search:
                // Sends an Enter key-down to the input, so the button runs the same checks,
                // history saving and navigation as the key listener.
                mEtSearchKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;

            case R.id.iv_delete_item:
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                // Writes an empty string rather than "[]"; readers skip empty values, so both read
                // as no history. commit writes synchronously before returning.
                edit.putString("history","");
                edit.commit();
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }


    /*搜索历史记录*/
    class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchView> {
        private List<String> items;

        public SearchHistoryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public SearchView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchView(LayoutInflater.from(ClassifySearchActivity.this).inflate(R.layout.item_hisotry_search, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchView holder, int position) {
            // The keyword is captured as final so each row's listener opens the search for its own
            // entry.
            final String s = items.get(position);
            holder.tvName.setText(s);
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("classId", 0);
                    i.putExtra("search", s);
                    i.putExtra("isEmpty", false);
                    i.setClass(ClassifySearchActivity.this,ClassifyActivity.class);
                    enterActivity(i);
                    // The search screen is closed after the results screen is started from a
                    // history tap.
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows historyList directly, so the grid shows no rows after the delete button
            // clears it.
            return items.size();
        }

        class SearchView extends RecyclerView.ViewHolder {
            TextView tvName;

            SearchView(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_search_name);
            }
        }
    }
}
