/*
 * Before starting the Unity player, swaps in a downloaded il2cpp library and metadata file when
 * both are present, and exposes device, restart, permission and sharing helpers to the game.
 * onCreate fills the static paths, then CompareResVersion clears downloaded code and cached
 * shaders once the APK's modification time no longer matches the one saved in inst.dat. Next,
 * CheckUpdateCodeRes copies CPU-matched files from the gamelibs folder into .tmp staging files,
 * renames them into the private libs directory and points UnityPlayer at it. All of this runs
 * before super.onCreate. The static path fields are state set in onCreate and read by the file
 * helpers, so those helpers rely on onCreate having run.
 */
package game.wod.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.SDG.hooker.HookerWrap;
import com.game.utils.FileUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CodeUpdateActivity extends UnityPlayerActivity
{
	static 
	{
        // Provides intFromCpuJNI for GetCpuType and CheckSupportX86; the library loads when the
        // class is initialised, before onCreate.
        System.loadLibrary("cputype");
    }
	 
	/**
	 * Gates LogInfo only; the direct Log.v calls in CompareResVersion ignore it.
	 */
	public static boolean bShowLog = true;
	private static String mSourceSoFileName = "libil2cpp.so";
	private static String mSourceMetadataName = "global-metadata.dat";
	public static String mStrHookfixSoDir = "";
	public static String mStrHookfixMetaDir = "";
	public static String mStrPrivateLibraryDir = "";
	public static String mTempHookfixDir = "";
	/**
	 * Appended to staged copies and stripped by HandleTempFile to get the final name, e.g.
	 * libil2cpp.so.tmp becomes libil2cpp.so.
	 */
	public static String mStrSuffixTemp = ".tmp"; 
	// 可更新目录下的子目录，专门放置游戏可更新的代码和资源
	public static String mStrGameResSubDir = "gamelibs";
	public static String mStrGamePackageNamePath = ""; // 游戏包名目录，位于外部存储的 Android/Data 下
	public static String mStrGameResDirFullPath = ""; // 服务器可更新的代码资源目录
	
	private final int PermissionRequestCode=100;
	/**
	 * Last-modified time of the installed APK in milliseconds; stays 0 if the source file cannot
	 * be read.
	 */
	protected long mThisPackageInstalltime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		FileUtils.init(this);
		
		mStrGamePackageNamePath = Environment.getExternalStorageDirectory().getPath() + "/Android/Data/" + getPackageName();
		mStrGameResDirFullPath = mStrGamePackageNamePath + "/files";
		mStrGameResDirFullPath = FileUtils.getUpdatePath() ;
		mStrPrivateLibraryDir = getDir("libs", Activity.MODE_PRIVATE).getAbsolutePath();
		// The so, meta and temp directories all resolve to the same app-private libs directory, so
		// staged .tmp files sit beside the live files.
		mStrHookfixSoDir = mStrPrivateLibraryDir;
		mStrHookfixMetaDir = mStrPrivateLibraryDir;
		mTempHookfixDir = mStrPrivateLibraryDir;
		
		// Runs before CheckUpdateCodeRes so that after a reinstall, stale downloads and private
		// libraries are removed before anything can be staged or redirected.
		CompareResVersion();
		
		CheckUpdateCodeRes();
		
		super.onCreate(savedInstanceState); // 在 CheckUpdateCodeRes 之后，因为要等待 .so拷贝完
		
		Intent intent= getIntent();
        // getDataString returns null when the launch Intent carries no data URI, so getServerJson
        // can return null.
        serverJson = intent.getDataString();
	}

	/**
	 * Allocated at 512000 bytes by CopyFileFromDownloadToNative just before each copy;
	 * copyFileFromPath reads through it and needs it non-null.
	 */
	protected byte[] mCopyResTmpbuffer = null;
	/**
	 * Set by CheckUpdateCodeRes and read by MoveCodeResWhenUpdate and GetCurrentMonoApk.
	 */
	private boolean m_bCurrentMonoApk = false;

	// 比较版本，如果发现新版本，应该清空可更新目录
	private void CompareResVersion() 
	{
		Log.v("unity","Excute CompareResVersion"); 
		
		try
		{
			ApplicationInfo appinfo = this.getApplicationInfo();
			if (appinfo != null) 
			{
				String strFileSourceDir = appinfo.sourceDir;
				File sourceFile = new File(strFileSourceDir);
				if(sourceFile.exists()) {
					//获取文件更改时间
					mThisPackageInstalltime = sourceFile.lastModified();	//毫秒
				}
			}
		}
		catch(Exception e)
		{
		}
	
	
		// Holds the APK modification time from the last launch that saw a new package, as a
		// decimal string.
		String strInstDateFile = mStrPrivateLibraryDir + "/" + "inst.dat";
		String strSavedContent = GetFileContent(strInstDateFile);
		Log.v("unity","strSavedContent：" + strSavedContent);
		long lastInstallTime = 0;
		// An empty or unreadable file leaves lastInstallTime at 0, which marks a first run.
		if(strSavedContent.length() > 0)
		{
			lastInstallTime = Long.parseLong(strSavedContent);
		}
	
	 
		// 安装包时间与记录的不一致，说明安装了新包
		if( mThisPackageInstalltime > lastInstallTime + 1000
			|| lastInstallTime > mThisPackageInstalltime + 1000) {
			
			// On a first run only the time is recorded and nothing is deleted.
			if(lastInstallTime != 0) {
				Log.v("unity","start Delete gamelibs");
				// DeleteSubFileByPath empties gamelibs but keeps the folder itself.
				DeleteSubFileByPath(mStrGameResDirFullPath + "/" + mStrGameResSubDir);
				
				DeleteSubFileByPath(mStrGamePackageNamePath +"/"+ "cache/UnityShaderCache");
					
				// 删除旧的so文件和临时文件
				{
					String strDir = mStrHookfixSoDir;
					File dir = new File(strDir);
					if (dir.exists()) {
						try {
							LogInfo("RenameFile 删除旧文件: " + strDir);
							dir.setWritable(true);
							
							File[] files = dir.listFiles();
							LogInfo("RenameFile 删除旧文件: " + files.length);
							for(int i=0;i<files.length;i++)
							{
								File file = files[i];
								String fileName = file.getName();
								LogInfo("RenameFile 删除旧文件: " + fileName);
								// Only .so and .tmp files are removed, so inst.dat in the same
								// directory survives.
								if(fileName.endsWith(".so") || fileName.endsWith(mStrSuffixTemp))
								{
									file.setWritable(true);
									DeleteFileOrDir(file);
								}
							}
						} catch (Exception e) {
							LogInfo("RenameFile 删除旧文件失败: " + e.getMessage());
						}
					}
				}
			
				Log.v("unity","start delete so");
				// These paths name single files, so DeleteSubFileByPath deletes the file itself.
				DeleteSubFileByPath(mTempHookfixDir + "/" + mSourceSoFileName + mStrSuffixTemp);
				Log.v("unity","start delete meta");
				DeleteSubFileByPath(mStrHookfixMetaDir + "/" + mSourceMetadataName);
				DeleteSubFileByPath(mTempHookfixDir + "/" + mSourceMetadataName + mStrSuffixTemp);
			}
		
			String strInstallTime = Long.toString(mThisPackageInstalltime);
			Log.v("unity","start SaveFile：" + strInstallTime);
			// Written only when the time changed, so launches of the same package skip the write.
			SaveStringToFile(strInstDateFile, strInstallTime);//写入inst.dat
		}

		Log.v("unity","End CompareResVersion");
	}
	
	// 读取文件内容，失败时返回空字符串
	public static String GetFileContent(String strFileFullName) 
	{
		 String strFileInfo = "";
		 File file = new File(strFileFullName);

		
		 FileInputStream fis = null;
		 try
		 {
			 fis = new FileInputStream(file);
			 //定义一个fis对象，读取file所指向的文件内容
			 int length = fis.available();
			//创建一个与文件长度相同的Buffer
			byte [] buffer = new byte[length];
			//将文件内容读取到缓冲区中
			fis.read(buffer);
			strFileInfo = new String(buffer,"UTF-8");
			 
			 fis.close();
		 }
		 catch(Exception e)
		 {
			strFileInfo = "";
		 }
		 
		 return strFileInfo;
	}
	
	// 把字符串保存到文件
	public static boolean SaveStringToFile(String strFileFullName, String strContent) 
	{
		boolean bSaveSuccess = true;
		
		File file = new File(strFileFullName);		//定义一个file对象，用来初始化FileOutputStream
		FileOutputStream fos = null;
		try
		{
			file.setWritable(true);
			fos = new FileOutputStream(file);
			fos.write(strContent.getBytes());
			fos.close();
		}
		catch(Exception e)
		{
			bSaveSuccess = false;
		}
		
		return bSaveSuccess;
	}
	
	/**
	 * Schedules this activity to launch one second later through AlarmManager and then exits the
	 * process. The request code is the current time cast to int. Android 12 and later get
	 * FLAG_IMMUTABLE instead of FLAG_ONE_SHOT.
	 */
	public void RestartClient(){
		Log.v("unity","Excute RestartClientl"); 
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName(getPackageName(),
						getClass().getName()));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent restartIntent = null;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
			restartIntent = PendingIntent.getActivity(this,
			(int)System.currentTimeMillis(), i, PendingIntent.FLAG_IMMUTABLE);
		} else
		{
			restartIntent = PendingIntent.getActivity(this,
			(int)System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT);
		}


		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
		System.exit(0);
	}

	/**
	 * 检查代码更新，设置代码路径
	 */
	private boolean CheckUpdateCodeRes() {
		m_bCurrentMonoApk = CheckMonoAPK();
		LogInfo("Check Code: Current Code Type Mono " + m_bCurrentMonoApk);
			
		// Mono builds have no il2cpp library to replace, so nothing is staged or redirected and
		// false is returned.
		if(m_bCurrentMonoApk)
		{
			return false;
		}

		boolean bNeedUpdate = MoveCodeResWhenUpdate();	
		// True only when both the library and the metadata were staged, so a partial download is
		// never moved into place.
		if(bNeedUpdate)
		{
			// 有代码更新，把临时文件移动到正式目录
			HandleTempFile();
		}
		
		
		String strSoFullPath = mStrHookfixSoDir + "/" + mSourceSoFileName;
		String strMetaFullPath = mStrHookfixMetaDir + "/" + mSourceMetadataName;
		boolean bSoExist = new File(strSoFullPath).exists();
		boolean bMetaExists = new File(strMetaFullPath).exists();
		boolean bSuccess = true;
		
		// The player is redirected only when both files exist in the private directory; otherwise
		// it loads the code packaged in the APK.
		if(bSoExist && bMetaExists)
		{
			bSuccess = SetUnityPlayerCustomDir(mStrHookfixSoDir, mStrHookfixMetaDir);
			if(!bSuccess)
			{
				// Used when the UnityPlayer fields cannot be set; it receives both full paths and
				// this activity's class loader.
				bSuccess = HookerWrap.Instance.SetMetaDataFilePath(strSoFullPath, strMetaFullPath, getClassLoader());
			}
		}
		else
		{
			//无代码更新，直接使用原代码
			bSuccess = true;
			LogInfo("无代码更新，使用原代码");
		}
		
		return bSuccess;
	}
	
	/**
	 * Writes the static fields customLibraryDir and customMetaDir on UnityPlayer by reflection.
	 * getDeclaredField throws when a field is absent, so that case reaches the catch and returns
	 * false.
	 */
	private boolean SetUnityPlayerCustomDir(String strLibPath, String strMetaPath) 
	{
		boolean bSuccess = false;
		
		try {
			// 设置so路径 和 meta路径
			Field customLibrary = UnityPlayer.class.getDeclaredField("customLibraryDir");
			Field customMetaField =  UnityPlayer.class.getDeclaredField("customMetaDir");
			if(customLibrary != null && customMetaField != null)
			{
				LogInfo("SetUnityPlayerCustomDir ");
				customLibrary.set(null, strLibPath);
				customMetaField.set(null, strMetaPath);
				bSuccess = true;
			}
		} 
		catch (Exception e) 
		{
			LogInfo("SetUnityPlayerCustomDir Exception: " + e);
		}

		return bSuccess;
	}
	
	/**
	 * Renames each staged .tmp file in the temp directory to its final name: .so files go to the
	 * so directory, and the metadata file to the meta directory. Other .tmp files are ignored. The
	 * loop stops at the first failed rename. The result is that of the last rename tried, or false
	 * if none matched.
	 */
	public boolean HandleTempFile()
	{
		boolean bSuccess = false;
		try
		{
			File dir = new File(mTempHookfixDir);
			bSuccess = false;
			if(!dir.exists())
			{
				return bSuccess;
			}
			
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++)
			{
				File file = files[i];
				String absolutePath = file.getAbsolutePath();
				String fileName = file.getName();
				if(fileName.endsWith(mStrSuffixTemp))
				{
					String strSource = absolutePath;
					// replace removes every occurrence of the suffix, not only the one at the end.
					String strTarget = fileName.replace(mStrSuffixTemp, "");
					if(strTarget.endsWith(".so"))
					{
						strTarget = mStrHookfixSoDir + "/" + fileName.replace(mStrSuffixTemp, "");
						bSuccess = RenameFile(strSource, strTarget, false);
						LogInfo("HandleTempFile " + strSource + "->" + strTarget + " " + bSuccess);
						if(!bSuccess)
						{
							break;
						}
					}
					else if(fileName.replace(mStrSuffixTemp, "").equals(mSourceMetadataName))
					{
						strTarget = mStrHookfixMetaDir + "/" + fileName.replace(mStrSuffixTemp, "");
						bSuccess = RenameFile(strSource, strTarget, false);
						LogInfo("HandleTempFile " + strSource + "->" + strTarget + " " + bSuccess);
						if(!bSuccess)
						{
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			bSuccess = false;
			LogInfo("HandleTempFile Exception: " + e);
		}
		
		return bSuccess;
	}
	
	// 重命名,即移动文件
	private boolean RenameFile(String strSourceName, String strTargetName, boolean isDirectory)
	{	
		boolean bSuccess = true;
		
		try
		{
			File oldFile = new File(strSourceName);
			if (oldFile.exists())
			{
				boolean bDelSuccess = true;
				File newFile = new File(strTargetName);
				
				if(newFile.exists())
				{
					LogInfo("RenameFile 删除旧文件: " + strTargetName);
					newFile.setWritable(true);
					File dir  = newFile.getParentFile();
					// For a directory move, the target's whole parent directory is deleted and
					// bDelSuccess stays true.
					if(isDirectory)
					{	
						if(dir.exists())
							dir.setWritable(true);
						
						DeleteFileOrDir(dir);
					}
					else
					{
						bDelSuccess = DeleteSubFileByPath(strTargetName);
					}
					
					if(!bDelSuccess)
					{
						LogInfo("RenameFile File Delete failed: " + strTargetName);
						return false;
					}
				}
				
				File parentFile = newFile.getParentFile();
				// Creates the target's missing parent directories.
				if (!parentFile.exists())
				{
					parentFile.mkdirs();
				}

				LogInfo("RenameFile 重命名文件: " + oldFile + "变为 " + newFile);
				
				oldFile.renameTo(newFile);
			}
			else 
			{ 
				LogInfo("RenameFile Temp not exist,考虑已经处理过了: " + strSourceName);
				bSuccess = true; 
			}
		} 
		catch (Exception e) 
		{
			  LogInfo("RenameFile Exception: " + strSourceName + ", " + e);
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	// 删除指定文件或者一个文件夹下的所有文件
	public boolean DeleteSubFileByPath(String strFileFullName)
	{
		boolean bSuccess = true;
		
		try {
			File file = new File(strFileFullName);
			if (file.exists()==true)
			{
				DeleteFileOrSubDir(file);
			}
		}
		catch(Exception e)
		{
			LogInfo("删除文件失败: " + e.getMessage());
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * Same walk as DeleteFileOrDir, but the top directory itself is left in place.
	 */
	private void DeleteFileOrSubDir(final File file){
        //删除文件
        if(file.isFile()){
            file.delete();
            return;
        }
        //递归删除目录下的所有文件
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length == 0){
                return;
            }
            for(int i=0; i<childFiles.length; i++){
            	DeleteFileOrDir(childFiles[i]);
            }
        }
    }
	
	/**
	 * Depth-first: children go before their directory, because File.delete cannot remove a
	 * non-empty directory.
	 */
	public void DeleteFileOrDir(final File file){
        //删除文件
        if(file.isFile()){
            file.delete();
            return;
        }
        //递归删除目录下的所有文件
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length == 0){
                file.delete();
                return;
            }
            for(int i=0; i<childFiles.length; i++){
            	DeleteFileOrDir(childFiles[i]);
            }
            file.delete();
        }
    }
	
	// 更新后，资源目录的变化，需要刷新
	public boolean MoveCodeResWhenUpdate()
	{
		boolean bNeedUpdate = false;
		
		String strGamelibsPath = mStrGameResDirFullPath + "/" + mStrGameResSubDir;
		// mono不需要处理
		if(!m_bCurrentMonoApk)
		{
			bNeedUpdate = HandleIl2cppFile(strGamelibsPath);
		}
		
		return bNeedUpdate;
	}
	
	/**
	 * Copies groupPath/downloadFileName to the staging file cacheFilePath. The download is deleted
	 * on success and the partial copy on failure. Returns false when no download exists.
	 * HookfixFilePath is only logged.
	 */
	private boolean CopyFileFromDownloadToNative(String HookfixFilePath, String cacheFilePath,
			String downloadFileName, String groupPath)
	{
		boolean bNeedUpdate = false;
		try {
			boolean isHookfixFileExist = new File(HookfixFilePath).exists();
			LogInfo("hook file exist: "+isHookfixFileExist+", in path: "+HookfixFilePath);
			String downloadFilePath = groupPath+"/"+downloadFileName;

			boolean isDownloadFileExist = new File(downloadFilePath).exists();
			LogInfo("download file exist: "+isDownloadFileExist+", in path: "+downloadFilePath);

			if(isDownloadFileExist)
			{
				LogInfo("有代码更新，开始拷贝Temp");
				mCopyResTmpbuffer = new byte[512000];
				bNeedUpdate = copyFileFromPath(downloadFilePath, cacheFilePath);
				if(bNeedUpdate)
				{
					LogInfo("拷贝成功: " + downloadFileName);
					LogInfo("start delete download dll");
					DeleteSubFileByPath(downloadFilePath);
				}
				else
				{
					LogInfo("拷贝失败: " + downloadFileName);
					DeleteSubFileByPath(cacheFilePath);
				}
			}
		} catch (Exception e) {
			bNeedUpdate = false;
			LogInfo("HandleMonoFile, Exception "+e);
		}
		return bNeedUpdate;
	}
	
	private boolean HandleIl2cppFile(String groupPath)
	{
		boolean bNeedUpdate = false;
		
		boolean bSoUpdate = false;
		boolean bMetaUpdate = false;
		
		// The CPU string is the filename prefix used to pick the matching library build below.
		String strCpuType = GetCpuType();
		LogInfo("CpuType:" + strCpuType);
		
		File dir = new File(groupPath);
		// No gamelibs folder means nothing was downloaded, so false.
		if (!dir.exists()) {
			return bNeedUpdate;
		}
		
		File[] files = dir.listFiles();
		LogInfo("listFiles:" + files.length);
		for(int i=0;i<files.length;i++)
		{
			File file = files[i];
			String absolutePath = file.getAbsolutePath();
			String fileName = file.getName();
			
			LogInfo("gamelibs:" + fileName);
			
			// Only names with the device prefix and an underscore are taken. On arm64,
			// arm64_libil2cpp.so is staged as libil2cpp.so.tmp with final name libil2cpp.so, while
			// arm_libil2cpp.so is skipped.
			if(fileName.endsWith(".so") && fileName.startsWith(strCpuType + "_"))
			{
				String strTargetName = fileName.replace(strCpuType + "_", ""); // 例如 arm64_libil2cpp.so -> libil2cpp.so
				
				String strSourceName = mTempHookfixDir + "/" + strTargetName + mStrSuffixTemp;
				strTargetName = mStrHookfixSoDir + "/" + strTargetName;

				bSoUpdate = CopyFileFromDownloadToNative(strTargetName, strSourceName,
						fileName, groupPath);
				
				LogInfo("Copy " + strSourceName + " , sucess: " + bSoUpdate);
				if(!bSoUpdate)
				{
					break;
				}
			}
			else if(fileName.equals(mSourceMetadataName))
			{
				String strSourceName = mTempHookfixDir + "/" + mSourceMetadataName + mStrSuffixTemp;
				String strTargetName = mStrHookfixMetaDir + "/" + mSourceMetadataName;
				
				bMetaUpdate = CopyFileFromDownloadToNative(strTargetName, strSourceName,
						mSourceMetadataName, groupPath);
				LogInfo("Copy " + strSourceName + " , sucess: " + bMetaUpdate);
				if(!bMetaUpdate)
				{
					break;
				}
			}
		}
		
		// Both flags must be set. A failed copy breaks the loop, and a run that staged only one
		// file returns false, so HandleTempFile is not called.
		if(bSoUpdate && bMetaUpdate)
		{
			bNeedUpdate = true;
		}
		
		return bNeedUpdate;
	}

	/**
	 * Streams the source into the target through mCopyResTmpbuffer, creating or truncating the
	 * target; any exception returns false.
	 */
	protected boolean copyFileFromPath(String strSourcePathName, String strSavePathName) 
	{
		boolean bCopySuccess = true;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(strSourcePathName);
			os = new FileOutputStream(strSavePathName);
		
			int len = 0;
			while((len = is.read(mCopyResTmpbuffer)) != -1)
			{
				os.write(mCopyResTmpbuffer, 0, len);
			}
		
			is.close();
			os.flush();
			os.close();
		}
		catch(Exception ex)
		{
			bCopySuccess = false;
			LogInfo("copyFileFromPath Exception: " + ex);
		}
	
 		return bCopySuccess;
	}
	
	public boolean CheckSupportX86()
	{
		// Value 2 means x86, the same mapping GetCpuType uses.
		boolean bSupport = (intFromCpuJNI() == 2) ? true : false;

		LogInfo("Support x86: " + bSupport);
		
		return bSupport;
	}
	
	/**
	 * Maps the native result: 2 gives x86, 3 gives arm64 and anything else gives arm.
	 */
	public String GetCpuType()
	{
		String strCpuType = "arm";
		
		int fromCpuJNI = intFromCpuJNI();
		
		if (fromCpuJNI == 2)
			strCpuType = "x86";
		else if (fromCpuJNI == 3)
			strCpuType = "arm64";
		else
			strCpuType = "arm";

		return strCpuType;
	}
	
	/**
	 * Lists the installed native library directory and returns true at the first path containing
	 * libmono.so.
	 */
	public boolean CheckMonoAPK()
	{
		ApplicationInfo info = this.getApplicationInfo();
		String strLibsPath = info.nativeLibraryDir;
		
		File libsDir = new File(strLibsPath);
		File[] files = libsDir.listFiles();
		boolean bMono = false;
		
		LogInfo("app libs dir: " + libsDir.getAbsolutePath());
		
		for(int i=0;i<files.length;i++)
		{
			File file = files[i];
			String absolutePath = file.getAbsolutePath();
			LogInfo("file: " + absolutePath);
			if(absolutePath.contains("libmono.so"))
			{
				bMono = true;
				break;
			}
		}
		
		return bMono;
	}
	
	public boolean GetCurrentMonoApk() 
	{
		return m_bCurrentMonoApk;
	}
	
	public String GetPrivateLibraryDir()
	{
		return mStrPrivateLibraryDir;
	}
	
	private static void LogInfo(String info)
	{
		if(bShowLog)
		{
			Log.i("unity",info);
		}
	}

	// 获取手机RAM内存
	public long GetTotalMemory()
	{
		long totalMemorySize=0;
		try{
			final String memInfoPath="/proc/meminfo";
			RandomAccessFile reader=new RandomAccessFile(memInfoPath,"r");
			String content=reader.readLine();
			reader.close();
			String[] array=content.split(" kB")[0].split(" ");
			int length=array.length;
			String size=array[length-1];
			totalMemorySize=Long.parseLong(size)*1024;
		}catch (IOException e){
			e.printStackTrace();
		}catch (Exception e){
		}
		return totalMemorySize;
	}

	
	/**
	 * 安装app
	 */
	public int installAPK(String strApkFullName)
	{
		File file = new File(strApkFullName);   
		if (!file.exists()) 
		{
			return -1;
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}

		Uri data=Uri.fromFile(file);    
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(data,"application/vnd.android.package-archive");
		startActivity(intent);

		return 1;
	}

	/**
	 * Schedules the launcher intent 100 ms ahead with iTimes in the APP_RESTART extra, then kills
	 * the process. If no alarm could be set, the activity is started directly before the kill.
	 */
	public void restartAndroidApp(int iTimes) 
	{
		boolean bSuccess = false;
		Intent mStartActivity = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
		int mPendingIntentId = 1;
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mStartActivity.putExtra("APP_RESTART", iTimes); // APP_RESTART 通知重启
		// Android 12 and later require a mutability flag
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		if (mPendingIntent != null) 
		{
			AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			
			if (mgr != null) 
			{
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				bSuccess = true;
			}
		}

		if (!bSuccess)
		{
			this.startActivity(mStartActivity);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Requests only the permissions not yet granted and skips null entries; does nothing when all
	 * are granted or an argument is null.
	 */
	public static void RequestPermission(Activity activity,String [] permissions,int requestCode){
		//动态获取权限,Android 6.0 新特性,一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
		if(activity==null||permissions==null){
			return;
		}
		List<String> mPermissionList=new ArrayList<>();
		for(int i=0;i<permissions.length;i++)
		{
			String permission=permissions[i];
			if(permission==null){
				continue;
			}
			int grantResult=ContextCompat.checkSelfPermission(activity.getApplicationContext(),permission);
			if(grantResult!= PackageManager.PERMISSION_GRANTED){
				mPermissionList.add(permission);
			}
		}
		if (mPermissionList.size() > 0)//有权限没有通过，需要申请
		{
			ActivityCompat.requestPermissions(activity,mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);//requestCode:自定义申请码，用来区分权限申请回调
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);//保持原有调用，回调Activity
		Log.i("+++++", String.format("获取权限=>requestCode：%s,count：%s",requestCode,permissions.length));
		for(int i=0;i<permissions.length;i++)
		{
			String permission=permissions[i];//权限KEY
			int result=grantResults[i];//授权结果，0=成功，其他=失败
			String permissionResult=String.format("%s;%d",permission,result);
			Log.i("+++++", String.format("获取权限：%s=%s",permission,result==PackageManager.PERMISSION_GRANTED?"成功":"失败"));
			//回调Unity指定方法,用来处理权限回调
			UnityPlayer.UnitySendMessage("Main","OnPermissionResult",permissionResult);
		}


	}
	public static void logEnable(Activity context, boolean enable) {

	}
	public static void initPay(Activity context,String url,String code) {


	}
	public static void pay(Activity context,String key,String postData) {

	}
	/**
	 * Sends the Play services status code as a decimal string to the given Unity object and
	 * method; 0 means available.
	 */
	public void onCheckGooglePlayServices(String gameObject, String callBackName) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		UnityPlayer.UnitySendMessage(gameObject,callBackName,statusCode + "");
	}
	// 启动Intent携带的数据
	private String serverJson = "";
	public String getServerJson()
	{
		return serverJson;
	}
	//分享
	public void shareImage(String strImagePath,String title){
		Log.i("+++++", "share image,path:"+ strImagePath);
		Uri postURI = getUriByFileProvider(strImagePath);
		if (postURI==null)
		{
			Log.i("+++++", "getUriForFile,uri is null");
		}
		else
		{
			Log.i("+++++", "getUriForFile,uri:"+ postURI.toString());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, postURI);
		startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Looks up the MediaStore row for filePath and builds its content URI from the row id. If the
	 * file is not indexed but exists, a new row is inserted and its URI returned. A missing file
	 * gives null.
	 */
	public static Uri getImageContentUri(Context context, String filePath) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			if (new File(filePath).exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	/**
	 * On Android 7 and later the URI comes from the FileProvider whose authority is the package
	 * name plus ".fileprovider", which the manifest must declare; older versions use a plain file
	 * URI.
	 */
	private Uri getUriByFileProvider(String name){
		//截图目录下的文件名作为参数
		String providerAuthority = getPackageName()+".fileprovider";
		String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures/Screenshots";
		File file = new File(path, name);
		Log.i("+++++", String.format("getUriByFileProvider,path:%s,providerAuthority:%s", path, providerAuthority));
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			uri = FileProvider.getUriForFile(this, providerAuthority, file);
		} else {
			uri = Uri.fromFile(file);
		}

		return uri;
	}
	/**
	 * Implemented in the cputype library loaded by the static block.
	 */
	public native int intFromCpuJNI();
}
