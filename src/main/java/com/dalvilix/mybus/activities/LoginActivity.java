/*
 * Login screen. It fills in the last stored username, checks the input when the login button is
 * tapped, and posts the credentials together with two stored push ids and a device type. On
 * success it copies the returned user fields into SPUtil storage, turns the gender code into
 * display text and closes. The right header button opens registration, and the "forgot password"
 * text opens FindPwdActivity. loginTime keeps a login counter and timestamp in the same storage,
 * but nothing shown here calls it.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录
 * @ClassName: LoginActivity
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private Context context;
    private LinearLayout ll_back2;
    private TextView tv_title2;
    /**
     * Shows the registration drawable set in onCreate; a tap opens RegisterYzmActivity.
     */
    private TextView btn_right2;// 标题右侧按钮

    private EditText et_username;// 用户名
    private EditText et_pwd;// 密码
    private Button btn_login;// 登录
    private TextView tv_wang;// 忘记密码
    private DialogTools dialogTools;

    private int isShow = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
        tv_title2.setText("登录");
        btn_right2.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.zhuce2));
        btn_right2.setVisibility(View.VISIBLE);
        ll_back2.setVisibility(View.VISIBLE);
        // Reads the key that a successful login writes, so the field shows the username the server
        // returned the last time.
        String name = SPUtil.get(this, "username");
        et_username.setText(name);
    };

    /**
     * 初始化View
     */
    private void initView() {
        context = this;
        dialogTools = new DialogTools();
        ll_back2 = (LinearLayout) findViewById(R.id.ll_back2);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        btn_right2 = (TextView) findViewById(R.id.btn_right2);

        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_wang = (TextView) findViewById(R.id.tv_wang);
    }

    /**
     * 添加监听
     */
    private void setListener() {
        ll_back2.setOnClickListener(this);
        btn_right2.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_wang.setOnClickListener(this);
    }

    private void natework(String username, String pwd

    ) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
            RequestParams params = new RequestParams();
            params.addBodyParameter("username", username);
            params.addBodyParameter("password", pwd);
            //baidu_id
            params.addBodyParameter("baidu_id", SPUtil.get(context, "baiduId"));
            //channel_id
            params.addBodyParameter("channel_id", SPUtil.get(context, "channelId"));
            //设备类型
            params.addBodyParameter("device_type", StaticValues.LoginType);
            
            // Logs both stored ids at error level, joined by a marker string, under the tag
            // "baiduId".
            Log.e("baiduId", SPUtil.get(context, "baiduId")+"-++++++++++++++++++++++++++++++++"+SPUtil.get(context, "channelId"));
            
            http.send(HttpRequest.HttpMethod.POST, URLUtil.Login(), params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if(responseInfo != null){
                                try {
                                    com.alibaba.fastjson.JSONObject oJsonObject = JSONObject
                                            .parseObject(responseInfo.result);
                                    // A missing "success" key unboxes a null Boolean and throws,
                                    // so the user sees the unknown-error toast.
                                    if(oJsonObject.getBoolean("success")){
                                        JSONObject jsonObjectUser = oJsonObject.getJSONObject("usermap");
                                        // Each usermap field is saved under its own key, and other
                                        // screens read those keys; a field missing from the
                                        // response is stored as whatever getString returns for it,
                                        // which is null.
                                        SPUtil.set(context, "userId", jsonObjectUser.getString("id"));
                                        SPUtil.set(context, "username", jsonObjectUser.getString("username"));
                                        SPUtil.set(context, "real_name", jsonObjectUser.getString("real_name"));
                                        SPUtil.set(context, "et_address", jsonObjectUser.getString("address"));
                                        SPUtil.set(context, "et_email", jsonObjectUser.getString("email"));
                                        SPUtil.set(context, "loginkey", jsonObjectUser.getString("loginkey"));
                                        SPUtil.set(context, "user_pic", jsonObjectUser.getString("user_pic"));

                                        // Codes "1", "2" and "3" map to male, female and private;
                                        // any other or empty code writes nothing, so the value
                                        // from an earlier login stays.
                                        String sexstr = jsonObjectUser.getString("gender");
                                        if (sexstr != null && !sexstr.equals("")) {
                                            if (sexstr.equals("3")) {
                                                SPUtil.set(context, "tv_sex", "保密");
                                            } else if (sexstr.equals("1")) {
                                                SPUtil.set(context, "tv_sex", "男士");
                                            } else if (sexstr.equals("2")) {
                                                SPUtil.set(context, "tv_sex", "女士");
                                            }
                                        }
                                        // finish only marks the activity to close, so
                                        // dismissDialog below still runs in this callback.
                                        finish();
                                    }else{
                                        Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    dialogTools.dismissDialog();
                                } catch (Exception e) {
                                    dialogTools.dismissDialog();
                                    Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStart() {
                            dialogTools.showDialog(context);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On a failed request the user stays on this screen with the fields
                            // unchanged, so they can try again.
                            StaticValues.errorToast(LoginActivity.this, error);
                            dialogTools.dismissDialog();
                        }
                    });
        }
    }

    private void loginTime(

    ) {
        // Integer.parseInt throws NumberFormatException if the stored "logintime" is missing or
        // not a number.
        int logintime = Integer.parseInt(SPUtil.get(this, "logintime"));
        SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The counter stops at 3, e.g. a stored 2 becomes 3 with a new timestamp, and a stored 3
        // changes nothing.
        if (logintime < 3) {
            String d2 = sdf.format(new Date());
            logintime = logintime + 1;
            SPUtil.set(this, "logintime", logintime + "");
            SPUtil.set(this, "logindate", d2.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back2:
            finish();
            break;
        case R.id.btn_right2:
            // 注册
            Intent intentZc = new Intent(context, RegisterYzmActivity.class);
            // The login screen stays on the back stack under registration, so pressing back
            // returns here.
            startActivity(intentZc);
            break;
        case R.id.btn_login:
            // The username is trimmed and the password is not, so spaces in the password count
            // toward its length and are passed to FormatTools.isPwd.
            String username = et_username.getText().toString().trim();
            String pwd = et_pwd.getText().toString();

            // Each failed check shows its own toast and breaks out of the case, so only the first
            // problem is reported and no request is sent.
            if (username.equals("")) {
                Toast.makeText(context, "请输入用户名！", Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            if (pwd.equals("")) {
                Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
                break;
            }
            // Length must be 6 to 16 inclusive, e.g. 5 or 17 characters are refused and 6 is
            // accepted.
            if (pwd.length() < 6 || pwd.length() > 16) {
                Toast.makeText(context, "密码长度为6-16位", Toast.LENGTH_SHORT).show();
                break;
            }
            // Character rules live in FormatTools.isPwd; a password passes only if it has the
            // right length and isPwd accepts it.
            if (!FormatTools.isPwd(pwd)) {
                Toast.makeText(context, "密码包含非法字符", Toast.LENGTH_SHORT).show();
                break;
            }
            // 登录
            natework(username, pwd);
            break;
        case R.id.tv_wang:
            // Opens password recovery on top of this screen without closing it.
            Intent intentFp = new Intent(context, FindPwdActivity.class);
            startActivity(intentFp);
            break;
        default:
            break;
        }
    }
}
