/*
 * Keeps a list of outline entries in an XML file at the external storage root + "/" + path + "/" +
 * fname, so path and fname carry no end slashes. The constructor parses the file with Jsoup and
 * copies five attributes of every outline element into parallel arrays that the getters expose.
 * The static helpers copy default .xml assets and read or write the file whole. They also add or
 * remove one outline entry by plain string edits, re-reading the file and rewriting it in full
 * each time.
 */
package cng.software.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

public class RssIO {
	/**
	 * Returned by getLastModifiedTimeOfFile for a missing file, matching the 0 that
	 * File.lastModified gives then; -1 marks storage not ready.
	 */
	public final static long FILE_NOT_EXIST = 0;
	public final static long ExternalStorageDirectory_NOT_READY = -1;
	/**
	 * Index k of all five arrays comes from the same outline element. All five stay null when
	 * storage is not ready, the file is missing or reading fails, and attr stores a missing
	 * attribute as the empty string.
	 */
	private String[] text = null;
	private String[] title = null;
	private String[] type = null;
	private String[] xmlUrl = null;
	private String[] htmlUrl = null;
	
	public RssIO(String path,String fname){
		if(isExternalStorageReady()){
			File configFile = new File(Environment.getExternalStorageDirectory() + "/" + path	+"/"+fname);
			if(configFile.exists()){
				try{
					FileInputStream fis = new FileInputStream(configFile);
					Document doc = Jsoup.parse(inputStream2String(fis));
					fis.close();
					if(doc != null){
						Elements elems = doc.getElementsByTag("outline");					
						if(elems == null) return;
						this.text = new String[elems.size()];
						this.title = new String[elems.size()];
						this.type = new String[elems.size()];
						this.xmlUrl = new String[elems.size()];
						this.htmlUrl = new String[elems.size()];
						for(int k = 0 ; k < elems.size() ; k++){
							this.text[k] = elems.get(k).attr("text");
							this.title[k] = elems.get(k).attr("title");
							this.type[k] = elems.get(k).attr("type");
							this.xmlUrl[k] = elems.get(k).attr("xmlUrl");
							this.htmlUrl[k] = elems.get(k).attr("htmlUrl");
						}
					}
				}catch (FileNotFoundException e) {
					Log.e("","FileNotFoundException");
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
	}
	/**
	 * Copies each top-level asset whose name contains ".xml" into the path folder unless that name
	 * exists, with no media scan. It returns true after the full walk, even with no match, and
	 * false on the first failed copy, leaving earlier copies in place; mkdir makes only the last
	 * level.
	 */
	public static boolean copyDefaultFiles(String path,Context context){
		boolean flag = false;
		if(isExternalStorageReady() == false)
			return flag;				
		File root = new File(Environment.getExternalStorageDirectory() + "/" + path);
		if(!root.exists())
			root.mkdir();
		try {
			String[] assetFileName = context.getAssets().list("");
			for(int k = 0 ; k < assetFileName.length ; k++){
				if(assetFileName[k].contains(".xml")){
					File tempFile = new File(root + "/" + assetFileName[k]);
					if(tempFile.exists() == false){						
						try{
	 						BufferedInputStream inputStream = new BufferedInputStream(context.getAssets().open(assetFileName[k]));
	 						FileOutputStream outStream = new FileOutputStream(tempFile);
	 						final int BUFFER_SIZE=1024;	 						
	 						byte[] buf = new byte[BUFFER_SIZE];	 						
	 						int size = 0;	 						
	 						while ((size = inputStream.read(buf)) != -1){
	 							outStream.write(buf, 0, size);	 							
	 						}
	 						outStream.close();
	 						inputStream.close();	 						
	 						
	 					}catch (IOException e) {
	 						Log.d("writeDefaultFiles", "copy Files failed");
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
	private static boolean isExternalStorageReady(){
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
	public String[] getText() {
		return text;
	}
	public String[] getTitle() {
		return title;
	}
	public String[] getType() {
		return type;
	}
	public String[] getXmlUrl() {
		return xmlUrl;
	}
	public String[] getHtmlUrl() {
		return htmlUrl;
	}
	/**
	 * Replaces the whole file with text; the folder must already exist, and a failure is only
	 * logged.
	 */
	public static void saveRssText(String path,String fname,String text){
		if(isExternalStorageReady()){
			FileWriter fr = null;
			File textFile = new File(Environment.getExternalStorageDirectory() +"/"+path+"/"+fname);
			try {
				fr = new FileWriter(textFile);
				fr.write(text);
				if(fr != null) fr.close();				
			} catch (IOException e) {
				Log.e("saveRssText","IOException");
				e.printStackTrace();
			}			 
		}				
	}
	/**
	 * Gives -1 when storage is not ready, 0 for a missing file, otherwise File.lastModified in
	 * milliseconds since the epoch.
	 */
	public static long getLastModifiedTimeOfFile(String path,String fname){
		long lastModifiedTime = FILE_NOT_EXIST;
		if(isExternalStorageReady()){
			File textFile = new File(Environment.getExternalStorageDirectory() +"/"+path+"/"+fname);
			if(textFile.exists()){
				lastModifiedTime = textFile.lastModified();
			}			
		}
		else{
			return ExternalStorageDirectory_NOT_READY;
		}		
		return lastModifiedTime;
	}
	/**
	 * Null when storage is not ready or the file cannot be opened or read.
	 */
	public static String readRssText(String path,String fname){
		String text = null;
		if(isExternalStorageReady() == false){
			return null;
		}
		File textFile = new File(Environment.getExternalStorageDirectory() +"/"+path+"/"+fname);
		try {
			FileInputStream fis = new FileInputStream(textFile);
			text = inputStream2String(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		return text;
	}
	/**
	 * The open stream goes to the caller, who must close it; null when storage is not ready or the
	 * file is absent.
	 */
	public static InputStream readRssInputStream(String path,String fname){
		InputStream text = null;
		if(isExternalStorageReady()){
			File textFile = new File(Environment.getExternalStorageDirectory() +"/"+path+"/"+fname);
			try {
				text = new FileInputStream(textFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return text;
	}
	
	// Util method
	public static String inputStream2String(InputStream is) throws IOException{
		// Reads one byte per call until -1 and decodes everything with the platform default
		// charset; the stream is left open.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}
	
	/**
	 * False when storage is not ready, the file is missing or a read or write fails; type, xmlUrl
	 * and htmlUrl are written empty.
	 */
	public static Boolean appendSearchNode(String path, String fname,String text,String title){
		if(isExternalStorageReady() == false)
			return false;
		File fixFile = new File(Environment.getExternalStorageDirectory() + "/" + path	+"/"+fname);
		if(fixFile.exists() == false) return false;
		try {
			FileInputStream fis = new FileInputStream(fixFile);
			String xml = inputStream2String(fis);
			fis.close();
			// The new outline is added at the very end of the file, after any closing tags. text
			// and title are escaped, so quotes and brackets in them stay text.
			xml = xml + "<outline text=\"" + Entities.escape(text) +"\" title=\""+ Entities.escape(title) + "\" type=\"\" xmlUrl=\"\" htmlUrl=\"\"/>";
			FileWriter fw = null; 
			try {
				fw = new FileWriter(fixFile);
				fw.write(xml);
			} finally {
				if(fw != null) fw.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			Log.d("appendSearchNode","FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("appendSearchNode","IOException");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * text fills both text and title, and xmlUrl fills both URLs, with type "rss". A null xmlUrl
	 * rewrites the file unchanged and still returns true.
	 */
	public static Boolean appendRssNode(String path, String fname,String text,String xmlUrl){
		if(isExternalStorageReady() == false)
			return false;
		File fixFile = new File(Environment.getExternalStorageDirectory() + "/" + path	+"/"+fname);
		if(fixFile.exists() == false) return false;
		try {
			String xml;
			FileInputStream fis = new FileInputStream(fixFile);
			xml = inputStream2String(fis);
			fis.close();
			if(xmlUrl != null)
				xml = xml + "<outline text=\""+Entities.escape(text)+"\" title=\""+Entities.escape(text)+"\" type=\"rss\" xmlUrl=\""+Entities.escape(xmlUrl)+"\" htmlUrl=\""+Entities.escape(xmlUrl)+"\"/>";
			FileWriter fw = null; 
			try {
				fw = new FileWriter(fixFile);
				fw.write(xml);
			} finally {
				if(fw != null) fw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();return false;
		} catch (IOException e) {
			e.printStackTrace();return false;
		}
		return true;
	}
	public static Boolean removeRssNode(String path, String fname,int order){
		if(isExternalStorageReady() == false)
			return false;
		File fixFile = new File(Environment.getExternalStorageDirectory() + "/" + path	+"/"+fname);
		if(fixFile.exists() == false) return false;
		try {
			FileInputStream fis = new FileInputStream(fixFile);
			String data = inputStream2String(fis);
			fis.close();
			// order counts from 0: each of the order + 1 searches starts one past the previous
			// hit, so order 0 finds the first "<outline". A negative order skips the loop and
			// leaves pos0 at -1.
			int startPos = 0, pos0 = -1, pos1 = -1;
			// locate the start of the outline element at the given order
			for(int k = 0 ; k < order + 1;k++){
				pos0 = data.indexOf("<outline",startPos);
				startPos = pos0 + 1;
			}		
			// The entry is taken to end at the first "/>" after its start.
			pos1 = data.indexOf("/>",pos0);
			if(pos0==-1 || pos1==-1){
				Log.d("removeRssNode","pos0=-1 && pos1=-1");
				return false;
			}
			// pos1 moves from "/" to ">", and text2 starts after it, so "<outline" through "/>" is
			// cut. E.g. in "<b><outline a/></b>", pos0=3 and "/>" sits at 13, so pos1=14 and
			// text2="</b>", which leaves "<b></b>".
			pos1 = pos1+1;
			String text1 = data.substring(0,pos0);
			String text2 = data.substring(pos1+1,data.length());
			FileWriter fw = null; 
			try {
				fw = new FileWriter(fixFile);
				fw.write(text1 + text2);
			} finally {if(fw != null) fw.close();}
			return true;
		} catch (FileNotFoundException e) {
			Log.d("removeRssNode","FileNotFoundException");
			e.printStackTrace();			
		} catch (IOException e) {
			Log.d("removeRssNode","FileNotFoundException");
			e.printStackTrace();
		}
		return false;
	}
}
