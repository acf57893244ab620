/*
 * Runs the first-launch guide. If the stored first flag already holds "first", it forwards to
 * SplashActivity and finishes. Otherwise GuideContoler shows two image pages and a last custom
 * page. Tapping that page's enter button stores first-run defaults, opens the main screen and
 * closes the guide.
 */
package com.dalvilix.mybus.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.guide.GuideContoler;
import com.dalvilix.mybus.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class WelcomeActivity extends Activity {
	private static final String TAG = "welcomeActivity";
	private LinearLayout layout_container = null;
	private ViewPager viewPager_welcome;
	private int[] imgId = new int[] { R.drawable.wel_1, R.drawable.wel_2,R.drawable.wel_3 };
	private ImageView[] dots = null;
	private List<View> list = null;	
	private static boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
	
		// A stored value of "first" means the guide was completed before, so this launch goes to
		// the splash screen instead.
		if (SPUtil.get(this, "first").equals("first")) {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
		
		initViewPager();
	}

	private void initViewPager() {
		// Builds the guide from two image pages plus one inflated layout, three pages in all. The
		// third page uses wel_3 as its background.
		GuideContoler contoler = new GuideContoler(this);
		//添加需要引导的页面.
		 int imgIds[] = new int[]{
			R.drawable.wel_1,
			R.drawable.wel_2,
		};
		//最后一页使用自定义布局.
		View pagefour = LayoutInflater.from(this).inflate(R.layout.pager_four, null);
		RelativeLayout rl_last = (RelativeLayout)pagefour.findViewById(R.id.rl_last);
		rl_last.setBackgroundResource(R.drawable.wel_3);
		//初始化引导页.
		contoler.init(imgIds,pagefour);
	}


	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.bt_into: // 进入应用
			Log.i(TAG, "==WELCOME");
			// Marks the guide as done so onCreate skips it next time. It also seeds the default
			// city (id 1, 北京) and resets logintime to 0.
			SPUtil.set(this, "first", "first"); // 设置第一次进入
			SPUtil.set(this, "cityid", "1");
			SPUtil.set(this, "city", "北京");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			SPUtil.set(this, "logintime", "0");
			// Stores the current time in yyyy-MM-dd HH:mm:ss form as the login date.
			SPUtil.set(this, "logindate", sdf.format(new Date()).toString());	
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, SuperMainActivity.class);

			startActivity(intent);
			// finish() takes the guide off the back stack, so Back from the main screen does not
			// return to it.
			finish();
			
			break;
		}
	}
}
