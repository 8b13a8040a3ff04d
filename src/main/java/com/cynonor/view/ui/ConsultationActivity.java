/*
 * Lists questions and answers about one product, loaded in pages of 15, and offers buttons to
 * favorite the product or add it to the cart. The question list uses the ProductCode intent extra,
 * while favorite and cart actions use the goodsDetail object held by the application context,
 * which this screen changes in place. loadData fills consultationList for ConsultationAdapter, and
 * the ListView tag records whether another page may follow; the scroll listener reads that tag to
 * start the next request. setFootViewDate must run after initView, which finds the buttons it
 * uses.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Consultation;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品咨询
 */
public class ConsultationActivity extends BaseActivity implements View.OnClickListener {

	private Button add_suk_button;
	private RadioButton collection_btn;

	private GoodsDetail goodsDetail;
	private LoadingDailog loadingDailog;
	private Intent intent;
	private View footView;
	/**
	 * Actions passed to loadData: REFRESH replaces the list, MORE appends the next page.
	 */
	private final int REFRESH = 0;
	private final int MORE = 1;
	/**
	 * Values kept in the ListView tag: LOADING while a page request is out, MORE when another page
	 * may exist, COMPLET after a page shorter than 15.
	 */
	private static final int LISTVIEW_DATA_LOADING = 0;
	private static final int LISTVIEW_DATA_MORE = 1;
	private static final int LISTVIEW_DATA_COMPLET = 2;
	private List<Consultation> consultationList;
	private ConsultationAdapter adapter;
	private ListView listView;
	private String productCode;
	private TextView car_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "商品咨询";
		setContentView(R.layout.consultation);
		// Favorite changes made here through setIsFavorite are made on this shared object, not on
		// a copy held by the screen.
		goodsDetail = appContext.goodsDetail;
		consultationList = new ArrayList<Consultation>();
		intent = getIntent();
		productCode = intent.getStringExtra("ProductCode");
		initView();
		initHeader();
		loadData(REFRESH);
		setFootViewDate();
		collection_btn.setOnClickListener(this);
		add_suk_button.setOnClickListener(this);
	}

	public void initHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("购买咨询");
		textView.setVisibility(View.VISIBLE);
		ImageView backimv = (ImageView) findViewById(R.id.back_imv);
		backimv.setVisibility(View.VISIBLE);
		backimv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultationActivity.this.finish();
			}
		});
	}

	/**
	 * 填充数据
	 */
	public final void setFootViewDate() {
		// Here "0" from getIsFavorite means the product is already a favorite; any other value,
		// null included, shows the add state.
		if ("0".equals(goodsDetail.getIsFavorite())) {
			collection_btn.setChecked(true);
			collection_btn.setText("已收藏");
		} else {
			collection_btn.setChecked(false);
			collection_btn.setText("加入收藏");
		}
		TextView car_count = (TextView) findViewById(R.id.car_count);
		// A count of 0 hides the badge instead of showing 0.
		if (appContext.carCount == 0) {
			car_count.setVisibility(View.GONE);
		} else {
			car_count.setText(appContext.carCount + "");
			car_count.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	public final void initView() {
		add_suk_button = (Button) findViewById(R.id.btn_add_sku);
		collection_btn = (RadioButton) findViewById(R.id.collection_btn);

		footView = createFooterView();
		listView = (ListView) findViewById(R.id.list_lv);
		adapter = new ConsultationAdapter();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				Object tag = listView.getTag();
				// no page has been loaded yet
				if (tag == null) {
					return;
				}
				// The tag holds the Integer given to setTag and is read back through its text.
				int lvDataState = Integer.valueOf(tag.toString());
				// The next page starts only when the last data row is visible and the state is
				// MORE, e.g. with 15 rows the last position must be 14; setting LOADING first
				// keeps further scroll events from sending a second request before this one
				// answers.
				if (view.getLastVisiblePosition() == (consultationList.size() - 1) && lvDataState == LISTVIEW_DATA_MORE
						&& lvDataState != LISTVIEW_DATA_COMPLET) {
					listView.setTag(LISTVIEW_DATA_LOADING);
					loadData(MORE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 创建footerView
	 */
	public final View createFooterView() {
		// The footer is inflated once and reused, so addFooterView and removeFooterView always
		// work on the same view.
		if (footView == null)
			footView = LayoutInflater.from(appContext).inflate(R.layout.loading, null);
		return footView;
	}

	/**
	 * 获取数据
	 */
	public final void loadData(final int action) {
		// The loading footer is shown for every request and removed when it answers. The first one
		// is added before setAdapter because older Android versions accept footers only before the
		// adapter is set.
		listView.addFooterView(footView);
		if (listView.getAdapter() == null)
			listView.setAdapter(adapter);

		// Page example: with 30 items loaded, MORE asks for page 30/15+1 = 3, while REFRESH always
		// asks for page 1.
		int pageIndex = 1;

		if (MORE == action)
			pageIndex = (consultationList.size() / 15) + 1;

		LocalApi.getInstall(appContext).getProductAdvice(productCode, "1", pageIndex + "", "15", appContext,
				new LocalApi.Listener() {

					@Override
					public void onResponseResult(JSONObject jsonObject) {
						try {
							HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								JSONObject AdviceListJSON = jsonObject.getJSONObject("AdviceList");
								JSONArray adJSONArray = AdviceListJSON.getJSONArray("Advice");
								List<Consultation> ConsultationList = Consultation.parseArrayJson(adJSONArray);

								// REFRESH swaps in the new list object; the adapter reads
								// consultationList on every call, so it sees the new one after
								// notifyDataSetChanged.
								if (action == REFRESH) {
									consultationList = ConsultationList;
								} else {
									consultationList.addAll(ConsultationList);
								}

								adapter.notifyDataSetChanged();
								listView.removeFooterView(footView);
								// The check is on the page just received: a page shorter than 15
								// items means there are no more pages.
								listView.setTag(LISTVIEW_DATA_MORE);
								if (ConsultationList.size() < 15) {
									listView.setTag(LISTVIEW_DATA_COMPLET);
								}
							} else {
								Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.removeFooterView(footView);
						Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
						// After a failed MORE request the tag goes back to MORE so the next scroll
						// to the bottom tries again; a failed REFRESH leaves the tag as it was.
						if (action == MORE) {
							listView.setTag(LISTVIEW_DATA_MORE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 收藏
		case R.id.collection_btn:
			// 是否登录
			if (CacheLoginUtil.isLogin()) {
				if ("0".equals(goodsDetail.getIsFavorite())) {
					deleteFavorite();
				} else {
					addCollection();
				}
			} else {
				Intent intent = new Intent(ConsultationActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.btn_add_sku:
			addSuk();
			break;
		}
	}

	/**
	 * 收藏删除
	 */
	public final void deleteFavorite() {
		// The dialog field is shared by every action here and is dismissed in each callback path
		// of the request that created it.
		loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.canceling);
		loadingDailog.show();
		LocalApi.getInstall(appContext).deleteFavorite(goodsDetail.getProductCode(), appContext,
				new LocalApi.Listener() {

					@Override
					public void onResponseResult(JSONObject jsonObject) {
						try {
							HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								Toast.makeText(appContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
								collection_btn.setChecked(false);
								collection_btn.setText("加入收藏");
								// On success the shared goodsDetail becomes "1", so the next click
								// adds instead of deleting; on a server refusal the button and the
								// field are set back to the favorite state.
								goodsDetail.setIsFavorite("1");
							} else {
								Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
								collection_btn.setChecked(true);
								collection_btn.setText("已收藏");
								goodsDetail.setIsFavorite("0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
						} finally {
							// finally dismisses the dialog whether parsing succeeds or throws.
							loadingDailog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailog.dismiss();
						Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 添加收藏
	 */
	public final void addCollection() {
		loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.collectioning);
		loadingDailog.show();
		LocalApi.getInstall(appContext).favorite(goodsDetail.getProductCode(), appContext, new LocalApi.Listener() {

			@Override
			public void onResponseResult(JSONObject jsonObject) {
				try {
					HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
					if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
						Toast.makeText(appContext, R.string.add_success, Toast.LENGTH_SHORT).show();
						collection_btn.setChecked(true);
						collection_btn.setText("已收藏");
						// Success marks the product as a favorite with "0"; a refusal sets the
						// button and field to the not-favorite state.
						goodsDetail.setIsFavorite("0");
					} else {
						Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
						collection_btn.setChecked(false);
						collection_btn.setText("加入收藏");
						goodsDetail.setIsFavorite("1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(appContext, R.string.add_collection_error, Toast.LENGTH_SHORT).show();
				} finally {
					loadingDailog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingDailog.dismiss();
				collection_btn.setChecked(false);
				Toast.makeText(appContext, R.string.add_collection_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public final void addSuk() {
		// Checked before any dialog is created, so being offline never leaves a dialog on screen.
		if (!appContext.isNetworkConnected()) {
			Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (goodsDetail != null) {
			loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.adding);
			loadingDailog.show();
			// The package flag is mapped before sending: "0" becomes "1", "1" becomes "17", and
			// any other value, null included, is sent unchanged.
			String activity = "";
			activity = goodsDetail.getIsPackage();
			if ("0".equals(activity)) {
				activity = "1";
			} else if ("1".equals(activity)) {
				activity = "17";
			}
			LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", activity,
					goodsDetail.getActivityId(), appContext, new LocalApi.Listener() {

						@Override
						public void onResponseResult(JSONObject jsonObject) {
							try {
								loadingDailog.dismiss();
								HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
								if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
									// On success the local cart count rises by one and is handed
									// to ShopCarUtil to redraw the icon, without asking the server
									// for the count.
									appContext.carCount = appContext.carCount + 1;
									ShopCarUtil.addCountToCarIcon(ConsultationActivity.this, appContext.carCount);
								} else {
									Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							loadingDailog.dismiss();
							Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	class ConsultationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on every call, so replacing the list on refresh needs only
			// notifyDataSetChanged.
			return consultationList.size();
		}

		@Override
		public Object getItem(int position) {
			return consultationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; its holder goes into the
			// view's tag so later binds skip findViewById.
			HolderView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(R.layout.consultation_item, null);
				holder = new HolderView(convertView);
				convertView.setTag(holder);
			}
			holder = (HolderView) convertView.getTag();

			Consultation consultation = consultationList.get(position);
			holder.question.setText(consultation.getQucontent());
			holder.answer.setText(consultation.getAncontent());
			holder.date.setText(consultation.getQudate());
			// The nickname field shows the user ID of the question.
			holder.nickname.setText(consultation.getUserID());

			return convertView;
		}

		/**
		 * Caches the four text views of one row so each bind only sets text.
		 */
		class HolderView {
			public TextView question;
			public TextView answer;
			public TextView nickname;
			public TextView date;

			public HolderView(View view) {
				this.question = (TextView) view.findViewById(R.id.question);
				this.nickname = (TextView) view.findViewById(R.id.nickname);
				this.date = (TextView) view.findViewById(R.id.date);
				this.answer = (TextView) view.findViewById(R.id.answer);
			}
		}

	}

}
