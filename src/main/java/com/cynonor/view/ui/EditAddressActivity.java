/*
 * Lets the user create a new delivery address or change an existing one, then sends it to the
 * server and closes on success. The "TYPE" intent extra picks the mode; in edit mode the form is
 * prefilled from intent extras, and the old region ids are kept unless a new region is picked.
 * Tapping the region text opens AreaActivity for a result, and onActivityResult stores the chosen
 * province, city and county. A text watcher on all four inputs keeps the submit button enabled
 * only while each field has non-blank text. save() validates the phone, URL-encodes free text,
 * shows a loading dialog and calls the add or edit API, whose callbacks dismiss the dialog.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Area;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements OnClickListener,TextWatcher{

    /**
     * Also the fallback when the "TYPE" extra is missing, because onCreate reads it with a default
     * of 0.
     */
    public static final int TYPE_EDITE = 0;
    public static final int TYPE_ADD = 1;
    /**
     * Request code for AreaActivity; onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE_GET_AREA = 1;

    private View activityView;


    // 添加和编辑公用控件
    private CheckBox check_on;
    private TextView address;
    private EditText name;
    private EditText mobile;
    private EditText detail_address;
    private Button submit;

  /**
   * Set only from the "Edit" extra of an area-picker result; while false in edit mode, save()
   * sends the old region ids instead of the picked Area objects.
   */
  private boolean edit;
    /**
     * Id of the address being edited, read from the intent and passed to the edit API call.
     */
    private String Autoid;


    // 城市列表
    /** 省 */
    private Area province;
    /** 市(区) */
    private Area city;
    /** 县(街道) */
    private Area county;

    /**
     * Region ids of the address as it was before editing, taken from the "city", "city2" and
     * "city3" extras and used by save() when no new region was picked.
     */
    private String cityOld;
    private String city2Old;
    private String city3Old;

    /**
     * 编辑还是添加
     */
    private int type;


    /**
     * 加载进度
     */
    private LoadingDailog loadingDailog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "编辑、添加地址信息";
        activityView = LayoutInflater.from(this).inflate(
                R.layout.activity_edit_address, null);
        setContentView(activityView);
        // Read before initView and setHeader, because both branch on type.
        type = getIntent().getIntExtra("TYPE", 0);
        initView();
        setHeader();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects data to hold all three Area extras, since each is dereferenced to build the
        // region text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_AREA) {
            province = (Area) data.getSerializableExtra("province");
            city = (Area) data.getSerializableExtra("city");
            county = (Area) data.getSerializableExtra("county");
            edit = data.getBooleanExtra("Edit",false);
            // Setting this text fires the watcher, so the submit button state is re-evaluated
            // after a region is picked.
            address.setText(province.getCityName() + city.getCityName()
                    + county.getCityName());
        }
    }

    private final void initView() {
        check_on = (CheckBox) findViewById(R.id.check_on);
        address = (TextView) findViewById(R.id.address);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        detail_address = (EditText) findViewById(R.id.detail_address);
        submit= (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        // Runs before the watchers are attached, so an empty form starts with submit disabled.
        changSubmitStatus();

        name.addTextChangedListener(this);
        mobile.addTextChangedListener(this);
        detail_address.addTextChangedListener(this);
        // The region field is a TextView, but it still fires onTextChanged when setText is called,
        // so it counts toward enabling submit.
        address.addTextChangedListener(this);

        if (type == TYPE_EDITE) {
            Intent intent = getIntent();
            String address = intent.getStringExtra("Address");
            String name = intent.getStringExtra("name");
            String phone = intent.getStringExtra("phone");
            String cityName = intent.getStringExtra("cityName");
            String city2Name = intent.getStringExtra("city2Name");
            String city3Name = intent.getStringExtra("city3Name");
            cityOld = intent.getStringExtra("city");
            city2Old = intent.getStringExtra("city2");
            city3Old = intent.getStringExtra("city3");
            Autoid = intent.getStringExtra("Autoid");
            String isdefault = intent.getStringExtra("default");
            // Only the exact string "True" marks the address as default; "true" or a missing extra
            // leaves it unchecked.
            if ("True".equals(isdefault)) {
                check_on.setChecked(true);
            } else {
                check_on.setChecked(false);
            }
            detail_address.setText(address);
            this.name.setText(name);
            // Stored numbers longer than 11 characters are cut to their first 11, which is the
            // length save() requires.
            if(phone != null && phone.length() > 11){
                phone = phone.substring(0,11);
            }
            mobile.setText(phone);
            // The region line joins province, city and county names with no separator, and empty
            // parts are skipped.
            StringBuffer oldAddress = new StringBuffer(cityName);
            if(StringUtils.isNotEmpty(city2Name)){
                oldAddress.append(city2Name);
            }
            if(StringUtils.isNotEmpty(city3Name)){
                oldAddress.append(city3Name);
            }
            this.address.setText(oldAddress);
        }
    }

    private void changSubmitStatus(){
        // Each field is trimmed first, so a field holding only spaces counts as empty and keeps
        // submit disabled.
        if(TextUtils.isEmpty(name.getText().toString().trim()) ||
          TextUtils.isEmpty(mobile.getText().toString().trim()) ||
            TextUtils.isEmpty(address.getText().toString().trim())||
        TextUtils.isEmpty(detail_address.getText().toString().trim())){
                findViewById(R.id.submit).setEnabled(false);
        }else{
            findViewById(R.id.submit).setEnabled(true);
        }
    }

    private final void setListener() {
        address.setOnClickListener(this);
    }

    private final void setHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        // Any other type leaves the title text unchanged.
        if(type==TYPE_EDITE){
            textView.setText("修改收货地址");
        }else if(type ==TYPE_ADD) {
            textView.setText("新建收货地址");
        }
        textView.setVisibility(View.VISIBLE);

        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.address:
            // Hides the soft keyboard before leaving for the area picker.
            appContext.hiddenInputMethod(this);
            if (type == TYPE_EDITE) {
                Intent intent = new Intent(this, AreaActivity.class);
                // Only edit mode passes its type to AreaActivity; add mode starts it with no
                // extras.
                intent.putExtra("TYPE", type);
                startActivityForResult(intent, REQUEST_CODE_GET_AREA);
            } else {
                startActivityForResult(new Intent(this, AreaActivity.class), REQUEST_CODE_GET_AREA);
            }
            break;
        case R.id.submit:
            save();
            break;
        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Re-checks every field on each keystroke, not just the one that changed.
      changSubmitStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void save(){
        final String ischeck;
        if (check_on.isChecked()) {
            // The API receives the default flag as "1" or "0".
            ischeck = "1";
        } else {
            ischeck = "0";
        }
        String token = CacheLoginUtil.getToken();
        String names = name.getText().toString();
        // The name is not trimmed, but the phone is, so leading and trailing spaces never count
        // toward its length.
        String mobiles = mobile.getText().toString().trim();
        // The length check uses the trimmed text, and a number with whitespace inside it is
        // rejected.
        if(mobiles==null || mobiles.length()!=11 || mobiles.matches(".*\\s.*")){
            ToastUtil.showMessage(this, "手机号格式不正确");
            return;
        }
        String detailAddr=detail_address.getText().toString();
        String proviceid = null;
        String cityid = null;
        String areaid = null;
        // Picked Area ids are used when adding or after a region was chosen in edit mode. Any Area
        // still null leaves its id null.
        if(type == TYPE_ADD || edit){
            if (province != null) {
                proviceid = province.getCityId();
            }
            if (city != null) {
                cityid = city.getCityId();
            }
            if (county != null) {
                areaid = county.getCityId();
            }
        }else{
            proviceid = cityOld;
            cityid = city2Old;
            areaid = city3Old;
        }
        // Name and street text are URL-encoded as UTF-8 before sending, for example a space
        // becomes "+". If encoding fails, nothing is sent and no dialog is shown.
        try {
            if (names != null) {
                names = URLEncoder.encode(names, "utf-8");
            }
            if (detailAddr != null) {
                detailAddr = URLEncoder.encode(detailAddr, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(appContext, R.string.save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is kept in a field because the asynchronous callbacks dismiss it.
        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.saving);
        loadingDailog.show();
        if(type == TYPE_ADD){
            // The trimmed phone is passed in two argument positions of the add call.
            Api.addUserAddress(token, names ,detailAddr, proviceid, cityid, areaid , mobiles, mobiles, null, ischeck, appContext, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // finish() happens in finally only once success is recorded, so the early
                    // return on an empty body, a server error or a JSON error keeps the form open
                    // for another try.
                    boolean isfinish = false;
                    try {
                        loadingDailog.dismiss();
                        if(TextUtils.isEmpty(response)){
                            ToastUtil.showMessage(appContext,R.string.save_error);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // Any code other than CODE_NORMAL shows the server's own message and
                        // leaves the activity open.
                        if(header.getCode() != HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            isfinish = true;
                            // RESULT_OK tells the caller that the address list changed.
                            setResult(RESULT_OK);
                            Toast.makeText(appContext, R.string.save_success, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(appContext, R.string.save_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        if(isfinish){
                            finish();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure dismisses the dialog and keeps the form so the user can
                    // retry.
                    loadingDailog.dismiss();
                    Toast.makeText(appContext, R.string.save_error, Toast.LENGTH_SHORT).show();
                }
            });
       }else if(type == TYPE_EDITE){
            // Unlike the add call, this sends Autoid to name the record and passes the phone only
            // once.
            Api.editeUserAddress(token,Autoid, names, detailAddr, proviceid, cityid, areaid, mobiles, null, ischeck, appContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    boolean isfinish = false;
                    try {
                        loadingDailog.dismiss();
                        if(TextUtils.isEmpty(response)){
                            ToastUtil.showMessage(appContext,R.string.save_error);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode() != HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            isfinish = true;
                            setResult(RESULT_OK);
                            Toast.makeText(appContext, R.string.save_success, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(appContext, R.string.save_error, Toast.LENGTH_SHORT).show();

                    }finally {
                        if (isfinish){
                            // Only the RESULT_OK set in the success branch reaches the caller, and
                            // the activity then closes.
                            Intent intent = getIntent();
                            if(type == TYPE_ADD) {
                                setResult(RESULT_OK,intent);
                            }
                            finish();
                        }
                    }

                }
            },new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As with adding, a failed request keeps the edited values on screen.
                    loadingDailog.dismiss();
                    Toast.makeText(appContext, R.string.save_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
