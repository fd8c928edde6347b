/*
 * Test screen that starts the SDK in story mode and wires its one button to goCrash. goCrash picks
 * at random whether and how to crash the app, so crash capture can be checked.
 */
package com.oblalor.gatsdk.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oblalor.gatsdk.GatSDK;
import com.oblalor.gatsdk.GatSDKConfig;

import java.util.Random;

public class TestActivity extends Activity {
	Button btn_click;
	Application mapplication;
	Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testmain);

		btn_click = (Button) this.findViewById(R.id.clickme);
		mapplication = this.getApplication();
		mcontext = this;
		
		//初始化SDK
		GatSDK.init(mapplication,GatSDKConfig.APP_STORY);//story,integrate,gray,online,monkey(and story_100000 ...)
		//监听点击方法
		btn_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goCrash();// 点我，触发crash！
			}
		});
	}


	protected void goCrash() {
		// 点我，触发crash！
		Random rand = new Random();
		// nextInt(5) yields 0 to 4. Values 1 to 4 each throw (null pointer, array index, number
		// format, divide by zero), and 0 falls to default, so about one click in five returns
		// normally.
		switch (rand.nextInt(5)) {
		case 1:
			Killer.nullPoint();
			break;
		case 2:
			Killer.outofbound();
			break;
		case 3:
			Killer.parseError();
			break;
		case 4:
			Killer.divideByZero();
			break;
		default:
			Killer.noCrash();
			break;
		}
	}
}
