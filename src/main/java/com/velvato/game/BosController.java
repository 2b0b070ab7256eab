/*
 * Moves avatar images between local files and a Baidu BOS bucket and reports the results back to
 * Unity. Init builds the shared BosClient from the given key pair. UploadImage and DownLoadImage
 * each run on their own thread and use that client, so Init must have succeeded first; otherwise
 * every transfer fails inside the catch blocks. Results reach Unity as UnitySendMessage calls to
 * the driver object, posted to the UI thread through GameActivity.This.
 */
package com.velvato.game;

import android.util.Log;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class BosController 
{
	/**
	 * Single shared instance; its client field is set only by Init.
	 */
	public static BosController Instance=new BosController();
	private String accessKeyID;
	private String secretAccessKey;
	/**
	 * Every upload and download uses this bucket, with the object key equal to the caller's id.
	 */
	private String BucketName="mwygz";
	private BosClient client;
	private BosClientConfiguration config;
	
	public void Init(final String keyID,final String accesskey) 
	{
		try
		{
			accessKeyID=keyID;
			secretAccessKey=accesskey;
			// Credentials and endpoint are set on the configuration before the client is built
			// from it.
			config=new BosClientConfiguration();
			config.setCredentials(new DefaultBceCredentials(accessKeyID, secretAccessKey));
			config.setEndpoint("http://gz.bcebos.com");
			client = new BosClient(config);
			Log.e("Unity","BOS初始化完毕");
			
		}
		catch (Exception e) 
		{
			// client is assigned last in the try, so a failure leaves any earlier client, or none,
			// in place.
			Log.e("Unity", "初始化失败   \n"+Log.getStackTraceString(e));
		}
		
	}
	
	public void UploadImage(final String id,final String Phpath)
	{
			
			Thread thread=new Thread(new Runnable()
			{
				@Override
				public void run() {
					
					// Up to three upload attempts before reporting failure.
					for(int i=0;i<3;i++)
					{
						// A putObject that completes returns immediately; any exception falls
						// through to the next attempt.
						try 
						{	
							Log.e("Unity","上传图片"+" id:"+id+" path:"+Phpath+" uploadNum"+i);
							String key=id;
							File file=new File(Phpath);
							PutObjectResponse putObjectResponse = client.putObject(BucketName, key, file);
							final String ETag = putObjectResponse.getETag();
							// An empty ETag still ends the loop, but no result is sent to Unity.
							if(!"".equals(ETag))
							{
								GameActivity.This.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
									
										UnityPlayer.UnitySendMessage("driver","OnUploadAvatarResult",ETag);
									}
								});
							}
							return ;
						}
						catch (BceServiceException e) 
						{
							Log.e("Unity","百度云存储 Error ErrorCode: " + e.getErrorCode());
							Log.e("Unity","百度云存储 Error RequestId: " + e.getRequestId());
							Log.e("Unity","百度云存储 Error StatusCode: " + e.getStatusCode());
							Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
							Log.e("Unity","百度云存储 Error ErrorType: " + e.getErrorType());
						} 
						catch (BceClientException e) 
						{
							Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.e("Unity","百度云存储 "+e.getMessage());
						}
					}
					// Reached only after all three attempts threw; an empty string tells Unity the
					// upload failed.
					GameActivity.This.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
							UnityPlayer.UnitySendMessage("driver","OnUploadAvatarResult","");
						}
					});
				}
			});
			thread.start();
	}
	
	public void DownLoadImage(final String roleID,final String imgPath) 
	{
		Thread thread =new Thread(new Runnable() {
			@Override
			public void run() 
			{
				try
				{
					String key=roleID;
					Log.e("Unity","下载图片"+" id:"+roleID+" path:"+imgPath);
					GetObjectRequest getObjectRequest = new GetObjectRequest(BucketName, roleID);
					// The file is written to imgPath/<roleID>.png; for example, roleID 42 and
					// imgPath /data/a give /data/a/42.png.
					ObjectMetadata objectMetadata = client.getObject(getObjectRequest,new File(imgPath,key+".png"));
					final String ETag=objectMetadata.getETag();
					if(!"".equals(ETag))
					{
						GameActivity.This.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// The id and ETag are packed as roleID#ETag, for example 42#abc,
								// so Unity can tell which download finished.
								UnityPlayer.UnitySendMessage("driver","OnDownloadAvatarResult",roleID+"#"+ETag);
							}
						});
					}
				}
				catch (BceServiceException e) 
				{
					// A download gets a single attempt and, unlike an upload, sends Unity no
					// message on failure; errors reach only the log.
					Log.e("Unity","百度云存储 Error ErrorCode: " + e.getErrorCode());
					Log.e("Unity","百度云存储 Error RequestId: " + e.getRequestId());
					Log.e("Unity","百度云存储 Error StatusCode: " + e.getStatusCode());
					Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
					Log.e("Unity","百度云存储 Error ErrorType: " + e.getErrorType());
				} 
				catch (BceClientException e) 
				{
					Log.e("Unity","百度云存储ClientException："+e.getMessage());
				}
				catch (Exception e)
				{
					Log.e("Unity","百度云存储Exception："+e.getMessage());
				}
			}
		});
		thread.start();
	}
	

}
