package com.yw.blaupunkt.activity;

import android.app.Activity;

public class Love extends Activity {
}
