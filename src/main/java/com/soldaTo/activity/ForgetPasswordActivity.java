/*
 * Lets a user enter an email address and submit it to the forgot-password endpoint. The button
 * handler rejects empty input with a toast; otherwise it shows a loading dialog, puts the address
 * into the inherited map and starts an AsyncHttpReq, which reports back through handler as
 * HTTP_REQ_RESULT. The handler dismisses the dialog and shows a success toast only when the
 * request succeeded and isSuccess accepts the response body.
 */
package com.soldaTo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldaTo.base.BaseActivity;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

public class ForgetPasswordActivity extends BaseActivity {
	
	private EditText textEmail;
	private Button btnDetermine = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.forget_password_activity);
		findViews();
	}

	public void findViews() {
		getTitleViews();
		textTitle.setText("忘记密码");
    	linearMore.setVisibility(View.GONE);
		btnDetermine = (Button) findViewById(R.id.btnDetermine);
		textEmail = (EditText) findViewById(R.id.textEmail);
		btnDetermine.setOnClickListener(btnDetermineClickListener);
		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }
    
    ////////////////////////////////////元素控件相应事件//////////////////////////////////////////
    View.OnClickListener btnDetermineClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an empty field is rejected; the address format is not checked here.
			if(textEmail.getText().toString().equals("")){
				ToastUtils.showToast("请输入邮箱地址!");
			}else{
				LoadingDialog.showDialog(null, "提交中...", ForgetPasswordActivity.this);
				map.put("email", textEmail.getText().toString());
				new AsyncHttpReq(handler,map,HttpUtils.UrlAddress.FORGET_PASSWORD,"GET").execute("");
			}
		}
	};
    
    Handler handler = new Handler() {
		Bundle bundle;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_REQ_RESULT:
				LoadingDialog.cancelDialog();
				bundle = msg.getData();
				// When the request fails or isSuccess rejects the body, the dialog is closed and
				// nothing else is shown from this method.
				if (bundle != null && bundle.getString("req_state").equals("success")) {
					String resReq = bundle.getString("req_msg");
					if(isSuccess(resReq)){
						ToastUtils.showToast("申请成功!请查看电子邮箱");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
    };
}
