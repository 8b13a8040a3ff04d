/*
 * Fetches a list of brand-sale CMS modules and supplies view holders and bindings for them to a
 * RecyclerView adapter held here. install stores the activity and the adapter, and updateData
 * replaces brandlist and calls notifyDataSetChanged. getSize, getView and onBind give the row
 * count, create a holder for a view type, and fill it with the module at a position. Each holder
 * opens the CMS view for its bound module when tapped.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.GoToActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandSaleListView {
    public static int BRAND_SALE_HEADER = 268768770;//头
    public static int BRAND_SALE_ITEM = 268768771;//item
    private List<CmsModule> brandlist;
    private RecyclerView.Adapter adapter;
    private Activity activity;

    public static BrandSaleListView install(Activity activity, RecyclerView.Adapter adapter) {
        BrandSaleListView brandTuijianView = new BrandSaleListView();
        brandTuijianView.activity = activity;
        brandTuijianView.adapter = adapter;
        return brandTuijianView;
    }

    /**
     * Every row uses the same layout. Item rows hide the header and move the line view down by
     * 10dp, while header rows keep both as inflated.
     */
    public RecyclerView.ViewHolder getView(int type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_brand_sale_list_item, null);
        if (type == BRAND_SALE_ITEM) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.line).getLayoutParams();
            params.setMargins(0, DensityUtil.dip2px(activity, 10), 0, 0);
        }
        BrandListAdapter brandListAdapter = new BrandListAdapter(view);
        return brandListAdapter;
    }

    public int getSize() {
        // Module count, or 0 before anything has loaded; the empty-list branch gives the same
        // result as size().
        return brandlist == null || brandlist.size() == 0 ? 0 : brandlist.size();
    }

    public void updateData() {
        // Only a successful, parseable response replaces brandlist and refreshes the adapter. An
        // error header shows a toast, and bad JSON or a network error leave the list and the rows
        // unchanged.
        Api.getCMS("1219", AppContext.getAppContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        HttpApiHeader apiHeader = HttpApiHeader.parseObject(jsonObject);
                        if (!apiHeader.isSuccess()) {
                            Toast.makeText(AppContext.getAppContext(), apiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            brandlist = CmsModule.parseJsonArrayObject(jsonObject);
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });

    }

    /**
     * position indexes brandlist directly, so it must be below getSize(). When there is no data,
     * the whole row is hidden.
     */
    public void onBind(RecyclerView.ViewHolder hoderView, int position) {
        BrandListAdapter holder = (BrandListAdapter) hoderView;
        if (brandlist == null || brandlist.size() == 0) {
            holder.item_layout.setVisibility(View.GONE);
            holder.header.setVisibility(View.GONE);
            return;
        }
        holder.item_layout.setVisibility(View.VISIBLE);
        // Header rows show the header on every bind, which undoes a hide from an earlier bind
        // whose module had no picture.
        if (holder.getItemViewType() == BRAND_SALE_HEADER) {
            holder.header.setVisibility(View.VISIBLE);
        }
        CmsModule cmsModule = brandlist.get(position);
        String picUrl = cmsModule.getPicURL();
        if (StringUtils.isNotEmpty(picUrl)) {
            // With a picture, the image loads with a default drawable, and DefaultImageConstant
            // sets item_layout's height from the activity and the fixed size arguments.
            Api.getApiBrandSaleImg(holder.picUrlImv, picUrl, R.drawable.default_600_290);
            DefaultImageConstant.setHeight(activity, holder.item_layout, 600, 10, 290);
        } else {
            // Without a picture, the header is hidden and the default image is shown, with no
            // height adjustment.
            holder.header.setVisibility(View.GONE);
            holder.picUrlImv.setImageResource(R.drawable.default_600_290);
        }
        // The end-time count is read as milliseconds and must be a decimal long. Otherwise
        // parseLong throws NumberFormatException, which is not caught here.
        long endtimecount = Long.parseLong(cmsModule.getEndTimeCount());
        // At 1000 ms or less, the sale shows as ended and the label is disabled.
        if (endtimecount <= 1000) {
            holder.statusTxt.setText("已结束");
            holder.statusTxt.setEnabled(false);
        } else {
            endtimecount = endtimecount / 1000;
            // The divisions happen on the long before conversion to float, so each unit is a whole
            // number. For example, 90061000 ms gives 90061 s and day 90061/86400 = 1, shown as one
            // day left; 7200000 ms gives day 0 and hour 2, shown as two hours left.
            float day = endtimecount / 60 / 60 / 24;
            float hour = endtimecount / 60 / 60;
            float min = endtimecount / 60;
            holder.statusTxt.setEnabled(true);
            if (day > 0) {
                holder.statusTxt.setText(" 剩" + (int) day + "天");
            } else if (hour > 0) {
                holder.statusTxt.setText(" 剩" + (int) hour + "小时");
            } else if (min > 0) {
                holder.statusTxt.setText(" 剩" + (int) min + "分钟");
            } else if (endtimecount > 0) {
                holder.statusTxt.setText(" 剩" + (int) endtimecount + "秒");
            }
        }
        holder.titleTxt.setText(cmsModule.getTitle());
        holder.discountTxt.setText(cmsModule.getDiscountInfo());
        // Kept for the click listener, which opens the CMS view for this module.
        holder.brandSale = cmsModule;
    }

    /**
     * ViewHolder for one brand-sale row; brandSale stays null until onBind has run.
     */
    public class BrandListAdapter extends RecyclerView.ViewHolder {
        public TextView titleTxt;
        public TextView discountTxt;
        public ImageView picUrlImv;
        public LinearLayout header;
        public RelativeLayout item_layout;
        public CmsModule brandSale;
        public TextView statusTxt;

        public BrandListAdapter(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity, brandSale);
                }
            });
            header = (LinearLayout) view.findViewById(R.id.header);
            picUrlImv = (ImageView) view.findViewById(R.id.pic_url_imv);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            discountTxt = (TextView) view.findViewById(R.id.discount_txt);
            statusTxt = (TextView) view.findViewById(R.id.status_txt);
            titleTxt = (TextView) view.findViewById(R.id.title_txt);
        }
    }
}
