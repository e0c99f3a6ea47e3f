/*
 * Handles the mount and unmount broadcasts registered in FileUtils.init. Mounting is only logged,
 * while unmounting calls FileUtils.showSDOutDialog, which does nothing unless external storage is
 * in use.
 */
package com.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SdStatusReceiver extends BroadcastReceiver {  
    String SD_IN = Intent.ACTION_MEDIA_MOUNTED;  
    String SD_OUT = Intent.ACTION_MEDIA_UNMOUNTED;  
   
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	if (SD_IN.equals(intent.getAction()))
        {  
            Log.i("SD", "SD卡插入");  
        }  
        else if (SD_OUT.equals(intent.getAction()))
        {
        	Log.i("SD", "SD卡拔出");
        	FileUtils.showSDOutDialog();
        }
    }  
}
