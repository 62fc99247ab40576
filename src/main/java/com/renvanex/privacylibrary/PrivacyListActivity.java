/*
 * Shows the list of personal information the app can collect. onCreate reads the package id from
 * the intent. requestInfo fetches "/list" for it with a signed Date header, caches the answer
 * under one fixed key and falls back to that cache on failure. refreshUI then places a
 * PrivacyFragment in list mode in the container on the UI thread. Tapping an entry in that
 * fragment calls onFragmentBtnClick, which opens PrivacyInfoActivity for the entry's id and title.
 */
package com.renvanex.privacylibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvanex.privacylibrary.entity.PrivactListEntity;
import com.renvanex.privacylibrary.httphelp.HttpConnectionUtil;
import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * 注册一个fragment,展示的为可以收集的个人信息列表
 */
public class PrivacyListActivity extends FragmentActivity implements PrivacyFragment.FragmentBtnClickListener{
    private Gson mGson = new Gson();
    /**
     * Set by either callback before refreshUI serializes it into the fragment's arguments.
     */
    private PrivactListEntity privactListEntity;
    private String packageId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceManger.getId(this,"R.layout.activity_privacy_list"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras packageId stays null and is appended to the query as the text "null".
            packageId = bundle.getString("packageId");
        }
        requestInfo();
    }

    private void requestInfo() {
        //请求头部信息
        String formatTimeStr = HttpUtils.getDateFormTimeMillis(HttpUtils.getTimeMillis());
        LinkedHashMap<String, Object> headMap = new LinkedHashMap<String, Object>();
        headMap.put("Date", formatTimeStr);
        // AuthSign is built from the same time string as the Date header.
        headMap.put("AuthSign", HttpUtils.getAuthSign(formatTimeStr));
        //请求网络数据
        HttpConnectionUtil connectionUtil = new HttpConnectionUtil();
        connectionUtil.getRequset(HttpUtils.getURLFromMetaDataManiftest(this) + "/list?packageId=" + packageId, headMap , new HttpCallbackInterface() {
            @Override
            public void onSuccess(int rspCode, Object infoObject) {
                // The generic answer is written to JSON and parsed again to map it onto
                // PrivactListEntity.
                privactListEntity = mGson.fromJson(mGson.toJson(infoObject), PrivactListEntity.class);
                // The key is the same for every package, so onFail reads back the last successful
                // list whatever the package id.
                HttpUtils.savaStringToSP(PrivacyListActivity.this,mGson.toJson(privactListEntity), "privacyListEntity");
                refreshUI();
            }

            @Override
            public void onFail(int rspCode, String rspMsg) {
                String reportStr =HttpUtils.getStringFromSP(PrivacyListActivity.this,"privacyListEntity");
                if (!reportStr.isEmpty()) {
                    privactListEntity = mGson.fromJson(reportStr,PrivactListEntity.class);
                    refreshUI();
                } else {
                    // With no cache no fragment is added, and the back button keeps no listener.
                    Log.e("ymnsdk","请求失败，本地未有数据");
                }
            }
        });
    }

    private void refreshUI() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer that comes after the screen is gone is dropped.
                if (isDestroyed()) {
                    return;
                }
                // A new fragment in list mode: "title" and "id" are empty strings here, and the
                // whole list goes under "info" as JSON.
                PrivacyFragment fragment = new PrivacyFragment();
                fragment.setFragmentBtnClickListener(PrivacyListActivity.this);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("type", "list");
                bundle.putString("info", new Gson().toJson(privactListEntity));
                bundle.putString("title", "");
                bundle.putString("id", "");

                // The back button is wired only here, so it responds only after a list or a cached
                // copy has arrived.
                ImageView backBtn = findViewById(ResourceManger.getId(PrivacyListActivity.this,"R.id.iv_back"));
                backBtn.setClickable(true);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyListActivity.this.finish();
                        overridePendingTransition(0,0);
                    }
                });
                fragment.setArguments(bundle);
                // Each refresh replaces the fragment in the container, also one restored after the
                // activity was recreated, and may come after the state is saved in the background.
                transaction.replace(ResourceManger.getId(PrivacyListActivity.this,"R.id.fl_list_container"), fragment, fragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onFragmentBtnClick(int id, String detailTitle) {
        Intent intent = new Intent(PrivacyListActivity.this,PrivacyInfoActivity.class);
        Bundle bundle = new Bundle();
        // PrivacyInfoActivity reads only "title" and "id" from these extras; the second argument
        // arrives as the entry's title.
        bundle.putString("type", "detail");
        bundle.putString("info", "");
        bundle.putString("title", detailTitle);
        bundle.putInt("id", id);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0,0);
    }


}
