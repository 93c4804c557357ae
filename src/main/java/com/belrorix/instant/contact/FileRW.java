/*
 * Keeps one text blob in a fixed file inside a folder on external storage, writing, reading back
 * and deleting it through static methods. All three methods build the same path, so readFile
 * returns something only after a successful writeFile.
 */
package com.belrorix.instant.contact;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileRW {

	public static boolean writeFile(String data)
	{
		boolean isSuccess = false;
		try
		{
			File root = new File( 
				      Environment.getExternalStorageDirectory().toString() + "/Snap instant contact");         
			root.mkdirs(); //Create directory if it doesn't exist on sd card
			// File drops the leading slash of the child name, so this resolves to the same path
			// readFile and deleteFile use.
			File f = new File(root, "/SnapItData.txt");
			// Opening without append mode truncates the file, so each call replaces the stored
			// text.
			FileOutputStream fOut = new FileOutputStream(f);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
		    myOutWriter.append(data);
		    myOutWriter.close();
		    fOut.close();
		    Log.i("File", "write success");
		    isSuccess = true;
		}
		catch (Exception e) {
			Log.e("File", "write failed, " + e.getMessage());
		}
		return isSuccess;
	}
	
	public static String readFile()
	{
		String textData = "";
		try
		{
			File myFile = new File(Environment.getExternalStorageDirectory().toString() + "/Snap instant contact/SnapItData.txt");
		    FileInputStream fIn = new FileInputStream(myFile);
		    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
		    String aDataRow = "";
		    // readLine strips line breaks and rows are joined with nothing between them, so
		    // written "a\nb" reads back as "ab".
		    while ((aDataRow = myReader.readLine()) != null) {
		    	textData += aDataRow;
		    }
		    myReader.close();
		    Log.i("File", "read success");
		}
		catch (Exception e) {
			Log.e("File", "read failed");
			// A missing file and an empty file both yield the empty string, so callers cannot tell
			// them apart.
			textData = "";
		}
		return textData;
	}
	
	public static void deleteFile()
	{
		File f = new File(Environment.getExternalStorageDirectory().toString() + "/Snap instant contact/SnapItData.txt");
	    if (f.exists())
	    {
	    	f.delete();
	    }
	}
}
