/*
 * Edits a device's phone book of ten name and number pairs. onCreate asks the server for the
 * device settings. On state 0, onResponse binds the ten field pairs and fills them from the phb
 * string, whose entries are separated by '-' and each hold a name and a number separated by ','.
 * Confirm writes the fields back in the same format and returns the result to the caller as the
 * "dhbs" extra with RESULT_OK; back closes without setting a result.
 */
package com.yw.blaupunkt.activity;

import android.app.Activity;
import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBook extends Activity implements ResponseListener {
    /**
     * This array runs parallel to nameEditIds: index i holds the number field of pair i, and
     * nameEditIds[i] holds its name field. Both arrays need ten ids to match the arrays built in
     * onResponse.
     */
    private int[] editTextIds = { R.id.editText_phone_a, R.id.editText_phone_b, R.id.editText_phone_c,
            R.id.editText_phone_d, R.id.editText_phone_e, R.id.editText_phone_f, R.id.editText_phone_g,
            R.id.editText_phone_h, R.id.editText_phone_i, R.id.editText_phone_j };
    
    private int[] nameEditIds = { R.id.editText_phone_a_a, R.id.editText_phone_b_b, R.id.editText_phone_c_c,
            R.id.editText_phone_d_d, R.id.editText_phone_e_e, R.id.editText_phone_f_f, R.id.editText_phone_g_g,
            R.id.editText_phone_h_h, R.id.editText_phone_i_i, R.id.editText_phone_j_j };
    private EditText[] editTexts, nameEdits;
    private String phoneBookText;
   
    private void saveEntries() {
        String entry = "";
        // The fields exist only once the device's phone book has been read.
        if (editTexts == null) return;
        for(int i = 0;i<editTexts.length;i++){
            // Example: if the first pair holds name "Mum" and number "123" and the other nine
            // pairs are empty, the result is "Mum,123" followed by nine "-," pieces. No "-"
            // follows the last pair.
            entry +=   nameEdits[i].getText().toString() + ","+editTexts[i].getText().toString();  
            if(i<editTexts.length-1)
                entry += "-";
        }
        Intent intent = new Intent();
        intent.putExtra("dhbs", entry);
        setResult(RESULT_OK, intent);
        finish();
    }

    //获取电话簿
    private void requestDeviceInfo() {
        ServerRequest request = new ServerRequest(PhoneBook.this, 1,(String) getResources().getText(R.string.return_read_data), "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
        request.setResponseListener(this);
        request.send(params);
    }
    
    @Override
    public void onResponse(String operationName, int requestCode, String jsonResponse){
        if(requestCode==1){
            try {
                JSONObject responseObject = new JSONObject(jsonResponse);
                int state = responseObject.getInt("state");
                // State 0 is success here. For any other state the field arrays stay null, so
                // confirm does nothing.
                if (state == 0) {
                    phoneBookText = responseObject.getString("phb");
                    // A phb of four characters or fewer leaves phoneBookEntries null, so every
                    // field stays blank.
                    if(phoneBookText!=null && phoneBookText.length()>4){
                        phoneBookEntries = phoneBookText.split("-");
                    }
                    editTexts = new EditText[10];
                    nameEdits = new EditText[10];
                    for (int i = 0; i < editTexts.length; i++) {
                        editTexts[i] = (EditText) findViewById(editTextIds[i]);
                        // Hints are numbered from 1: the first number field shows the stb_yunxuzhi
                        // text followed by "1".
                        editTexts[i].setHint(this.getResources().getString(R.string.stb_yunxuzhi)+(i+1));
                        nameEdits[i] = (EditText) findViewById(nameEditIds[i]);
                        
                        if(phoneBookEntries!=null && i<phoneBookEntries.length){
                            // An entry without a comma leaves both fields blank. split drops
                            // trailing empty strings, so "Mum," fills only the name, while ",123"
                            // gives an empty name and the number 123.
                            if(phoneBookEntries[i].indexOf(',')>=0){
                                String[] mobileNames = phoneBookEntries[i].split(",");
                                if(mobileNames!=null&&mobileNames.length>=1){
                                     nameEdits[i].setText(mobileNames[0]);
                                }
                                if(mobileNames!=null&&mobileNames.length>=2){
                                    editTexts[i].setText(mobileNames[1]);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.getdataerror, 3000).show();
            }
        }
    }

    /**
     * Holds the entries split from the phb string; it stays null until a state-0 reply with a long
     * enough phb arrives.
     */
    String[] phoneBookEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The request goes out before the layout is set; the fields are looked up only in
        // onResponse.
        requestDeviceInfo();
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_phone_book);
      
        findViewById(R.id.button_backup).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no setResult here, so the caller receives no "dhbs" extra.
                PhoneBook.this.finish();
            }

        });

        findViewById(R.id.button_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEntries();
            }
        });

    }

}
