/*
 * Collects a user name and password, posts them to the USER_LOGIN endpoint and, on a successful
 * reply, stores the returned account fields through LoginAccount before closing. Requests run in
 * AsyncHttpReq and report back to the handler as HTTP_REQ_RESULT. Message 1 is the one path that
 * finishes the screen, used both after a login reply and when registration returns a logged-in
 * result. The register screen is started for result with request code 100, and the forgot-password
 * screen is started without a result.
 */
package com.soldaTo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.base.BaseActivity;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText textUserName;
	private EditText textPassword;
	private Button btnLogin;
	private Button btnRegister;
	private TextView textWangJiMiMa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.login);
		findViews();
	}

	public void findViews() {
		textUserName = (EditText) findViewById(R.id.textUserName);
		textPassword = (EditText) findViewById(R.id.textPassword);
		textWangJiMiMa = (TextView) findViewById(R.id.textWangJiMiMa);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		textWangJiMiMa.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnLogin:// 登录
			// Fields are checked one at a time, so only the first empty value is reported and no
			// request is sent.
			if (textUserName.getText().toString().equals("")) {
				ToastUtils.showToast("请输入用户名!");
			} else if (textPassword.getText().toString().equals("")) {
				ToastUtils.showToast("请输入密码!");
			} else {
				LoadingDialog.showDialog(null, "登录中...", this);
				// map is not declared in this class; username and password are put into it and the
				// request is built from it.
				map.put("username", textUserName.getText().toString());
				map.put("password", textPassword.getText().toString());
				new AsyncHttpReq(handler, map, HttpUtils.UrlAddress.USER_LOGIN, "POST").execute("");
			}
			break;
		case R.id.textWangJiMiMa:// 找回密码
			Intent forgetIntent = new Intent();
			forgetIntent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(forgetIntent);
			break;
		case R.id.btnRegister:// 注册
			Intent in = new Intent();
			in.setClass(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(in, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 100 is read; a true loginRes closes this screen
		// through message 1 without calling the server.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			boolean loginRes = data.getExtras().getBoolean("loginRes");
			if (loginRes) {
				handler.sendEmptyMessage(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_REQ_RESULT:// 登录返回
				// The dialog is closed before any check, so it goes away on failure replies as
				// well.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// A non-success req_state or a failed isSuccess check leaves the screen open
					// with no message.
					if (bundle.getString("req_state").equals("success")) {
						String json = bundle.getString("req_msg");
						if (isSuccess(json)) {
							try {
								JSONObject jsonObj = new JSONObject(json);
								// The account sits under data and is parsed a second time; uid,
								// token, mobile and email must all be present, or getString throws
								// and the error toast shows.
								json = jsonObj.getString("data");
								JSONObject obj = new JSONObject(json);
								map.put("uid", obj.getString("uid"));
								map.put("token", obj.getString("token"));
								map.put("mobile", obj.getString("mobile"));
								map.put("email", obj.getString("email"));
								// The account fields are saved before message 1 is posted, so they
								// are stored by the time the screen closes.
								LoginAccount.getInstance().saveLoginInfo(map, LoginActivity.this);
								ToastUtils.showToast("登录成功!");
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								ToastUtils.showToast("登录出错!"+e.getMessage());
							}
						}
					}
				}
				break;
			case 1:
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};
}
