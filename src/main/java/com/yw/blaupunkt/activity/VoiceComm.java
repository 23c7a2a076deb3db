package com.yw.blaupunkt.activity;

import android.app.Activity;

public class VoiceComm extends Activity {
}
