/*
 * Shows, for one collected item, its collection record split into date ranges, with one swipeable
 * page and one date button per range. onCreate reads the item's id and title. requestInfo posts
 * the id to the "/detail" endpoint, caches the answer per id and falls back to that cache on
 * failure. initView then builds the pages and buttons on the UI thread. Pages and buttons share
 * index positions, and mSelectedBtn tracks the highlighted button; button clicks and
 * onPageSelected keep it in step. A button tapped inside a page comes back through
 * onFragmentBtnClick, which opens PrivacyContentDetailActivity.
 */
package com.renvanex.privacylibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanex.privacylibrary.entity.PrivacyInfoEntity;
import com.renvanex.privacylibrary.entity.PrivacyInfoItemDetailEntity;
import com.renvanex.privacylibrary.entity.PrivacyInfoItemEntity;
import com.renvanex.privacylibrary.httphelp.HttpConnectionUtil;
import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.renvanex.ymnsdk.utilslib.exception.YmnException;
import com.renvanex.ymnsdk.utilslib.gson.GsonUtils;
import com.renvanex.ymnsdk.utilslib.security.AESGCM256;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 收集个人信息详情页面
 * 注册一个viewPager
 * 对应日期来做一个fragment
 */
public class PrivacyInfoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,PrivacyFragment.FragmentBtnClickListener{

    private String TAG = "PrivacyInfoActivity";
    private LinearLayout ll_date;
    private ViewPager viewPager;
    /**
     * Pages in date-range order; index i here and in buttonArrayList belong to the same range, and
     * the adapter reads this same list.
     */
    private ArrayList<PrivacyFragment> fragmentArrayList = new ArrayList<>();
    private ArrayList<Button> buttonArrayList = new ArrayList<>();
    /**
     * Button drawn with the selected background. initView sets it to the first button, so
     * onPageSelected relies on at least one range having been built.
     */
    private Button mSelectedBtn;
    /**
     * Item id from the intent, used as a request parameter, as part of the cache key and as the
     * key of the locally stored values.
     */
    private int detailID;
    private String detailTitle;
    /**
     * Set by either request callback before initView reads it.
     */
    private PrivacyInfoEntity privacyInfoEntity;
    private Gson mGson = new Gson();
    private HorizontalScrollView scrollViewContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceManger.getId(this,"R.layout.activity_privacy_info"));

        Intent  intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are read without a null check, so the launching intent must carry them;
        // PrivacyListActivity supplies "title" as a String and "id" as an int.
        detailTitle = bundle.getString("title");
        detailID = bundle.getInt("id");
        requestInfo();
    }

    private void requestInfo() {
        // The same formatted time string goes into the Date header and into AuthSign, so both
        // describe one instant.
        String formatTimeStr = HttpUtils.getDateFormTimeMillis(HttpUtils.getTimeMillis());
        LinkedHashMap<String, Object> headMap = new LinkedHashMap<String, Object>();
        headMap.put("Date", formatTimeStr);
        headMap.put("AuthSign", HttpUtils.getAuthSign(formatTimeStr));

        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("id",detailID);
        paramsMap.put("user_id",PrivacyManager.mUserID);
        // package_id is sent as a number, so PrivacyManager.mPackageId must parse as an int; null
        // or other text throws NumberFormatException here.
        paramsMap.put("package_id",Integer.valueOf(PrivacyManager.mPackageId));

        HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil();
        // Both callbacks end in initView, except a failure with no cached copy, which only logs.
        httpConnectionUtil.postRequset(HttpUtils.getURLFromMetaDataManiftest(this) + "/detail", paramsMap, headMap, new HttpCallbackInterface() {
            @Override
            public void onSuccess(int rspCode, Object infoObject) {
                // The generic answer object is written back to JSON and parsed again to map it
                // onto PrivacyInfoEntity.
                privacyInfoEntity = mGson.fromJson(mGson.toJson(infoObject), PrivacyInfoEntity.class);
                // Cached before the local merge below, so the copy read back in onFail holds only
                // the server values.
                HttpUtils.savaStringToSP(PrivacyInfoActivity.this, mGson.toJson(privacyInfoEntity), "privacyInfoEntity" + detailID);

                // Only the first date range is merged with locally stored values; with no list or an
                // empty one there is nothing to merge.
                PrivacyInfoItemEntity privacyInfoItemEntity = privacyInfoEntity.getList() == null
                        || privacyInfoEntity.getList().isEmpty() ? null : privacyInfoEntity.getList().get(0);
                if (privacyInfoItemEntity == null) {
                    initView();
                    return;
                }
                ArrayList<PrivacyInfoItemDetailEntity> date_value = privacyInfoItemEntity.getDate_value();
                // The loop walks a copy, since a match inserts its values into date_value itself.
                for (PrivacyInfoItemDetailEntity entity : new ArrayList<>(date_value)) {
                    // An entry whose content is "0" is filled from values saved on the device: its
                    // content becomes their count, and a new entry holding the joined values is
                    // inserted.
                    if (entity.getContent().equals("0")) {
                        try {
                            // postInfo saves each customize entry under its key in this store, so
                            // this reads the values reported for a key equal to the detail id.
                            String localStr = SharedPreferencesUtils.getPLStringFormSP(SharedPreferencesUtils.getPLSPName(), String.valueOf(detailID));
                            // An empty stored string ends the merge, so later entries in
                            // date_value are not examined.
                            if (localStr.isEmpty()) {
                                break;
                            }
                            // The stored string is a JSON array; each element is cast to String
                            // below, so other element types throw ClassCastException.
                            ArrayList arrayList = GsonUtils.getInstance().fromJson(localStr,ArrayList.class);
                            if (arrayList != null) {
                                entity.setContent(String.valueOf(arrayList.size()));
                                PrivacyInfoItemDetailEntity itemDetailEntity = new PrivacyInfoItemDetailEntity();
                                String localContent = "";
                                for (int i = 0; i < arrayList.size(); i++) {
                                    String temp = (String) arrayList.get(i);
                                    // Values stored with the "bfdata_" prefix are decrypted after
                                    // the prefix is removed; a decryption failure is rethrown
                                    // unchecked and stops the callback before initView.
                                    if(temp.startsWith("bfdata_")){
                                        try {
                                            temp = AESGCM256.decrypt(temp.replace("bfdata_", ""),"");
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                    // Values are joined with commas and no spaces, e.g.
                                    // ["a","b","c"] gives "a,b,c".
                                    if (i == 0) {
                                        localContent += temp;
                                    } else {
                                        localContent += "," + temp;
                                    }
                                }
                                itemDetailEntity.setContent(localContent);
                                itemDetailEntity.setTitle("信息内容");
                                // Index 2, or the end of a shorter list.
                                date_value.add(Math.min(2, date_value.size()), itemDetailEntity);
                            }
                        } catch (YmnException e) {
                            // A failure reading the store is rethrown unchecked, so initView is
                            // not reached.
                            throw new RuntimeException(e);
                        }
                    }
                }
                // The view is built once the local values are merged in, so that it shows them.
                initView();
            }


            @Override
            public void onFail(int rspCode, String rspMsg) {
                // Same per-id key as the save in onSuccess; the cached answer is shown as it is,
                // without the local merge.
                String reportStr = HttpUtils.getStringFromSP(PrivacyInfoActivity.this, "privacyInfoEntity" + detailID);
                if (!reportStr.isEmpty()) {
                    privacyInfoEntity = mGson.fromJson(reportStr, PrivacyInfoEntity.class);
                    initView();
                } else {
                    // With no cache nothing is built, and the screen keeps its bare layout.
                    Log.e("ymnsdk", "请求失败，本地未有数据");
                }

            }
        });
    }

    /**
     * Does its work through runOnUiThread so that the request callbacks can call it. It adds to
     * the fragment and button lists rather than resetting them.
     */
    private void initView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_date = findViewById(ResourceManger.getId(PrivacyInfoActivity.this,"R.id.ll_date_container"));
                viewPager = findViewById(ResourceManger.getId(PrivacyInfoActivity.this,"R.id.vp_info_container"));
                ImageView backBtn = findViewById(ResourceManger.getId(PrivacyInfoActivity.this,"R.id.iv_back"));
                backBtn.setClickable(true);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyInfoActivity.this.finish();
                        // Zero animations close the screen without a transition.
                        overridePendingTransition(0,0);
                    }
                });
                TextView titleTV = findViewById(ResourceManger.getId(PrivacyInfoActivity.this,"R.id.tv_list_title"));
                // A title X shows as 【X】收集情况.
                titleTV.setText("【" + detailTitle + "】收集情况");
                scrollViewContainer = findViewById(ResourceManger.getId(PrivacyInfoActivity.this,"R.id.sl_date_container"));
                scrollViewContainer.setHorizontalScrollBarEnabled(true);
                // A null list yields no pages or buttons but still installs an empty adapter
                // below.
                if (privacyInfoEntity.getList() != null) {
                    for (int index = 0; index < privacyInfoEntity.getList().size(); index++) {
                        PrivacyInfoItemEntity itemEntity = privacyInfoEntity.getList().get(index);

                        //将数据放入fragment中
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "info");
                        // Each page gets its own range as JSON under "info", with type "info",
                        // plus the item id and title.
                        bundle.putString("info", new Gson().toJson(itemEntity));
                        bundle.putInt("id",detailID);
                        bundle.putString("title",detailTitle);
                        PrivacyFragment fragment = PrivacyFragment.newInstance(bundle);
                        fragment.setFragmentBtnClickListener(PrivacyInfoActivity.this);
                        fragmentArrayList.add(fragment);

                        //将button加入布局中
                        Button button = new Button(PrivacyInfoActivity.this);
                        // Every button starts with the normal background; only index 0 switches to
                        // the selected one and becomes mSelectedBtn.
                        button.setBackground(ContextCompat.getDrawable(PrivacyInfoActivity.this,ResourceManger.getId(PrivacyInfoActivity.this,"R.drawable.pl_btn_normal")));
                        button.setSelected(true);
                        button.setText(itemEntity.getDate_range());
                        buttonArrayList.add(button);
                        if(index == 0){
                            button.setBackground(ContextCompat.getDrawable(PrivacyInfoActivity.this,ResourceManger.getId(PrivacyInfoActivity.this,"R.drawable.pl_btn_selected")));
                            mSelectedBtn = button;
                        }
                        // A separate copy of the index for each button, since the listener
                        // captures it and the loop variable keeps changing.
                        int finalIndex = index;
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // setCurrentItem also fires onPageSelected when the page actually
                                // changes, which repeats this background swap and scrolls the date
                                // bar; tapping the current button only redraws it.
                                viewPager.setCurrentItem(finalIndex);
                                Button tempButton = buttonArrayList.get(finalIndex);
                                mSelectedBtn.setBackground(ContextCompat.getDrawable(PrivacyInfoActivity.this,ResourceManger.getId(PrivacyInfoActivity.this,"R.drawable.pl_btn_normal")));
                                mSelectedBtn = tempButton;
                                mSelectedBtn.setBackground(ContextCompat.getDrawable(PrivacyInfoActivity.this,ResourceManger.getId(PrivacyInfoActivity.this,"R.drawable.pl_btn_selected")));
                            }
                        });
                        ll_date.addView(button);
                        //运用LinearLayout.LayoutParams
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                        linearLayoutParams.width = 200;
                        linearLayoutParams.height = 110;
                        linearLayoutParams.leftMargin = 35;
                        button.setLayoutParams(linearLayoutParams);
                    }
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The adapter holds the same list, so its page order is the button order.
                PrivacyInfoAdapter mAdapter = new PrivacyInfoAdapter(fragmentManager, fragmentArrayList);
                viewPager.setAdapter(mAdapter);
                viewPager.addOnPageChangeListener(PrivacyInfoActivity.this);
                // Keeping every other page alive means all fragments stay built; with no pages this
                // passes -1, which the ViewPager raises to its default.
                viewPager.setOffscreenPageLimit(fragmentArrayList.size() - 1);
                viewPager.setCurrentItem(0);
            }
        });
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {

        // position indexes the button list, which was filled in the same order as the pages.
        Button btn = buttonArrayList.get(position);

        // The previous button returns to normal before the new one is marked, so at most one
        // button shows as selected.
        mSelectedBtn.setBackground(ContextCompat.getDrawable(this,ResourceManger.getId(this,"R.drawable.pl_btn_normal")));
        mSelectedBtn = btn;
        mSelectedBtn.setBackground(ContextCompat.getDrawable(this,ResourceManger.getId(this,"R.drawable.pl_btn_selected")));

        int width = 200;//button的宽度
        int leftMargin = 35;//button的左边距
        // Page n scrolls to n*(200+35) px, the sizes set in initView, e.g. page 2 gives 470.
        scrollViewContainer.smoothScrollTo(position*(width+leftMargin),0);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Every attached fragment is cast to PrivacyFragment, so this screen can host no other
     * fragment type.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages that the ViewPager takes back after the activity is recreated get the listener too.
        ((PrivacyFragment) fragment).setFragmentBtnClickListener(this);
    }

    @Override
    public void onFragmentBtnClick(int id, String info) {
        Intent intent = new Intent(this,PrivacyContentDetailActivity.class);
        Bundle bundle = new Bundle();
        // The page title goes under "detailTitle" and the fragment's argument under "detailInfo".
        bundle.putString("detailTitle",detailTitle);
        bundle.putString("detailInfo",info);
        intent.putExtras(bundle);
        // Started without an animation, like the other screens here.
        startActivity(intent);
        overridePendingTransition(0,0);
    }
}
