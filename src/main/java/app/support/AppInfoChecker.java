/*
 * Asks a remote app-info service about this install, then shows whatever the reply calls for: a
 * notice dialog, a full-screen image ad, or nothing. requestAppInfo builds the request fields from
 * the package version, the default locale and the device brand and model, then sends them. The
 * response listener parses the reply as JSON and branches on its "state" value. In the notice
 * dialog a button can open the reply's "URL" and keep the dialog up, or end the process. The image
 * ad runs in a FullScreenDialog with a countdown and skip button chosen by the reply's "Type".
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yw.blaupunkt.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoChecker {

    private Activity activity;

    private SharedPreferences preferences;

    /**
     * Shared loader from ImageLoader.getInstance; it fetches the ad picture into its ImageView in
     * the state 2 branch.
     */
    private ImageLoader imageLoader;

    public AppInfoChecker(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.imageLoader = ImageLoader.getInstance(activity);
    }

    /**
     * Reads versionName from the PackageManager entry for this package. Any lookup failure is
     * printed and an empty string is returned, so the request below still sends.
     */
    public String getVersionName()
    {
        String versionName = "";
        try{
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
                    .versionName;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return versionName;
    }

    public void requestAppInfo(String loginName) {
        // The reply arrives through the ResponseListener set below, so nothing here waits for the
        // result.
        ServerRequest appInfoRequest = new ServerRequest(activity, "https://api2.appinfo.example/AppService.asmx",
                0, false, "GetAppInfo");

        HashMap<String, Object> paramsMap = new HashMap<String,Object>();
        paramsMap.put("AppType", "android");
        paramsMap.put("AppName", activity.getResources().getString(R.string.app_name));
        paramsMap.put("AppUrl", "https://www.tracking.example:8081/OpenAPIV3.asmx");
        paramsMap.put("AppVersion", getVersionName());
        // Locale.toString joins language and country with an underscore, for example "en_US".
        paramsMap.put("Language", Locale.getDefault().toString());
        paramsMap.put("LoginName", loginName);
        // Brand and model joined by one space, for example "Acme X1".
        paramsMap.put("PhoneInfo", Build.BRAND + " " + Build.MODEL);
        appInfoRequest.setResponseListener(new ServerRequest.ResponseListener() {
            @Override
            public void onResponse(String method, int requestCode, final String result) {

                // A null or empty reply means no dialog or ad is shown at all.
                if((result != null) && result.length() > 0)
                {
                    try {
                        final JSONObject json = new JSONObject(result);
                        // Only states 1 (notice dialog) and 2 (full-screen ad) do anything; any
                        // other value falls through silently.
                        int state = json.getInt("state");
                        if(state == 1)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(json.getString("Msg"));
                            builder.setTitle(R.string.appdialog_title);
                            // IsCancel 1 gives two buttons: OK opens the URL, Cancel ends the
                            // process. Any other value gives a single button that only opens the
                            // URL, so the user cannot get past the dialog.
                            if(json.getInt("IsCancel") == 1)
                            {
                                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            // Looks the field up on the superclass of the dialog's
                                            // runtime class, which for android.app.AlertDialog is
                                            // Dialog. Clearing the flag makes the dismiss that
                                            // follows a button click return early, so the dialog
                                            // stays up after the browser opens.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            // 设置mShowing值，欺骗android系统
                                            field.set(dialog, false);
                                            try
                                            {
                                                Intent intent = new Intent();
                                                intent.setData(Uri.parse(json.getString("URL")));
                                                intent.setAction(Intent.ACTION_VIEW);
                                                // Starts an ACTION_VIEW intent for the reply's
                                                // "URL". A missing key is caught just below; a
                                                // failure to start the intent is caught by the outer
                                                // handler.
                                                activity.startActivity(intent);
                                            }catch(JSONException ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            // Sets the flag back to true so the dismiss on the
                                            // next line really closes the dialog, even after an
                                            // earlier OK press cleared it.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            // 设置mShowing值，欺骗android系统
                                            field.set(dialog, true);
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }

                                        // After the dismiss the process exits with status 1, so
                                        // the app closes rather than continuing past the notice.
                                        dialog.dismiss();
                                        System.exit(1);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            }else{
                                // Single-button variant. The button sits in the negative slot but
                                // carries the OK label and behaves exactly like the OK button
                                // above.
                                builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try{
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            // 设置mShowing值，欺骗android系统
                                            field.set(dialog, false);
                                            try
                                            {
                                                Intent intent = new Intent();
                                                intent.setData(Uri.parse(json.getString("URL")));
                                                intent.setAction(Intent.ACTION_VIEW);
                                                activity.startActivity(intent);
                                            }catch(JSONException ex)
                                            {
                                                ex.printStackTrace();
                                            }

                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            AlertDialog versionDialog = builder.create();

                            // Not cancelable, so Back and taps outside the dialog do not close it;
                            // only the buttons act.
                            versionDialog.setCancelable(false);

                            versionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning true consumes the search key so it cannot act
                                    // while the dialog is up; every other key is passed on.
                                    if(keyCode == KeyEvent.KEYCODE_SEARCH)
                                        return true;
                                    return false;
                                }
                            });
                            versionDialog.show();
                        }else if(state == 2)
                        {
                            // State 2: a full-screen ad whose picture, timing and skip rule all
                            // come from the reply's "Pic", "Seconds", "Type" and "URL" fields.
                            final FullScreenDialog fullScreenDialog = new FullScreenDialog(activity);
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            View contentView = inflater.inflate(R.layout.app_full_ad_layout, null);
                            final ImageView adImage = contentView.findViewById(R.id.image_ad);
                            final Button countDown = contentView.findViewById(R.id.buttonCountDown);
                            // show() comes before setContentView because AlertDialog installs its
                            // own layout on first show. Content set earlier would be replaced by
                            // that layout.
                            fullScreenDialog.show();
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            int width = display.getWidth();
                            int height = display.getHeight();
                            // Sized to the full display and passed to setContentView below, so the
                            // ad view fills the screen.
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
                            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Loads the ad picture from the URL in "Pic" into the image, which
                            // FIT_XY stretches to fill the view.
                            imageLoader.loadImage(adImage, json.getString("Pic"), 0);
                            // Type 0 counts down with the button disabled, 1 counts down with an
                            // active skip button, and 2 shows a skip button with no timer. Any
                            // other value leaves the button enabled with its layout text and no
                            // timer.
                            final int canskip = json.getInt("Type");
                            int countTime = json.getInt("Seconds");
                            // Any click on the button closes the ad. In type 0 it is disabled, so
                            // only the timer can close it.
                            countDown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fullScreenDialog.cancel();
                                }
                            });
                            if(canskip == 0)
                            {
                                countDown.setEnabled(false);
                                // Seconds is turned into milliseconds with a one-second tick. For
                                // example, 5 gives 5000 ms, and a tick with 4300 ms left shows
                                // "4秒" because the division truncates. When the time runs out,
                                // onFinish closes the ad.
                                CountDownTimer countDownTimer = new CountDownTimer(countTime * 1000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        countDown.setText(((millisUntilFinished / 1000) + "秒"));
                                    }

                                    public void onFinish() {
                                        fullScreenDialog.cancel();
                                    }
                                };
                                countDownTimer.start();
                            }else if(canskip == 1)
                            {
                                // Same timing as type 0, but the button stays enabled and reads
                                // "跳过" above the remaining seconds, so the user can skip early.
                                CountDownTimer countDownTimer = new CountDownTimer(countTime * 1000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        countDown.setText("跳过\r\n" + (millisUntilFinished / 1000) + "秒");
                                    }

                                    public void onFinish() {
                                        fullScreenDialog.cancel();
                                    }
                                };
                                countDownTimer.start();
                            }else if(canskip == 2)
                            {
                                // No timer here, so the ad stays until the user taps skip or the
                                // picture.
                                countDown.setText("跳过");
                            }
                            // Replaces the alert layout with the ad view at the full display size
                            // computed above.
                            fullScreenDialog.setContentView(contentView, lp);
                            adImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the picture opens the reply's "URL" and then closes
                                    // the ad. A missing "URL" only skips the browser; the ad still
                                    // closes.
                                    Intent intent = new Intent();
                                    try
                                    {
                                        intent.setData(Uri.parse(json.getString("URL")));
                                        intent.setAction(Intent.ACTION_VIEW);
                                        activity.startActivity(intent);
                                    }catch(JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    fullScreenDialog.cancel();

                                }
                            });
                        }

                    } catch (JSONException e1) {
                        // Any missing or mistyped field throws out of the branch; the error is
                        // only printed. In state 2 the ad may already be showing when this
                        // happens.
                        e1.printStackTrace();
                    }

                }
            }
        });
        // Sends the request; the reply is handled later by the listener above.
        appInfoRequest.send(paramsMap);
    }

    /**
     * Dialog used for the full-screen ad, styled with ThemeDialog. It is an inner class, so each
     * instance keeps a reference to its AppInfoChecker.
     */
    public class FullScreenDialog extends AlertDialog{

        public FullScreenDialog(@NonNull Context context) {
            super(context, R.style.ThemeDialog);
        }
        @Override
        public void show() {
            // The window attributes are changed only after super.show(), once the window is set
            // up. The window is then pinned to the bottom edge at full width and content height,
            // with the decor padding removed.
            super.show();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0,0,0,0);
            getWindow().setAttributes(layoutParams);
        }
    }

}
