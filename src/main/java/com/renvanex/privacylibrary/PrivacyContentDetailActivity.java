/*
 * Full-screen sheet that lists one line per string from a JSON array passed in the launching
 * intent, under a title from the same intent. onCreate reads the two extras into fields, then
 * initView builds the views from them. The scroll area is capped at 80% of the screen height.
 * Tapping either the back icon or the dimmed background closes the sheet with no exit animation.
 */
package com.renvanex.privacylibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PrivacyContentDetailActivity extends Activity {
    private ScrollView verticalScrollView;
    private String detailTitle;
    /**
     * Replaced in onCreate by the parsed "detailInfo" array, so the initial empty list only exists
     * until then.
     */
    private ArrayList<String> detailInfoArr = new ArrayList<>();

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏通知栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceManger.getId(this, "R.layout.activity_privacy_content_detail"));

        // The launching intent is expected to carry both the "detailTitle" and the "detailInfo"
        // extras.
        Bundle extras = getIntent().getExtras();
        detailTitle = extras.getString("detailTitle");
        // With the raw ArrayList class, Gson yields a String for each JSON string element, and the
        // cell loop passes those elements to setText.
        detailInfoArr = gson.fromJson(extras.getString("detailInfo"), ArrayList.class);

        initView();
    }

    private void initView() {
        verticalScrollView = findViewById(ResourceManger.getId(this, "R.id.sl_content_detail"));
        ImageView icon_back = findViewById(ResourceManger.getId(this, "R.id.iv_back"));
        icon_back.setImageResource(ResourceManger.getId(this, "R.drawable.icon_down"));
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 right after finish suppresses the exit animation so the sheet
                // disappears at once.
                overridePendingTransition(0, 0);
            }
        });
        LinearLayout line_layout = findViewById(ResourceManger.getId(this, "R.id.ll_content_cell"));
        // 动态设置滚动视图的最大高度
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) verticalScrollView.getLayoutParams();
        // For example, a 2001-pixel screen gives 1600.8, which the long cast truncates to 1600;
        // toIntExact only throws outside the int range, which a screen height never reaches.
        double maxHeight = HttpUtils.getScreenHeight(this) * 0.8;
        params.height = Math.toIntExact((long) maxHeight);
        verticalScrollView.setLayoutParams(params);

        View backgroundView = findViewById(ResourceManger.getId(this, "R.id.v_background"));
        TextView tv_content_title = findViewById(ResourceManger.getId(this, "R.id.tv_content_title"));
        tv_content_title.setText(detailTitle);

        // An alpha of 100 out of 255 lets the screen behind show through; making it clickable
        // turns any tap outside the content into a close.
        backgroundView.getBackground().setAlpha(100);
        backgroundView.setClickable(true);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Adds one cell per string, in array order; an empty array leaves the container empty
        // under the title.
        for (int index = 0; index < detailInfoArr.size(); index++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null root, so the cell gets its layout params from ll_content_cell
            // when it is added.
            View vP = inflater.inflate(ResourceManger.getId(this, "R.layout.layout_privacy_info_cell"), null, false);
            TextView tv_cell_title = vP.findViewById(ResourceManger.getId(this, "R.id.tv_cell_title"));
            tv_cell_title.setText(detailInfoArr.get(index));
            line_layout.addView(vP);
        }
    }
}
