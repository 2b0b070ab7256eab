/*
 * Lets the user pick an image from the camera or the gallery, saves it as a PNG and reports the
 * saved path back to Unity. onCreate reads the intent extras and starts either the camera, which
 * writes temp.jpg in external storage, or the gallery picker. onActivityResult then either decodes
 * the image directly when ClipSize is 0, or sends it through startPhotoZoom to a crop activity and
 * decodes the crop from small.jpg. SaveBitmap scales and writes the file on a worker thread, then
 * signals the handler, which closes the dialog and calls ReturnUnity to send the path and finish.
 * Separately, onWindowFocusChanged finishes the activity once it has kept focus for 800 ms, which
 * ends it when the user backs out of the camera, gallery or crop.
 */
package com.velvato.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoActivity extends Activity {
	private String roleID;
	private Uri mImageCaptureUri = null;
	public static final String FILE_TYPE=".png";
	public String PhotoPath="";
	/**
	 * Crop edge in pixels, taken from the size extra. A value of 0 skips the crop activity and
	 * saves the picked image at its own size, with the larger side capped at 500 px by SaveBitmap.
	 */
	public int ClipSize=128;
	public int quality=80;
	/**
	 * Where the crop activity writes its result. It is set in startPhotoZoom and read back when
	 * PHOTORESULT arrives.
	 */
	Uri uritempFile=null;

	
	/* 用来标识请求照相功能的activity */
	public static final int PHOTOGRAPH = 1;
	/* 用来标识请求gallery的activity */
	public static final int PHOTOZOOM = 2;
	/* 用来标识请求剪裁图片后的activity */
	public static final int PHOTORESULT = 3;
	/* 用来标识请求无 */
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";//进入相册
	ProgressDialog dialog;
	//等待线程loading
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so messages
		// from the SaveBitmap worker run closeDialog and ReturnUnity on the UI thread. Every
		// outcome of the worker, success or exception, sends message 0.
		public void handleMessage(Message msg) {
			closeDialog();
			ReturnUnity();
		};
	};


	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type=getIntent().getStringExtra("type");
		roleID=getIntent().getStringExtra("roleID");
		ClipSize=getIntent().getIntExtra("size", 128);
		PhotoPath=getIntent().getStringExtra("path");
		Log.e("Unity", "PhotoPath:"+PhotoPath+","+ClipSize);
		quality=getIntent().getIntExtra("quality", 80);
		//拍照 和相册
		if (type.equals("takeCamera")){

			File photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mImageCaptureUri = FileProvider.getUriForFile(GameActivity.This.getApplicationContext(), GameActivity.This.getPackageName() + ".fileprovider", photoFile);
			} else {
				mImageCaptureUri = Uri.fromFile(photoFile);
			}

			//执行拍照跳转
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(openCameraIntent, PHOTOGRAPH);

		}else{
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTOZOOM);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled camera, gallery or crop
		// returns here without saving anything.
		if (resultCode == NONE)//判断MAIN是否有数据返回 用于非法返回提示说没选择图片
			return;
		Log.e("Unity", "onActivityResult:"+requestCode);
		// This is handled before the data null check because a camera given EXTRA_OUTPUT writes to
		// temp.jpg and may return no Intent.
		if(requestCode==PHOTOGRAPH){//把系统拍照功能拍的照片赋予路径进行截取
			try {
				if(ClipSize==0){
					FileInputStream photo = new FileInputStream( Environment.getExternalStorageDirectory() + "/temp.jpg");
					Bitmap bitmap = BitmapFactory.decodeStream(photo);
					photo.close();
					SaveBitmap(bitmap);
				}else{
					//执行拍照跳转
					File photoFile = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						startPhotoZoom(mImageCaptureUri);
					} else {
						startPhotoZoom(Uri.fromFile(photoFile));
					}
				}
			} catch (Exception e) {}
		}
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM) {//读取相册缩放图片
			Log.e("Unity", "读取相册缩放图片");
			try {
				if(ClipSize==0){
					// Turns the gallery content URI into a file path through HaoyueUtils and
					// decodes that file directly.
					FileInputStream picked = new FileInputStream(HaoyueUtils.getPhotoPathFromContentUri( GameActivity.This.getApplicationContext(),data.getData()));
					Bitmap bitmap = BitmapFactory.decodeStream(picked);
					picked.close();
					SaveBitmap(bitmap);
				}else{
					startPhotoZoom(data.getData());
				}
					
			} catch (Exception e) {}
		}
		if (requestCode == PHOTORESULT) {//处理结果
			/**
			 * 读取uri所在的图片
			 */
			Log.e("Unity", "处理结果");
			try {
				InputStream cropped = getContentResolver().openInputStream(uritempFile);
				Bitmap bitmap = BitmapFactory.decodeStream(cropped);
				cropped.close();
				SaveBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks a crop activity for a 1:1 crop of ClipSize by ClipSize pixels, written as JPEG to
	 * small.jpg. The result comes back as PHOTORESULT.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ClipSize);// 输出图片大小
		intent.putExtra("outputY", ClipSize);
		// A fixed file in the external storage root; each crop overwrites it.
		uritempFile =Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTORESULT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param bitmap
	 * @throws IOException 
	 */
	
	public void SaveBitmap(final Bitmap bitmap) throws IOException {
		
		//等待线程loading
		showDialog();
		
		// Scaling and writing run off the UI thread while the non-cancelable dialog blocks input.
		new Thread(new Runnable() {
			@Override
			public void run() {

					try {
						float sW = 1, sH = 1;
						int getWidth = bitmap.getWidth();
						int getHeight = bitmap.getHeight();
						Bitmap bm=bitmap;
						// 给出长宽 根据长宽缩放图片
						Log.e("Unity",
								"getWidth :" + getWidth + "  getHeight:"
										+ getHeight);
						// Scales the image to ClipSize by ClipSize, then caps the larger side at
						// 500 px while keeping the aspect ratio. Example with ClipSize 128 and a
						// 1000x800 image: factors 0.128 and 0.16 give 128x128. Example with
						// ClipSize 0 and the same image: both factors stay 1, width 1000 exceeds
						// 500, so both become 0.5 and the result is 500x400. An image no larger
						// than ClipSize on either side is written unscaled.
						if (getWidth > ClipSize || getHeight > ClipSize) {
							Log.e("Unity", "ClipSize:"
									+ ClipSize);
							if (ClipSize > 0) {
								float scaleWidth = ((float) ClipSize)/ getWidth; // 按尺寸缩放大小
								float scaleHeight =((float) ClipSize) / getHeight;
								sW = scaleWidth;
								sH = scaleHeight;
							}

							// 特殊处理下宽高 大于500 按500 处理
							float bmW = sW * getWidth;
							float bmH = sH * getHeight;
							if (bmW > 500) {
								sW = 500f / getWidth;
								// sH reduces to 500/getWidth, the same factor as sW. The else
								// branch does the same for height.
								sH = ((float) getHeight / getWidth * 500f) / getHeight;
							} else if (bmH > 500) {
								sW = ((float) getWidth / getHeight * 500f) / getWidth;
								sH = 500f / getHeight;
							}

							Log.e("Unity", "保存图片->sW:" + sW + ",sH:" + sH);

							Matrix matrix = new Matrix();
							matrix.postScale(sW, sH);
							bm = Bitmap.createBitmap(bitmap, 0, 0, getWidth,
									getHeight, matrix, true);
							Log.e("Unity",
									"scale Image scaleWidth:" + sW
											+ "  scaleHeight:" + sH);
						}

						String mFilename;
						String ExactPath = PhotoPath;

						File dir = new File(ExactPath);
						//如果路径不存在则建立路径
						if (!dir.exists()) {
							Log.e("Unity", "路径不存在，创建路径->"
									+ dir);
							dir.mkdirs();
						}
						Log.e("Unity", "------------");
						// The output name is PhotoPath/roleID.png, the same path ReturnUnity later
						// reports. An existing file is overwritten.
						mFilename =GetImageFilePath(ExactPath,roleID);
						FileOutputStream out = new FileOutputStream(mFilename);
						
						Log.e("Unity", "将Bitmap对象写入本地路径中,quality:"+quality);
						bm.compress(Bitmap.CompressFormat.PNG, quality, out);
						out.flush();
						out.close();
						
						handler.sendEmptyMessage(0);

					} catch (FileNotFoundException e) {
						Log.e("Unity", "FileNotFoundException");
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (Exception e){
						Log.e("Unity", "Exception");
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
			}
		}).start();
	}

	// 返回键直接关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void ReturnUnityFinish(){
		Log.e("Unity", "TakePhoto 结束");
		this.finish();
	}
	/**
	 * Cleared when focus is lost. The finish thread finishes the activity only if this is still
	 * true after its sleep.
	 */
	private volatile boolean isRun=true; 
	private Thread finishThread;
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		 
		Log.e("Unity", "onWindowFocusChanged:"+hasFocus);
		// Regaining focus, for example on return from the camera, gallery or crop, arms a one-shot
		// finish 800 ms later. Losing focus first, as when the progress dialog or another activity
		// shows, clears isRun and drops the reference, so the sleeping thread does nothing. If a
		// thread is already sleeping, no second one is started, and setting isRun again lets that
		// thread do the finish.
		if (hasFocus) {  
				Log.e("Unity", "TakePhoto 中途返回 1秒后结束:"+hasFocus);
				isRun=true;
				if(finishThread==null) {
				finishThread=new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							 Thread.sleep(800);
							 Log.e("Unity", "拍照Activity Finish:"+isRun);
							 if(isRun){
								 isRun=false;
								 ReturnUnityFinish();
							 }
						} catch (InterruptedException e) {
							Log.e("Unity", "拍照ActivityFinish线程报错："+e.getMessage());
							ReturnUnityFinish();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				finishThread.start();
				}
		} else {
			if(finishThread!=null) {
				isRun = false;
				finishThread = null;
			}
		}
	}

	//真正关闭处理
	private void ReturnUnity(){
		// Rebuilds the path from the same extras as SaveBitmap and sends it whether or not the
		// write succeeded. The message goes to the Unity object driver, method
		// OnSelectAvatarComplete, on GameActivity's UI thread.
		String finalPath = GetImageFilePath(PhotoPath,roleID);
        Log.e("Unity", "TakePhoto finalPath:"+finalPath);       
        GameActivity.This.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("driver", "OnSelectAvatarComplete", finalPath);
			}
		});
        finish();
	}
	
	/**
	 * 获取图片裁剪的图片文件路径
	 * 
	 * @param path
	 * @param roleID
	 * @return
	 */
	public static String GetImageFilePath(String path, String roleID) {
		// Example: path avatars and roleID 7 give avatars/7.png.
		return path + "/" + roleID + FILE_TYPE;
	}
	
	private void showDialog()
	{
		// Non-cancelable, so back cannot dismiss it while the worker saves. closeDialog relies on
		// showDialog having run first.
		dialog= new ProgressDialog(this);  //加上this，就是显示在最顶层的，要不就显示在当前layout下。。会被activity冲掉。
    	dialog.setMessage("请稍后...");
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setCancelable(false);
    	dialog.show();	     
	}
	
	private void closeDialog(){
		dialog.dismiss();
	}

}
