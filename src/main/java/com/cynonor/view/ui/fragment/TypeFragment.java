/*
 * Shows a two-level product category browser: a scrolling column of radio buttons for the top
 * categories and a ViewPager with one scrollable page of subcategory sections per top category.
 * The category list, the cached pages, the selected index and the column's scroll offset are
 * static, so they outlive this fragment instance. Only the first creation fetches the list; later
 * ones rebuild the buttons from the cached data and restore the selection and scroll. Selecting a
 * button jumps the pager to the same index, getChildView builds pages lazily, and tapping a
 * subcategory cell opens ProductListActivity.
 */
package com.cynonor.view.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;
import cn.brisarex.ui.ScrollableViewPager;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Type;
import com.cynonor.view.ui.ProductListActivity;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.view.NetWorkRadioButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeFragment extends BaseFragment implements View.OnClickListener {
    private View view;

    private RadioGroup rgType;
    private ScrollView svTyp;

    private TypePagerAdapter adapter;// 二级菜单的适配器
    private ScrollableViewPager pager;// viewpage

    /**
     * Rebuilt by setLeftParentType. Index i holds the button for types.get(i), the same index the
     * pager page and typeChildViews use.
     */
    private List<NetWorkRadioButton> radioButtons = new ArrayList<NetWorkRadioButton>();
    /**
     * Static, so the parsed list is shared by every instance of this fragment for as long as the
     * class stays loaded.
     */
    private static List<Type> types;// 一级菜单列表
    /**
     * Sized to types by the first successful response; an entry stays null until its page is first
     * built.
     */
    private static TypeChildView[] typeChildViews;// 二级菜单

    /**
     * Written by setCheckType and onClick and reapplied in onResume.
     */
    private static int currentIndex;// 当前的一级菜单
    /**
     * Updated on each touch event of the left column, so it holds the offset at the latest touch
     * rather than where a fling comes to rest.
     */
    private static int scrollY;// 滚动条当前的位置
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated fresh each time, so the left RadioGroup starts empty and setLeftParentType
        // fills it again.
        view = inflater.inflate(R.layout.fragment_type, null);

        rgType = (RadioGroup) view.findViewById(R.id.rg_type);// 一级菜单
        svTyp = (ScrollView) view.findViewById(R.id.sv_typ);// 一级菜单演示栏
        pager = (ScrollableViewPager) view.findViewById(R.id.pager);// 二级目录

        adapter = new TypePagerAdapter();
        pager.setAdapter(adapter);

        loadData();

        // Returning false leaves the touch to the ScrollView, so scrolling still works while the
        // offset is recorded.
        svTyp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollY = svTyp.getScrollY();
                return false;
            }
        });
        return view;
    }

    private void loadData() {
        // Taken only while no list has been parsed; after that, the branch below restores the last
        // state without a request.
        if (types == null) {
            Api.getProductTypeList(AppContext.getAppContext(), new Response.Listener<String>() {

                /**
                 * 一级目录的响应器
                 */
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);// 获取一级目录JSONObject
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);// 获取接口头部的信息
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {// 如果接口的头部数据不正常
                            Toast.makeText(appContext,header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("ProductTypeList");// 一级目录数组
                            // A parse failure throws here and ends in the loading_error toast,
                            // leaving types null so the next view creation tries again.
                            types = Type.parse(jsonArray);// 一级目录列表
                            if (types != null) {
                                // One slot per top category, all null until the pager asks for
                                // that page.
                                typeChildViews = new TypeChildView[types.size()];// 创建二级目录的视图
                            }
                            // Buttons are added before the adapter is notified and setCheckType(0)
                            // runs, because setCheckType acts only when a button exists at that
                            // index.
                            setLeftParentType();
                            adapter.notifyDataSetChanged();
                            setCheckType(0);
                        }
                    } catch (JSONException | AppException e) {
                        Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            setLeftParentType();
            setCheckType(currentIndex);
            // Restores the left column to the offset saved by the touch listener.
            svTyp.scrollTo(0, scrollY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved selection; before the first response there are no buttons, so
        // nothing changes.
        setCheckType(currentIndex);
    }

    /**
     * 设置当前哪个选中了
     */
    private void setCheckType(int position) {
        // Same as position < radioButtons.size(); an index past the buttons, for example 0 on an
        // empty list, leaves the selection, page and currentIndex unchanged.
        if (radioButtons.size() >= position + 1) {
            radioButtons.get(position).setChecked(true);
            pager.setCurrentItem(position, false);
            currentIndex = position;
        }
    }

    /**
     * 设置左侧的父类型
     */
    private void setLeftParentType() {
        radioButtons.clear();
        for (int i = 0; i < types.size(); i++) {
            Type type = types.get(i);
            if (getActivity() == null) {
                break;
            }
            NetWorkRadioButton netWorkRadioButton = (NetWorkRadioButton) LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_type_radiobutton, null);
            netWorkRadioButton.setText(type.getTypeName());
            netWorkRadioButton.setImageUrl(type.getImgUrl(), appContext.getImageLoader(), 50, 50);
            // The tag holds the index that onClick reads back as the pager page.
            netWorkRadioButton.setTag(i);
            netWorkRadioButton.setOnClickListener(this);
            radioButtons.add(netWorkRadioButton);
            rgType.addView(netWorkRadioButton);

            // A 0.5dp divider follows every button, so the RadioGroup alternates button, line,
            // button, line.
            View lineH = LayoutInflater.from(activity).inflate(R.layout.view_line_h, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 0.5f));
            rgType.addView(lineH,layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // The index comes from the tag set in setLeftParentType. Checking the button by hand and
        // jumping the pager without animation (false) keeps the column and the page in step.
        RadioButton rb = (RadioButton) v;
        rb.setChecked(true);
        currentIndex = (Integer) rb.getTag();
        pager.setCurrentItem(currentIndex, false);
    }

    /**
     * 获取二级菜单视图的视图
     * 
     * @param childTypes
     *            list集合的数据
     * @param position
     *            一级目录集合的下标
     */
    public TypeChildView getChildView(List<Type> childTypes, int position) {
        // Returns null while typeChildViews is unallocated; otherwise returns the cached page for
        // position, building and caching it on first use.
        TypeChildView typeChildView = null;

        if (typeChildViews != null) {
            if (typeChildViews.length > position) {
                typeChildView = typeChildViews[position];
            }

            if (typeChildView == null) {
                // childTypes must be set before updateView, which builds nothing for a null or
                // empty list.
                typeChildView = new TypeChildView(activity);
                typeChildView.childTypes = childTypes;
                typeChildView.updateView();

                typeChildViews[position] = typeChildView;
            }
        }
        return typeChildView;
    }

    private class TypePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager vp = (ViewPager) container;
            Type tp = types.get(position);
            // The child list is parsed from its JSON string once and stored on the Type, so later
            // page creations reuse it. On a parse error the list stays null and the page is built
            // empty.
            if (tp.getTypeList() == null && !TextUtils.isEmpty(tp.getTypelistString())) {
                try {
                    tp.setTypeList(Type.parse(new JSONArray(tp.getTypelistString())));
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            View view = getChildView(tp.getTypeList(), position);
            // A cached page may still be attached to an earlier parent, such as the pager from a
            // previous view of this fragment. A view can have only one parent, so it is detached
            // first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            vp.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The view itself is the page key, matched by isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (typeChildViews == null) {
                return;
            }
            ViewPager pager = (ViewPager) container;
            // The page is only detached; it stays in typeChildViews so the next instantiateItem
            // reuses it without rebuilding.
            if (typeChildViews.length > position) {
                TypeChildView typeChildView = typeChildViews[position];
                if (typeChildView != null) {
                    ViewGroup v = (ViewGroup) typeChildView.getParent();
                    v.removeView(typeChildView);
                }
            }
        }

        @Override
        public int getCount() {
            // Zero until the first response, so the pager shows no pages before then.
            return types == null ? 0 : types.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 二级菜单视图的ScrollView
     */
    private class TypeChildView extends ScrollView {
        /**
         * Set by getChildView before updateView; each entry becomes one titled section.
         */
        private List<Type> childTypes;// 二级菜单列表
        /**
         * The ScrollView's single direct child; every section is added into it.
         */
        private LinearLayout rootLinearLayout;

        public TypeChildView(Context context) {
            super(context);
            // Fills the pager page in both directions.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public TypeChildView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void updateView() {
            // A null or empty list leaves the current content as it is.
            if (childTypes != null && childTypes.size() > 0) {
                this.removeAllViews();
                rootLinearLayout = new LinearLayout(getContext());
                rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
                rootLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(rootLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                int size = childTypes.size();
                // An exception from one section ends the loop, so the sections after it are not
                // shown.
                try {
                    for (int i = 0; i < size; i++) {
                        Type t = childTypes.get(i);
                        addView(t);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 添加每一项的TypeChildView
         * 
         * @throws JSONException
         * @throws AppException
         */
        public void addView(Type type) throws JSONException, AppException {
            // The grandchild list is parsed lazily as in instantiateItem, but with this Type
            // passed as the second argument to Type.parse, and it is stored back so the parse
            // happens once.
            List<Type> childTypeList = type.getTypeList();
            if (childTypeList == null && !TextUtils.isEmpty(type.getTypelistString())) {
                childTypeList = Type.parse(new JSONArray(type.getTypelistString()), type);
                type.setTypeList(childTypeList);
            }

            // A category with no children adds neither a title nor cells.
            if (childTypeList != null && childTypeList.size() != 0) {
                // title
                View viewTypeTitle = LayoutInflater.from(getActivity()).inflate(R.layout.view_type_title, null);
                TextView txtTypeTitle = (TextView) viewTypeTitle.findViewById(R.id.txt_title);
                txtTypeTitle.setText(type.getTypeName());
                rootLinearLayout.addView(viewTypeTitle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                int mNumColumns = 3;// 考虑多少列
                int num = childTypeList.size(); // 条目数量
                // item
                LinearLayout linearLayout = null;
                // Every third item (i = 0, 3, 6, ...) starts a new horizontal row with 10dp top
                // padding.
                for (int i = 0; i < num; i++) {
                    Type t = childTypeList.get(i);
                    if (i % mNumColumns == 0) {// 第一列
                        linearLayout = new LinearLayout(getActivity());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);
                        rootLinearLayout.addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    }

                    View cv = LayoutInflater.from(getActivity()).inflate(R.layout.view_type_child_item, null);

                    TextView TxtTitle = (TextView) cv.findViewById(R.id.txt_title);
                    TxtTitle.setText(t.getTypeName());

                    NetworkImageView imvPicture = (NetworkImageView) cv.findViewById(R.id.imv_picture);
                    imvPicture.setImageUrl(t.getImgUrl(), AppContext.getAppContext().getImageLoader());
                    linearLayout.addView(cv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

                    // 判断是否需要添加占位view
                    int alsoNum = (num - 1) % mNumColumns;
                    // (num - 1) % 3 is the slot of the last item within its row. With 5 items it
                    // is 1, so one spacer fills the third slot; with 4 it is 0, so two spacers are
                    // added; with 6 it is 2 and the row is full. The weighted spacers keep every
                    // cell one third wide.
                    if (alsoNum == 1 && i == num - 1) {
                        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    } else if (alsoNum == 0 && i == num - 1) {
                        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    }

                    // The Type is carried on the cell so the click handler reads it back from the
                    // view.
                    cv.setTag(t);
                    cv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到商品列表
                            Type type = (Type) v.getTag();
                            // For a child whose parent name equals this literal, the search uses
                            // the IDs of that child's own subtypes.
                            if ("国家".equals(type.getParentName())) {
                                String typeId = "";
                                if (!TextUtils.isEmpty(type.getTypelistString())) {
                                    try {
                                        List<Type> chinaTypeList = Type.parse(new JSONArray(type.getTypelistString()));
                                        for (Type t : chinaTypeList) {
                                            // Builds a comma-separated list: subtypes with IDs 12
                                            // and 15 give "12,15".
                                            if (TextUtils.isEmpty(typeId)) {
                                                typeId = "" + t.getTypeID();
                                                continue;
                                            }
                                            typeId = typeId + "," + t.getTypeID();
                                        }
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // If the child has no subtypes, or their JSON fails to parse, its
                                // own ID is used instead.
                                if (TextUtils.isEmpty(typeId)) {
                                    typeId = type.getTypeID() + "";
                                }
                                ProductListActivity.toActivity(activity, typeId);
                            } else {
                                // Other categories pass an empty keyword and the ID as the fourth
                                // argument.
                                ProductListActivity.toActivity(activity, "", null, type.getTypeID() + "");
                            }
                        }
                    });
                }
            }
        }
    }
}
