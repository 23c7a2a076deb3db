package com.yw.blaupunkt.activity;

import android.app.Activity;

public class Main extends Activity {
}
