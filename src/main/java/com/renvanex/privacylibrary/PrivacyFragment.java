/*
 * Builds one of two privacy screens from a JSON string passed in the fragment arguments. If "type"
 * is "list", it shows a list of collected personal data grouped under parent headings, and each
 * item can be tapped. Any other type shows titled sections whose content may be a list of strings,
 * a single string or something else. onCreateView parses the arguments and inflates the layout.
 * onActivityCreated then calls initView, which fills that layout. Taps are passed to a
 * FragmentBtnClickListener set through its setter.
 */
package com.renvanex.privacylibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanex.privacylibrary.entity.PrivactListEntity;
import com.renvanex.privacylibrary.entity.PrivactListItemDetailEntity;
import com.renvanex.privacylibrary.entity.PrivactListItemEntity;
import com.renvanex.privacylibrary.entity.PrivacyInfoItemDetailEntity;
import com.renvanex.privacylibrary.entity.PrivacyInfoItemEntity;
import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PrivacyFragment extends Fragment {
    private static String TAG = "PrivacyFragment";
    /**
     * Set in onCreateView. It decides which of the two entity fields is filled; the other stays
     * null, and initView reads only the one that matches.
     */
    private PrivacyType privacyType;
    private PrivactListEntity privactListEntity;
    private PrivacyInfoItemEntity privacyInfoItemEntity;
    /**
     * The click handlers call this directly, so it must be set before the user can tap a cell.
     */
    private FragmentBtnClickListener fragmentBtnClickListener;
    Bundle bundle;
    private Gson gson = new Gson();

    /**
     * The Bundle should carry the "type" and "info" strings. Storing them as arguments lets them
     * survive when the fragment is recreated.
     */
    public static PrivacyFragment newInstance(Bundle args) {
        PrivacyFragment fragment = new PrivacyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        bundle = getArguments();
        String type;
        String info;
        // A missing "type" or "info" becomes an empty string. A fragment created without a type
        // therefore falls through to info mode.
        if (bundle.getString("type") != null) {
            type = bundle.getString("type");
        } else {
            type = "";
        }
        if (bundle.getString("info") != null) {
            info = bundle.getString("info");
        } else {
            info = "";
        }
        // Only the exact string "list" selects list mode. Any other value, including "" or "List",
        // parses "info" as a PrivacyInfoItemEntity.
        if (type.equals("list")) {
            privacyType = PrivacyType.PrivacyList;
            privactListEntity = gson.fromJson(info, PrivactListEntity.class);
        } else {
            privacyType = PrivacyType.PrivacyInfo;
            privacyInfoItemEntity = gson.fromJson(info, PrivacyInfoItemEntity.class);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ResourceManger.getId(getActivity(), "R.layout.fragment_privacy_info"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through getView(), which returns the layout only after
        // onCreateView has returned it, so the build happens here and not in onCreate.
        initView();
    }

    public void setFragmentBtnClickListener(FragmentBtnClickListener fragmentBtnClickListener) {
        this.fragmentBtnClickListener = fragmentBtnClickListener;
    }

    private void initView() {
        TextView tv_list_title = getView().findViewById(ResourceManger.getId(getActivity(), "R.id.tv_list_title"));
        TextView tv_list_text = getView().findViewById(ResourceManger.getId(getActivity(), "R.id.tv_list_text"));

        // List mode sets a fixed heading and the entity's description. It then adds one group view
        // per parent entry, and each group holds one tappable cell per child.
        if (privacyType == PrivacyType.PrivacyList) {
            tv_list_title.setText("个人信息已收集清单");
            tv_list_text.setText(privactListEntity.getTitle_desc());
            LinearLayout ll_list_container =
                    getView().findViewById(ResourceManger.getId(getActivity(), "R.id.ll_list_container"));
            // A null list leaves ll_list_container empty while the heading and description still
            // show.
            if (privactListEntity.getList() != null) {
                for (int idx = 0; idx < privactListEntity.getList().size(); idx++) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View v = inflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info"), null, false);
                    TextView tv_info_title = v.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_info_title"));
                    PrivactListItemEntity privactListItemEntity = privactListEntity.getList().get(idx);
                    tv_info_title.setText(privactListItemEntity.getParent_name());
                    LinearLayout ll_info_container =
                            v.findViewById(ResourceManger.getId(getActivity(), "R.id.ll_info_container"));
                    for (int i = 0; i < privactListItemEntity.getChildren().size(); i++) {
                        // Declared final so that both anonymous click listeners below can capture
                        // the same child entity.
                        final PrivactListItemDetailEntity privactListItemDetailEntity = privactListItemEntity.getChildren().get(i);
                        LayoutInflater cellInflater = LayoutInflater.from(getActivity());
                        View vP = cellInflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info_cell"), null,
                                false);

                        TextView tv_cell_title =
                                vP.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_cell_title"));
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) tv_cell_title.getLayoutParams(); // 获取布局管理者,并向下转型
                        // setMarginEnd takes pixels, so list cells keep 150 px free at the end of
                        // the title; these cells also show the detail button.
                        params.setMarginEnd(150);

                        final ImageView iv_detail =
                                vP.findViewById(ResourceManger.getId(getActivity(), "R.id.btn_cell_detail"));
                        iv_detail.setVisibility(View.VISIBLE);

                        // The whole cell and its detail button report the same child id and name,
                        // so either tap gives the listener identical arguments.
                        vP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentBtnClickListener.onFragmentBtnClick(privactListItemDetailEntity.getId(),
                                        privactListItemDetailEntity.getName());
                            }
                        });

                        iv_detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentBtnClickListener.onFragmentBtnClick(privactListItemDetailEntity.getId(),
                                        privactListItemDetailEntity.getName());
                            }
                        });

                        tv_cell_title.setText(privactListItemDetailEntity.getName());

                        ll_info_container.addView(vP);
                    }
                    ll_list_container.addView(v);
                }
            }
        } else {
            // Info mode hides the heading and description and uses only the sections from
            // getDate_value, one group view per section.
            tv_list_title.setVisibility(View.GONE);
            tv_list_text.setVisibility(View.GONE);
            LinearLayout ll_list_container =
                    getView().findViewById(ResourceManger.getId(getActivity(), "R.id.ll_list_container"));
            for (int i = 0; i < privacyInfoItemEntity.getDate_value().size(); i++) {

                final PrivacyInfoItemDetailEntity privacyInfoItemDetailEntity = privacyInfoItemEntity.getDate_value().get(i);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info"), null, false);
                TextView tv_info_title = v.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_info_title"));
                /* 设置info_title的样式 */
                tv_info_title.setTextColor(Color.parseColor("#333333"));
                tv_info_title.setTextSize(17);
                tv_info_title.setText(privacyInfoItemDetailEntity.getTitle());

                LinearLayout ll_info_container =
                        v.findViewById(ResourceManger.getId(getActivity(), "R.id.ll_info_container"));

                // Gson maps a JSON array held in an Object-typed field to an ArrayList and a JSON
                // string to a String. The content type therefore picks one of three cell styles.
                if (privacyInfoItemDetailEntity.getContent() instanceof ArrayList) {
                    ArrayList<String> tempArr = (ArrayList<String>) privacyInfoItemDetailEntity.getContent();
                    String tempStr = "";
                    // Joins the items with "、". For example ["a","b","c"] becomes "a、b、c". The
                    // check is on whether the text so far is empty, so leading empty items add no
                    // separator: ["","b"] gives "b", and an empty array gives "".
                    for (int index = 0; index < tempArr.size(); index++) {
                        if (!tempStr.equals("")) {
                            tempStr += "、" + tempArr.get(index);
                        } else {
                            tempStr = tempArr.get(index);
                        }
                    }

                    LayoutInflater cellInflater = LayoutInflater.from(getActivity());
                    View vP = cellInflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info_cell"), null,
                            false);
                    TextView tv_cell_title =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_cell_title"));

                    final ImageView iv_detail =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.btn_cell_detail"));
                    iv_detail.setVisibility(View.GONE);
                    /* 设置cell_title的样式 */
                    tv_cell_title.setTextColor(Color.parseColor("#999999"));
                    tv_cell_title.setTextSize(14);
                    tv_cell_title.setText(tempStr);
                    // 超出屏幕宽度时单行展示，超出部分省略
                    TextPaint paint = tv_cell_title.getPaint();
                    // Measures the whole joined text in pixels using the cell's own paint, after
                    // the 14sp size is set, so the width matches what would be drawn.
                    float textLength = Layout.getDesiredWidth(tv_cell_title.getText().toString(), 0,
                            tv_cell_title.getText().length(), paint);
                    // The line is collapsed only when there are at least two items and the text is
                    // wider than the full screen. Three items measuring 1300 px on a 1080 px
                    // screen become one ellipsized line with a "more" link. A single item that is
                    // too wide still wraps in full.
                    if ((tempArr.size() >= 2 && textLength > HttpUtils.getScreenWidth(getActivity()))) {
                        tv_cell_title.setLines(1);
                        tv_cell_title.setSingleLine(true);
                        tv_cell_title.setEllipsize(TextUtils.TruncateAt.END);
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) tv_cell_title.getLayoutParams(); // 获取布局管理者,并向下转型
                        // The same 150 px end margin as list cells, here leaving room beside the
                        // ellipsized text.
                        params.setMarginEnd(150);

                        TextView tv_more =
                                vP.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_cell_more"));
                        tv_more.setVisibility(View.VISIBLE);
                        tv_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "more" tap sends id 1 and the whole item array turned back
                                // into a JSON string, so the receiver gets every item rather than
                                // the truncated line.
                                fragmentBtnClickListener.onFragmentBtnClick(1,
                                        gson.toJson(privacyInfoItemDetailEntity.getContent()));
                            }
                        });
                    } else {
                        iv_detail.setVisibility(View.GONE);
                    }

                    tv_cell_title.setText(tempStr);

                    ll_info_container.addView(vP);
                } else if (privacyInfoItemDetailEntity.getContent() instanceof String) {
                    LayoutInflater cellInflater = LayoutInflater.from(getActivity());
                    View vP = cellInflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info_cell"), null,
                            false);
                    TextView tv_cell_title =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_cell_title"));
                    final ImageView iv_detail =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.btn_cell_detail"));
                    iv_detail.setVisibility(View.GONE);
                    tv_cell_title.setText(((String) privacyInfoItemDetailEntity.getContent()));
                    /* 设置cell_title的样式 */
                    tv_cell_title.setTextColor(Color.parseColor("#999999"));
                    tv_cell_title.setTextSize(14);
                    ll_info_container.addView(vP);
                } else {
                    LayoutInflater cellInflater = LayoutInflater.from(getActivity());
                    View vP = cellInflater.inflate(ResourceManger.getId(getActivity(), "R.layout.layout_privacy_info_cell"), null,
                            false);
                    TextView tv_cell_title =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.tv_cell_title"));
                    final ImageView iv_detail =
                            vP.findViewById(ResourceManger.getId(getActivity(), "R.id.btn_cell_detail"));
                    iv_detail.setVisibility(View.GONE);
                    /* 设置cell_title的样式 */
                    tv_cell_title.setTextColor(Color.parseColor("#999999"));
                    tv_cell_title.setTextSize(14);
                    tv_cell_title.setText("无");
                    ll_info_container.addView(vP);
                }
                // The group view is added after its cell, so sections appear in the same order as
                // getDate_value.
                ll_list_container.addView(v);
            }
        }
    }

    /**
     * Records which of the two entity fields onCreateView filled, so initView knows which layout
     * to build.
     */
    private enum PrivacyType {
        PrivacyList,
        PrivacyInfo
    }

    /**
     * In list mode id and info are the tapped child's id and name. From a "more" link id is 1 and
     * info is the JSON array of that section's items.
     */
    public interface FragmentBtnClickListener {
        void onFragmentBtnClick(int id, String info);
    }
}
