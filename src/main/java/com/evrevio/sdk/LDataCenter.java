/*
 * Records app and page usage through JsonFileUtils as a single shared instance. The instance is
 * built on the first getInstance call, which stores the context, fetches the uuid and stamps the
 * app start time. init starts a 5-second timer and asks JsonFileUtils to create the base file, and
 * a failure is only logged. pageResume and pagePause bracket one page visit. Visits to the same
 * class that fall within 30 minutes of that class's first recorded start are merged into one
 * record. Run-info updates from the timer and the 10-second loop are all posted to mHandler, so
 * they run on the thread that built the instance.
 */
package com.evrevio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrevio.sdk.entity.EventDataEntity;
import com.evrevio.sdk.entity.PageDataEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;
import com.evrevio.sdk.utils.FileReferListener;
import com.evrevio.sdk.utils.JsonFileUtils;
import com.evrevio.sdk.utils.LogUtil;
import com.evrevio.sdk.utils.UuidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LDataCenter {

	public static final String TAG = "LDataCenter";

	/**
	 * Filled in by the constructor, so it keeps its empty value until getInstance has run once.
	 */
	public static String uuid = "";
	public static String appStartTime;

	/**
	 * Counts timer ticks; each tick is 5 seconds.
	 */
	public static int secondCount = 0;

	public static final int MSG_GET_UUID = 256; // 获取uuid
	public static final int MSG_REFER_FAILED = 512; // 关联日志文件失败
	public static final int MSG_REFRESH_TIME = 768; // 每10s刷新运行信息
	public static final int MSG_UPDATE_RUNINFO = 1024; // 记录程序运行时间

	private static LDataCenter mInstance = null;
	TimerTask task;

	Timer timer;
	private Context mContext;
	/**
	 * Static, so only the most recently resumed page is tracked; a second pageResume before
	 * pagePause replaces the earlier visit.
	 */
	private static PageDataEntity pageEntity;

	private HashMap<String, PageDataEntity> mPageMap;

	private LDataCenter(Context context) {
		this.mContext = context;
		getUUID(context);
		appStartTime = getCurrentTime();
	}

	public static LDataCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LDataCenter(context);
		}
		return mInstance;
	}

	boolean hasInit = false;

	/**
	 * 初始化日志文件
	 */
	public void init() {
		// Runs again whenever JsonFileUtils.filePath is empty, even after a first init, and each
		// time this block runs it starts another Timer.
		if (!hasInit || TextUtils.isEmpty(JsonFileUtils.filePath)) {
			startTimer();
			try {
				/*
				 * 创建基础文件
				 */
				JsonFileUtils.getInstance(mContext).referAndCreate(new FileReferListener() {

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Any Status other than 1, including a missing field that reads as 0,
							// counts as a failed refer.
							if (json.optInt("Status") != 1) {
								mHandler.sendEmptyMessage(MSG_REFER_FAILED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_REFER_FAILED);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d("------ createRootFile  ERROR ---  ");
			}
			// Set even if referAndCreate threw, so a later call repeats the setup only when
			// filePath is empty.
			hasInit = true;
		}
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = System.currentTimeMillis();
		return df.format(new Date(l));
	}

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs
	 * LDataCenter, and that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFER_FAILED:
				LogUtil.d("---数据上传失败---");
				break;

			case MSG_REFRESH_TIME: // 每10s更新一次运行信息
			{
				JsonFileUtils.getInstance(mContext).updateRunJson();
				// Clearing pending copies first keeps at most one delayed refresh queued, even
				// when pageResume fires repeatedly. pagePause does not cancel this loop, so it
				// keeps running after a page pauses.
				mHandler.removeMessages(MSG_REFRESH_TIME);
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000 * 10);
			}
				break;

			case MSG_UPDATE_RUNINFO:
				JsonFileUtils.getInstance(mContext).updateRunJson();
				break;

			default:
				break;
			}
		};
	};

	private String getTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(time));

	}

	/**
	 * 返回秒
	 * 
	 * @param timeMillis
	 * @param timeMillis2
	 * @return
	 */
	private int getTimeCount(long timeMillis, long timeMillis2) {
		// Gaps of 1000 ms or less, including negative ones, give 0. Longer gaps are floored to
		// whole seconds, so 1500 ms gives 1 and 2999 ms gives 2.
		long r = timeMillis2 - timeMillis;
		if (r <= 1000) {
			return 0;
		}
		return (int) (r / 1000);
	}

	/**
	 * 打开Debug开关
	 *
	 * @param isEnable
	 */
	public void setDebugModel(boolean isEnable) {
		JsonFileUtils.getInstance(mContext).setDebug(isEnable);
	}

	/**
	 * 设置游戏的App信息
	 *
	 * @param appId
	 * @param configChannelID
	 * @param channelID
	 */
	public void setAppConfig(String appId, String configChannelID, String channelID) {
		// Empty or null values are replaced with "0" for the app id and "none" for the channels
		// before they are stored.
		if (TextUtils.isEmpty(appId)) {
			appId = "0";
		}
		if (TextUtils.isEmpty(configChannelID)) {
			configChannelID = "none";
		}
		if (TextUtils.isEmpty(channelID)) {
			channelID = "none";
		}
		JsonFileUtils.getInstance(mContext).setAppConfig(appId, configChannelID, channelID);
	}

	private void getUUID(Context context) {
		uuid = UuidUtils.getUUID(context);
	}

	/**
	 * 调用onResume
	 */
	public void pageResume(String pageName, String className) {
		LogUtil.d("--pageResume--" + pageName + " / " + className);
		pageEntity = new PageDataEntity();

		pageEntity.startT = System.currentTimeMillis();
		pageEntity.pageName = pageName;
		pageEntity.className = className;

		pageEntity.startTime = getTime(pageEntity.startT);

		// 每10s 记录游戏运行时间
		mHandler.sendEmptyMessage(MSG_REFRESH_TIME);
	}

	/**
	 * 调用onPause
	 */
	public void pagePause() {
		LogUtil.d("--pagePause--");
		if (pageEntity != null) {
			pageEntity.endT = System.currentTimeMillis();
			pageEntity.endTime = getTime(pageEntity.endT);

			int stayTime = getTimeCount(pageEntity.startT, pageEntity.endT);

			// Visits of one second or less (1000 ms or shorter) are dropped entirely, and nothing
			// is written.
			if (stayTime >= 1) {
				pageEntity.stayTime = stayTime;
				pageEntity.count = 1;

				if (mPageMap == null) {
					mPageMap = new HashMap<String, PageDataEntity>();
				}

				PageDataEntity temp = mPageMap.get(pageEntity.className);

				if (temp != null) {

					// Measured from the stored record's first start, not its last end. A record
					// started at 0 and paused again at 29 minutes is merged, but one paused at 31
					// minutes starts a new record.
					int intervalTime = getTimeCount(temp.startT, System.currentTimeMillis());

					if (intervalTime <= (60 * 30)) {
						temp.endTime = pageEntity.endTime;
						temp.count++;
						temp.stayTime += stayTime;
						// Updates the existing record in place, so the map entry keeps its
						// original startT for later 30-minute checks.
						JsonFileUtils.getInstance(mContext).updatePage(temp);
					} else {
						JsonFileUtils.getInstance(mContext).addPage(pageEntity);
						// Replaces the stale map entry, so later visits are compared against this
						// new start.
						mPageMap.put(pageEntity.className, pageEntity);
					}
				} else {
					JsonFileUtils.getInstance(mContext).addPage(pageEntity);
					mPageMap.put(pageEntity.className, pageEntity);
				}

				// 更新运行时间
				JsonFileUtils.getInstance(mContext).updateRunJson();
				LogUtil.d("--pagePause--" + pageEntity.className + "  /  startT = " + pageEntity.startTime + "  /  endT = "
						+ pageEntity.endTime);
			}

		}

	}

	/**
	 * 记录付费关键节点配置文件
	 *
	 * @param data
	 */
	public void addPayConfigData(PayConfigEntity data) {
		JsonFileUtils.getInstance(mContext).addPayConfig(data);
	}

	/**
	 * 记录玩家付费相关事件
	 *
	 * @param data
	 */
	public void addPayEventData(PayEventEntity data) {
		JsonFileUtils.getInstance(mContext).addPayEvent(data);
	}

	/**
	 * 记录自定义事件数据
	 *
	 * @param data
	 */
	public void addEventData(EventDataEntity data) {
		JsonFileUtils.getInstance(mContext).addEvent(data);
	}

	// 每5s记录一次运行时间
	private void startTimer() {
		// 创建一个定时器
		task = new TimerTask() {
			@Override
			public void run() {
				secondCount++;
				// TimerTask runs on the Timer's background thread, so the file update is handed to
				// mHandler instead of running here.
				mHandler.sendEmptyMessage(MSG_UPDATE_RUNINFO);
			}
		};
		timer = new Timer();
		// The first tick comes 5 seconds after init, then every 5 seconds.
		timer.schedule(task, 5 * 1000, 5 * 1000);
	}

}
