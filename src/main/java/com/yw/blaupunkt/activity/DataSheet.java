package com.yw.blaupunkt.activity;

import android.app.Activity;

public class DataSheet extends Activity {
}
