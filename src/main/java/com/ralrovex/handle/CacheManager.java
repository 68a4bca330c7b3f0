/*
 * Keeps icons as files, each named by its icon name, in one folder under external storage, so a
 * later lookup finds what an earlier save wrote; an icon with no file reads as null.
 */
package com.ralrovex.handle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 *图标缓存：以图标名为键保存在外部存储的目录中
 */
public class CacheManager {
	private File cacheDir;
	public CacheManager(){
		cacheDir=new File(Environment.getExternalStorageDirectory(),"clevermessage/icons");
	}
	//是否已缓存该图标
	public boolean isExists(String iconName){
		// isFile is false both when nothing is there and when the name belongs to a directory.
		return new File(cacheDir,iconName).isFile();
	}
	//读取缓存的图标，没有时返回null
	public Bitmap getImage(String iconName){
		if(!isExists(iconName)){
			return null;
		}
		return BitmapFactory.decodeFile(new File(cacheDir,iconName).getPath());
	}
	//保存图标，null不保存
	public void saveBitmap(Bitmap bitmap,String iconName){
		if(bitmap==null){
			return;
		}
		// Creates the folder on the first save; nothing earlier creates it.
		cacheDir.mkdirs();
		try{
			FileOutputStream out=new FileOutputStream(new File(cacheDir,iconName));
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
