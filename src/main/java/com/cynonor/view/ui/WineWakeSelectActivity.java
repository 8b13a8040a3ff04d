/*
 * Collects four wine attributes by opening WineListActivity once per attribute and writing each
 * returned name into its TextView. When all four are filled, the wake button looks up a sobtime
 * value for that combination through SoberingDataBaseHelper on a background thread and opens
 * WineWakeActivity with it. The header's right text skips the selection and opens WineWakeActivity
 * directly. Both the header back button and the back key finish this screen and restart
 * MainActivity in a new, cleared task.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;

import com.cynonor.view.R;
import com.cynonor.view.db.SoberingDataBaseHelper;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.Map;

public class WineWakeSelectActivity extends BaseActivity {
	/**
	 * Hold the chosen values. Their text is both the emptiness check before waking and the four
	 * query arguments passed to readSob.
	 */
	private TextView varieties;
	private TextView country;
	private TextView year;
	private TextView wine_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_wake_select);

		initHeader();

		varieties = (TextView) findViewById(R.id.varieties);
		country = (TextView) findViewById(R.id.country);
		year = (TextView) findViewById(R.id.year);
		wine_type = (TextView) findViewById(R.id.wine_type);

		// Each picker row sends a TYPE constant and a title to WineListActivity. The request code
		// tells onActivityResult which TextView to fill: 0 variety, 1 country, 2 wine type, 3
		// year.
		findViewById(R.id.varieties_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WineWakeSelectActivity.this,
								WineListActivity.class);
						intent.putExtra("TYPE", WineListActivity.VARIETIES);
						intent.putExtra("title", "葡萄品种");
						startActivityForResult(intent, 0);
					}
				});
		findViewById(R.id.country_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WineWakeSelectActivity.this,
								WineListActivity.class);
						intent.putExtra("TYPE", WineListActivity.COUNTRY);
						intent.putExtra("title", "产地");
						startActivityForResult(intent, 1);
					}
				});

		findViewById(R.id.year_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WineWakeSelectActivity.this,
								WineListActivity.class);
						intent.putExtra("TYPE", WineListActivity.YEAR);
						intent.putExtra("title", "年份");
						// Year uses request code 3 and wine type uses 2, so the codes do not
						// follow row order; onActivityResult must keep this same mapping.
						startActivityForResult(intent, 3);
					}
				});

		findViewById(R.id.wine_type_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WineWakeSelectActivity.this,
								WineListActivity.class);
						intent.putExtra("TYPE", WineListActivity.WINE_TYPE);
						intent.putExtra("title", "类型");
						startActivityForResult(intent, 2);
					}
				});

		findViewById(R.id.wake_wine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first empty field, so a click shows
				// at most one toast. For example, with country and year both empty, only the
				// country message appears.
				if (TextUtils.isEmpty(varieties.getText().toString())) {
					ToastUtil.showMessage(WineWakeSelectActivity.this, "请选择品种");
				} else if (TextUtils.isEmpty(country.getText().toString())) {
					ToastUtil.showMessage(WineWakeSelectActivity.this, "请选择产地");
				} else if (TextUtils.isEmpty(wine_type.getText().toString())) {
					ToastUtil.showMessage(WineWakeSelectActivity.this, "请选择种类");
				} else if (TextUtils.isEmpty(year.getText().toString())) {
					ToastUtil.showMessage(WineWakeSelectActivity.this, "请选择年份");
				} else {
					// The database lookup runs in doInBackground, and navigation happens in
					// onPostExecute on the main thread.
					new AsyncTask<Object, Object, Integer>() {
						@Override
						protected void onPostExecute(Integer sobtime) {
							Intent intent = new Intent(
									WineWakeSelectActivity.this,
									WineWakeActivity.class);
							// sobtime stays 0 when readSob returns null. TYPE false marks this
							// selected-wine path, while the header shortcut passes true.
							intent.putExtra("sobtime", sobtime);
							intent.putExtra("TYPE", false);
							startActivity(intent);
							// Finishing here removes the selection screen, so backing out of
							// WineWakeActivity does not return to it.
							finish();
						}

						@Override
						protected Integer doInBackground(Object... params) {
							int sobtime = 0;
							SoberingDataBaseHelper db = new SoberingDataBaseHelper(
									WineWakeSelectActivity.this);
							Map<String, String> result = db.readSob(varieties
									.getText().toString(), country.getText()
									.toString(), wine_type.getText().toString(),
									year.getText().toString());
							if (result != null) {
								// The map stores sobtime as a string, which is parsed to an int;
								// for example "30" becomes 30.
								sobtime = Integer.valueOf(result.get("sobtime"));
							}
							return sobtime;
						}
					}.execute();
				}
			}
		});

	}

	/**
	 * Sets the title, shows the back button, and adds a right-side text action that bypasses wine
	 * selection.
	 */
	public void initHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("醒酒设置");
		textView.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		TextView right_txt = (TextView) findViewById(R.id.right_txt);
		right_txt.setText("直接醒酒");
		right_txt.setVisibility(View.VISIBLE);
		right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WineWakeSelectActivity.this,
						WineWakeActivity.class);
				// TYPE true with no sobtime extra tells WineWakeActivity that no wine was
				// selected.
				intent.putExtra("TYPE", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as leaving the picker without choosing, leave every
		// field unchanged.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == 0) {
				varieties.setText(name);
			} else if (requestCode == 1) {
				country.setText(name);
			} else if (requestCode == 3) {
				year.setText(name);
			} else if (requestCode == 2) {
				wine_type.setText(name);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finishActivity, so it lands on a fresh MainActivity instead of
		// the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes this screen, then starts MainActivity with NEW_TASK and CLEAR_TASK. That clears the
	 * activities already in the task, leaving MainActivity as the only one.
	 */
	private final void finishActivity() {
		finish();
		Intent intentMain = new Intent(this, MainActivity.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentMain);
	}
}
