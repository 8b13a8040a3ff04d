/*
 * Shows the brand flash-sale list. On creation it binds an empty list to the ListView through the
 * inner adapter. It then requests the entries with Api.getBrandContentList while a loading dialog
 * is shown. On a normal response it replaces brandSaleList and refreshes the adapter. The adapter
 * reads the outer brandSaleList field on every call, so replacing the field and notifying is
 * enough to show new data. Each row shows a picture, title, discount and a remaining-time label
 * computed from the entry's millisecond countdown, and tapping a row opens the entry through
 * GoToActivity.toCmsView.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌闪购列表
 */
public class BrandSaleListActivity extends BaseActivity {

    private AppContext appContext;
    private ListView brandSaleRV;
    /**
     * Replaced as a whole by each successful load rather than filled in place. The adapter always
     * reads this field, so it must be non-null before the ListView first asks for a count.
     */
    private List<CmsModule> brandSaleList;
    /**
     * Holds the dialog of the latest loadData call, and both callbacks dismiss whatever this
     * points to.
     */
    private LoadingDailog loadingDailog;
    private BrandSaleListAdapter adpter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "品牌速购";
        setContentView(R.layout.activity_brand_sale_list);
        appContext = (AppContext) getApplicationContext();
        brandSaleRV = (ListView) findViewById(R.id.brand_sale_rv);
        // The content view must be set and brandSaleRV looked up before initRV attaches the
        // adapter and starts the request.
        initRV();
        initHeader();
    }

    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("品牌速购");
        textView.setVisibility(View.VISIBLE);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Creates the empty list before setAdapter because getCount dereferences brandSaleList as soon
     * as the ListView queries it. The network load starts only after the adapter is attached.
     */
    public void initRV() {
        brandSaleList = new ArrayList<>();
        adpter = new BrandSaleListAdapter();
        brandSaleRV.setAdapter(adpter);
        loadData();
    }

    /**
     * Both the success and error callbacks dismiss the dialog first. A blank response body ends
     * with no message and the list unchanged. A header code other than CODE_NORMAL shows the
     * server message, a malformed body shows 数据异常, and a network failure shows 网络异常.
     */
    public void loadData() {
        loadingDailog = LoadingDailog.createLoadingDialog(this);
        loadingDailog.show();
        Api.getBrandContentList(appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    loadingDailog.dismiss();
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            ToastUtil.showMessage(appContext, header.getMessage());
                        } else {
                            // Assigning a new list and then notifying works because getCount and
                            // getView read the field afresh.
                            brandSaleList = CmsModule.parseJsonArrayObject(jsonObject);
                            adpter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(appContext, "数据异常");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });
    }

    /**
     * Backs the ListView directly with brandSaleList, using the position as the item id.
     */
    public class BrandSaleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return brandSaleList.size();
        }

        @Override
        public Object getItem(int i) {
            return brandSaleList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated only when there is no convertView, and its
            // ViewHolder is stored as the tag for reuse. Because of this, each state set below for
            // one case is reset in the other branch.
            if (view == null) {
                view = LayoutInflater.from(appContext).inflate(R.layout.brand_sale_list_item, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            CmsModule brandSale = brandSaleList.get(i);
            String picUrl = brandSale.getPicURL();
            // With a picture URL, the image loads with default_600_290 as placeholder and the item
            // layout height is adjusted. Without one, the default drawable is set so a recycled
            // row does not keep the previous picture.
            if (StringUtils.isNotEmpty(picUrl)) {
                Api.getApiBrandSaleImg(viewHolder.picUrlImv, picUrl, R.drawable.default_600_290);
                DefaultImageConstant.setHeight(BrandSaleListActivity.this,viewHolder.item_layout,600,10,290);
            } else {
                viewHolder.picUrlImv.setImageResource(R.drawable.default_600_290);
            }
            long endtimecount = Long.valueOf(brandSale.getEndTimeCount()); // 毫秒
            // A countdown of 1000 ms or less counts as ended, which gives the label 已结束 and
            // disables both the label and the row. For example, 800 ms shows 已结束, while 1,500 ms
            // falls through and becomes 1 s, shown as 剩1秒.
            if (endtimecount <= 1000) {
                viewHolder.statusTxt.setText("已结束");
                viewHolder.statusTxt.setEnabled(false);
                view.setEnabled(false);
            } else {
                // Re-enables the row, since a recycled view may have been disabled for an ended
                // item.
                view.setEnabled(true);
                // Each unit below is whole-number long division done before the float conversion.
                // For example, 90,061,000 ms gives 90061 s, so day is 1 and the text is "剩1天".
                // 3,700 s gives day 0 and hour 1. 59,000 ms gives 0 minutes, so the text is "剩59秒".
                endtimecount = endtimecount / 1000;// 倒计时 单位是秒
                float day = endtimecount / 60 / 60 / 24;
                float hour = endtimecount / 60 / 60;
                float minutes = endtimecount / 60;
                viewHolder.statusTxt.setEnabled(true);
                if (day > 0) {
                    viewHolder.statusTxt.setText(" 剩" + (int) day + "天");
                } else if (hour > 0) {
                    viewHolder.statusTxt.setText(" 剩" + (int) hour + "小时");
                } else if (minutes > 0) {
                    viewHolder.statusTxt.setText(" 剩" + (int) minutes + "分钟");
                } else if (endtimecount > 0) {
                    viewHolder.statusTxt.setText(" 剩" + (int) endtimecount + "秒");
                }
            }
            viewHolder.titleTxt.setText(brandSale.getTitle());
            // An empty discount clears the text so a recycled row does not show the previous
            // item's discount.
            if (!TextUtils.isEmpty(brandSale.getDiscountInfo())) {
                viewHolder.discountTxt.setText(brandSale.getDiscountInfo() + "折起");
            } else {
                viewHolder.discountTxt.setText("");
            }
            // The click listener reads this field at click time, so it must be updated on every
            // bind and not only when the holder is created.
            viewHolder.brandSale = brandSale;
            return view;
        }

        public class ViewHolder {
            public ImageView picUrlImv;
            public TextView discountTxt;//折扣
            public TextView titleTxt;//标题
            public TextView statusTxt;//结束信息
            public RelativeLayout item_layout;

            public CmsModule brandSale;

            /**
             * The listener is attached once per row view and forwards whichever CmsModule was
             * bound to it last.
             */
            public ViewHolder(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转
                        GoToActivity.toCmsView(BrandSaleListActivity.this, brandSale);
                    }
                });
                picUrlImv = (ImageView) view.findViewById(R.id.pic_url_imv);
                item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
                discountTxt = (TextView) view.findViewById(R.id.discount_txt);
                statusTxt = (TextView) view.findViewById(R.id.status_txt);
                titleTxt = (TextView) view.findViewById(R.id.title_txt);
            }
        }
    }

    /**
     * Opens ZhuantiListActivity with the id and title under the extras ZhuantiId and Title.
     */
    private final void toZhuanti(String ZhuantiId, String title) {
        Intent intent = new Intent();
        intent.putExtra("ZhuantiId", ZhuantiId);
        intent.putExtra("Title", title);
        intent.setClass(this, ZhuantiListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens GoodsDetailActivity with the product code under the extra code.
     */
    private final void toGoodsDetail(String code) {
        Intent ins = new Intent(this, GoodsDetailActivity.class);
        ins.putExtra("code", code);
        startActivity(ins);
    }
}
