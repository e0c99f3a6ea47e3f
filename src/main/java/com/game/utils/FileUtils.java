/*
 * Chooses and remembers where downloaded game data is stored on Android. init records the primary
 * shared-storage root and the app's files directory under it, then looks for a mounted removable
 * volume and mirrors the files path onto it. When such a volume exists and no saved choice is
 * found, a modal dialog asks the user, and the answer is written to a marker file on that volume
 * and kept in UseExternalSD. getUpdatePath and getAvailableSize read that flag to pick between the
 * two locations, and a registered SdStatusReceiver calls showSDOutDialog on unmount. All state is
 * static, and methods other than getCurContext use MainContext directly, so init must run before
 * them.
 */
package com.game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils
{
    /**
     * Set by init; getCurContext fills it from the Unity activity if it is still null.
     */
    static public Context MainContext = null;
    /**
     * Primary shared-storage root and the app-specific files directory under it, both filled by
     * init.
     */
    static public String InternalRootPath = "";
    static public String InternalFilePath = "";
    /**
     * Removable-volume root and the files path mirrored onto it; both stay empty when no distinct
     * removable volume was found or the directory could not be created.
     */
    static public String ExternalRootPath = "";
    static public String ExternalFilePath = "";
    /**
     * Changed only by saveUseExternalSD or loadUseExternalSD; false means the internal paths are
     * used.
     */
    static public boolean UseExternalSD = false;
    /**
     * Name of the marker file inside ExternalFilePath, holding "1" or "0".
     */
    static public String UseExternalSDFile = "UseExternalSD.txt";
    /**
     * True from the moment the selection dialog is shown until either of its buttons is pressed.
     */
    static public boolean IsShowSelDialog = false;
    static public void init( Context context )
    {
        MainContext = context;

        // The file data scheme is needed because media mount intents carry a file URI, and a
        // filter without a data scheme matches only intents that have no data.
        IntentFilter sdcardFilter = new IntentFilter();  
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdcardFilter.addDataScheme("file");
        MainContext.registerReceiver(new SdStatusReceiver(), sdcardFilter);
        
        InternalRootPath =  Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.i("path", "InternalRootPath:" + InternalRootPath );
        // The app's own directory on primary storage, under Android/data and the app's package
        // name.
        InternalFilePath = MainContext.getExternalFilesDir( null).getAbsolutePath();
        Log.i("path", "InternalFilePath:" + InternalFilePath );
        
        ExternalRootPath = getExternalStoragePath();
        if (!ExternalRootPath.isEmpty())
        {
        	// A removable volume whose path equals primary storage is not a second location, so
        	// the external paths stay empty.
        	if (ExternalRootPath.equals(InternalRootPath) )
        	{
        		ExternalRootPath = "";
        	}
        	else
        	{
	            Log.i("path", "ExternalRootPath:" + ExternalRootPath );
	            // Swaps the root prefix to keep the same relative layout on the card; for example,
	            // root /storage/emulated/0 with files path
	            // /storage/emulated/0/Android/data/app/files and card /storage/ABCD-1234 gives
	            // /storage/ABCD-1234/Android/data/app/files.
	            ExternalFilePath = InternalFilePath.replace(InternalRootPath, ExternalRootPath);
	            if (makeDirs(ExternalFilePath))
	            {
		            Log.i("path", "ExternalFilePath:" + ExternalFilePath );
		            // A saved choice is reused without asking; the user is asked only when the
		            // marker is missing or cannot be read.
		            if ( !loadUseExternalSD() )
		            {
		            	showSelectSDDialog();
		            }
	            }
	            else
	            {
	            	// Clearing both paths makes the rest of the class act as if no card existed.
	            	ExternalRootPath = "";
	            	ExternalFilePath = "";
		            Log.i("path", "ExternalRootPath:false" );
	            }
        	}
        }
        else
        {
        	Log.i("path", "ExternalRootPath:null" );
        }

    }
    
    /**
     * Can still return null when init has not run and no Unity activity is set.
     */
    static public Context getCurContext()
    {
    	if (MainContext == null)
    		MainContext = UnityPlayer.currentActivity;
    	return MainContext;
    }
    
    static public boolean IsWaitSelStorageState()
    {
    	return IsShowSelDialog;
    }
    
    /**
     * Base directory for downloads: the mirrored card path only after the user chose external
     * storage, otherwise the internal files path.
     */
    static public String getUpdatePath()
    {
    	if ( UseExternalSD )
    		return ExternalFilePath;
    	return InternalFilePath;
    }
    
    /**
     * Free bytes on the chosen root, computed as available blocks times block size; for example,
     * 1,000,000 blocks of 4096 bytes gives 4,096,000,000. Any StatFs failure on the path yields 0.
     */
    static public long getAvailableSize()
    {
    	String path = UseExternalSD ? ExternalRootPath : InternalRootPath;
    	long blockSize = 0;
    	long availableBlocks = 0;
    	try {
	        StatFs stat = new StatFs( path );
	        availableBlocks = stat.getAvailableBlocks();
	        blockSize = stat.getBlockSize();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return 0;
	    }
	    return blockSize*availableBlocks;
    }
    
    static public void showSelectSDDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainContext);
        builder.setTitle("提示");
        builder.setMessage("检测到手机有外置SD卡，由于游戏资源较大，请选择存储位置");
        // Not cancelable, so the dialog closes only through one of the two buttons, and each
        // button saves the choice and clears IsShowSelDialog.
        builder.setCancelable(false);
        builder.setPositiveButton("外置存储", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	saveUseExternalSD(true);
            	IsShowSelDialog = false;
            }
        });
        
        builder.setNegativeButton("内置存储", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	saveUseExternalSD(false);
            	IsShowSelDialog = false;
            }
        });

        builder.create().show();
        // show() does not block, so the flag is raised here and lowered later by a button press.
        IsShowSelDialog = true;
    }
    
    static public void showSDOutDialog() 
    {
    	// Warns only when game data is on the card; with internal storage an unmount is ignored.
    	if (!UseExternalSD)
    		return;
    	Log.i("SD", "SD卡拔出提示框");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainContext);
        builder.setTitle("提示");
        builder.setMessage("检测到SD卡拔出，请退出游戏！");
        builder.setCancelable(false);
        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The only button of this non-cancelable dialog ends the whole process.
            	android.os.Process.killProcess(android.os.Process.myPid()); 
            	System.exit(0); 
            }
        });
        
        builder.create().show();
    }

    /**
     * Returns whether the directory exists after the attempt, so an existing directory also gives
     * true; the result of mkdirs itself is not used.
     */
    static public boolean makeDirs( String dirPath )
    {
    	try {
	    	File file = new File( dirPath );
	        if (!file.exists() ) {  
	            file.mkdirs();  
	        }  
	        return file.exists();
    	}catch(Exception e) {
            e.printStackTrace();
        }
	    return false;
    }
    
    /**
     * Replaces the marker with a single "1" or "0". UseExternalSD changes only after the write
     * succeeds, so on an I/O error the flag keeps its previous value.
     */
    static public void saveUseExternalSD( Boolean useExternal )
    {
    	String fileName = ExternalFilePath + "/" + UseExternalSDFile;
        try {
        	File file = new File( fileName );
        	if (file.exists())
        		file.delete();
        	file.createNewFile();
			try (FileWriter writer = new FileWriter(file)) {
				String content = useExternal ? "1" : "0";
				writer.write(content);
			}
			UseExternalSD = useExternal;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Treats exactly "1" as external and any other content as internal, and returns true only when
     * the file existed and was read. An empty file makes read return -1, the String constructor
     * then throws, and the method returns false, so init asks again.
     */
    static public boolean loadUseExternalSD()
    {
    	String fileName = ExternalFilePath + "/" + UseExternalSDFile;
        try {
        	File file = new File( fileName );
        	if (file.exists())
        	{
	        	FileReader reader = new FileReader(file);
	        	char[] data = new char[1024];
	    		int realLen = reader.read(data);
	    		reader.close();
	    		String content = new String(data, 0, realLen);
	    		UseExternalSD = content.equals("1");
	    		if (UseExternalSD)
	    			Log.i("SD", "UseExternalSD");
	    		else
	    			Log.i("SD", "UseInternalSD");
	    		return true;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    
    /**
     * An empty path returns false, and a null path throws inside the try and also returns false.
     */
    static public boolean isExistPath( String path )
    {
        try
        {
        	if (path.isEmpty())
        		return false;
        	File dir = new File( path );
            return dir.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    
    /**
     * Calls StorageManager.getVolumeList, then StorageVolume.getPath and isRemovable, through
     * reflection. It returns "" if no removable volume is found, if reflection fails, or if the
     * found path does not exist.
     */
    static public String getExternalStoragePath() {
    	String path = "";
        StorageManager storageManager = (StorageManager) MainContext.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            for (int i = 0; i < Array.getLength(result); i++) 
            {
                Object storageVolumeElement = Array.get(result, i);
                String volumePath = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // only the first removable volume counts as external storage
                if (removable)
                {
                	path = volumePath;
                	break;
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        if (isExistPath(path))
        {
        	return path;
        }
        
        return "";
    }
    
	/**
	 * Copies an asset to toName in 1 KB chunks, deleting any old file first. Returns 1 on success,
	 * and -1 if no Context is available or if opening, creating or writing fails.
	 */
	static public int copyFileAssetToExternal( String fromName, String toName )
	{
		try
		{
			Context context = getCurContext();
			if (context == null)
				return -1;
			try (InputStream in = context.getAssets().open(fromName))
			{
				File file = new File( toName );
				file.delete();
				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file))
				{
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = in.read(buffer)) != -1)
					{
						fos.write(buffer, 0, byteCount);
					}
					fos.flush();
				}
			}

			return 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
    
    /**
     * A file with nonzero length returns that length directly. Only at length 0 is the path opened
     * as a zip and the uncompressed sizes of its non-directory entries summed. If it cannot be
     * opened, the result is 0.
     */
    static public long getZipContentSize( String fileName )
    {
    	long size = 0;
    	try {
    		long fileSize = getFileSize( fileName );
    		if (fileSize > 0 )
    			return fileSize;
			ZipFile zipFile = new ZipFile( fileName );
			Enumeration<?> enu = zipFile.entries();
			while ( enu.hasMoreElements() )
			{
				ZipEntry zipElement = (ZipEntry) enu.nextElement();
				if ( zipElement.isDirectory() )
				{
					continue;
				}
				size += zipElement.getSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return size;
    }
    
    /**
     * File.length gives 0 for a missing file, so 0 covers both absent and empty files.
     */
    static public long getFileSize( String fileName )
    {
    	long size = 0;
    	try {
			size = (new File( fileName ) ).length();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	return size;
    }
}
