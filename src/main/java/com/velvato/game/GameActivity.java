/*
 * Connects a Unity game to Android: Unity calls the static methods, they reach the running
 * activity through the static This set in onCreate, and they report back with UnitySendMessage
 * calls to a "driver" object. The lifecycle callbacks, activity results and permission results are
 * passed on to GameSDKManager. For voice input, StartSound checks RECORD_AUDIO (request code 1111)
 * and toStartSound starts a cloud speech recognizer. Its listener gathers raw audio in a shared
 * static buffer and text in RecognizerResult, and StopSound writes the audio to a file;
 * SetRecognizer goes out once both the stop and the final result have happened. Photo capture
 * keeps its arguments in static fields and launches TakePhotoActivity once CAMERA (request code
 * 2222) is granted; other methods report battery, memory, version and processes, or change the
 * music volume.
 */
package com.velvato.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GameActivity extends UnityPlayerActivity {

	/**
	 * Raw audio from the recognizer's volume callbacks for one recording, capped at 480000 bytes;
	 * byteBufferPosition is the count of filled bytes and is reset to 0 by toStartSound.
	 */
	private static byte[] byteBuffer = new byte[480000];
	private static int byteBufferPosition = 0;

	/**
	 * Wall-clock milliseconds taken at the start of onCreate; getOncreateTime returns it and gives
	 * "0" before onCreate has run.
	 */
	private static long OncreateTimestamp = 0;
	/**
	 * Kept statically by TakePhoto so that toTakePhoto, which takes no arguments, can still use
	 * them when it runs later from onRequestPermissionsResult.
	 */
	private static int sizeTakePhoto, qualityTakePhoto;
	/**
	 * Set in onCreate; most static methods dereference it without a null check, so calling them
	 * before onCreate throws NullPointerException.
	 */
	public static GameActivity This;
	/**
	 * Sends "level-scale" to Unity on each battery change, e.g. level 57 and scale 100 give
	 * "57-100"; a missing extra falls back to 0 for level and 100 for scale.
	 */
	private static BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				final int level = intent
						.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
						100);// 获得scale变量值100
				This.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UnityPlayer.UnitySendMessage("driver", "SetBattery",
								level + "-" + scale);
					}

				});
			}
		}
	};

	/**
	 * Registers with the activity in This; onDestroy undoes it through UnRegisterBattery.
	 */
	public static void RegisterBattery() {
		This.registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * A receiver that is not registered (RegisterBattery never ran, or already unregistered) is
	 * left alone: unregisterReceiver throws IllegalArgumentException for it.
	 */
	public static void UnRegisterBattery() {
		if (This != null) {
			try {
				This.unregisterReceiver(mBatInfoReceiver);
			} catch (IllegalArgumentException e) {
				Log.d("Unity", "battery receiver not registered");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate, so the time includes the Unity player's own startup work.
		OncreateTimestamp = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		// Set only after super.onCreate returns, so anything inside super.onCreate that reaches a
		// static method here still sees the previous value.
		This = this;
		// 捕获未处理异常，打印日志后交给原来的处理器
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("Unity", "UncaughtException");
				Log.e("Unity", "" + ex.getLocalizedMessage());
				Log.e("Unity", "" + ex.getMessage());
				ex.printStackTrace();
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		});
		// The one toast that showTip reuses: it changes the text and shows it again instead of
		// making a new toast each time.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The SDK type comes from the manifest meta-data "sdk_type" (an empty string when absent)
		// and must be set before init2 gets the saved state.
		GameSDKManager.setSDKType(getMetaValue("sdk_type"));
		GameSDKManager.init2(savedInstanceState);
	}

	/**
	 * Matches the SIM operator code by prefix; an empty or null code, or one with no matching
	 * prefix, keeps the default name.
	 */
	public static String getOperators() {
		TelephonyManager telephonyManager = (TelephonyManager) This
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSimOperator();
		String operatorName = "未能识别";
		if (operator != null && !operator.equals("")) {
			if (operator.startsWith("46000") || operator.startsWith("46002")) {
				operatorName = "中国移动";
			} else if (operator.startsWith("46001")) {
				operatorName = "中国联通";
			} else if (operator.startsWith("46003")) {
				operatorName = "中国电信";
			}
		}
		return operatorName;
	}

	/**
	 * Only logs and returns null here.
	 */
	public GameSDKInterface GetSDKInstance() {
		Log.d("Unity", "common GetSDKInstance");
		return null;
	}

	/**
	 * Stores the arguments before any permission check. On API 23+ without CAMERA it only asks for
	 * permission, and the launch then waits for onRequestPermissionsResult with code 2222.
	 */
	public static void TakePhoto(String strTakePhoto, String roleIDTakePhoto,
			String pathTakePhoto, int sizeTakePhoto, int qualityTakePhoto) {
		Log.e("Unity", "TakePhoto " + strTakePhoto);
		GameActivity.strTakePhoto = strTakePhoto;
		GameActivity.roleIDTakePhoto = roleIDTakePhoto;
		GameActivity.pathTakePhoto = pathTakePhoto;
		GameActivity.sizeTakePhoto = sizeTakePhoto;
		GameActivity.qualityTakePhoto = qualityTakePhoto;
		if (Build.VERSION.SDK_INT >= 23) {
			// 版本判断
			int takePhotoPermission = This
					.checkSelfPermission(Manifest.permission.CAMERA);
			if (takePhotoPermission != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "CAMERA需要授权");
				This.requestPermissions(
						permissions_CAMERA, 2222);
			} else {
				Log.d(TAG, "CAMERA已授权");
				toTakePhoto();
			}
		} else {
			Log.d(TAG, "CAMERA不用授权");
			toTakePhoto();
		}

	}

	/**
	 * Passes the stored photo arguments to TakePhotoActivity as the extras "type", "size",
	 * "roleID", "path" and "quality".
	 */
	public static void toTakePhoto() {
		Intent takePhoto = new Intent(This, TakePhotoActivity.class);
		takePhoto.putExtra("type", GameActivity.strTakePhoto);
		takePhoto.putExtra("size", GameActivity.sizeTakePhoto);
		takePhoto.putExtra("roleID", GameActivity.roleIDTakePhoto);
		takePhoto.putExtra("path", GameActivity.pathTakePhoto);
		takePhoto.putExtra("quality", GameActivity.qualityTakePhoto);
		This.startActivity(takePhoto);
	}

	private static String strTakePhoto = "";
	private static String roleIDTakePhoto = "";
	private static String pathTakePhoto = "";

	/**
	 * Runs on the UI thread and puts the text on the clipboard as plain text labelled "playerId".
	 */
	public static void CopyToClipboard(final String tempStr) {
		This.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) This
						.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("playerId", tempStr);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		GameSDKManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every result goes to GameSDKManager first; this class then acts only on its own codes, 1111
	 * for audio and 2222 for camera.
	 */
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		GameSDKManager.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		if (requestCode == 1111 || requestCode == 2222) {
			// On a denial only a toast is shown; the stored photo or sound request is not retried,
			// and Unity must call again.
			if (!hasAllPermissionsGranted(grantResults)) {
				Log.i(TAG, "------onRequestPermissionsResult---" + "弹窗未允许,"
						+ "用戶拒絕了權限");
				Toast.makeText(this, "權限未授權", Toast.LENGTH_SHORT).show();
			} else {
				if (requestCode == 1111) {
					toStartSound();
				} else if (requestCode == 2222) {
					toTakePhoto();
				}
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		Log.d("Unity", "---onWindowFocusChanged---");
		GameSDKManager.onWindowFocusChanged(hasFocus);
	}

	// -----------------------------------------------------------//

	private static InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d("Unity", "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("initError:" + code);
			}
		}
	};
	private static Toast mToast;

	// 显示提示消息
	private static void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * A new recognizer is created for each recording in toStartSound; StopSound calls
	 * stopListening on the current one.
	 */
	private static SpeechRecognizer mIat;
	// 识别监听器。
	private static RecognizerListener mRecoListener = new RecognizerListener() {

		// 音量值0~30
		public void onVolumeChanged(int volume, byte[] data) {
			// Drops any chunk that would reach or pass the capacity, e.g. position 479000 plus a
			// 1280-byte chunk gives 480280, so that chunk is skipped; a later, smaller chunk may
			// still fit.
			if (byteBufferPosition + data.length >= byteBuffer.length) {
				Log.e("Unity", "sound data is too long");
				return;
			}
			System.arraycopy(data, 0, byteBuffer, byteBufferPosition,
					data.length);
			byteBufferPosition += data.length;
		}

		// 开始录音
		public void onBeginOfSpeech() {
			Log.e("Unity", "begin of speech");
		}

		// 结束录音
		public void onEndOfSpeech() {
			Log.e("Unity", "end of speech");
		}

		// 会话事件回调接口
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			Log.e("Unity", "event:" + arg0 + " " + arg1 + " " + arg2);
		}

		// 获取语音文字结果。
		// 通过判断isLast参数，判断语音文字是否完全。
		public void onResult(final RecognizerResult results, boolean isLast) {
			Log.e("Unity", "result:" + results.getResultString());
			// Partial results are appended in the order they arrive, so RecognizerResult grows
			// into the full sentence.
			if (!isLast) {
				RecognizerResult = RecognizerResult
						+ JsonParser.parseIatResult(results.getResultString());
			} else {
				isRecognizerReturn = true;
				RecognizerResult = RecognizerResult
						+ JsonParser.parseIatResult(results.getResultString());
				// Here SetRecognizer is sent only when the final result arrives after StopSound has
				// run; StopSound sends it when the result came first. The payload is
				// "<recorded byte count>-<text>", e.g. "32000-text".
				if (isStopSoundReturn) {
					UnityPlayer.UnitySendMessage("driver", "SetRecognizer",
							String.valueOf(byteBufferPosition) + "-"
									+ RecognizerResult);
				}
			}
		}

		// 识别回调错误。
		public void onError(SpeechError e) {
			Log.e("Unity", "error:" + e.getPlainDescription(true));
		}
	};
	/**
	 * True from toStartSound until StopSound; it blocks a second recording while one runs, and
	 * makes StopSound do nothing when none is running.
	 */
	private static Boolean isSounding = false;
	private static boolean isStopSoundReturn = false;// 是否调用过StopSound
	private static boolean isRecognizerReturn = false;// 语音接口结果是否返回
	/**
	 * Text gathered from all results of the current recording; toStartSound clears it.
	 */
	private static String RecognizerResult = "";

	/**
	 * Runs on the UI thread because both the permission request and the recognizer creation happen
	 * there; on a denial the recording starts later, from onRequestPermissionsResult with code
	 * 1111.
	 */
	public static void StartSound() {
		Log.e("Unity", "Sound Starting");
		This.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 23) {
					// 版本判断
					int recordAudioPermission = This
							.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
					if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
						Log.d(TAG, "RECORD_AUDIO需要授权");
						This.requestPermissions(
								permissions_AUDIO, 1111);
					} else {
						Log.d(TAG, "RECORD_AUDIO已授权");
						toStartSound();

					}

				} else {
					Log.d(TAG, "RECORD_AUDIO不用授权");
					toStartSound();
				}

			}

		});

	}

	/**
	 * Ignores the call while a recording is in progress; otherwise it creates and configures a new
	 * recognizer for this recording.
	 */
	public static void toStartSound() {
		if (isSounding) {
			Log.e("Unity", "Sound is Starting now");
		} else {
			isSounding = true;
			mIat = SpeechRecognizer.createRecognizer(This.getBaseContext(),
					new InitListener() {

						@Override
						public void onInit(int code) {
							Log.d("Unity", "SpeechRecognizer init() code = "
									+ code);
							if (code != ErrorCode.SUCCESS) {
								Log.d("Unity", "初始化失败，错误码：" + code
										+ ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
							}
						}
					});

			mIat.setParameter(SpeechConstant.DOMAIN, "iat"); // 应用领域
			mIat.setParameter(SpeechConstant.CLOUD_GRAMMAR, null); // 云端语法文件
			mIat.setParameter(SpeechConstant.SUBJECT, null); // 识别主题

			mIat.setParameter(SpeechConstant.RESULT_TYPE, "json"); // 识别结果格式
			mIat.setParameter(SpeechConstant.ENGINE_TYPE,
					SpeechConstant.TYPE_CLOUD); // 引擎类型，cloud在线
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn"); // 设置语言
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin"); // 设置语言区域
			mIat.setParameter(SpeechConstant.VAD_BOS, "6000"); // 设置开始语音检测的静音超时时间(ms)
			mIat.setParameter(SpeechConstant.VAD_EOS, "2000"); // 设置结束语音检测的静音超时时间（ms）
			mIat.setParameter(SpeechConstant.ASR_PTT, "1"); // 是否加标点

			// The buffer position, both flags and the text are reset before startListening,
			// because the listener may start delivering audio and results as soon as listening
			// begins.
			byteBufferPosition = 0;
			isStopSoundReturn = false;// 调用StopSound时置为true
			isRecognizerReturn = false;// RecognizerResult返回回来后置为true
			RecognizerResult = "";
			mIat.startListening(mRecoListener);

		}
	}

	/**
	 * fUrl is the path of the output file, which is created or overwritten. If nothing is
	 * recording, no file is written and no message is sent.
	 */
	public static void StopSound(final String fUrl) {
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isSounding) {
					Log.e("Unity", "call StopSound...");
					isSounding = false;
					mIat.stopListening();

					// 音频数据写入文件
					File audio = new File(fUrl);
					try {
						FileOutputStream audioRecord = new FileOutputStream(
								audio);
						// Only the filled part is written, e.g. 32000 buffered bytes give a
						// 32000-byte file; a write error is only logged, and SetRecognizer can
						// still be sent.
						byte[] outByteBuffer = new byte[byteBufferPosition];
						System.arraycopy(byteBuffer, 0, outByteBuffer, 0,
								byteBufferPosition);
						audioRecord.write(outByteBuffer);
						audioRecord.close();
					} catch (Exception e) {
						Log.e("Unity", "exception:" + e.getMessage());
					}
					Log.e("Unity", "myLength:" + byteBufferPosition);

					// This is set only after the file write has been attempted, so a final result
					// that arrives later sends SetRecognizer with the written byte count. A final
					// result that came first is sent here.
					isStopSoundReturn = true;
					if (isRecognizerReturn) {
						UnityPlayer.UnitySendMessage("driver", "SetRecognizer",
								String.valueOf(byteBufferPosition) + "-" + RecognizerResult);
					}
				} else {
					Log.e("Unity", "Sound is not Starting now");
				}
			}

		});

	}

	/**
	 * Empty body: the keys are ignored and nothing happens.
	 */
	public static void InitBaiDuBos(String ak, String sk) {
	}

	/**
	 * URL-encodes a fixed web address into the query of a custom-scheme URI and opens it with
	 * ACTION_VIEW; the encoding exception is only logged.
	 */
	public static void qqInviteList() {
		try {
			Log.e("Unity", "qq now");
			String url = "tmast://webview?url="
					+ URLEncoder
							.encode("http://gameopt.qq.com/GetMyappInviteForApp?action=getInviteList&pkgname=com.tencent.tmgp.dz",
									"UTF-8");
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			This.startActivity(i);
		} catch (UnsupportedEncodingException e) {
			Log.e("Unity", "qq:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends SetSDKType first and then SetApkInfo with the versionName; if the package lookup
	 * fails, only the first message goes out.
	 */
	public static void getSDKType() {
		UnityPlayer.UnitySendMessage("driver", "SetSDKType",
				GameSDKManager.getSDKType());

		try {

			UnityPlayer.UnitySendMessage("driver", "SetApkInfo",
					String.valueOf(This.getPackageManager().getPackageInfo(
							This.getPackageName(), 0).versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The music volume saved before the first switch to maximum. The flag keeps later maximum
	 * calls from overwriting it with the raised value.
	 */
	private static int _currentVolume;
	private static boolean _currentVolumeSetted;

	public static void SetAudioVolume(int type) {

		AudioManager audioManager = (AudioManager) This
				.getSystemService(AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Example: volume 5 of 15 and type 1 save 5 and set 15; another type 1 keeps 5; type 0
		// puts back 5 and clears the flag. Type 0 without an earlier maximum does nothing.
		if (type == 0) {
			Log.e("Unity", "default:" + maxVolume + "   " + currentVolume);

			if (_currentVolumeSetted) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						_currentVolume, 0);
				_currentVolumeSetted = false;
			}
		} else {
			Log.e("Unity", "max:" + maxVolume + "   " + currentVolume);

			if (!_currentVolumeSetted) {
				_currentVolume = currentVolume;
				_currentVolumeSetted = true;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
					0);
		}

	}

	public static String getOncreateTime() {
		return String.valueOf(OncreateTimestamp);
	}

	/**
	 * Sends "userId|channelId"; with both fields still empty the message is just "|". Nothing in
	 * this class assigns them.
	 */
	public static void getPushInfo() {
		UnityPlayer.UnitySendMessage("driver", "SetPushInfo", pushUserId + "|"
				+ pushChannelId);
	}

	public static String pushUserId = "", pushChannelId = "";

	/**
	 * String.split treats splits as a regular expression, so separators such as "." or "|" need
	 * escaping. At most one message is sent, for the first match in process order, and none when
	 * nothing matches; exceptions are only logged.
	 */
	public static void GetProcessInfo(String name, String splits) {
		try {
			String[] splitStr = name.split(splits);
			ActivityManager am = (ActivityManager) This
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> applicationInfo = am
					.getRunningAppProcesses();
			for (int i = 0; i < applicationInfo.size(); i++) {
				RunningAppProcessInfo process = applicationInfo.get(i);
				for (int j = 0; j < process.pkgList.length; j++) {
					for (int k = 0; k < splitStr.length; k++) {
						if (splitStr[k].equals(process.pkgList[j])) {
							UnityPlayer.UnitySendMessage("driver",
									"OnGetProcessInfo", process.pkgList[j]);
							return;
						}
					}
				}
			}
		} catch (Exception exp) {

			Log.e("Unity", "error:" + exp.getMessage());
		}
	}

	public static void getSystemMemory() {
		ActivityManager manager = (ActivityManager) This
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo info = new MemoryInfo();
		manager.getMemoryInfo(info);
		// Shifting right by 20 turns bytes into whole mebibytes, rounding down, e.g. 2147483648
		// becomes 2048; the message is "avail;lowFlag;threshold", such as "2048;0;216".
		String desc = String.valueOf(
				(info.availMem) >> 20);
		if (info.lowMemory) {
			desc += ";1";
		} else {
			desc += ";0";
		}
		desc += ";" + String.valueOf((info.threshold) >> 20);
		UnityPlayer.UnitySendMessage("driver", "SetMemoryInfo", desc);
	}

	public static void getApkVersionAndName() {
		// Gives e.g. "v1.2.3", or just "v" if the package lookup fails.
		String myVer = "v";
		try {
			myVer += This.getPackageManager().getPackageInfo(
					This.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("driver", "SetVersion", myVer);
	}

	/**
	 * Uses GameSDKManager.MyApp when it is set, otherwise the application context of the current
	 * Unity activity. It returns "" when the key is absent or the lookup fails, and null only when
	 * the context or the name is null.
	 */
	public static String getMetaValue(String name) {
		Log.d("Unity", "get meta:" + name);
		String ret = null;
		Context c = GameSDKManager.MyApp;
		if (GameSDKManager.MyApp == null) {
			c = UnityPlayer.currentActivity.getApplicationContext();
		}
		if (c != null && name != null) {
			try {
				ApplicationInfo applicationInfo = c
						.getPackageManager()
						.getApplicationInfo(c.getPackageName(),
								PackageManager.GET_META_DATA);
				Object obj = null;
				if (applicationInfo != null) {
					Bundle bundle = applicationInfo.metaData;
					if (bundle != null) {
						obj = bundle.get(name);
					}
				}

				if (obj != null) {
					// Values that are not strings are turned into text with toString, so integer
					// meta-data comes back as decimal text.
					ret = obj.toString();
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.d("Unity", "get meta:" + name + " error:");
			}
			if (ret != null) {
				Log.d("Unity", "get meta:" + name + " :" + ret);
			}
			Log.d("Unity", "get meta:" + name + " :" + ret);

			if (ret == null)
				ret = "";
		}

		return ret;
	}

	/**
	 * Each lifecycle override calls super first and then forwards the same event to
	 * GameSDKManager.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.d("Unity", "---onResume---");
		GameSDKManager.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("Unity", "---onPause---");
		GameSDKManager.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("Unity", "---onDestroy---");
		GameSDKManager.destroy();

		// Runs after the SDK teardown; UnRegisterBattery tolerates a receiver that was never
		// registered.
		UnRegisterBattery();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("Unity", "---onStop---");
		GameSDKManager.stop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d("Unity", "---onStart---");
		GameSDKManager.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d("Unity", "---onRestart---");
		GameSDKManager.restart();
	}

	@Override
	public void finish() {
		super.finish();

		Log.d("Unity", "---finish---");
		GameSDKManager.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d("Unity", "---onNewIntent---");
		GameSDKManager.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d("Unity", "---onConfigurationChanged---");
		GameSDKManager.configurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d("Unity", "---onSaveInstanceState---");
		GameSDKManager.saveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("Unity", "---onBackPressed---");
		GameSDKManager.backPressed();
	}

	// ========================================================//

	private static final String TAG = "Unity";
	/**
	 * Single-permission arrays passed to requestPermissions with codes 1111 (audio) and 2222
	 * (camera).
	 */
	static String permissions_AUDIO[] = { Manifest.permission.RECORD_AUDIO };
	static String permissions_CAMERA[] = { Manifest.permission.CAMERA };

	/**
	 * Process the permissions access result
	 * 
	 * @return true if all permissions have been granted, false otherwise
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// Stops at the first denied entry.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
}
