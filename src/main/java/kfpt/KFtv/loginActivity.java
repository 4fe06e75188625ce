/*
 * Shows the splash layout full screen for about two seconds on a background thread, then opens
 * mainActivity and finishes this screen so Back does not return to it; the ad manager is
 * initialised first.
 */
package kfpt.KFtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import net.youmi.android.AdManager;

public class loginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.init(loginActivity.this, "YOUR_APP_ID","YOUR_APP_SECRET", 30, false);
		setContentView(R.layout.login);
		//设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Thread thread = new Thread() {
			public void run() {
				// 登录界面将显示2秒
				int waitingTime = 2000;
				try {
					// Twenty sleeps of 100 ms make up the 2000 ms wait.
					while (waitingTime > 0) {
						sleep(100);
						waitingTime -= 100;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Intent intent = new Intent(loginActivity.this,
							mainActivity.class);
					loginActivity.this.startActivity(intent);
					loginActivity.this.finish();
				}
			}
		};
		System.out.println("准备启动线程2...");
		try{
			System.out.println("thread.start()1...");
			thread.start();
			System.out.println("thread.start()2...");
		}catch(Exception err){
			err.printStackTrace();
		}
	}

}
