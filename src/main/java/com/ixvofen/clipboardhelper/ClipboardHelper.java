package com.ixvofen.clipboardhelper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
	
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
		if(clipboard!= null && clipboard.hasPrimaryClip()
				&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
		        // 当剪切板中有内容，且 ClipData 文本数据条目不为空，且格式为 text/plain 时，获取内容。
		        String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		        return pasteData;
		}
		return "";
	}
}
