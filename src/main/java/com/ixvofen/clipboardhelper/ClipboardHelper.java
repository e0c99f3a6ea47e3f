/*
 * Copies plain text to the system clipboard and reads it back as a string for the Unity side. The
 * ClipboardManager is kept in a static field that both methods share. A copy takes the manager
 * from the given Context. A read that comes first takes it from UnityPlayer's current Activity
 * instead. A missing or non-text clip reads as an empty string.
 */
package com.ixvofen.clipboardhelper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardHelper {
	
	/**
	 * Static, so it is shared by every instance: whichever method runs first sets it, and later
	 * calls reuse it.
	 */
	public static ClipboardManager clipboard;

	public void copyTextToClipboard(Context context, String text) throws Exception{
		clipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		//创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
	    ClipData clip = ClipData.newPlainText("data", text);
	    //把clip对象放在剪贴板中
	    clipboard.setPrimaryClip(clip);
	}
	
	public String getTextFromClipboard()
	{
		// 本进程还未复制过时，从当前 Activity 取剪贴板
		if(clipboard == null && UnityPlayer.currentActivity != null)
			clipboard=(ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard!= null && clipboard.hasPrimaryClip()
				&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
		        // 当剪切板中有内容，且 ClipData 文本数据条目不为空，且格式为 text/plain 时，获取内容。
		        CharSequence pasteData = clipboard.getPrimaryClip().getItemAt(0).getText();
		        return pasteData == null ? "" : pasteData.toString();
		}
		return "";
	}
}
