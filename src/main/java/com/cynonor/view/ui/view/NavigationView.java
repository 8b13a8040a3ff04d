/*
 * Shows a grid of navigation shortcuts loaded from CMS module 1424. updateData requests the list,
 * stores it in navigationList and calls bindData, which only notifies the adapter; the adapter
 * reads navigationList directly for its count and rows. Each cell shows an image above its title.
 * A tap either opens the entry's CMS content or, for entries of activity type "0", goes to one of
 * four fixed screens chosen by content id. toPendingDeliver is a separate entry point that opens
 * the order list, sending users who are not logged in to the login screen instead.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkTextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.NetContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.ActivitySg;
import com.cynonor.view.ui.CollectionActivity;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.MainActivity;
import com.cynonor.view.ui.MyOrderActivtiy;
import com.cynonor.view.common.MyGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 导航
 */
public class NavigationView extends BaseLinearLayoutView {

    public static NavigationView install(Activity activity){
        NavigationView navigationView = new NavigationView(activity);
        // Makes the view fill its parent's width and wrap its height.
        navigationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return navigationView;
    }

    /**
     * Both constructors wire the grid and adapter, and they cast context to Activity, so an
     * Activity must be passed.
     */
    public NavigationView(Context context) {
        super(context);
        // The Activity is kept for starting screens from grid taps and from toPendingDeliver.
        activity = (Activity)context;
        grid = (MyGridView)findViewById(R.id.view_navigation_grid);
        adapter = new NavigationAdapter();
        // The adapter starts out empty, since navigationList stays null until the first successful
        // response.
        grid.setAdapter(adapter);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity)context;
        grid = (MyGridView)findViewById(R.id.view_navigation_grid);
        adapter = new NavigationAdapter();
        grid.setAdapter(adapter);
    }
    private Activity activity;
    private MyGridView grid;
    private NavigationAdapter adapter;
    private List<CmsModule> navigationList;

    @Override
    public void updateData() {
        getNavigationControl();
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_navigation,null);
    }

    @Override
    public void bindData() {
        // Only notifies the adapter: it reads navigationList on every call, so assigning the field
        // before this call is all a refresh needs.
        adapter.notifyDataSetChanged();

    }

    /**
     * Without a login the user is sent to login; otherwise the order list opens with order type id
     * "3" and its display title.
     */
    public final void toPendingDeliver(){
        if(!CacheLoginUtil.isLogin()){
            GoToActivity.toLogin(activity);
        }else {
            Intent intent = new Intent();
            intent.putExtra("orderTypeid", "3");
            intent.putExtra("orderTypeName", "待收货订单");
            intent.setClass(activity, MyOrderActivtiy.class);
            activity.startActivity(intent);
        }
    }

    public final void getNavigationControl(){
        // The request is asynchronous. An empty body is ignored, a header code other than
        // CODE_NORMAL shows the server message and keeps the old list, and network errors are
        // ignored.
        Api.getCMS("1424", AppContext.getAppContext(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                                if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(AppContext.getAppContext(), httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                navigationList = CmsModule.parseJsonArrayObject(jsonObject);
                                bindData();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }


    private class  NavigationAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing before data arrives, and
            // getItem and getView are only asked for positions below this count.
            return navigationList==null?0:navigationList.size();
        }

        @Override
        public Object getItem(int position) {
            return navigationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder  viewHolder;

            // Recycles rows: a new row stores its holder in its tag, and a reused row reads the
            // holder back instead of looking up the text view again.
            if(convertView==null){
                convertView =  LayoutInflater.from(activity).inflate(R.layout.view_navigation_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (NetworkTextView)convertView.findViewById(R.id.view_navigation_item_text);
                convertView.setTag(viewHolder);
            }else{
                viewHolder =  (ViewHolder)convertView.getTag();
            }

            CmsModule navi = navigationList.get(position);

            // Places the entry's picture, sized to 45 by 45 dp, above the text and loads it
            // through NetContext's image loader.
            viewHolder.textView.setImageUrl(NetworkTextView.TOP,
                    DensityUtil.dip2px(getContext(),45), DensityUtil.dip2px(getContext(),45)
                    ,"http://img.shop.example" + navi.getPicURL(),NetContext.netContext.getImageLoader());
            viewHolder.textView.setVisibility(VISIBLE);
            viewHolder.textView.setText(navi.getTitle());
            // The entry is stored on the view and read back on tap, so a recycled row always
            // dispatches the entry it currently shows.
            viewHolder.textView.setTag(navi);
            viewHolder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    CmsModule navi = (CmsModule)view.getTag();

                    // Any activity type other than "0", including null, opens the generic CMS view
                    // for the entry.
                    if(!"0".equals(navi.getActivityType())){

                        GoToActivity.toCmsView(activity, navi);

                    }else {

                        // Entries of activity type "0" are routed by content id to fixed screens.
                        // The first id switches MainActivity's tab through its static instance,
                        // and an id not listed here does nothing on tap.
                        if("16595".equals( navi.getContentId()))
                            MainActivity.activity.toTab(R.id.tab_flash_shopping);
                        else if("16596".equals( navi.getContentId()))
                            ActivitySg.toActivity(activity);
                        else if("16597".equals( navi.getContentId()))
                            GoToActivity.toWineIdentifyActivity(activity);
                        else if("16598".equals( navi.getContentId())) {
                            // The collection screen needs a login; without one, the user is sent
                            // to the login screen instead.
                            if(CacheLoginUtil.isLogin())
                                CollectionActivity.toActivity(activity);
                            else
                                GoToActivity.toLogin(activity);
                        }
                    }
                }
            });
            return convertView;

        }
    }

    private class ViewHolder{
        NetworkTextView textView;
    }

}
