/*
 * Static helpers with no shared state: MD5 hashing, package and network checks, share, privacy and
 * store-search intents, notifications, a background image download used by the cross-ad code, the
 * app's file directory, RSA encryption and decryption of Base64 text, and a storage permission
 * check and request. Several helpers catch their own exceptions and return an empty string, null
 * or false, or simply do nothing, instead of throwing.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import net.iharder.Base64;

public class TiddaUtility {
    /**
     * Returns the MD5 of the input's default-charset bytes as 32 lowercase hex digits, or null
     * when MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] messageDigest = md.digest(input.getBytes());
                BigInteger number = new BigInteger(1, messageDigest);
                String md5 = number.toString(16);

                // BigInteger drops leading zeros, so a digest starting with byte 0x0f prints as 31
                // digits and is padded back to 32 with one "0".
                while (md5.length() < 32)
                        md5 = "0" + md5;

                return md5;
        } catch (NoSuchAlgorithmException e) {
                Log.e("MD5", e.getLocalizedMessage());
                return null;
        }
    }
    
    public static boolean isAppInstalled(Context ctx, String strPackage) 
    {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try 
        {
              // Throws NameNotFoundException when the package is absent; any returned info counts
              // as installed.
              pm.getPackageInfo(strPackage,PackageManager.GET_ACTIVITIES);
              app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
               app_installed = false;
        }
        
        return app_installed ;
    }
    
    public static boolean isNetworkConnected (Context ctx)
    {
    	// True whenever the system reports an active network, without testing whether it actually
    	// reaches any server.
    	ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(cm != null)
        	return (cm.getActiveNetworkInfo() != null);
    	else
        	return false;
    }
    
    /**
     * Opens the system chooser for a plain-text send with the given subject and text; a null
     * activity is ignored.
     */
    public static void shareTextWithFriends(Activity act, String strSubject, String strContents)
    {
    	if (act ==  null)
    		return;
    	
    	  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	  sharingIntent.setType("text/plain");
    	  sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
    	  sharingIntent.putExtra(Intent.EXTRA_TEXT, strContents);
    	  act.startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));
    }
    
    public static void shareAppWithFriends(Activity act, String strSubject, String strAppName)
    {
    	if (act ==  null)
    		return;
    	
    	String strContents = "https://play.google.com/store/apps/details?id="+strAppName;
    	
    	// Store code 10 shares only the package name; codes 3 and 2 build store-specific links,
    	// and any other code uses the default link built above.
    	if (games.DownloadStore == 10)
    		shareTextWithFriends(act, strSubject, strAppName);
    	else
    	{
    		if (games.DownloadStore == 3)	
    			strContents = "http://www.amazon.com/gp/mas/dl/android/"+strAppName;
    		else if (games.DownloadStore == 2)	
    			strContents = "http://slideme.org/app/"+strAppName;
    	
    		shareTextWithFriends(act, strSubject, strContents);
    	}
    }
    
    public static void showPrivacy(Activity theActivity)
    {
    	// Failure to open the page, such as no app handling the view intent, is swallowed.
    	try {
    		  Intent intent = new Intent(Intent.ACTION_VIEW);   
    		  intent.setData(Uri.parse("http://www.gameportal.example/privacy.htm"));  
    		  theActivity.startActivity(intent);
    		}
    		catch(Exception e)
    		{
    		  
    		}
    }
    
    /**
     * Posts with notification id 0, which showFutureNotification also uses, so each call replaces
     * the previous notification with that id; auto-cancel removes it once tapped.
     */
    public static void showNotification(Activity act, PendingIntent pIntent, int iIconID, String strContentText, String strTicker)
    {
		Notification notice = new Notification.Builder(act)
		        .setTicker(strTicker) 
		        .setContentTitle(act.getTitle()) 
		        .setContentText(strContentText)
		        .setSmallIcon(iIconID)
		        .setContentIntent(pIntent).build();
		
		NotificationManager notificationManager = (NotificationManager) act.getSystemService(Activity.NOTIFICATION_SERVICE);
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		try { 
			notificationManager.notify(0, notice); 
		}catch(Exception ex) 
		{
		}
    }

    /**
     * Same as showNotification but for any Context, so the title comes from strAppName instead of
     * the activity title.
     */
    public static void showFutureNotification(Context act, String strAppName,  PendingIntent pIntent, int iIconID, String strContentText, String strTicker)
    {
    	Notification notice;
    	
		notice = new Notification.Builder(act)
		        .setContentTitle(strAppName) 
		        .setTicker(strTicker) 
		        .setContentText(strContentText)
		        .setSmallIcon(iIconID)
		        .setContentIntent(pIntent).build();
		
		NotificationManager notificationManager = (NotificationManager) act.getSystemService(Activity.NOTIFICATION_SERVICE);
		notice.flags |= Notification.FLAG_AUTO_CANCEL;

		try { 
			notificationManager.notify(0, notice); 
		}catch(Exception ex) 
		{
		}
    }
    
	/**
	 * Returns at once; a new thread copies the URL's bytes one at a time into strTarget, so the
	 * caller cannot tell when or whether the file was written.
	 */
	public static void SaveImageFromWeb(final String strWeb, final String strTarget)
	{
		
		Thread t = new Thread() {

		    public void run() {
		        try { 
		            try {
				        URL url = new URL(strWeb);
				        InputStream is = url.openConnection().getInputStream();
				        BufferedInputStream bis = new BufferedInputStream(is);
		                FileOutputStream fos = new FileOutputStream(strTarget);
		                int current = 0;
		                while ((current = bis.read()) != -1) {
		                     fos.write(current);
		                }
	
		                fos.close();
		                Log.d("Image file saved", "Success " + strTarget);
		            } catch (IOException e) {
		            	Log.d("Image fiel save error", "Error: " + e);
		            }
		        } catch (Exception e) 
		        { }
		    }
		};
		t.start();
		
	}
	
	public static String getFilePath(Activity theActivity)
	{
		// Check what kind of file system we have
        String state = Environment.getExternalStorageState();

        // These checks only log; the returned path is always the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state) == false) {
        	Log.d("Tidda", "Error: external storage is unavailable");
        }

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	Log.d("Tidda", "Error: external storage is read only.");
        }

        File filesDir = theActivity.getFilesDir();
        String strDir = filesDir.getAbsoluteFile().toString();
        Log.d("Tidda", strDir);
        
        return strDir;
	}
	
	/**
	 * Encrypts the UTF-8 bytes of the text with RSA and PKCS#1 v1.5 padding under the Base64
	 * modulus strN and returns the ciphertext in Base64, or an empty string on any failure.
	 */
	public static String Encrypt(String strPlainText, String strN, String strE)
	{
		String strResult = "";
		try {
			byte[] modulusBytes = null;
			modulusBytes = Base64.decode(strN);
			
			// The public exponent comes from this fixed Base64 constant.
			byte[] exponentBytes = Base64.decode("AQAB");
			
			// Signum 1 reads the bytes as an unsigned big-endian number; without it a modulus
			// whose first byte is 0x80 or more would be negative.
			BigInteger mod = new BigInteger(1, modulusBytes);
			BigInteger exp = new BigInteger(1, exponentBytes);
					
			RSAPublicKeySpec rsakeySpec = new RSAPublicKeySpec(mod, exp);
			KeyFactory rsakeyFactory = KeyFactory.getInstance("RSA");
			
			// Extract the public key
			PublicKey pb = rsakeyFactory.generatePublic(rsakeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
			
			//To encrypt with public:
			cipher.init(Cipher.ENCRYPT_MODE, pb); 
			byte[] cipherData = cipher.doFinal(strPlainText.getBytes("UTF-8")); 
			strResult = Base64.encodeBytes(cipherData);
			
		} catch (Exception ex) 
		{
			
		}
		
		return strResult;
	}
    
	/**
	 * Base64-decodes the text and delegates to Decrypt1, returning an empty string on any failure.
	 */
	public static String Decrypt(String strCipherText, String strN, String strE)
	{
		String strResult = "";
		try {
			byte[] cipherData = Base64.decode(strCipherText.getBytes("UTF-8"));
			strResult = Decrypt1(cipherData, strN, strE);
		} catch (Exception ex) 
		{
			
		}
		
		return strResult;
	}
	
	/**
	 * Decrypts with the private key built from the Base64 modulus strN and private exponent strE,
	 * then takes as UTF-8 text the bytes after the first zero byte found from position 1 onward.
	 * Example: decrypted bytes 02 r1 r2 00 68 69 give index 3 and text "hi"; with no zero byte,
	 * index equals the length, the String constructor throws and the empty string is returned.
	 */
	public static String Decrypt1(byte[] cipherData, String strN, String strE)
	{
		String strResult = "";
		try {
			byte[] modulusBytes = null;
			modulusBytes = Base64.decode(strN);
			
			byte[] exponentBytes = Base64.decode(strE);
			
			BigInteger mod = new BigInteger(1, modulusBytes);
			BigInteger exp = new BigInteger(1, exponentBytes);
			
			RSAPrivateKeySpec rsaprivKeySpec = new RSAPrivateKeySpec(mod, exp);
			KeyFactory rsakeyFactory = KeyFactory.getInstance("RSA");
			
			// Extract the private key
			PrivateKey pb = rsakeyFactory.generatePrivate(rsaprivKeySpec);
			// The bare "RSA" name uses the provider's default mode and padding, which is why the
			// leading bytes may need stripping below.
			Cipher cipher = Cipher.getInstance("RSA"); 
			
			//To decrypt with private key:
			cipher.init(Cipher.DECRYPT_MODE, pb); 
			byte[] decryptedData =  cipher.doFinal(cipherData); 
			
			// skip the padding up to the first zero byte after the first byte
			int index = 1;
			for (; index < decryptedData.length; index++) 
			{
				if (decryptedData[index] == 0)
					break;
			}
			
			strResult = new String(decryptedData, index+1, decryptedData.length - index -1, "UTF-8");
			
	} catch (Exception ex) 
	{
		
	}
	
	return strResult;
	}
	
	public static boolean isReadStorageAllowed(Activity act) 
    {
	    	// True only when WRITE_EXTERNAL_STORAGE is granted.
	    	int result = ContextCompat.checkSelfPermission(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    	
	        if (result == PackageManager.PERMISSION_GRANTED)
	            return true;
	        
	        return false;
    }
		 
    public static void requestStoragePermission(Activity act) 
    {
	        // ask only when no rationale has to be shown
	        if (!ActivityCompat.shouldShowRequestPermissionRationale(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
	        {
	            // 23 is the request code the activity's onRequestPermissionsResult receives for
	            // this request.
	            ActivityCompat.requestPermissions(act, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
	        }
    }
    
    /**
     * Opens a market search for the publisher's apps; when nothing handles the market scheme the
     * exception is swallowed.
     */
    public static void showMoreGames(final Activity act, String strPublisherID)
    {
    	try {
    		  Intent intent = new Intent(Intent.ACTION_VIEW);   
    		  intent.setData(Uri.parse("market://search?q=pub:" + strPublisherID));  
    		  act.startActivity(intent);
    		}
    		catch(Exception e)
    		{
    		  
    		}
    }
}
