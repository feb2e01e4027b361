/*
 * Shows the splash layout, then a delayed callback opens C2 and finishes this activity so Back
 * cannot return to the splash.
 */
package hi.ibaoyou.ga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class C1 extends Activity {

	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c1); 
		
		//单位毫秒，这里设置为2秒
		int SPLASH_TIME_OUT = 2000;

		// The runnable fires 2000 ms after creation.
		handler.postDelayed(new Runnable(){
				public void run(){
					//实现Java界面跳转的代码
					Intent intent = new Intent (C1.this, C2.class);
					if(intent != null){
						startActivity(intent);
						}
					//结束当前欢迎界面
					C1.this.finish();
				}
			}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks stops the jump to C2 if the activity is destroyed first.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
