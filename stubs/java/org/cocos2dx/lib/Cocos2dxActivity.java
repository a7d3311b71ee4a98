// Stand-in for the cocos2d-x engine's activity: a plain Activity with nothing of the engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("cocos2dx", "onCreate: the engine stand-in draws nothing");
	}
}
