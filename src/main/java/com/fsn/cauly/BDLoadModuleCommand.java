/*
 * Runs as a thread command that prepares the core module. At most once an hour it asks a server
 * for the newest version, and downloads the module file when the local one is older. It then loads
 * AdHandler from that file with a statically shared DexClassLoader and exposes the new handler and
 * its processMessage(int, Object, Object) method. Results go into errorCode and errorMsg: 1 for a
 * failed download, 6 for a failed load, 0 on success.
 */
package com.fsn.cauly;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class BDLoadModuleCommand extends BDThreadCommand
{
	Context context;
	
	/**
	 * Time of the last successful version parse. 0 means never checked, and it is shared by all
	 * instances.
	 */
	static long lastCheckedTime = 0;
	/**
	 * Shared across instances and reused until a new download forces a rebuild.
	 */
	static ClassLoader loader = null;

	int serverVersion;
	String moduleUrl;
	Object adHandlerObj;
	Method processMessageMethod;
	String errorMsg;
	
	public BDLoadModuleCommand(Context context)
	{
		super();
		this.context = context;
	}
	
	static boolean needDownloadCheck()
	{
		if (lastCheckedTime == 0) return true;
		
		long diffTime = System.currentTimeMillis() - lastCheckedTime;
		if (diffTime > BDConst.DOWNLOAD_CHECK_INTERVAL)
			return true;
		
		return false;
	}
	
	@Override
	public void handleCommand() 
	{
		// A class-wide lock, so two commands never download or swap the shared loader at the same
		// time.
		synchronized(BDLoadModuleCommand.class)
		{
			BDFileUtil.createDirectories(BDConst.getBasePath(context));
			boolean needToReload = false;
			if (needDownloadCheck())
			{
				if (checkUpdateAvailable())
				{
					boolean success = downloadAPKModule();
					if (success == false)
					{
						errorCode = 1;
						errorMsg = "Failed to download BD module";
					}
					else
					{
						needToReload = true;
					}
				}
			}
			
			// Loading is tried even after a failed download, so an older module file can still be
			// used, and success resets errorCode to 0.
			if (loadAPKModule(needToReload))
			{
				errorCode = 0;
				errorMsg = null;
			}
			else
			{
				// Keeps an earlier download error (1) instead of overwriting it with 6.
				if (errorCode == 0)
				{
					errorCode = 6;
					errorMsg = "Failed to load BD module";
				}
			}
		}
	} 
	
	public Object getAdHandlerObj()
	{
		return adHandlerObj;
	}
	
	public Method getProcessMessageMethod()
	{
		return processMessageMethod;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}

	/**
	 * Copies the bundled "core.apk" asset to the module path when no file exists. It records
	 * ModuleVersion as the default 1, but not JarVersion, so getLocalModuleVersion still reports 0
	 * unless JarVersion already matches, and any server version of 1 or more triggers a download.
	 */
	boolean copyDefaultCoreModule(String filename)
	{
		String assetFile = "core.apk";
		
		File targetFile = new File(filename);
    
        try {
        	AssetManager am = context.getApplicationContext().getAssets();
            InputStream is = am.open(assetFile);
    		FileOutputStream fos = null;
    		
    		try {
    			fos = new FileOutputStream(targetFile);
    			byte[] buf = new byte[ 1024 ];
                int i = 0;
    			while( ( i = is.read( buf ) ) != -1 ){
    				fos.write( buf, 0, i );
    			}
    		} finally{
    			if( is != null ) is.close();
    			if( fos != null ) fos.close();
    		}
        } catch (Exception e) {
            Logger.writeLog(Logger.LogLevel.Debug, "Has no core module asset");
            return false;
        }    
		
		SharedPreferences pref = BDPrefUtil.getPref(context,"Cauly-BlackDragon");
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("ModuleVersion", BDConst.DEFAULT_CORE_MODULE_VERSION);						
		editor.commit();
      
		return true;
	}
	
	/**
	 * The loader is rebuilt only on first use or after a download. Reflection errors are printed
	 * and leave adHandlerObj null, which gives a false result.
	 */
	boolean loadAPKModule(boolean needToReload)
	{
		String filename = BDConst.getCoreModuleFilename(context);
		if (!BDFileUtil.fileExists(filename))
		{
			if (copyDefaultCoreModule(filename) == false)
				return false;
		}
		
		if (loader == null || needToReload)
		{
			String basePath = BDConst.getBasePath(context);
			loader = new DexClassLoader(filename, basePath, null, getClass().getClassLoader());
		}
		
		if (loader == null)
			return false;
		
		Class<?> cls = null;
		try 
		{
			cls = loader.loadClass("com.fsn.cauly.blackdragoncore.AdHandler");
			Constructor<?> cons = cls.getConstructor();
			adHandlerObj = cons.newInstance();
			processMessageMethod = cls.getMethod("processMessage", new Class[]{int.class, Object.class, Object.class});
		}
		catch(Throwable e)
		{
			 e.printStackTrace();
		}
		
		if (adHandlerObj == null)
			return false;
		
		return true;
	}
	
	/**
	 * The check address may be overridden by the "cauly.module.url" system property, and "_4.0" is
	 * appended. The reply is expected as "version,url", for example "3,<url>", which sets
	 * serverVersion to 3 and returns true when the local version is below 3. A non-numeric version
	 * throws and returns false without updating lastCheckedTime.
	 */
	boolean checkUpdateAvailable()
	{
		BDHttpCommand downloadCommand = new BDHttpCommand();
		downloadCommand.setUrl(System.getProperty("cauly.module.url", BDConst.UPDATE_CHECK_URL) + '_' + BDConst.SDK_JAR_VERSION);
		downloadCommand.handleCommand();		
		if (downloadCommand.errorCode != 0)
		{
			return false;
		}
		
		String resText = downloadCommand.getResponseText();
		if (resText == null || resText.length() == 0) return false;

		String[] tokens = resText.split(",");
		if (tokens.length < 2) return false;
        
        try 
        {
		    serverVersion = Integer.valueOf(tokens[0]);
		    moduleUrl = tokens[1];
        } catch (Throwable e) {
        	return false; // if problem occured, don't update module
        }
		
		lastCheckedTime = System.currentTimeMillis();
		
		int localModuleVersion = getLocalModuleVersion();
		if (localModuleVersion < serverVersion)
			return true;
		
		return false;
	}
	
	/**
	 * Returns 0 when the file is missing or was stored for a different SDK version, which forces a
	 * download on the next check.
	 */
	int getLocalModuleVersion()
	{
		String filename = BDConst.getCoreModuleFilename(context);
		if (!BDFileUtil.fileExists(filename))
		{
			return 0;
		}
				
		SharedPreferences pref = BDPrefUtil.getPref(context,"Cauly-BlackDragon");
		String jarVersion = pref.getString("JarVersion","");
		if (!jarVersion.equalsIgnoreCase(BDConst.SDK_JAR_VERSION))
			return 0;
				
		return pref.getInt("ModuleVersion", 0);
	}
	
	/**
	 * Writes the module straight over the current file path. Only on success are JarVersion and
	 * serverVersion stored, and those two values drive later version comparisons.
	 */
	boolean downloadAPKModule()
	{
		BDHttpCommand downloadCommand = new BDHttpCommand();
		downloadCommand.setUrl(moduleUrl);
		downloadCommand.setFilename(BDConst.getCoreModuleFilename(context));
		downloadCommand.handleCommand();
		
		if (downloadCommand.errorCode == 0)
		{
			SharedPreferences pref = BDPrefUtil.getPref(context,"Cauly-BlackDragon");
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("JarVersion", BDConst.SDK_JAR_VERSION);
			editor.putInt("ModuleVersion", serverVersion);						
			editor.commit();
			
			return true;
		}
		
		return false;
	}
}
