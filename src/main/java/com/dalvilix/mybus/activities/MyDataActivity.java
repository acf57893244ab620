/*
 * Shows the signed-in user's profile page: background and avatar images, display name, remaining
 * mileage, and rows that open other screens. onCreate binds views and listeners once, and each
 * onResume re-reads stored values through SPUtil, where an empty "userId" is the signed-out state,
 * then posts that id to fetch mileage. Changing the avatar is a chain of steps: showPop starts the
 * camera or gallery, onActivityResult passes the image to the crop screen, and the crop result is
 * written as a PNG to external storage and uploaded by nateworkTx. The upload reply updates the
 * stored picture path and the avatar view. The back key opens the home screen instead of
 * finishing, and the menu key toggles an exit dialog.
 */
package com.dalvilix.mybus.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.imageload.ImageLoader;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.PictureUtil;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

//我的功能页面
public class MyDataActivity extends Activity  implements OnClickListener{
	/**
	 * Set to this activity in initView; the HTTP callbacks and every SPUtil lookup read it, so
	 * initView must run before onResume does.
	 */
	private Context context;
	/**
	 * Separate loaders for the avatar and the background, built in initView with the arguments 1
	 * and 2.
	 */
	private ImageLoader imageLoaderTx;
	private ImageLoader imageLoaderBg;
	private ImageView img_bg,img_tx;
	private TextView tv_title2,btn_right2,tv_lichenggg,tv_licheng;
	private Button btn_ksdl; //立即登录
	/**
	 * popupWindow holds the avatar-source popup and popWindow holds the exit dialog; onKeyDown
	 * tracks only popWindow.
	 */
	private PopupWindow popupWindow,popWindow;
	/**
	 * Path of the image the avatar chain is working on. It is set by createImageFile before the
	 * camera starts and by the gallery lookup, and it ends as the cropped PNG that nateworkTx
	 * uploads.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart, so
	 * each value must be distinct.
	 */
	private static final int REQUEST_TAKE_PHOTO = 5,REQUEST_TAKE_PICK = 6,PHOTO_REQUEST_CUT=7;
	/**
	 * Last cropped bitmap, taken from the crop screen's "data" extra.
	 */
	private Bitmap bitmap;
	private File filePhoto;
	private LinearLayout ly_login,ly_licheng,ly_all;
	private TextView tv_user;
	private RelativeLayout rl_wddd,rl_wdsc,rl_wdpj,rl_wdxx,rl_xxgl,rl_mmxg,rl_wdsz,rl_wdcz;


	@Override
	protected void onResume() { //当页面返回时执行
		super.onResume();
		// Runs on every return to this page, so a sign-in, sign-out or new picture made on another
		// screen shows up here.
		setValue(); //设置默认值
		// SPUtil.get is compared with equals directly here, so this code relies on it returning a
		// non-null string for "userId".
		if (SPUtil.get(context, "userId").equals("")) {
			// When signed out, only the texts are cleared; the mileage row keeps whatever
			// visibility it had.
			tv_licheng.setText("");
			tv_lichenggg.setText("");
		}else {
			ly_licheng.setVisibility(View.VISIBLE);
			tv_lichenggg.setText("我的里程:");
			//我当前的里程
			natework();
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		File filePath = Environment.getExternalStorageDirectory();
		// Fixed file name, so each crop overwrites the PNG written by the previous one.
		File photoFile = new File(filePath,"photobus_user.png");
		// A cancelled camera, gallery or crop screen changes nothing.
		if (resultCode != RESULT_OK) return;
		// Camera result: the photo is already at mCurrentPhotoPath, because createImageFile set
		// that path and passed it to the camera as EXTRA_OUTPUT.
		if (requestCode == REQUEST_TAKE_PHOTO){			
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			filePhoto = new File(mCurrentPhotoPath);
			// The crop screen is launched; its result is what gets uploaded.
			crop(Uri.fromFile(filePhoto));
			// A scaled preview of the full photo is shown at once, before the crop screen returns.
			Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
			img_tx.setImageBitmap(bitmap);	
		} else if(requestCode == REQUEST_TAKE_PICK){
			if (data!=null) {
				// The picked image's content Uri is cropped first; the cursor lookup below only
				// serves the preview.
				Uri uri = data.getData();
				crop(uri);
				
				String[] proj = { MediaStore.Audio.Media.DATA };
				// managedQuery ties the cursor to this activity's lifecycle, so it is not closed
				// here. A provider with no DATA column or no row leaves the preview to the crop.
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				if (actualimagecursor == null || actualimagecursor.getColumnIndex(MediaStore.Audio.Media.DATA) < 0) return;
	            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
	            // An empty cursor has no path to preview.
	            if (!actualimagecursor.moveToFirst()) return;
	            // Temporarily holds the gallery file path; a successful crop later replaces it
	            // with the PNG path.
	            mCurrentPhotoPath = actualimagecursor.getString(actual_image_column_index);
	           	Log.e("uri", uri.toString());
	           	getContentResolver();
	           	
	           	Bitmap bitmpa1 = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
	        	
	        	img_tx.setImageBitmap(bitmpa1);
            }
		}else if(requestCode == PHOTO_REQUEST_CUT){
			if(data!=null){		
				try {
					// The cropped image arrives inline because crop sets "return-data" to true; it
					// is 350 by 350 when the crop screen honours outputX and outputY.
					bitmap =data.getParcelableExtra("data");
					// PNG is lossless, so the quality argument 0 has no effect on the output; the
					// stream is closed before the upload reads the file.
					FileOutputStream out = new FileOutputStream(photoFile);
					bitmap.compress(CompressFormat.PNG, 0, out);
					out.close();
					// Set only after the file is written and closed, so nateworkTx reads a
					// complete file.
					mCurrentPhotoPath = photoFile.toString();
					nateworkTx();
				} catch (Exception e) {
					// Any failure here, such as a missing "data" extra (compress then throws on
					// null) or storage that cannot be written, shows a generic toast and skips the
					// upload.
					Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
				}	
			}
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_data);
		// initView comes first because setListener attaches listeners to the views it looks up.
		initView(); 
		setListener(); 
	}
	

	private void initView(){
		// Must be set before the image loaders are created, since they receive it.
		this.context = this;
		imageLoaderTx = new ImageLoader(context,1); 
		imageLoaderBg = new ImageLoader(context,2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setHeight(30);
		img_bg = (ImageView) findViewById(R.id.img_bg);
		ly_login = (LinearLayout) findViewById(R.id.ly_login);
		img_tx = (ImageView) findViewById(R.id.img_tx);
		tv_user = (TextView) findViewById(R.id.tv_user);
		btn_ksdl = (Button) findViewById(R.id.btn_ksdl);
		
		rl_wddd = (RelativeLayout) findViewById(R.id.rl_wddd); //我的订单
		rl_wdsc = (RelativeLayout) findViewById(R.id.rl_wdsc);
		rl_wdpj = (RelativeLayout) findViewById(R.id.rl_wdpj);
		rl_wdxx = (RelativeLayout) findViewById(R.id.rl_wdxx);
		rl_xxgl = (RelativeLayout) findViewById(R.id.rl_xxgl);
		rl_mmxg = (RelativeLayout) findViewById(R.id.rl_mmxg);
		rl_wdsz = (RelativeLayout) findViewById(R.id.rl_wdsz);
		rl_wdcz = (RelativeLayout) findViewById(R.id.rl_wdcz);
		
		ly_licheng = (LinearLayout) findViewById(R.id.ly_licheng);  //我的里程
		tv_lichenggg = (TextView) findViewById(R.id.tv_lichenggg);   
		tv_licheng = (TextView) findViewById(R.id.tv_licheng);  
		ly_all = (LinearLayout) findViewById(R.id.ly_alls);
	}


	/**
	 * All clickable views share this activity as listener, and onClick tells them apart by view
	 * id.
	 */
	private void setListener(){
		btn_right2.setOnClickListener(this);
		img_bg.setOnClickListener(this);
		btn_ksdl.setOnClickListener(this);
		rl_wddd.setOnClickListener(this);
		rl_wdsc.setOnClickListener(this);
		rl_wdpj.setOnClickListener(this);
		rl_wdxx.setOnClickListener(this);
		rl_xxgl.setOnClickListener(this);
		rl_mmxg.setOnClickListener(this);
		rl_wdsz.setOnClickListener(this);
		rl_wdcz.setOnClickListener(this);
		img_tx.setOnClickListener(this);
	}

	// 设置默认值
	private void setValue() {
		// A null or empty stored path falls back to the bundled bg drawable; any other value is
		// loaded by imageLoaderBg.
		String pathBg = SPUtil.get(context,"pathBg");
		if (pathBg != null) {
			if (!pathBg.equals("")) {
				imageLoaderBg.DisplayImage(context, pathBg, img_bg);
			}else{
				img_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
			}
		}else{
			img_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
		}
		
		
		// Signed out: the user block is hidden and only the login button shows. Signed in: the
		// reverse.
		if (SPUtil.get(context, "userId").equals("")) {
			ly_login.setVisibility(View.GONE);
			btn_ksdl.setVisibility(View.VISIBLE);
		}else{
			ly_login.setVisibility(View.VISIBLE);
			btn_ksdl.setVisibility(View.GONE);
			// The foreground image is cleared first; the fallback branches draw head_portrait as
			// the background, not as the image.
			img_tx.setImageDrawable(null);
			String pathTx = SPUtil.get(context, "user_pic");
			if (pathTx != null) {
				if (!pathTx.equals("")) {
					imageLoaderTx.DisplayImage(context, pathTx, img_tx);
				}else{
					img_tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_portrait));
				}
			}else{
				img_tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_portrait));
			}
			// Prefers real_name and falls back to username when it is empty; for example,
			// real_name "" and username "bob" shows "bob".
			tv_user.setText(SPUtil.get(context,"real_name").equals("")?SPUtil.get(context,"username"):SPUtil.get(context,"real_name"));
		}
		
		
	}


	//图片裁剪方法
	private void crop(Uri uri){
		// Asks a crop screen for a square 1:1 crop scaled to 350 by 350, returned inline as the
		// "data" extra; its result comes back under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");    
		intent.setDataAndType(uri, "image/*");   
		intent.putExtra("crop", "true");  

		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 350);  
		intent.putExtra("outputY", 350);  
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);   
		startActivityForResult(intent, PHOTO_REQUEST_CUT); 
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Names have second resolution, for example mybusclient_yyyyMMdd_HHmmss.jpg, so two shots
		// in the same second share one name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "mybusclient_"+timeStamp + ".jpg";
		File image = new File (PictureUtil.getAlbumDir(), imageFileName);
		// Side effect: onActivityResult reads this path when the camera returns, so this must run
		// before the camera is started.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}



	// 显示选择头像来源（拍照/相册）的popupWindow
	private void showPop(){
		// Inflates the popup with three rows: camera, gallery and cancel. Each row dismisses the
		// popup before doing anything else.
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.dtmain_pop, null);
		final LinearLayout ly_paizhao = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_pz);
		final LinearLayout ly_xiangce = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_xc);
		final LinearLayout ly_pop_del = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_del);
		ly_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// If createImageFile throws, the stack trace is printed and the camera is
					// never started.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ly_xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();  
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_PICK);  
				startActivityForResult(intent,REQUEST_TAKE_PICK);
			}
		});
		
		ly_pop_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(dialog_view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow needs a background set for outside touches to
        // dismiss it, so these two lines work together.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Anchored to the bottom of the root layout ly_alls.
        popupWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM, 0, 0);
	}


	//请求网路，我的里程
	private void natework(){
		// With no connection, a toast is shown and no request is sent, so the mileage text keeps
		// its old value.
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			// Posts the stored user id as "id" to the mileage URL.
			params.addBodyParameter("id", SPUtil.get(context, "userId"));
			http.send(HttpMethod.POST,URLUtil.MyLiCheng(),params,new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override 
						public void onLoading(long total, long current,boolean isUploading) {

						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									// The reply is expected to be JSON with a boolean "success"
									// and either "left_km" or "msg". For example, left_km "12.5"
									// shows "12.5公里". A reply without "success" fails on unboxing
									// and ends in the generic toast.
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										tv_licheng.setText(oJsonObject.getString("left_km")+"公里");
									}else{
										Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								}catch (Exception e) {
									Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(context, "服务器异常",Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							// Network and HTTP errors are turned into a toast by
							// StaticValues.errorToast.
							StaticValues.errorToast(MyDataActivity.this,error);
						} 
					});
		}
	}
	
	
	
	
	
	//请求网路，更换头像
		private void nateworkTx(){
			if(!CommonUtils.isNetWorkConnected(this)){
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}else{
				HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
				RequestParams params = new RequestParams();
				// mCurrentPhotoPath holds the cropped PNG path at this point, because only the
				// crop branch calls this method.
				File file = new File(mCurrentPhotoPath);
				params.addBodyParameter("user_id", SPUtil.get(context, "userId"));
				// Sent as a multipart body: the user id as "user_id" and the image file as
				// "_file".
				params.addBodyParameter("_file", file);
				http.send(HttpMethod.POST,URLUtil.SendTx(),params,new RequestCallBack<String>() {

							@Override
							public void onStart() { 

							}

							@Override 
							public void onLoading(long total, long current,boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo != null) {
									try {
										JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
										if (oJsonObject.getBoolean("success")) {
											// The returned picture URL is stored under "user_pic",
											// so setValue loads it on later resumes, and it is
											// shown right away.
											String path = oJsonObject.getString("user_pic");
											Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
											SPUtil.set(context, "user_pic", path);
											imageLoaderTx.DisplayImage(context, path, img_tx);
										}else{
											Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										}
									}catch (Exception e) {
										Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(context, "服务器异常",Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								StaticValues.errorToast(MyDataActivity.this,error);
							} 
						});
			}
		}
	

	@Override
	public void onClick(View view) {
		// Every row except settings sends a signed-out user to LoginActivity instead of its target
		// screen.
		switch (view.getId()) {
		
		case R.id.btn_right2:  //充值
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentCz = new Intent(context,RechargeActivity.class);
				startActivity(intentCz);
			}
			break;
			
		case R.id.img_tx:  //头像
			if (SPUtil.get(context, "userId").equals("")) {  
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{ 
				showPop();  //提起popuWindow
			}
			break;
			
		// setValue shows this button only when signed out, so the signed-in case does nothing.
		case R.id.btn_ksdl:  //立即登录
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.rl_wddd:  //我的订单
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentOrder = new Intent(context,MyOrderActivity.class);
				startActivity(intentOrder);
			}
			break;
			
		case R.id.rl_wdsc:  //我的收藏
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentSc = new Intent(context,MyCollectionActivity.class);
				startActivity(intentSc);
			}
			break;
			
		
		case R.id.rl_wdpj: //我的评价
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentPj = new Intent(context,MyEvaluationActivity.class);
				startActivity(intentPj);
			}
			break;
			
		case R.id.rl_wdxx: //我的消息
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentXX = new Intent(context,MyMessageActivity.class);
				startActivity(intentXX);
			}
			break;
			
		case R.id.rl_xxgl: //信息管理
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentXxgl = new Intent(context,XinXiglActivity.class);
				startActivity(intentXxgl);
			}
			break;
			
		case R.id.rl_mmxg: //修改密码
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentXgmm = new Intent(context,ChangePwdActivity.class);
				startActivity(intentXgmm);
			}
			break;
			
		// Settings open whether or not the user is signed in.
		case R.id.rl_wdsz: //我的设置
				Intent intentSz = new Intent(context,MySetUpActivity.class);
				startActivity(intentSz);
			break;
		case R.id.rl_wdcz: //我的充值
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intentMyCz = new Intent(context,RechargeHistoryActivity.class);
				startActivity(intentMyCz);
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
     * 显示dialog方法 弹出关闭确认框
     */
	private void showExitPop(){
		// Builds the exit dialog: one row finishes the activity, and the other dismisses the
		// dialog and clears popWindow.
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.pop_exit, null);
		final LinearLayout ll_exit = (LinearLayout) dialog_view.findViewById(R.id.ll_exit);
		final LinearLayout ly_pop_del = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_del);
		ll_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				// Dismissed before finish so the popup window is not left attached to a finishing
				// activity.
				finish();
			}
		});
		
		ly_pop_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Clearing the field tells onKeyDown the exit dialog is closed; closing it by an
				// outside touch leaves the field set, so onKeyDown also checks whether it shows.
				popWindow = null;
			}
		});
		popWindow = new PopupWindow(dialog_view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    // Same background and outside-touch setup as the avatar popup, so tapping outside closes
	    // the dialog.
	    popWindow.setBackgroundDrawable(new BitmapDrawable());
	    popWindow.setOutsideTouchable(true);
	    popWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM, 0, 0);
	}
	
	
	//按下返回键时回到桌面而不关闭页面，菜单键切换退出确认框
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The activity stays alive behind the home screen. A repeat count of 0 ignores auto-repeat
    	// events from a held key, and returning true stops the default back handling, which would
    	// finish the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        Intent home = new Intent(Intent.ACTION_MAIN);
	        home.addCategory(Intent.CATEGORY_HOME);
	        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(home);
    	}else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
    		// Toggles the exit dialog: it opens when none exists or the last one was closed by an
    		// outside touch, and otherwise it is dismissed and cleared.
    		if (popWindow == null || !popWindow.isShowing()) {
    			showExitPop();
    		}else{
    			popWindow.dismiss();
    			popWindow = null;
    		}
    	}else{
    		// All other keys, and repeated back or menu events, get the default handling.
    		return super.onKeyDown(keyCode, event);
    	}
    	return true;
    }
	
	
}
