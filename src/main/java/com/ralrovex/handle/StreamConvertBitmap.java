/*
 * Loads an icon bitmap by name, returning the cached copy when CacheManager has it and otherwise
 * downloading it from the server on an AsyncTask and waiting for the result. The download task
 * reads the whole response into memory, decodes it and stores it in the cache under the icon name,
 * so the next getIcon call for that name skips the network.
 */
package com.ralrovex.handle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/*
 *从服务器获取图标并缓存
 */
public class StreamConvertBitmap {
	//服务器地址，可由系统属性clevermessage.server指向其他服务器
	final static String SERVER_URL=System.getProperty("clevermessage.server","http://203.0.113.1:8000/");
	/**
	 * Icons are fetched from the server address followed by upload/ and the icon name.
	 */
	private final static String GET_ICON_URL=SERVER_URL+"upload/";
	private static final int IO_BUFFER_SIZE=4*1024;
	private CacheManager cacheManager;
	//取得图片 先判断是否缓存有 有则直接返回 无则往服务器取；会等待下载，须在后台线程中调用
	public Bitmap getIcon(String iconName){
		Bitmap image;
		// The download task saves through this field, so it must be set before the task starts.
		cacheManager=new CacheManager();
		if(cacheManager.isExists(iconName)){
			image=cacheManager.getImage(iconName);
		}else{
			ConvertBitmapTask task=new ConvertBitmapTask();
			//调用者本身在后台任务中，下载放到线程池，不排在它后面互相等待
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,GET_ICON_URL,iconName);
			try{
				// get blocks until the download finishes; an interrupt or a failure inside the
				// task yields null.
				image=(Bitmap) task.get();
			}catch(InterruptedException e){
				image=null;
				e.printStackTrace();
			}catch(ExecutionException e){
				image=null;
				e.printStackTrace();
			}
		}
		
		return image;
	}
	class ConvertBitmapTask extends AsyncTask<String, Integer, Object>{

		@Override
		protected Object doInBackground(String... params) {
			Bitmap bm=null;
			try {
				// The download URL is the base address plus the icon name. The name alone is the
				// cache key, as in getIcon.
				InputStream in=new BufferedInputStream(new URL(params[0]+params[1]).openStream(),IO_BUFFER_SIZE);
				
				ByteArrayOutputStream dataStream=new ByteArrayOutputStream();
				OutputStream out=new BufferedOutputStream(dataStream,IO_BUFFER_SIZE);
				try{
					copy(in,out);
				}finally{
					in.close();
				}
				// The buffered stream may still hold up to 4 KB; without this flush toByteArray
				// would miss the end of the image.
				out.flush();
				byte[] data=dataStream.toByteArray();
				bm=BitmapFactory.decodeByteArray(data, 0, data.length);
				cacheManager.saveBitmap(bm, params[1]);
			} catch (IOException e) {
				// A failed connection or read gives null, and nothing is cached.
				bm=null;
				e.printStackTrace();
			}
			return bm;
		}
		
	}
	//将输入流文件copy到输出流
	 private static void copy(InputStream in,OutputStream out)throws IOException{
			byte[] b=new byte[IO_BUFFER_SIZE];
			int read;
			// read returns -1 only at end of stream; each chunk of up to 4 KB is written as it is
			// read.
			while((read=in.read(b))!=-1){
				out.write(b,0,read);
			}
		}
	
	
}
