/*
 * Changes a password after four local checks: the old password is not empty, the new password is
 * not empty, the new password has at least six characters after trimming, and the confirmation
 * equals the new one. The stored login type picks the target: 0 sends UpdateUserPass with the
 * saved user id, and any other value sends UpdateDevicePass with the selected device id.
 * onResponse treats the reply as a bare number where 1 means success. On success it refreshes the
 * saved password if remember-password is on and closes the screen.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import app.support.AppSettings;
import app.support.ServerRequest;
import app.support.ServerRequest.ResponseListener;

import java.util.HashMap;

public class Password extends Activity implements ResponseListener {
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_password);

        oldPasswordEdit = (EditText) findViewById(R.id.editText_oldPsw);
        newPasswordEdit = (EditText) findViewById(R.id.editText_newPsw);
        confirmPasswordEdit = (EditText) findViewById(R.id.editText_confrimPsw);

        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Password.this.finish();
            }
        });

        findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each click shows at
                // most one toast.
                if (oldPasswordEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.oldpsw_no_empty, 3000).show();
                    return;
                }

                if (newPasswordEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.new_psw, 3000).show();
                    return;
                }

                // This check is reached only for non-empty input, so it catches 1 to 5 characters:
                // "abc  " trims to "abc", which has length 3 and is rejected.
                if (newPasswordEdit.getText().toString().trim().length() < 6) {
                    Toast.makeText(Password.this, R.string.new_psw2, 3000).show();
                    return;
                }
                if (!confirmPasswordEdit.getText().toString().trim()
                        .equals(newPasswordEdit.getText().toString().trim())) {
                    Toast.makeText(Password.this, R.string.password_no_correct, 3000).show();
                    return;
                }

                // Type 0 is what NewUser stores after registering an account; other values send
                // the change to the selected device instead.
                if (AppSettings.getInstance(Password.this).getLoginType() == 0) {
                    ServerRequest request = new ServerRequest(Password.this, 0, true,
                            "UpdateUserPass");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("UserID", AppSettings.getInstance(Password.this).getUserId());
                    params.put("OldPass", oldPasswordEdit.getText().toString().trim());
                    params.put("NewPass", newPasswordEdit.getText().toString().trim());
                    request.setResponseListener(Password.this);
                    request.send(params);

                } else {
                    ServerRequest request = new ServerRequest(Password.this, 0,
                            true, "UpdateDevicePass");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("DeviceID", AppSettings.getInstance(Password.this).getSelectedDeviceId());
                    params.put("OldPass", oldPasswordEdit.getText().toString().trim());
                    params.put("NewPass", newPasswordEdit.getText().toString().trim());
                    request.setResponseListener(Password.this);
                    request.send(params);
                }
            }
        });
    }

    @Override
    public void onResponse(String operationName, int requestCode, String jsonResponse) {
        // Unlike the other screens, this reply is parsed as a plain integer rather than as JSON.
        // Any value other than 1 counts as failure, and the screen stays open.
        if (Integer.parseInt(jsonResponse) == 1) {
            if (AppSettings.getInstance(this).isRememberPassword()) {
                // Only the saved password is replaced; the saved login name is left as it was.
                AppSettings.getInstance(this).setSavedPassword(newPasswordEdit.getText().toString().trim());
            }
            Toast.makeText(this, R.string.modify_success, 3000).show();
            finish();
        } else {
            Toast.makeText(this, R.string.modfiy_fail, 3000).show();
        }
    }

}
