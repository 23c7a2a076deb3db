/*
 * Registers a new account: the user enters a login name and the password twice, must tick the
 * agreement box before the register button works, and the click sends a "Register" request
 * carrying the name, password and time zone. The reply comes back through onResponse, which reads
 * its numeric state. On 1 it stores the login key, marks the login type as 0, optionally saves the
 * credentials and moves to AddId; other states only show a message. The back button returns to
 * Login and closes this screen.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;
import app.support.ServerRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUser extends Activity implements ResponseListener {
    private Button loginButton, registerButton;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private EditText loginNameEdit, passwordEdit, confirmPasswordEdit;// 账号，密码，密码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_register);

        loginNameEdit = (EditText) findViewById(R.id.editTextName);
        passwordEdit = (EditText) findViewById(R.id.editTextPsw);
        confirmPasswordEdit = (EditText) findViewById(R.id.editTextPsw2);
        // Each password field gets the default typeface and a PasswordTransformationMethod, so
        // typed characters are shown masked.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        loginButton = (Button) findViewById(R.id.button_backup);
        registerButton = (Button) findViewById(R.id.button_reg);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_agress);
        // The register button follows the box on every click: checked enables it with the btn1
        // background, unchecked disables it with btn1_pre. Its state before the first click comes
        // from the layout.
        findViewById(R.id.checkBox_agress).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreeCheckBox.isChecked()){
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundResource(R.drawable.btn1);
                }else{
                    registerButton.setEnabled(false);
                    registerButton.setBackgroundResource(R.drawable.btn1_pre);
                }
            }
        });
        String title = this.getResources().getString(R.string.how_text);
        agreementText = (TextView) findViewById(R.id.link_tv);
        // LinkMovementMethod is what makes links inside the HTML from how_text respond to taps;
        // without it they render but do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());    
        agreementText.setText(Html.fromHtml(title));

        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewUser.this, Login.class);
                startActivity(intent);
                // Calling finish() after starting Login keeps this screen off the back stack.
                NewUser.this.finish();
            }
        });

        findViewById(R.id.button_reg).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both values are trimmed before comparing, so "abc " and "abc" count as equal and
                // the trimmed form is what gets sent. Two empty fields also match, since there is
                // no length check here.
                if(!confirmPasswordEdit.getText().toString().trim().equals(
                        passwordEdit.getText().toString().trim())){
                    Toast.makeText(NewUser.this, R.string.password_no_correct, 3000).show();
                    return;  
                }
             
                 ServerRequest request = new ServerRequest(NewUser.this, 0, true, "Register");
                 HashMap<String, Object> params = new HashMap<String, Object>();
                 params.put("LoginName", loginNameEdit.getText().toString().trim());
                 params.put("Pass", passwordEdit.getText().toString().trim());  
                 params.put("GMT", AppSettings.getInstance(NewUser.this).getTimeZone());
                 request.setResponseListener(NewUser.this);
                 request.send(params);
            }
        });
    }

    @Override
    public void onResponse(String operationName, int requestCode, String jsonResponse) {
        try {
            JSONObject responseObject = new JSONObject(jsonResponse);
            int state = responseObject.getInt("state");
            if (state == 1) {
                // Credentials are written to settings only when remember-password is on, and they
                // are read again from the fields at reply time.
                if (AppSettings.getInstance(this).isRememberPassword()) {
                    AppSettings.getInstance(this).setSavedName(loginNameEdit.getText().toString().trim());
                    AppSettings.getInstance(this).setSavedPassword(passwordEdit.getText().toString().trim()); 
                }
                // When the reply carries key2018 it becomes the stored login key. Otherwise the
                // stored key is overwritten with an empty string, so no key from an earlier login
                // remains.
                if(responseObject.has("key2018")){// 2018数据处理
                    AppSettings.getInstance(this).setLoginKey(responseObject.getString("key2018"));
                }else{
                    AppSettings.getInstance(this).setLoginKey("");
                }
                // Login type 0 is the value Password checks to send UpdateUserPass for this
                // account rather than UpdateDevicePass.
                AppSettings.getInstance(this).setLoginType(0);
                Toast.makeText(this, R.string.loginsucess, 3000).show();
                Intent intent = new Intent();
                intent.setClass(NewUser.this, AddId.class);
                startActivity(intent);
                NewUser.this.finish();
            } else if (state == 0) {
                Toast.makeText(this, R.string.username_exist, 3000).show();
            } else if (state == -1) {
                Toast.makeText(this, R.string.operator_fail, 3000).show();
            } else if (state == -2) {
                Toast.makeText(this, R.string.password_no1, 3000).show();
            } else if (state == -3) {
                Toast.makeText(this, R.string.wangluo_cuwu, 3000).show();
            }
            // This runs after every state branch, not just success. A missing or non-integer id
            // makes getInt throw into the catch below.
            AppSettings.getInstance(this).setUserId(responseObject.getInt("id")); 
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.regitering_error, 3000).show();
        }
    }
}
