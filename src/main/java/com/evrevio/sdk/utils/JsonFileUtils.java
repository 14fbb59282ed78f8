package com.evrevio.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrevio.sdk.LDataCenter;
import com.evrevio.sdk.entity.EventDataEntity;
import com.evrevio.sdk.entity.PageDataEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the data center's JSON log in memory and writes the whole of it to the log file (under the
 * app's files directory) after every change, once referAndCreate has made that file:
 * 
 * <pre>
 * {"uuid":..., "appConfig":{"appId","configChannelID","channelID"},
 *  "runInfo":{"startTime","lastUpdateTime","runSeconds"},
 *  "pages":[{"pageName","className","startTime","endTime","stayTime","count"}],
 *  "events":[...], "payConfigs":[...], "payEvents":[...]}   (records: "eventId" + public fields)
 * </pre>
 */
public class JsonFileUtils {

	private static final String FILE_NAME = "data_center.json";

	/** Path of the log file; empty until referAndCreate has written it. */
	public static String filePath = "";

	private static JsonFileUtils mInstance = null;

	private Context mContext;
	private JSONObject root = new JSONObject();
	private HashMap<PageDataEntity, JSONObject> pageRecords = new HashMap<PageDataEntity, JSONObject>();

	private JsonFileUtils(Context context) {
		this.mContext = context;
	}

	public static synchronized JsonFileUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new JsonFileUtils(context);
		}
		return mInstance;
	}

	public void setDebug(boolean isEnable) {
		LogUtil.isDebug = isEnable;
	}

	/**
	 * Makes the log file and answers {"Status":1}, or {"Status":0} when it could not be written.
	 */
	public synchronized void referAndCreate(FileReferListener listener) {
		int status = 0;
		try {
			File file = new File(mContext.getFilesDir(), FILE_NAME);
			root.put("uuid", LDataCenter.uuid);
			putRunInfo();
			write(file.getAbsolutePath());
			filePath = file.getAbsolutePath();
			status = 1;
		} catch (Exception e) {
			LogUtil.d("referAndCreate failed: " + e);
		}
		listener.onResult("{\"Status\":" + status + "}");
	}

	public synchronized void setAppConfig(String appId, String configChannelID, String channelID) {
		try {
			JSONObject config = new JSONObject();
			config.put("appId", appId);
			config.put("configChannelID", configChannelID);
			config.put("channelID", channelID);
			root.put("appConfig", config);
		} catch (JSONException e) {
			LogUtil.d("setAppConfig: " + e);
		}
		save();
	}

	/**
	 * 更新运行信息: start time, time of this update and the seconds run since the start.
	 */
	public synchronized void updateRunJson() {
		try {
			putRunInfo();
		} catch (Exception e) {
			LogUtil.d("updateRunJson: " + e);
		}
		save();
	}

	public synchronized void addPage(PageDataEntity page) {
		try {
			JSONObject record = new JSONObject();
			fillPage(record, page);
			array("pages").put(record);
			pageRecords.put(page, record);
		} catch (JSONException e) {
			LogUtil.d("addPage: " + e);
		}
		save();
	}

	/**
	 * Rewrites the record that addPage made for this entity.
	 */
	public synchronized void updatePage(PageDataEntity page) {
		JSONObject record = pageRecords.get(page);
		if (record != null) {
			try {
				fillPage(record, page);
			} catch (JSONException e) {
				LogUtil.d("updatePage: " + e);
			}
			save();
		}
	}

	public synchronized void addPayConfig(PayConfigEntity data) {
		addRecord("payConfigs", data);
	}

	public synchronized void addPayEvent(PayEventEntity data) {
		addRecord("payEvents", data);
	}

	public synchronized void addEvent(EventDataEntity data) {
		addRecord("events", data);
	}

	private void putRunInfo() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = LDataCenter.getCurrentTime();
		JSONObject run = new JSONObject();
		run.put("startTime", LDataCenter.appStartTime);
		run.put("lastUpdateTime", now);
		run.put("runSeconds", (df.parse(now).getTime() - df.parse(LDataCenter.appStartTime).getTime()) / 1000);
		root.put("runInfo", run);
	}

	private void fillPage(JSONObject record, PageDataEntity page) throws JSONException {
		record.put("pageName", page.pageName);
		record.put("className", page.className);
		record.put("startTime", page.startTime);
		record.put("endTime", page.endTime);
		record.put("stayTime", page.stayTime);
		record.put("count", page.count);
	}

	/**
	 * One record: the event id and every public (non-static) field of the entity's class.
	 */
	private void addRecord(String name, EventDataEntity data) {
		try {
			JSONObject record = new JSONObject();
			record.put("eventId", data.getEventId());
			for (Field field : data.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					record.put(field.getName(), JSONObject.wrap(field.get(data)));
				}
			}
			array(name).put(record);
		} catch (Exception e) {
			LogUtil.d("add " + name + ": " + e);
		}
		save();
	}

	private JSONArray array(String name) throws JSONException {
		JSONArray array = root.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			root.put(name, array);
		}
		return array;
	}

	/** 立即写入文件 (nothing to write to before referAndCreate has made it) */
	private void save() {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				write(filePath);
			} catch (Exception e) {
				LogUtil.d("write " + filePath + " failed: " + e);
			}
		}
	}

	private void write(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(root.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
