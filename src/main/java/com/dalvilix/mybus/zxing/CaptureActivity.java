/*
 * Scans QR codes from the camera preview and asks the server whether they are valid for the
 * logged-in user. onResume opens the camera and asks for one preview frame. onPreviewFrame decodes
 * it and either asks for the next frame or sends the code with the stored userId and loginkey. The
 * answer opens a dialog that finishes the screen on success or resumes scanning. Frame requests
 * are one-shot, so scanning goes on only while some step calls scan() again. The camera field is
 * non-null only while the camera is open.
 */
package com.dalvilix.mybus.zxing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;

/**
 * 扫一扫：从相机预览中识别二维码，交服务器校验用户是否有该班次的订单并显示结果
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		OnClickListener {
	private Context context;
	private DialogTools dialogTools;
	private SurfaceHolder holder;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		context = this;
		dialogTools = new DialogTools();
		((TextView) findViewById(R.id.tv_title3)).setText("扫一扫");
		findViewById(R.id.ll_back3).setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// The surface may not exist yet; surfaceCreated attaches it again once it does.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			scan();
		} catch (Exception e) {
			Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback and nulling camera make any later scan() call do nothing once
			// the camera is released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 识别下一帧 */
	private void scan() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The default preview format is NV21, whose first width×height bytes are the luminance
			// plane read here across the full frame.
			String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))))
					.getText();
			// No new frame is requested here, so scanning pauses until the server's answer or a
			// failure calls scan().
			natework(code);
		} catch (NotFoundException e) {
			// No code in this frame, so ask for the next one.
			scan();
		}
	}

	/** 校验扫到的二维码 */
	private void natework(String code) {
		// Offline: the code is dropped and scanning resumes.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			scan();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", SPUtil.get(context, "userId"));
		params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
		params.addBodyParameter("code", code);
		// A new client is made for each scan, using the app-wide connection timeout.
		new HttpUtils(StaticValues.CONNTIMEOUT).send(HttpMethod.POST, URLUtil.ErWeiMa(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialogTools.showDialog(context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogTools.dismissDialog();
						try {
							JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
							// A missing success key unboxes to null and throws, as a non-JSON body
							// does; both end in the catch below, which rescans.
							showResult(oJsonObject.getBoolean("success"), oJsonObject.getString("msg"));
						} catch (Exception e) {
							Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
							scan();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						StaticValues.errorToast(context, error);
						dialogTools.dismissDialog();
						scan();
					}
				});
	}

	/** 显示校验结果：通过后关闭，未通过则继续扫描 */
	private void showResult(final boolean success, String msg) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.show_success_dialog, null);
		dialog.setContentView(view);
		((ImageView) view.findViewById(R.id.img_tips)).setBackgroundResource(success ? R.drawable.tips_suc
				: R.drawable.tips_er);
		((TextView) view.findViewById(R.id.tv_tips)).setText(msg);
		((Button) view.findViewById(R.id.btn_yes)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (success) {
					finish();
				} else {
					scan();
				}
			}
		});
		// Outside taps don't close it, so the button decides whether the screen finishes or
		// scanning resumes.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the back row uses this listener; the result button has its own.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nothing to do here; the camera is released in onPause.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
