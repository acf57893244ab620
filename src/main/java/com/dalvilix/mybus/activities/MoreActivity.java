/*
 * Acts as a "more" menu screen whose four rows each start a separate activity, while this activity
 * stays beneath them. The title bar's back area and right button are hidden. Key handling replaces
 * the usual behaviour. BACK sends the user to the home screen instead of finishing. MENU toggles a
 * bottom exit popup built by showExitPop. The popWindow field is shared between showExitPop, its
 * two click handlers and onKeyDown, and a null value means no popup has been built or the last one
 * was cleared.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvilix.mybus.R;

public class MoreActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout ll_back2;
	private TextView tv_title2;
	private Button btn_right2;
	private Context context;

	private RelativeLayout rl_hdyx;
	private RelativeLayout rl_fxjl;
	private RelativeLayout rl_kffw;
	private RelativeLayout rl_gywm;
	
	private PopupWindow popWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		
		initView();
		setListener();
		tv_title2.setText("更多");
		btn_right2.setVisibility(View.GONE);
	}

	private void initView() {
		context=this;
		
		ll_back2=(LinearLayout) findViewById(R.id.ll_back2);
		// The back area is hidden here, so leaving this screen goes through the key handling in
		// onKeyDown.
		ll_back2.setVisibility(View.GONE);
		tv_title2=(TextView) findViewById(R.id.tv_title2);
		btn_right2=(Button) findViewById(R.id.btn_right2);

		rl_hdyx=(RelativeLayout) findViewById(R.id.rl_hdyx);
		rl_fxjl=(RelativeLayout) findViewById(R.id.rl_fxjl);
		rl_kffw=(RelativeLayout) findViewById(R.id.rl_kffw);
		rl_gywm=(RelativeLayout) findViewById(R.id.rl_gywm);
	}
	
	private void setListener() {
		rl_hdyx.setOnClickListener(this);
		rl_fxjl.setOnClickListener(this);
		rl_kffw.setOnClickListener(this);
		rl_gywm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Each case starts a new activity without finishing this one, so returning from it lands
		// back on this list.
		case R.id.rl_hdyx:
			Intent intentGame=new Intent(context,GamesActivity.class);
			startActivity(intentGame);
			break;
			
		case R.id.rl_fxjl:
			Intent intentShare=new Intent(context,ShareJiangliActivity.class);
			startActivity(intentShare);
			break;
			
		case R.id.rl_kffw:
			Intent intentKefu=new Intent(context,KeFuActivity.class);
			startActivity(intentKefu);
			break;
			
		case R.id.rl_gywm:
			Intent intentAbout=new Intent(context,AboutAsActivity.class);
			startActivity(intentAbout);
			break;

		default:
			break;
		}
	}
	
	// 退出
	private void showExitPop() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent ignores the root's layout params; the size comes from the
		// PopupWindow constructor below instead.
		View dialog_view = inflater.inflate(R.layout.pop_exit, null);

		LinearLayout ll_exit = (LinearLayout) dialog_view.findViewById(R.id.ll_exit);
		LinearLayout ly_pop_del = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_del);
		ll_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before finish, so it is not still attached when the
				// activity's window goes away.
				popWindow.dismiss();
				finish();
			}
		});
		ly_pop_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// Clearing the reference makes the next MENU press build a fresh popup through
				// showExitPop.
				popWindow = null;
			}
		});

		popWindow = new PopupWindow(dialog_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background drawable is what lets a PopupWindow react to outside touches and
		// be dismissed by them.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// An outside-tap dismissal does not clear popWindow, so MENU also checks whether it shows.
		popWindow.setOutsideTouchable(true);

		// The popup is anchored to the ly_alls view with bottom gravity and zero offsets, so it
		// sits along the bottom edge at full width.
		popWindow.showAtLocation((View) this.findViewById(R.id.ly_alls),
				Gravity.BOTTOM, 0, 0);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeatCount == 0 ignores the auto-repeat events sent while a key is held down,
		// so one press acts once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Starting the home launcher in a new task puts this activity in the background
			// instead of destroying it.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// This toggles the popup: MENU opens it when none exists or it is hidden, and a second
			// MENU closes it and drops the reference.
			if (popWindow == null || !popWindow.isShowing()) {
				showExitPop();
			} else {
				popWindow.dismiss();
				popWindow = null;
			}
			// return true即不再继续传递此事件
			return true;
		}
		// Keys other than BACK and MENU keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
