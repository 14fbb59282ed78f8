package com.belrelix.audiorecord;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrelix.camera.IAudioRecordManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Records audio to external storage and plays recorded sounds back through Cocos2dx.
 */
public class AudioRecordManager implements IAudioRecordEventHandlerBridge, IAudioRecordManager, MediaRecorder.OnInfoListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "AudioRecordManager";
    /**
     * Preference key for the last sound id issued; the counter persists across app runs.
     */
    private static final String PREF_SOUNDID = "soundID";
    private static final String SUFFIX = ".3gp";
    private static final String PREFIX = "AudioRecSound_";

    /**
     * Error codes sent as arg1 of a REQ_AUDIO_CALLBACK message through the handler passed to
     * initialize.
     */
    public static final int iNO_MEMORY = 32;
    public static final int iPREPARE_ERR = 48;
    public static final int REQ_AUDIO_CALLBACK = 16;

    // ===========================================================
    // Fields
    // ===========================================================
    /** Declare a static reference for singleton. */
    private static AudioRecordManager mInstance = null;

    /** Declaring the activity in here to keep reference to it later. */
    private static Activity mActivity;


    //recording
    private MediaRecorder mRecorder = null;

    /**
     * Shared by every instance; initialize must run before any recording ends, because
     * onRecordingEnd sends to it without a null check.
     */
    private static Handler mHandler;

    /**
     * Id of the recording in progress, reset to -1 once it stops.
     */
    private int mCurrentSoundId;

    // ===========================================================
    // Constructor
    // ===========================================================
    public static void initialize(Activity pActivity, Handler handler) {
        AudioRecordManager.mActivity = pActivity;
        AudioRecordManager.mHandler = handler;

    }
    /**
     * Static method to retrieve an instance of the manager.
     * @return {@link AudioRecordManager}
     */
    public static AudioRecordManager getInstance() {
        if(mInstance == null) {
            mInstance = new AudioRecordManager();
        }
        return mInstance;
    }


    /**
     * @param soundID id of the sound whose recording has ended
     */
    @Override
    public void onRecordingEnd(int soundID) {
        // arg1 carries the sound id that AudioRecordHandler.handleMessage passes on.
        Message msg = new Message();
        msg.arg1 = soundID;
        msg.what = AudioRecordHandler.RECORDING_END;
        mHandler.sendMessage(msg);
    }


    /**
     * @param maxTime maximum recording length in seconds
     */
    @Override
    public boolean startRecording (float maxTime) {
        // A recording still running is stopped first, so its end is reported and the
        // microphone freed.
        stopRecording();
        // get current sound id
        boolean bRet = false;
        // The id is used up even if storage is unavailable or prepare fails, so stored ids can
        // have gaps.
        int soundId=getNewSoundId();
        mCurrentSoundId =soundId;
        String sSavingFileName =getFileNameById(soundId);
        if(sSavingFileName!=null)
        {
            //save file
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then output, then encoder, with
            // prepare before start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(sSavingFileName);
            mRecorder.setOnInfoListener(this);
            // maxTime is cut to whole seconds, so 2.9 becomes 2000 ms; anything under 1 gives 0,
            // which MediaRecorder treats as no limit.
            mRecorder.setMaxDuration(((int) maxTime)*1000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try{
                mRecorder.prepare();
            } catch (Exception error) {
                mRecorder.release();
                mRecorder = null;
                showDialog(iPREPARE_ERR);
                return false;
            }
            mRecorder.start();
            // The path is stored under "<id>_record" only after start succeeds, so playback and
            // delete can find it by id.
            putRecordToUserDefault(soundId, sSavingFileName);

            bRet = true;
        }
        else
        {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Same as startRecording, but the caller chooses the path and external storage is not checked.
     */
    public boolean startRecordingWithFilename(float maxTime, String sSavingFileName){
        stopRecording();
        boolean bRet = false;
        int soundId=getNewSoundId();
        mCurrentSoundId =soundId;
        if(sSavingFileName != null)
        {
            //save file
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(sSavingFileName);
            mRecorder.setOnInfoListener(this);
            mRecorder.setMaxDuration(((int) maxTime)*1000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try{
                mRecorder.prepare();
            } catch (Exception error) {
                mRecorder.release();
                mRecorder = null;
                showDialog(iPREPARE_ERR);
                return false;
            }
            mRecorder.start();
            putRecordToUserDefault(soundId, sSavingFileName);

            bRet = true;

        }
        else
        {
            bRet = false;
        }

        return bRet;
    }

    /**
     * @param effectId sound id the effect is stored under
     * @return the stored effect id, or null if none
     */
    private Integer getEffectIdFromUserDefault(int effectId) {
        SharedPreferences pref;
        pref = mActivity.getPreferences(Context.MODE_PRIVATE);

        // -1 is the "absent" sentinel, so any negative stored value also reads as null.
        int retValue = pref.getInt(effectId + "_effect", -1);
        if (retValue < 0) {
            return null;
        } else {
            return Integer.valueOf(retValue);
        }
    }

    /**
     * @param effectId sound id the effect is stored under
     */
    private void removeEffectIdFromUserDefault(int effectId) {
        SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
        if (pref.contains(effectId + "_effect")) {
            Editor editor = pref.edit();
            editor.remove(effectId + "_effect");
            editor.commit();
        }
    }

    /**
     * @param audioId sound id
     * @param effect effect id returned by the player
     */
    private void putEffectIdToUserDefault(int audioId, int effect) {
        SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
        // Overwrites any earlier effect id for this sound, so stopRecord can stop only the latest
        // playback.
        pref.edit().putInt(audioId + "_effect", effect).commit();
    }

    /**
     * @param audioId sound id
     * @param value path of the recorded file
     */
    private void putRecordToUserDefault(int audioId, String value) {
        SharedPreferences pref=mActivity.getPreferences(Context.MODE_PRIVATE);
        pref.edit().putString(audioId + "_record", value).commit();
    }

    /**
     * @param audioID sound id
     */
    private void removeRecordFromUserDefault(int audioID) {
        SharedPreferences pref=mActivity.getPreferences(Context.MODE_PRIVATE);
        if(pref.contains(audioID + "_record"))
        {
            Editor editor = pref.edit();
            editor.remove(audioID + "_record");
            editor.commit();
        }
    }

    /**
     * @param keyIndex sound id
     */
    private String getRecordFromUserDefault(int keyIndex) {
        SharedPreferences pref=mActivity.getPreferences(Context.MODE_PRIVATE);
        String value = pref.getString(keyIndex + "_record", null);
        return value;
    }


    /**
     * @return absolute path for the sound file, or null if external storage is not writable
     */
    private String getFileNameById(int nIdx)
    {
        String sSavingFileName = null;
        File fileName ;
        String fileNameFormat="";
        String state = Environment.getExternalStorageState();
        try {
            // A null result, from unwritable storage or any exception, makes startRecording return
            // false.
            if  (Environment.MEDIA_MOUNTED.equals(state) &&
                    !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // For example, id 7 gives "AudioRecSound_7.3gp" in the app's external files
                // directory.
                fileNameFormat = PREFIX.concat("%s").concat(SUFFIX);
                String sFullFileName =  String.format(fileNameFormat, nIdx);
                fileName = new File(mActivity.getExternalFilesDir(null),sFullFileName);
                sSavingFileName = fileName.getAbsolutePath();
                Log.v(TAG,sSavingFileName);
            }
        }
        catch(Exception e) {
        }
        return sSavingFileName;
    }


    /**
     * The first call stores and returns 0; each later call returns the previous value plus one,
     * giving 0, 1, 2 and so on.
     */
    private int getNewSoundId()
    {
        int nId = 0;
        SharedPreferences pref=mActivity.getPreferences(Context.MODE_PRIVATE);
        if(!pref .contains(PREF_SOUNDID))
        {
            //add new
            Editor edit = pref.edit();
            edit.putInt(PREF_SOUNDID,nId);
            edit.commit();
        }
        else
        {
            nId = pref.getInt(PREF_SOUNDID, nId);
            Editor edit = pref.edit();
            nId++;
            edit.putInt(PREF_SOUNDID,nId);
            edit.commit();
        }
        return nId;
    }


    /**
     * Stops the current recording and notifies the handler.
     */
    @Override
    public void stopRecording() {
        if(mRecorder != null) {
            // stop must come before release; the field is cleared because a released recorder
            // cannot be reused. stop throws when no data was captured yet, e.g. right after start;
            // the recorder is released all the same.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder.release();
            mRecorder = null;

            // mRecorder is already null here, so a second stop, from onInfo and the caller
            // together, does nothing.
            onRecordingEnd(mCurrentSoundId);
            mCurrentSoundId =-1;
        }
    }

    /**
     * Plays the recorded sound.
     * @param audioId sound id
     * @return the sound id
     */
    @Override
    public int startRecord(int audioId) {
        // playEffect returns the engine's effect id, which is stored so stopRecord can stop this
        // playback; the method returns audioId, not that effect id.
        putEffectIdToUserDefault(audioId, Cocos2dxHelper.playEffect(getRecordFromUserDefault(audioId), false, 1.0f, 0.0f, 1.0f));
        return audioId;
    }

    /**
     * Stops playback of the recorded sound.
     * @param audioId sound id
     */
    @Override
    public void stopRecord(int audioId) {
        // Nothing happens if the sound was never played or has been deleted.
        Integer record = getEffectIdFromUserDefault(audioId);
        if (record != null) {
            Cocos2dxHelper.stopEffect(record);
        }
    }

    /**
     * @param audioId sound id
     */
    @Override
    public boolean deleteRecord(int audioId) {
        boolean bRet = false;
        String sFileName = getRecordFromUserDefault(audioId);
        if(sFileName!=null) {
            // The preference entries go first; the return value reflects only whether the file
            // itself was deleted.
            removeRecordFromUserDefault(audioId);
            removeEffectIdFromUserDefault(audioId);
            File delFile = new File(sFileName);
            bRet = delFile.delete();
        }

        return bRet;
    }

    /**
     * @param vol effects volume
     */
    @Override
    public void setVolume(float vol) {
        Cocos2dxHelper.setEffectsVolume(vol);
    }

    @Override
    public  float getVolume() {
        return Cocos2dxHelper.getEffectsVolume();
    }

    /**
     * @param iMessage error code to report
     */
    private void showDialog(int iMessage)
    {
        // If initialize was given no handler, errors are dropped; only the two known codes are
        // ever sent.
        if(mHandler!=null)
        {
            Message message = null;
            if(iMessage==iNO_MEMORY){
                message = new Message();
                message.what = REQ_AUDIO_CALLBACK;
                message.arg1 = iNO_MEMORY;
            }else if(iMessage==iPREPARE_ERR){
                message = new Message();
                message.what = REQ_AUDIO_CALLBACK;
                message.arg1 = iPREPARE_ERR;
            }

            if(message!=null)
                mHandler.sendMessage(message);
        }
    }



    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        // Reaching the maximum duration ends the recording as if stopRecording had been called,
        // which also notifies the handler.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            stopRecording();
            return;
        }
        return;
    }

    /**
     * Static entry points that forward to the singleton.
     */
    public static boolean startRecording_(float maxTime){ return AudioRecordManager.getInstance().startRecording(maxTime); }
    public static boolean startRecordingWithFilename_(float maxTime, String recordName){ return AudioRecordManager.getInstance().startRecordingWithFilename(maxTime, recordName); }
    public static void stopRecording_(){ AudioRecordManager.getInstance().stopRecording(); }
    public static boolean deleteRecord_(int audioId) {return AudioRecordManager.getInstance().deleteRecord(audioId);}
    public static void setVolume_(float vol){ AudioRecordManager.getInstance().setVolume(vol); }
    public static float getVolume_(){ return AudioRecordManager.getInstance().getVolume(); }
}
