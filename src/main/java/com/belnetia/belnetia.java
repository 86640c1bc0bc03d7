/*
 * Bridges the native game layer and Android. Native code calls CallJavaPlatform with a command
 * string and gets device, network, channel or file information back as text. SDK actions (init,
 * login, switch, pay, user info) are posted as messages to the Handler built in initJni, which
 * runs them against the jxgame context. initJni must run first, because it stores the context that
 * most helpers read and creates the handler that the message commands send to. The other static
 * helpers manage a per-package directory on external storage (version marker, logs, apk install)
 * and split strings.
 */
package com.belnetia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.jx.game.jxgame;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class belnetia {
	/**
	 * Set only by initJni; getVersion, getAppPackageName, the system-service lookups and the
	 * handler all read it.
	 */
	private static jxgame mContext = null;
	/**
	 * Created by initJni without an explicit Looper, so its messages are delivered on the thread
	 * that called initJni.
	 */
	public static Handler handle = null;
	/**
	 * Filled from TelephonyManager in initJni; it is separate from the tagged id that getDeviceId
	 * builds for the "deviceid" command.
	 */
	public static String m_strDeviceId = "0";
	
	/**
	 * Implemented in native code; there is no Java body.
	 */
	public static native void onCallFunctionToDo(String strType,String strParam);
	
	public static void initJni(jxgame cContext)
	{
		mContext = cContext;
		TelephonyManager m_telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		m_strDeviceId = m_telMgr.getDeviceId();
		if(m_strDeviceId == null || m_strDeviceId.equals(""))
		{
			// A null or empty device id is stored as "0".
			m_strDeviceId = "0";
		}
		
		// Runs after mContext is set, since initSDCard builds its paths from the package name and
		// version name read through the context.
		initSDCard();
		
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Each case forwards to a jxgame callback; a what value that matches no case is
				// ignored.
				switch(msg.what) {
				case Constant.HANDLE_MESSAGE_INIT:
					mContext.onSdkInit();
					break;
				case Constant.HANDLE_MESSAGE_LOGIN:
					mContext.onSdkLogin();
					break;
				case Constant.HANDLE_MESSAGE_SWITCH:
					mContext.onSdkSwitch();
					break;
				case Constant.HANDLE_MESSAGE_LOGOUT:
					mContext._onExitGame();
					break;
				// For PAY and USERINFO, obj carries the string that CallJavaPlatform received as
				// value, cast back here.
				case Constant.HANDLE_MESSAGE_PAY:
				{
					String str = (String)msg.obj;
					mContext.onSdkPay(str);
					break;
				}
				case Constant.HANDLE_MESSAGE_USERINFO:
				{
					String str = (String)msg.obj;
					mContext.setUserInfo(str);
					break;
				}
					
				}
			}
		};
		
	}
	
    /**
     * Dispatches on strType by exact, case-sensitive match. Query commands return their answer
     * directly. Action commands (installapk, touchconst, init, login, switch, pay, userinfo) do
     * their work and then fall through to the final "-1", as any unknown command does. A null
     * strType throws NullPointerException at the first equals.
     */
    public static String CallJavaPlatform( String strType,String value)
    {	
    	if (strType.equals("version"))
    	{
    		return getVersion();
    	}else if(strType.equals("channelnodeid"))
    	{
    		return String.valueOf(Constant.CHANNEL_ID_NODE);
    	}else if(strType.equals("channelname"))
    	{
    		return Constant.CHANNEL_NAME;
    	}else if(strType.equals("channelnamenode"))
    	{
    		return Constant.CHANNEL_NAME_NODE;
    	}else if(strType.equals("paytype"))
    	{
    		return Constant.CHANNEL_PAY_TYPE;
    	}else if(strType.equals("deviceid"))
    	{
    		return getDeviceId();
    	}else if(strType.equals("systemVersion"))
    	{
    		return getSystemVersion();
    	}else if(strType.equals("systemModel"))
    	{
    		return getSystemModel();
    	}else if(strType.equals("networkType"))
    	{
    		return GetNetworkType();
    	}else if(strType.equals("operator"))
    	{
    		return GetOperator();
    	}else if(strType.equals("installapk"))
    	{
    		installApk(value);
    	}else if(strType.equals("openurl"))
    	{
    		
    	}else if(strType.equals("touchconst"))
    	{
    		// value must parse as an int, or Integer.parseInt throws NumberFormatException out of
    		// this method.
    		Cocos2dxGLSurfaceView.setTouchKeyboardConst(Integer.parseInt(value));
    	}else if(strType.equals("init"))
    	{
    		// The message commands only enqueue work; the jxgame callback runs later on the
    		// handler's thread, so nothing from it is returned here.
    		Message msg = new Message();
    		msg.what = Constant.HANDLE_MESSAGE_INIT;
    		handle.sendMessage(msg);
    	}else if(strType.equals("login"))
    	{
    		Message msg = new Message();
    		msg.what = Constant.HANDLE_MESSAGE_LOGIN;
    		handle.sendMessage(msg);
    	}else if(strType.equals("switch"))
    	{
    		Message msg = new Message();
    		msg.what = Constant.HANDLE_MESSAGE_SWITCH;
    		handle.sendMessage(msg);
    	} 
    	else if(strType.equals("pay"))
    	{
    		Message msg = new Message();
    		msg.what = Constant.HANDLE_MESSAGE_PAY;
    		msg.obj = value;
    		handle.sendMessage(msg);
    	}
    	else if(strType.equals("userinfo"))
    	{
    		Message msg = new Message();
    		msg.what = Constant.HANDLE_MESSAGE_USERINFO;
    		msg.obj = value;
    		handle.sendMessage(msg);
    	}
    	else if(strType.equals("isObbFile"))
    	{
    		// Gives jxgame's state number when obb is enabled, and "-2" when it is disabled.
    		if(Constant.RES_OBB){
    			int is = mContext.isObbFile();
        		return is+"";
    		}
    		return "-2";
    	}
    	else if(strType.equals("mountObbState"))
    	{
    		// Same convention as isObbFile: jxgame's number when obb is enabled, "-2" otherwise.
    		if(Constant.RES_OBB){
    			int is = mContext.getMountObbState();
        		return is+"";
    		}
    		return "-2";
    	}
    	else if(strType.equals("getObbPath"))
    	{
    		// Returns an empty string instead of "-2" when obb is disabled, since the caller
    		// expects a path.
    		if(Constant.RES_OBB){
    			String path = mContext.getMainObbPath();
        		return path;
    		}
    		return "";
    	}

    	// Query branches return earlier and never reach this line.
    	return "-1";
    }  
    
    /**
     * Treats strData as alternating key and value entries, e.g. {"a","1","b","2"} gives
     * {"a":"1","b":"2"}, and an empty array gives "{}". The length must be even, since with an odd
     * length strData[i+1] throws ArrayIndexOutOfBoundsException. Keys and values are copied in as
     * they are, without escaping.
     */
    public static String mapToJson(String[] strData)
    {
    	String strJson = "{";
    	for (int i = 0; i < strData.length; i=i+2) 
    	{
    		final String strKey = strData[i];
    		final String strValue = strData[i+1];
    		// The first pair gets no leading comma; every later pair is prefixed with one.
    		if(i == 0)
    		{
    			strJson = strJson+"\""+strKey +"\":\"" + strValue+"\"";
    		}
    		else
    		{
    			strJson = strJson+",\""+strKey +"\":\"" + strValue+"\"";
    		}
		}
    	strJson = strJson+"}";
    	return strJson;
    }
	
    /**
     * Ties the package directory to the app version through a marker file named after versionName,
     * e.g. <storage>/<package>/1.2.0.dat. When no marker exists for the running version, the whole
     * directory is deleted, recreated with an empty .nomedia file, and a new marker holding "1" is
     * written. Each version change therefore clears the directory once.
     */
    public static void initSDCard()
    {
    	String versionfile = getExternalStorageDirectory()+"/"+getAppPackageName()+"/"+getVersion()+".dat";
		boolean bFile = fileIsExists(versionfile);
		if(!bFile)
		{
			String packagefile = getExternalStorageDirectory()+"/"+getAppPackageName();
			if(fileIsExists(packagefile))
			{
				// Recursively removes everything left from an earlier version, including old
				// markers and the Log folder.
				deleteSDFile(packagefile);
			}
			try {
				// An IOException here is only printed; the marker is still written afterwards.
				createSDFileS(packagefile);
				createSDFile(packagefile +"/.nomedia");
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
			writeSDFile("1", versionfile, false);
		}
    }
    
    //安装应用的程序
	public static void installApk(String apkName) {

		// Reads Environment directly rather than through getExternalStorageDirectory, so this path
		// has no /data/data fallback.
		String baseDir = Environment.getExternalStorageDirectory()+"/"+getAppPackageName();
		//获取要安装的apk文件
		String fileName = baseDir+"/"+apkName;
		// Both paths are made canonical first, so a name such as "../other.apk" that resolves
		// outside the package directory returns without installing.
		if (!isInsideDir(new File(baseDir), new File(fileName))) {
			return;
		}
		//使用intent 调用系统安装程序
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the file to the system package installer through an ACTION_VIEW intent with the
		// apk MIME type.
		intent.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive"); 
		mContext.startActivity(intent);
	}

	/**
	 * True only for a path strictly below dir; dir itself does not match. Appending the separator
	 * keeps a sibling such as ".../pkg2/x" from matching ".../pkg". A failure to make a path
	 * canonical counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * Appends str plus CRLF to <storage>/<package>/Log/<strFile> on a new thread, so the caller
     * never blocks. Separate calls run on separate threads with no ordering between them.
     */
    public static void logSave(String str,String strFile)
    {
    	 Runnable newThread = new Runnable() {
             public void run() {     
                     
        			final String file = getExternalStorageDirectory()+"/"+getAppPackageName()+"/Log";     
        			final String filedata = file+"/"+strFile;
        			
        			// The file is created here only when the Log directory itself is missing; a
        			// new strFile inside an existing Log directory is created instead by
        			// FileOutputStream in writeSDFile.
        			boolean bFile = fileIsExists(file);
        			if(!bFile)
        			{
        				try {
        					createSDFileS(file);
        					createSDFile(filedata);
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        			writeSDFile(str+"\r\n", filedata, true);
             }

         };
         
         Thread newFunc = new Thread(newThread);
         newFunc.start();	    	
    }
    
    /**
     * True for any existing path, directory or file, while fileIsExist is true only for a regular
     * file.
     */
    public static boolean fileIsExists(String strFile)     
    {    
        try     
        {    
            File f=new File(strFile);    
            if(!f.exists())     
            {
                return  false;  
            }
        }     
        catch (Exception e)       
        {  
            return  false;    
        }  
        return true;    
    }
    
    /**
     * Any exception, including one from a null path, is treated as absent.
     */
    public static boolean fileIsExist(String strFile)     
	{    
	    try     
	    {    
	        File f=new File(strFile);    
	        if(f.isFile())     
	        {  
	            return  true;  
	        }  
	    }     
	    catch (Exception e)       
	    {  
	    }  
	    return false;    
	}
    
    public static boolean isSDCardExist()   
	{   
	    boolean bExist = false;   
	           
	    String sDStateString = android.os.Environment.getExternalStorageState();   
	    if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED))   
	    {   
	        bExist = true;   
	           
	    }   
	       
	    return bExist;   
	}   
	/**
	 * Falls back to "/data/data" when external storage is not mounted, so callers then build their
	 * paths under that directory.
	 */
	public static String getExternalStorageDirectory(){
		String strSDCardDir = "/data/data";
		if(isSDCardExist())
		{
			// 获取SDCard的绝对路径
			strSDCardDir = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return strSDCardDir;
	}
    
    /**
     * Creates the whole directory chain; an existing path is returned untouched, and a mkdirs
     * failure is not reported.
     */
    public static File createSDFileS(String fileName) throws IOException   
    {   
    	File file = new File(fileName);   
        if (file!= null && !file.exists())   
        {   
        	file.mkdirs();   
        }   
           
        return file;   
    }  
    
    /**
     * Creates an empty file only when it is absent; the parent directory must already exist, or
     * createNewFile throws IOException.
     */
    public static File createSDFile(String fileName) throws IOException   
    {   
        File file = new File(fileName);   
        if (!file.exists())   
        {   
            file.createNewFile();   
        }   
           
        return file;   
    }   
    
    /**
     * Deletes depth first, since File.delete cannot remove a directory that still has entries; a
     * missing path does nothing.
     */
    public static void deleteSDFile(String fileName)   
    {   
        File file = new File(fileName);  
        if(file.exists())
        {
	        if (file.isFile())   
	        {   
	            file.delete();   
	            return;     
	        }   
	           
	        if(file.isDirectory()){   
	            File[] files = file.listFiles();   
	            for(int i=0;i<files.length;i++){
	            	if(files[i] != null)	
	            	{
	            		deleteSDFile(files[i].getPath());   
	            	}
	            }   
	        }   
	        file.delete();   
        }
    }   
    
    /**
     * With append false the file is truncated, with true the text is added at its end. Text is
     * encoded with the platform default charset, and any failure is only printed, so the caller
     * cannot tell that nothing was written.
     */
    public static void writeSDFile(String str, String fileName,boolean append) 
    {   
        BufferedWriter bw = null;   
        try {   
        	
    			bw = new BufferedWriter(new OutputStreamWriter(   
            		new FileOutputStream(fileName, append)));
    			bw.write(str);   
            } catch (Exception e) {   
            e.printStackTrace();   
        } finally {   
            try {   
                if (bw != null) {
                    bw.close();   
                }
            } catch (IOException e) {   
                e.printStackTrace();   
            }   
        }   
    }  
    
    /**
     * Reads one byte at a time and turns each byte into one char, so only single-byte text comes
     * back intact. A missing file gives an empty string.
     */
    public static String readSDFile(String fileName) 
    {   
        StringBuffer sb = new StringBuffer();   
        File file = new File(fileName);   
        FileInputStream fis = null;   
           
        try {   
            fis = new FileInputStream(file);   
            int c;   
            while ((c = fis.read()) != -1) {   
                sb.append((char) c);   
            }   
            fis.close();   
        } catch (FileNotFoundException e) {   
            e.printStackTrace();   
        } catch (IOException e) {   
            e.printStackTrace();   
        }   
        return sb.toString();   
    }   
    
	/**
	 * Returns the package's versionName, or "1.0.0" if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion()
    {
        
        PackageInfo pi;
        String strVersion = "1.0.0";
		try {
            pi = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0);
            strVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return strVersion;

    }
    
	/**
	 * Any exception, for example when mContext has not been set, yields an empty name.
	 */
	public static String getAppPackageName(){
		String strPackageName = "";
		try
		{
			strPackageName = mContext.getPackageName();
		}
		catch(Exception e) 
		{

		}
		return strPackageName;
	}
  
    public static String[] splitString(String source, String separator) {
		String[] str;
		if (!source.equals(""))
		{
		    Vector< String> tmpvec = new Vector< String>();
			String tStr = source;
			int offSet = separator.length();
			if (tStr.length() >= offSet) 
			{
				if (tStr.substring(0, offSet).equals(separator)) {
					tStr = tStr.substring(offSet, tStr.length());
				}
			}
			int i;
			while ((i = tStr.indexOf(separator)) != -1) {
				tmpvec.addElement(tStr.substring(0, i));
				tStr = tStr.substring(i + offSet, tStr.length());
			}
			if (tStr.length() != 0) 
			{
				tmpvec.addElement(tStr);
			}

			int nsize = tmpvec.size();
			str = new String[nsize];
			for (i = 0; i < nsize; i++) {
				str[i] = tmpvec.elementAt(i);
			}
			tmpvec.removeAllElements();
		} 
		else
		{
			str = new String[1];
			str[0] = source;
		}

		return str;
	}
    
    /**
     * Builds an id tagged with its source. It tries, in order, the Wi-Fi MAC ("wifi" prefix), the
     * telephony device id ("imei"), then the SIM serial ("sn"). It returns "" when none is
     * available or a lookup throws.
     */
    public static String getDeviceId(){
    	
    	StringBuilder deviceId = new StringBuilder(); 
		try
		{
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo info = wifi.getConnectionInfo();  
	        String mac = info.getMacAddress();  
	        if (mac != null && !mac.equals("")) {
	            deviceId.append("wifi");
	            deviceId.append(mac);  
	        }else
	        {
	        	final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		        final String imei = tm.getDeviceId();
		        
		        if (imei != null && !imei.equals("")) {
		            deviceId.append("imei");
		            deviceId.append(imei);
		        }
		        else
		        {
		        	final String sn = tm.getSimSerialNumber();
			        if (sn != null && !sn.equals("")) {
			            deviceId.append("sn");
			            deviceId.append(sn);
			        }
		        }
	        }
        }
        catch(Exception e) 
        {
		     e.printStackTrace();
		}
        return deviceId.toString();
    }
    
    public static String getSystemVersion(){
    	return Build.VERSION.RELEASE;
    }
    
    public static String getSystemModel(){
    	return Build.MODEL;
    }
    
    /**
     * Returns "WIFI", "2G", "3G" or "4G", or the raw subtype name for other mobile subtypes. It
     * returns "" when there is no connected network, or when the network is neither Wi-Fi nor
     * mobile.
     */
    public static String GetNetworkType() {
    	String strNetworkType = "";
    	ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subTypeName = networkInfo.getSubtypeName();

                int networkType = networkInfo.getSubtype();
                switch (networkType) {
				    case TelephonyManager.NETWORK_TYPE_GPRS:
	                case TelephonyManager.NETWORK_TYPE_EDGE:
				    case TelephonyManager.NETWORK_TYPE_CDMA:
	                case TelephonyManager.NETWORK_TYPE_1xRTT:
	                case TelephonyManager.NETWORK_TYPE_IDEN:
	                	strNetworkType = "2G";
	                    break;
				    case TelephonyManager.NETWORK_TYPE_HSPA:
				    case TelephonyManager.NETWORK_TYPE_UMTS:
				    case TelephonyManager.NETWORK_TYPE_EVDO_0:
				    case TelephonyManager.NETWORK_TYPE_EVDO_A:
				    case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						strNetworkType = "3G";
					    break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
					// Any subtype not listed above is judged by its reported name only.
					default:
						// TD-SCDMA、WCDMA、CDMA2000 按 3G 处理
						if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
							strNetworkType = "3G";
						} else {
							strNetworkType = subTypeName;
						}
						break;
                }
            }
        }
        
        return strNetworkType; 
    }
    
    /**
     * Maps the SIM operator code to a fixed label: three codes share one label and two other codes
     * have one each. Any other code, or a null one, yields "".
     */
    public static String GetOperator()
    {
    	String strOperator = "";
    	TelephonyManager telManager = (TelephonyManager)mContext.getSystemService( Context.TELEPHONY_SERVICE);
    	String operator = telManager.getSimOperator();
    	if (operator != null)
    	{
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
            {
                strOperator = "\ufffd\u0439\ufffd\ufffd\u01b6\ufffd";
            }
            else if (operator.equals("46001"))
            {
                strOperator = "\ufffd\u0439\ufffd\ufffd\ufffd\u0368";
            }
            else if (operator.equals("46003"))
            {
                strOperator = "\ufffd\u0439\ufffd\ufffd\ufffd\ufffd\ufffd";
            }
        } 
    	return strOperator;
    }
}
