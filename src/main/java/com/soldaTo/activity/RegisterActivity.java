/*
 * Collects username, password, email and phone and posts them as a registration request. On a
 * successful reply it stores the returned uid and token as the login session. The click listener
 * validates the fields and sends them through AsyncHttpReq, and the reply comes back to the
 * handler as an HTTP_REQ_RESULT message. Both use the inherited map, so the saved login info holds
 * the four form fields plus uid and token.
 */
package com.soldaTo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.base.BaseActivity;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

import org.json.JSONObject;

/**
 * 会员注册
 */
public class RegisterActivity extends BaseActivity {

	private Button btnRegister = null;
	private EditText textUserName,textPassword,textEmail,textPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register);
		findViews();
	}
	
	public void findViews(){
		getTitleViews();
		textTitle.setText("会员注册");
		linearMore.setVisibility(View.GONE);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		textUserName =(EditText) findViewById(R.id.textUserName); 
		textPassword =(EditText) findViewById(R.id.textPassword);
		textEmail =(EditText) findViewById(R.id.textEmail);
		textPhone =(EditText) findViewById(R.id.textPhone);
		btnRegister.setOnClickListener(registerClickListener);
		linearBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	View.OnClickListener registerClickListener = new View.OnClickListener() { 
		
		public void onClick(View arg0) {
			// Fields are checked in screen order and only the first empty one is reported; the
			// test is for an exactly empty string, so a value of only spaces counts as input.
			if(textUserName.getText().toString().equals("")){
				ToastUtils.showToast("请输入用户名!");
			}else if(textPassword.getText().toString().equals("")){
				ToastUtils.showToast("请输入登录密码!");
			}else if(textEmail.getText().toString().equals("")){
				ToastUtils.showToast("请输入邮箱!");
			}else if(textPhone.getText().toString().equals("")){
				ToastUtils.showToast("请输入手机号!");
			}else{
				// The loading dialog stays up until the handler receives the request result.
				LoadingDialog.showDialog(null, "注册中...", RegisterActivity.this);
				map.put("username", textUserName.getText().toString());
				map.put("password", textPassword.getText().toString());
				map.put("email", textEmail.getText().toString());
				map.put("mobile", textPhone.getText().toString());
				new AsyncHttpReq(handler, map, HttpUtils.UrlAddress.REGISTER_USER, "POST").execute("");
			}
		}	
	};
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case HTTP_REQ_RESULT:
				// Dismissed on every result before it is checked, so an unsuccessful reply does
				// not leave the dialog showing.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if(bundle!=null){
					if(bundle.getString("req_state").equals("success")){
						String str = bundle.getString("req_msg");
						if(isSuccess(str)){
							try {
								JSONObject object = new JSONObject(str);
								// "data" is read as a string and parsed again, so it is accepted
								// whether the server sends it as a nested object or as JSON text.
								JSONObject dataObj = new JSONObject(object.getString("data"));
								map.put("uid", dataObj.getString("uid"));
								map.put("token", dataObj.getString("token"));
								LoginAccount.getInstance().saveLoginInfo(map, RegisterActivity.this);
								ToastUtils.showToast("注册成功!");
								Intent intent =  new Intent();
								// The caller receives RESULT_OK with loginRes set to true and can
								// treat the user as logged in.
								intent.putExtra("loginRes", true);
								setResult(RESULT_OK, intent);
								RegisterActivity.this.finish();
							} catch (Exception e) {
								ToastUtils.showToast("注册出错!"+e.getMessage());
							}
						}
					}	
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
