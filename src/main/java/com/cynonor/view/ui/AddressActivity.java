/*
 * Shows the logged-in user's shipping addresses and lets the user add, edit or delete them and set
 * a default. When opened with TYPE equal to TYPE_CHECK_ADDRESS, it also lets the user pick one
 * address to hand back to the caller. onResume calls loadData, which fetches the list from the
 * server, replaces addressList and refreshes AddressListAdapter, so changes made in
 * EditAddressActivity appear on return. Each row's holder keeps its Address and routes the edit,
 * radio, delete and row clicks back to the activity's methods. Both the back arrow and the back
 * key go through returnData, which sets the result before finishing.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Address;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员收货地址
 *
 */
public class AddressActivity extends com.cynonor.view.ui.base.BaseActivity implements OnClickListener {

    
    /**
     * Value of the "TYPE" extra that turns on pick mode, where rows are clickable and returnData
     * sets a result; the default 0 means plain management.
     */
    public static final int TYPE_CHECK_ADDRESS = 1;
    /**
     * Id of the caller's current address, read only in pick mode and otherwise null. It is the
     * fallback result in returnData, it decides what the radio button does, and delete compares
     * against it.
     */
    private String addressId;
    private int TYPE = 0;
    /**
     * The adapter reads addressList directly, so replacing that field and calling
     * notifyDataSetChanged is how new data reaches the screen.
     */
    private AddressListAdapter adpter;
    /**
     * Starts empty and is replaced, not mutated, on each successful load.
     */
    private List<Address> addressList;
    private ListView list_lv;
    private RelativeLayout nullRL;
    /**
     * Set after a successful delete of the address whose id equals addressId and never cleared;
     * returnData then returns the first remaining address instead.
     */
    private boolean isDeleteSelf;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "地址页面";
        // Created before the adapter is attached so the list shows as empty until the first load
        // replaces it.
        addressList = new ArrayList<Address>();
        initView();
        initHeader();
    }

    private final void initView() {
        setContentView(R.layout.activity_address);
        Intent intent = getIntent();
        // TYPE is read before any rows are built, because each row holder checks it to decide
        // whether the whole row is clickable.
        TYPE = intent.getIntExtra("TYPE", 0);
        if (TYPE_CHECK_ADDRESS == TYPE) {
            addressId = intent.getStringExtra("addressId");
        }
        nullRL = (RelativeLayout) findViewById(R.id.nullRL);
        list_lv = (ListView) findViewById(R.id.list_lv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                AddressActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adpter = new AddressListAdapter();
        list_lv.setAdapter(adpter);
    }

    /**
     * The "new" button starts EditAddressActivity in add mode without asking for a result; the new
     * entry shows up through the reload in onResume.
     */
    public void initHeader() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("收货信息");
        title_txt.setVisibility(View.VISIBLE);
        TextView txtRight = (TextView) findViewById(R.id.right_txt);
        txtRight.setText("新建");
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, EditAddressActivity.class);
                intent.putExtra("TYPE", EditAddressActivity.TYPE_ADD);
                startActivity(intent);
            }
        });
        ImageView imv = (ImageView) findViewById(R.id.back_imv);
        imv.setVisibility(View.VISIBLE);
        // The back arrow goes through returnData so it yields the same result as the back key.
        imv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
            }
        });
    }

    /**
     * In pick mode the result id is the caller's addressId, unless that address was deleted here,
     * in which case it is the first address now listed. Example: the caller passed "12", the user
     * deleted 12, and the list is now [15, 20], so the result is "15". If the list is empty,
     * autoid stays "12" and "return_tag" is set to "NO_DATA" beside it. Outside pick mode the
     * screen just finishes with no result.
     */
    private void returnData() {
        if (TYPE_CHECK_ADDRESS == TYPE) {
            Intent intent = new Intent();
            Address address = null;
            String autoid = addressId;
            if (isDeleteSelf && addressList != null && addressList.size() > 0) {
                address = addressList.get(0);
                autoid = address.getAutoid();
            }
            if (addressList == null || addressList.size() == 0) {
                intent.putExtra("return_tag", "NO_DATA");
            }
            intent.putExtra("addressId", autoid);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here covers both the first display and every return from the editor.
        loadData();

    }

    @Override
    public void onBackPressed() {
        // super is not called, because returnData must set the result before calling finish
        // itself.
        returnData();
    }

    public final void loadData() {
        // Each call creates a new dialog, and its callbacks dismiss that same dialog.
        final LoadingDailog dialog = LoadingDailog.createLoadingDialog(AddressActivity.this, false);
        dialog.show();
        Api.getUserAddressList(CacheLoginUtil.getToken(), appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                    // On a failed header only the server message is shown, and the current list
                    // and views stay as they are; the finally block still dismisses the dialog.
                    if (!httpApiHeader.isSuccess()) {
                        ToastUtil.showMessage(AddressActivity.this, httpApiHeader.getMessage());
                        return;
                    }
                    // If the response has no "AddressList" key, getJSONArray throws JSONException.
                    // That exception is only printed, and the old list stays on screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("AddressList");
                    addressList = Address.parseArrayJson(jsonArray);
                    // Switches between the list and the nullRL placeholder, so exactly one of them
                    // is visible after each successful load.
                    if (addressList.size() > 0) {
                        nullRL.setVisibility(View.GONE);
                        list_lv.setVisibility(View.VISIBLE);
                    } else {
                        list_lv.setVisibility(View.GONE);
                        nullRL.setVisibility(View.VISIBLE);
                    }
                    adpter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog is closed and the previous list is kept.
                dialog.dismiss();
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 编辑地址
     *
     * @param addressBean
     */
    public void updateAddress(Address addressBean) {
        // Started without asking for a result; the edited data is picked up by the reload in
        // onResume.
        Intent intent = new Intent(AddressActivity.this, EditAddressActivity.class);
        // TYPE_EDITE opens EditAddressActivity on an existing address, while the header button
        // passes TYPE_ADD for a new one. The ids and names of all three area levels are copied
        // along with the other fields.
        intent.putExtra("TYPE", EditAddressActivity.TYPE_EDITE);
        intent.putExtra("Autoid", addressBean.getAutoid());// Autoid
        intent.putExtra("Address", addressBean.getAddress());// Address
        intent.putExtra("name", addressBean.getName());//   name
        intent.putExtra("phone", addressBean.getShouji());// shouji
        intent.putExtra("cityName", addressBean.getCityName());// cityName
        intent.putExtra("city2Name", addressBean.getCity2Name());// city2Name
        intent.putExtra("city3Name", addressBean.getCity3Name2());// city3Name2
        intent.putExtra("city", addressBean.getCity());// city
        intent.putExtra("city2", addressBean.getCity2());//  city2
        intent.putExtra("city3", addressBean.getCity3());// city3
        intent.putExtra("default", addressBean.getIsDefault());//是否默认
        startActivity(intent);
    }

    /**
     * 设定默认
     *
     * @param addressId
     */
    public void setDefaultAddress(String addressId) {
        // If the server answers with CODE_NORMAL, the whole list is reloaded so every radio button
        // reflects the new default; any other code shows the server's message and changes nothing.
        Api.RetSetIsDefault(addressId, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                try {
                    // An empty or null response is ignored without any message.
                    if (!TextUtils.isEmpty(string)) {

                        JSONObject jsonObject = new JSONObject(string);
                        HttpApiHeader agentHttpApiHeader = HttpApiHeader.parseObject(jsonObject);
                        if (agentHttpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, agentHttpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            loadData();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(appContext, "设置默认地址失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });

    }


    /**
     * getView inflates a fresh row on every call instead of reusing convertView, so each row gets
     * its own holder whose listeners are bound to that row's Address.
     */
    public class AddressListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list; addressList can only be null if a parse step returns
            // null.
            return addressList == null ? 0 : addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.address_list_item, parent, false);
            AddressHolderView addressHolderView = new AddressHolderView(view);
            Address addressBean = addressList.get(position);
            addressHolderView.name.setText(addressBean.getName());
            addressHolderView.mobile.setText(addressBean.getShouji());
            addressHolderView.addressBean = addressBean;
            // Only the exact string "False" leaves the radio button unchecked. Any other value,
            // including null or "false", shows the address as the default.
            if ("False".equals(addressBean.getIsDefault())) {
                addressHolderView.check_on.setChecked(false);
            } else {
                addressHolderView.check_on.setChecked(true);
            }
            String cityName = addressBean.getCityName();
            String city2Name = addressBean.getCity2Name();
            String city3Name = addressBean.getCity3Name2();
            String addressStr = addressBean.getAddress();
            // Joins the province, city and county names and the street address with no separator,
            // skipping empty parts; for example "A", "B", "" and "C" give "ABC".
            StringBuffer stringBuffer = new StringBuffer();
            if (StringUtils.isNotEmpty(cityName)) {
                stringBuffer.append(cityName);
            }
            if (StringUtils.isNotEmpty(city2Name)) {
                stringBuffer.append(city2Name);
            }
            if (StringUtils.isNotEmpty(city3Name)) {
                stringBuffer.append(city3Name);
            }
            if (StringUtils.isNotEmpty(addressStr)) {
                stringBuffer.append(addressStr);
            }
            addressHolderView.address.setText(stringBuffer.toString());

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * The listeners read addressBean when clicked, not when they are built, which works
         * because getView assigns it right after the constructor returns.
         */
        public class AddressHolderView {
            public TextView name;
            public TextView mobile;
            public TextView address;
            public TextView edit;
            public RadioButton check_on;
            public Address addressBean;
            public TextView txt_delete;

            public AddressHolderView(View itemView) {
                name = (TextView) itemView.findViewById(R.id.name);
                mobile = (TextView) itemView.findViewById(R.id.mobile);
                address = (TextView) itemView.findViewById(R.id.address);
                edit = (TextView) itemView.findViewById(R.id.txt_edit);
                check_on = (RadioButton) itemView.findViewById(R.id.check_on);
                txt_delete = (TextView) itemView.findViewById(R.id.txt_delete);
                edit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAddress(addressBean);
                    }
                });
                // When the caller passed a non-empty addressId, tapping the radio button returns
                // the tapped address and closes the screen. Otherwise it asks the server to make
                // that address the default.
                check_on.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(addressId!=null&&!addressId.equals("")) {
                            Intent intent = getIntent();
                            intent.putExtra("addressId", addressBean.getAutoid());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else setDefaultAddress(addressBean.getAutoid());
                    }
                });
                txt_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete();
                    }
                });
                // Rows become clickable only in pick mode; a tap puts the row's id into the
                // activity's own intent, returns it as the result and finishes.
                if (TYPE_CHECK_ADDRESS == TYPE) {
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = getIntent();
                            intent.putExtra("addressId", addressBean.getAutoid());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }

            /**
             * This dismisses the dialog it created, even if a list reload starts in the meantime.
             */
            private void delete() {
                final LoadingDailog dialog = LoadingDailog.createLoadingDialog(AddressActivity.this, R.string.deleting);
                dialog.show();
                Api.deleteUserAddress(CacheLoginUtil.getToken(), addressBean.getAutoid(), appContext, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String string) {
                        boolean issuccess = false;
                        try {
                            // Dismissed before parsing, so the dialog closes even when the
                            // response is not valid JSON.
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(string);
                            HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                            if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                                Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                issuccess = true;
                                // Marking this lets returnData avoid handing back an id that no
                                // longer exists.
                                if (addressId != null && addressId.equals(addressBean.getAutoid())) {
                                    isDeleteSelf = true;
                                }
                                Toast.makeText(appContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(appContext, R.string.delete_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            // The list is reloaded only after a confirmed delete, and only after
                            // the success toast has been shown.
                            if (issuccess) {
                                loadData();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        Toast.makeText(appContext, R.string.delete_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
