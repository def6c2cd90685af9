/*
 * A download progress dialog whose views, maximum value and update Handler live in static fields,
 * so the instance methods always act on the dialog built by the latest createDialog call.
 * createDialog must be called first. It inflates the named style and layout, caches the message
 * label, bar, percent label and cancel button, and builds the Handler. setProgress then posts each
 * value as a message, and the Handler updates the bar and label on the thread that created it.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class IxnevioCustomProgressDialog extends Dialog {

	public static Context context;
	private static TextView tvMsg;
	private static ProgressBar mProgress;
	private static TextView mProgressPercent;
	private static Button cancelBt;

	private static IxnevioCustomProgressDialog customProgressDialog = null;
	static int maxNum = 100;
	static int i = 0;
	static Handler hander;

	public IxnevioCustomProgressDialog(Context context) {
		super(context);
		super.setTitle("标题");
	}

	public IxnevioCustomProgressDialog(Context context, int theme) {
		super(context, theme);
		super.setTitle("标题");
	}

	public static IxnevioCustomProgressDialog createDialog(Context con) {
		context = con;
		customProgressDialog = new IxnevioCustomProgressDialog(con, ResourceUtils.getStyleId(con, "Ixnevio_CommProgressDialog"));
		customProgressDialog.setContentView(ResourceUtils.getLayoutId(con, "ixnevio_custom_progress_dialog"));
		customProgressDialog.setTitle("标题");
		tvMsg = customProgressDialog.findViewById(ResourceUtils.getId(con, "ixnevio_id_tv_loadingmsg"));
		mProgress = customProgressDialog.findViewById(ResourceUtils.getId(con, "ixnevio_progress"));
		mProgressPercent = customProgressDialog.findViewById(ResourceUtils.getId(con, "ixnevio_progress_percent"));
		cancelBt = customProgressDialog.findViewById(ResourceUtils.getId(con, "ixnevio_progress_closeBt"));

		// The no-argument Handler binds to the looper of the thread calling createDialog.
		// setProgress may therefore be called from a worker thread while the views are only
		// touched on that creating thread.
		hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 100) {
					int curNum = (Integer) msg.obj;
					mProgress.setProgress(curNum);

					if (curNum != 0) {
						// The percent is computed against maxNum, not the bar's own max. With
						// maxNum 200 and curNum 50, 1.0 * 50 / 200 * 100 gives 25, shown as 25%.
						mProgressPercent.setText("下载中... " + (int) (1.0 * curNum / maxNum * 100) + "%");
					} else {
						mProgressPercent.setText("下载中... 0%");
					}
					Log.d("msg", curNum + "");
				}
			}
		};

		return customProgressDialog;
	}

	public IxnevioCustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public IxnevioCustomProgressDialog setMessage(String strMessage) {
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}

	/**
	 * Requires createDialog to have run, since hander is only assigned there.
	 */
	public void setProgress(int num) {
		Message msg = new Message();
		msg.what = 100;
		msg.obj = num;
		hander.sendMessage(msg);

	}

	/**
	 * Sets both the bar and the shared maxNum that the Handler's label uses. Call it before
	 * setProgress, otherwise the default of 100 applies.
	 */
	public void setProgressMax(int num) {
		maxNum = num;
		mProgress.setMax(num);
	}

	public void setCacelButton(String txt, View.OnClickListener listener) {
		if (cancelBt != null) {
			cancelBt.setText(txt);
			cancelBt.setVisibility(View.VISIBLE);
			cancelBt.setOnClickListener(listener);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

}
