/*
 * Decides where the app goes after the splash layout appears. A logged-in user starts read-mark
 * and favourite syncs, then after 500 ms goes to the main screen. Anyone else goes to the login
 * screen after 800 ms.
 */
package com.peldevo.xreader.ui;

import android.os.Bundle;
import android.os.Handler;

import com.peldevo.xreader.R;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.service.SyncArticleOfFavService;
import com.peldevo.xreader.service.SyncArticleOfReadService;
import com.peldevo.xreader.store.setting.AppSetting;
import com.peldevo.xreader.store.setting.UserInfoSetting;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.splash_screen);
        selectActivity();
        super.onCreate(savedInstanceState);
    }
    
    private void selectActivity()
    {
    	// The choice uses only the stored login state, checked once during onCreate.
    	if (UserInfoSetting.isLogged())
    	{
    		//如果已经登陆了,先同步文章标记,再进入主界面
    		goMain();
    	}
    	else
    	{    		
    		goLogin();
    	}
    }
    
    private void goMain()
    {
    	SyncArticleOfReadService.getInstance().sync(SyncReadType.Start);
    	SyncArticleOfFavService.getInstance().sync(false);
    	// The Handler posts to the main thread, and calling finish after starting the next screen
    	// keeps the splash out of the back stack.
    	new Handler().postDelayed(new Runnable(){   
  		     public void run() { 	       
  		    	 //进入主界面
  		    	AppSetting.setIsNeedResetSlidingMenu(true);
				Intents.startMainActivity(SplashScreenActivity.this);
  		    	SplashScreenActivity.this.finish();
  		     }   
  		  }, 500);  
    }
    
    /**
     * The same delayed start-then-finish pattern, with a longer delay and no sync.
     */
    private void goLogin()
    {
    	//进入登陆界面
		new Handler().postDelayed(new Runnable(){   
   		     public void run() {
   		    	Intents.startLoginActivity(SplashScreenActivity.this);
   				SplashScreenActivity.this.finish();
   		     }   
   		  }, 800);    	
    }
}
