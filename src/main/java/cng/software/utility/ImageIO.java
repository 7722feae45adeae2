/*
 * Reads, writes and lists images in a folder under the public DCIM directory, and also fetches,
 * scales and decodes bitmaps. Every storage method calls isExternalStorageReady first and returns
 * its failure value (null, false or a code) when storage is not mounted writable. The writers
 * create DCIM and the root folder with mkdir and skip names that already exist. They then copy or
 * compress the data and pass the new file to MediaScannerConnection, whose scan runs
 * asynchronously and only logs its result.
 */
package cng.software.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that read and write images in a folder under the public DCIM directory. Except in
 * saveFile, paths are joined by plain string concatenation, so root needs a leading and trailing
 * "/" and fname none, e.g. "/app/" + "a.jpg".
 */
public class ImageIO {
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount sets available but not writeable, so it gives
	 * false too, as does every other state.
	 */
	public static boolean isExternalStorageReady(){
		boolean available = false, writeable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    available = writeable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    available = true;
		    writeable = false;
		} else {
		    available = writeable = false;
		}
		
		return (available & writeable);
	}
	// return list of image file name
	public static List<String> retrieveImageList(String root){
		// Collects getName() of every entry in DCIM + root, subfolders included, in the order
		// listFiles gives. It returns null, not an empty list, when storage is not ready or the
		// folder is missing or empty.
		List<String> fList = null;
		
		if(root != "" && isExternalStorageReady()){
			File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if(cameraDirPath.exists()){
				File appDirPath = new File(cameraDirPath + root);				
				if(appDirPath.exists()){
					fList = new ArrayList<String>();
					File[] file = appDirPath.listFiles();
					for(int i =0 ; i < file.length; i++){
						fList.add(file[i].getName());
					}
					if(fList.size() == 0)
						fList = null;
				}
			}
		}
		return fList;		
	}
	/**
	 * Decodes the file at full size; decodeFile gives null when the file is missing or cannot be
	 * decoded, so null covers every failure here.
	 */
	public static Bitmap getBitmap(String root,String fname){
		Bitmap bm = null;
		if(root != "" && isExternalStorageReady()){						
			File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if(cameraDirPath.exists()){				
				File imageFilePath = new File(cameraDirPath + root + fname);
				bm = BitmapFactory.decodeFile(imageFilePath.toString());				
			}
		}		
		return bm;
	}
	/**
	 * Unlike the other readers this does not test root for emptiness, and it reports false
	 * whenever storage is not ready, even if the file is there.
	 */
	public static boolean isFileExist(String root,String fname){
		boolean flag = false;
		if(isExternalStorageReady()){						
			File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);				
			File fixFile = new File(cameraDirPath + root + fname);
			flag = fixFile.exists();
		}
		return flag;
	}
	public static Uri getFirstFileUri(String root){
		Uri uri = null;
		if(root != "" && isExternalStorageReady()){						
			File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);				
			File fixFile = new File(cameraDirPath + root);
			if(fixFile.exists()){
				File[] file = fixFile.listFiles();
				if(file.length > 0){
					uri = Uri.parse("file://" + file[0].getPath());
				}
			}
		}
		return uri;
	}
	// copy default images from asset into external storage 
	public static boolean copyDefaultImages(String root,Context context){
		
		// Copies every top-level asset whose name contains ".jpg" anywhere, e.g. "a.jpg" or
		// "a.jpg.txt", skipping names already present. It returns true once the whole asset list
		// is walked, even if nothing matched. It returns false on the first failed copy, and files
		// copied before that failure stay.
		boolean flag = false;
		
		if(root == "")
			return flag;
		
		if(isExternalStorageReady()==false)
			return flag;				
		
		File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(!cameraDirPath.exists()){
			cameraDirPath.mkdir();
		}		
		File fixFile = new File(cameraDirPath + root);
		// mkdir creates only the last folder level, so the parent of root must already exist.
		if(fixFile.exists() == false){
			fixFile.mkdir();
		}
		
		try {
			String[] assetFileName = context.getAssets().list("");
			for(int k = 0 ; k < assetFileName.length ; k++){
				if(assetFileName[k].contains(".jpg")){
					File fileToSave = new File(cameraDirPath + root + assetFileName[k]);
					if(fileToSave.exists() == false){						
						try{
	 						BufferedInputStream inputStream = new BufferedInputStream(context.getAssets().open(assetFileName[k]));
	 						FileOutputStream outStream = new FileOutputStream(fileToSave);
	 						// Copies in 1 KB chunks and writes only size bytes per read, e.g. a
	 						// 2500-byte asset goes out as 1024 + 1024 + 452.
	 						final int BUFFER_SIZE=1024;	 						
	 						byte[] buf = new byte[BUFFER_SIZE];	 						
	 						int size = 0;	 						
	 						while ((size = inputStream.read(buf)) != -1){
	 							outStream.write(buf, 0, size);	 							
	 						}
	 						outStream.close();
	 						inputStream.close();	 						
	 						MediaScannerConnection.scanFile(context, 
	 								new String[] { fileToSave.toString() }, null,
	 						           new MediaScannerConnection.OnScanCompletedListener() {
	 									public void onScanCompleted(String path, Uri uri) {

	 										Log.i("ExternalStorage", "Scanned " + path + ":");
	 										Log.i("ExternalStorage", "-> uri=" + uri);

	 								}
	 						 });
	 						
	 						}catch (IOException e) {
	 							Log.d("writeDefaultImages", "copy images failed");
	 							e.printStackTrace();
	 							return flag;
	 						}
					}
				}
			}
			flag = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return flag;
	}
	/**
	 * Returns 0 on success, 1 for an empty root, 2 for a null bitmap, 3 when storage is not ready,
	 * 4 when the file already exists, 5 when the file cannot be opened and 6 on another write
	 * error, which leaves no file behind.
	 */
	public static int saveFile(String root, Bitmap bm,String fname,Context context){
		
		// Starts at 1 so an empty root falls straight through to the return with that code.
		int flag=1;

		if(root != ""){
			if(bm == null){
				flag = 2;
			}
			else{
				if(isExternalStorageReady() == false){
					flag = 3;
				}
				else{
					// external storage is ready to store file
					File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					if(!cameraDirPath.exists()){
						cameraDirPath.mkdir();
					}		
					File fixFile = new File(cameraDirPath + root);
					if(fixFile.exists() == false){
						fixFile.mkdir();
					}
					
					// fname goes inside fixFile, with or without a leading "/".
					File myCaptureFile = new File(fixFile, fname);
					if (myCaptureFile.exists() == true) {
						flag = 4;
					}
					else{
						// Save File
						try {
							Log.e("t","save");
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
							// Always JPEG at quality 95, whatever extension fname carries.
							bm.compress(Bitmap.CompressFormat.JPEG, 95, bos);
							bos.flush();
							bos.close();

							// Scan File
							MediaScannerConnection.scanFile(context, new String[]{myCaptureFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
										public void onScanCompleted(String path, Uri uri) {
 											Log.i("ExternalStorage", "Scanned " + path + ":");
											Log.i("ExternalStorage", "-> uri=" + uri);
										}
									});
							
							// 0 is returned as soon as the file is written; the media scan may
							// still be running.
							flag = 0;	// successful
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// FileNotFoundException extends IOException, so it has to be caught
							// first; here the output file could not be opened at all.
							flag = 5;
						} catch (IOException e) {
							e.printStackTrace();
							// The partial JPEG is deleted so that a retry does not stop at code 4.
							myCaptureFile.delete();
							flag = 6;
						}
												
					}
				}
			}
		}		
		return flag;
	}
	
	// save file from inputstream; when the copy fails, no file is left under fname
	public static void saveFile(String root, InputStream isx,String fname,Context context){
				
		// Does nothing and reports nothing for an empty root, a null stream, storage not ready or
		// an existing fname, so the caller cannot tell these cases from success.
		if(root != "" && isx != null){			
			if(isExternalStorageReady()){
				// external storage is ready to store file
				File cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				if(!cameraDirPath.exists()){
					cameraDirPath.mkdir();
				}		
				File fixFile = new File(cameraDirPath + root);
				if(fixFile.exists() == false){
					fixFile.mkdir();
				}
				
				File myCaptureFile = new File(fixFile, fname);
				if (myCaptureFile.exists() == false) {
					try{					
 						BufferedInputStream inputStream = new BufferedInputStream(isx);
 						FileOutputStream outStream = new FileOutputStream(myCaptureFile);
 						final int BUFFER_SIZE=1024;	 						
 						byte[] buf = new byte[BUFFER_SIZE];	 						
 						int size = 0;	 						
 						while ((size = inputStream.read(buf)) != -1){
 							outStream.write(buf, 0, size);	 							
 						}
 						outStream.close();
 						// Closing the BufferedInputStream also closes isx, so after a successful
 						// copy the caller's stream is used up and closed.
 						inputStream.close();	 						
 						MediaScannerConnection.scanFile(context, 
 								new String[] { myCaptureFile.toString() }, null,
 						           new MediaScannerConnection.OnScanCompletedListener() {
 									public void onScanCompleted(String path, Uri uri) {
 										Log.i("ExternalStorage", "Scanned " + path + ":");
 										Log.i("ExternalStorage", "-> uri=" + uri);
 								}
 						 });
 						
 					}catch (IOException e) {
 						Log.d("writeDefaultImages", "copy images failed");
 						e.printStackTrace();
 						myCaptureFile.delete();
 					}					
				}
			}
		}		
	}
	/**
	 * Sends a GET with a 10 s connect timeout and no read timeout. Only HTTP 200 returns the body
	 * stream, which the caller must close; any other code gives null. Malformed URLs and network
	 * errors are thrown.
	 */
	public static InputStream getImageStream(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        if(conn.getResponseCode() == 200){
            return conn.getInputStream();
        }
        return null;
	}
	/**
	 * Fits bm inside dw x dh with its aspect ratio kept by taking the smaller ratio, and enlarges
	 * small images too. E.g. w=400, h=300 into dw=200, dh=300: strechW=0.5, strechH=1.0, so
	 * strech=0.5 and the result is 200 x 150. The int cast truncates, and filter false means no
	 * smoothing.
	 */
	public static Bitmap normalizeBitmap(Bitmap bm,int dh,int dw){
		if(bm != null){			
			float h = bm.getHeight();
			float w = bm.getWidth();
			float deviceH = dh;            
	        float deviceW = dw;
	        float strechW = deviceW / w;            
	        float strechH = deviceH / h;            
	        float strech = Math.min(strechH, strechW);            
	        int newh = (int) (strech * h);
	        int neww = (int) (strech * w);
	        bm = Bitmap.createScaledBitmap(bm, neww, newh, false);
		}
		return bm;
	}
	/**
	 * RGB_565 stores two bytes per pixel with no alpha, so transparency is lost. A close error is
	 * only logged, and the bitmap, or null if decoding failed, is still returned.
	 */
	public static Bitmap readResBitmap(Context context, int resId) {   
	/*
	* 读取位图方法
	* BitmapFactory.Options用来描述Bitmap的各种属性的类
	*/   
		BitmapFactory.Options opt = new BitmapFactory.Options();   
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		opt.inPurgeable = true; 
		opt.inInputShareable = true; 
	//获得一个InputStream对象   
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

}
