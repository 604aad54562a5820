/*
 * A settings hub whose onClick dispatches four rows: clearing the image caches, app scoring
 * through CommonUtils, a version check and the about screen. Cache clearing runs off the UI thread
 * and returns to it to close its progress dialog and show a toast. The version check is an
 * AsyncTask whose pre and post steps show and dismiss a progress dialog around the background
 * step, then open MyAlertDialog with the message.
 */
package com.solnobex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnobex.dialog.MyAlertDialog;
import com.solnobex.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置中心页
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(getResources().getString(R.string.setting));
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		findViewById(R.id.clearLayout).setOnClickListener(this);
		findViewById(R.id.commentLayout).setOnClickListener(this);
		findViewById(R.id.updateLayout).setOnClickListener(this);
		findViewById(R.id.aboutLayout).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void backActivity(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearLayout:
			clearCache();
			break;
		case R.id.commentLayout:
			CommonUtils.appScore(SettingActivity.this);
			break;
		case R.id.updateLayout:
			// 升级
			new CheckNewVersionAsynTask().execute();
			break;
		case R.id.aboutLayout:
			Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void clearCache() {
		// Final so the worker runnable can close it; it is shown before the clearing starts.
		final ProgressDialog dialog = new ProgressDialog(
				SettingActivity.this, R.style.dialog);
		dialog.setMessage(getResources().getString(R.string.tips_cache));
		dialog.show();

		// Clearing the disk cache touches files, so the work runs on AsyncTask's shared executor
		// instead of the UI thread.
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				// Dismissing the dialog and showing the toast have to happen on the UI thread,
				// which is why the work hops back here.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The isShowing check skips dismissal when the dialog is already closed,
						// for example after the user cancels it.
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}

						showToast(
								SettingActivity.this,
								getResources().getString(
										R.string.tips_clear_cache_result),
								Gravity.CENTER_VERTICAL);
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread before doInBackground(Params...).
	 * doInBackground(Params...) invoked on the background thread immediately
	 * after onPreExecute() finishes executing.
	 * onPostExecute(Result)invoked on the UI thread after the background
	 * computation finishes.
	 */
	private class CheckNewVersionAsynTask extends
			AsyncTask<Void, Void, Map<String, Object>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SettingActivity.this,
					R.style.dialog);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_tips_version));
			progressDialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			CommonUtils.getVersionCode(SettingActivity.this);
			
			try {
				// Waits three seconds, then always returns result 1 with the tips_new_version
				// message and no download URL; an interrupt only prints the trace and carries on.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Map<String, Object> requestResult = new HashMap<String, Object>();
			requestResult.put("result", 1);
			requestResult.put("msg",
					getResources().getString(R.string.tips_new_version));
			requestResult.put("downloadUrl", null);
			return requestResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute before the result is shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (null != result) {
				String appName = getResources().getString(R.string.app_name);
				String version = CommonUtils
						.getVersionName(SettingActivity.this);
				// Only the msg entry is read here; result and downloadUrl play no part.
				String msg = String.valueOf(result.get("msg"));
				Intent intent = new Intent(SettingActivity.this,
						MyAlertDialog.class);
				// Joins the app name, a tab, "V", the version name and the message with no
				// separator, so version "1.2" reads "\tV1.2" followed directly by msg.
				intent.putExtra("msg", appName + "\tV" + version + msg);
				startActivity(intent);
			}
		}
	}
}
