/*
 * Records the app's OpenGL ES rendering to an MPEG-4 file as H.264 video, with AAC audio from the
 * microphone. Call init (optional), then start, then bracket each frame drawn for recording with
 * beforeFrame and afterFrame; pause/resume may follow, and stop finalizes the file. Video is
 * drained on the render thread. Audio goes through two threads: AudioRecordTask feeds PCM to the
 * audio encoder, and AudioEncodeTask writes AAC to the muxer. The render thread adds the video
 * track and the audio thread adds the audio track and starts the muxer, each waiting on the other
 * through trackIndex and muxerStarted. All state is static, so only one recording can exist at a
 * time.
 */
package com.belrelix.screenrecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encode GLES surface to H.264
 */
class ScreenRecord {
    // parameters for the encoding surface
    protected static int width = 640;
    /**
     * Defaults used by start unless init supplies other dimensions first.
     */
    protected static int height = 480;
    protected static final int EGL_RECORDABLE_ANDROID = 0x3142;

    // parameters for media
    protected static final String MIME_TYPE = "video/avc";
    protected static final int FRAME_RATE = 30;
    /**
     * In bits per second, 6 Mbit/s; IFRAME_INTERVAL asks for a key frame every 10 seconds.
     */
    protected static final int BIT_RATE = 6000000;
    protected static final int IFRAME_INTERVAL = 10;

    protected static EGLDisplay eglDisplay;
    protected static EGLSurface eglSurface;
    protected static Surface inputSurface;
    protected static MediaCodec encoder;
    /**
     * Created in start and reused by every drainEncoder call; the audio encode thread uses its own
     * BufferInfo.
     */
    protected static MediaCodec.BufferInfo bufferInfo = null;
    protected static MediaMuxer muxer;
    /**
     * Holds -1 from start until the video track is added; AudioEncodeTask polls it from another
     * thread before adding the audio track.
     */
    protected static volatile int trackIndex;
    /**
     * Set true by AudioEncodeTask after muxer.start(); the render thread spins on it before
     * starting audio capture.
     */
    protected static volatile boolean muxerStarted;

    /**
     * The read and draw surfaces that were current before beforeFrame, restored by afterFrame.
     */
    protected static EGLSurface oldEglDrawSurface;
    protected static EGLSurface oldEglReadSurface;

    protected static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    protected static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    protected static final int SAMPLE_RATE = 44100;
    protected static final int CHANNEL_COUNT = 1;
    protected static final int AUDIO_BIT_RATE = 128000;
    protected static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    protected static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    protected static final int FRAMES_PER_BUFFER = 32; // frames held by the AudioRecord buffer
    /**
     * Used as a byte count: each microphone read and each queued audio chunk is at most 1024
     * bytes.
     */
    protected static final int SAMPLES_PER_FRAME = 1024;

    protected static int audioTrackIndex;
    /**
     * recording gates time accumulation and audio writes; finish tells AudioRecordTask to send
     * end-of-stream.
     */
    protected static boolean recording;
    protected static boolean finish;
    /**
     * Elapsed recording time in nanoseconds, excluding paused spans; lastTime is the
     * System.nanoTime() value of the last update.
     */
    protected static long time;
    protected static long lastTime;

    protected static AudioRecord audioRecorder;
    protected static MediaCodec audioEncoder;
    protected static Thread audioRecordThread;
    protected static Thread audioEncodeThread;

    private static final String TAG = "ScreenRecord";

    /**
     * Only takes effect if called before start, because start reads width and height when it
     * builds the video format.
     */
    public static void init(int width, int height) {
        ScreenRecord.width = width;
        ScreenRecord.height = height;
    }

    public static int getWidth() {
        return ScreenRecord.width;
    }

    public static int getHeight() {
        return ScreenRecord.height;
    }

    /**
     * Builds the encoders, recorder, EGL surface and muxer, and starts both encoders. The audio
     * threads are created here but started later, from drainEncoder, once the video encoder
     * reports its output format.
     */
    public static void start(String filename) {
        bufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (Exception e) {
            throw new RuntimeException("MediaCodec encoder creation failed", e);
        }

        // MediaCodec requires configure before createInputSurface, and both before start.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Each queued audio chunk is at most SAMPLES_PER_FRAME (1024) bytes, well below this
        // 16384-byte limit.
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);

        try {
            audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        } catch (Exception e) {
            throw new RuntimeException("MediaCodec audio encoder creation failed", e);
        }
        audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // 1024 * 32 = 32768 bytes. If the device minimum were 40000, the buffer would become
        // (40000 / 1024 + 1) * 1024 * 2 = (39 + 1) * 2048 = 81920 bytes.
        int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
        int minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (bufferSize < minBufferSize)
            bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

        audioRecorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE,
                CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Major version is written to version[0] and minor to version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 24,
                EGL14.EGL_STENCIL_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested, and configs[0] is used below; numConfigs is
        // filled but not read.
        EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length,
                numConfigs, 0);
        checkEglError("eglCreateContext RGB888+depth24+stencil8+recordable ES2");

        // Create a window surface, and attach it to the Surface we received
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // The encoder's input surface becomes the EGL window surface, so frames swapped on
        // eglSurface are fed to the video encoder.
        inputSurface = encoder.createInputSurface();
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");

        encoder.start();

        audioEncoder.start();
        // Threads are only constructed here; starting them before the muxer has a video track
        // would leave AudioEncodeTask spinning on trackIndex.
        audioEncodeThread = new Thread(new AudioEncodeTask(), "AudioEncodeTask");
        audioRecordThread = new Thread(new AudioRecordTask(), "AudioRecordTask");

        try {
            // filename must include a parent directory, since getParentFile() is dereferenced; the
            // missing directories are created.
            new File(filename).getParentFile().mkdirs();
            muxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }

        // Resets per-recording state last, so getTime starts from zero at the end of start.
        finish = false;
        trackIndex = -1;
        audioTrackIndex = -1;
        recording = true;
        muxerStarted = false;
        time = 0; // nanoseconds
        lastTime = System.nanoTime();
    }

    /**
     * Adds the nanoseconds since the last call only while recording. Example: lastTime
     * 1,000,000,000 and now 1,033,333,333 adds 33,333,333 ns, which callers divide by 1000 to get
     * 33,333 µs.
     */
    public static long getTime() {
        if (recording) {
            long t = System.nanoTime();
            time += t - lastTime;
            lastTime = t;
        }
        return time;
    }

    /**
     * Must run on the thread whose EGL context is current, since that context is reused to draw
     * into the encoder surface.
     */
    public static void beforeFrame() {
        // yes, we use EGL14 here
        oldEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        oldEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGL14.eglMakeCurrent(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), eglSurface, eglSurface,
                EGL14.eglGetCurrentContext());
        // A non-blocking drain that writes any finished video frames before the next one is drawn.
        drainEncoder(false);
    }

    public static void setPresentationTime(long nsecs) {
    }

    /**
     * Swapping submits the frame to the encoder; the saved surfaces are then made current again so
     * normal rendering continues.
     */
    public static void afterFrame() {
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        checkEglError("eglSwapBuffers");
        EGL14.eglMakeCurrent(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), oldEglDrawSurface, oldEglReadSurface,
                EGL14.eglGetCurrentContext());
    }

    /**
     * getTime stops advancing. AudioRecordTask keeps looping and skips reads that return nothing.
     */
    public static void pause() {
        recording = false;
        audioRecorder.stop();
    }

    public static void resume() {
        // Resetting the baseline before recording is set keeps the paused time out of getTime.
        lastTime = System.nanoTime();
        recording = true;
        audioRecorder.startRecording();
    }

    /**
     * Setting finish makes AudioRecordTask queue end-of-stream and exit; AudioEncodeTask returns
     * when that end-of-stream comes out of the encoder. Only after both joins is the video encoder
     * drained to its own end-of-stream and everything released.
     */
    public static void stop() {
        recording = false;
        finish = true;

        try {
            audioRecordThread.join();
        } catch (InterruptedException ex) {
        }

        try {
            audioEncodeThread.join();
        } catch (InterruptedException ex) {
        }

        // Runs after the audio threads have ended, so no other thread is writing to the muxer
        // while the last video samples are written.
        drainEncoder(true);
        encoder.stop();

        audioEncoder.stop();
        encoder.release();
        encoder = null;
        audioEncoder.release();
        audioEncoder = null;
        audioRecorder.release();
        audioRecorder = null;

        // The EGL surface is destroyed before the Surface it wraps is released.
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        inputSurface.release();
        inputSurface = null;

        // Stopped last, after both encoders have delivered end-of-stream, so the MPEG-4 file is
        // finalized with all samples.
        muxer.stop();
        muxer.release();
        muxer = null;
    }

    /**
     * Throws on the first pending EGL error, so the loop body runs at most once.
     */
    protected static void checkEglError(String msg) {
        int error;
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Moves encoded video to the muxer. With endOfStream false it returns as soon as the encoder
     * has no output within 10 ms. With true it first signals end of input, then keeps polling
     * until a buffer flagged END_OF_STREAM appears.
     */
    protected static void drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000;
        Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            encoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            // With endOfStream true this status falls through and the loop polls again.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    // no output available, spin to await EOS
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();

                // add the video track; the audio encode thread starts the muxer
                trackIndex = muxer.addTrack(newFormat);

                // The first format change adds the video track, then starts the audio encode
                // thread and waits until it has added the audio track and started the muxer.
                Log.v(TAG, "AAA trackIndex=" + trackIndex);
                audioEncodeThread.start();
                while (!muxerStarted) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                    }
                }
                // Microphone capture begins only after the muxer has started, so no audio sample
                // is written to an unstarted muxer.
                audioRecorder.startRecording();
                audioRecordThread.start();
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else {
                // A non-negative status is an index into the array fetched from getOutputBuffers.
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                // Config-only buffers reach here with size 0 and are skipped.
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo (not needed?)
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    // Both the render thread and AudioEncodeTask write to the muxer, and both
                    // update time through getTime, so both lock the muxer for the timestamp and
                    // the write.
                    synchronized (muxer) {
                        // Timestamps come from the pause-adjusted wall clock, in microseconds, not
                        // from the encoder's own presentation time.
                        bufferInfo.presentationTimeUs = getTime() / 1000;
                        Log.d(TAG, "send " + bufferInfo.size + " bytes of video to muxer, time=" +
                        bufferInfo.presentationTimeUs);
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    }
                    Log.d(TAG, "sent " + bufferInfo.size + " bytes of video to muxer");
                }

                // false because encoder output is not rendered to any surface.
                encoder.releaseOutputBuffer(encoderStatus, false);

                // A flagged buffer ends the loop even when it was not requested, which is logged.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Feeds microphone PCM to the audio encoder in chunks of up to 1024 bytes until finish is set,
     * then queues one final chunk flagged END_OF_STREAM.
     */
    protected static class AudioRecordTask implements Runnable {
        /**
         * Runs on its own thread, started by drainEncoder after the muxer starts.
         */
        @Override
        public void run() {
            int status;
            int length = SAMPLES_PER_FRAME;
            ByteBuffer[] iBufs = audioEncoder.getInputBuffers();
            byte[] buffer = new byte[length];
            while (!finish) {
                // Returns the number of bytes read, up to 1024, or a negative error code.
                status = audioRecorder.read(buffer, 0, length);
                if (status == AudioRecord.ERROR_BAD_VALUE
                        || status == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e(TAG, "audio buffer read error");
                }
                // Nothing read (an error, or the recorder stopped while paused): nothing queued.
                if (status <= 0) {
                    continue;
                }
                try {
                    // A timeout of -1 blocks until the encoder frees an input buffer.
                    int iBufIndex = audioEncoder.dequeueInputBuffer(-1);
                    if (iBufIndex >= 0) {
                        ByteBuffer iBuf = iBufs[iBufIndex];
                        iBuf.clear();
                        iBuf.put(buffer, 0, status);
                        // The presentation time is passed as 0; muxed audio samples are stamped
                        // with getTime by AudioEncodeTask.
                        audioEncoder.queueInputBuffer(iBufIndex, 0, status,
                                0, 0);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "sendFrameToAudioEncoder exception");
                    t.printStackTrace();
                }
            }
            // After finish is set, one more read fills the buffer for the end-of-stream chunk.
            status = audioRecorder.read(buffer, 0, length);
            if (status == AudioRecord.ERROR_BAD_VALUE
                    || status == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e(TAG, "audio buffer read error");
            }
            try {
                int iBufIndex = audioEncoder.dequeueInputBuffer(-1);
                if (iBufIndex >= 0) {
                    ByteBuffer iBuf = iBufs[iBufIndex];
                    iBuf.clear();
                    // The whole 1024-byte array is queued with END_OF_STREAM, whatever the last
                    // read returned.
                    iBuf.put(buffer);
                    audioEncoder.queueInputBuffer(iBufIndex, 0, buffer.length,
                            0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            } catch (Throwable t) {
                Log.e(TAG, "sendFrameToAudioEncoder exception");
                t.printStackTrace();
            }
        }
    }

    /**
     * Moves encoded AAC from the audio encoder to the muxer until the encoder emits END_OF_STREAM.
     * On its first format change it adds the audio track and starts the muxer.
     */
    protected static class AudioEncodeTask implements Runnable {
        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer[] oBufs = audioEncoder.getOutputBuffers();
            while ( true ) {
                // Waits up to 10 ms for output before returning INFO_TRY_AGAIN_LATER, which simply
                // loops again.
                int oBufIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);
                switch ( oBufIndex ) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // The video track must be added first; trackIndex turns non-negative on
                        // the render thread.
                        while ( trackIndex < 0 ) {
                            try {
                                Thread.sleep(1);
                            } catch ( InterruptedException ex ) {
                            }
                        }
                        MediaFormat format = audioEncoder.getOutputFormat();
                        audioTrackIndex = muxer.addTrack(format);
                        Log.v(TAG, "AAA audioTrackIndex=" + audioTrackIndex);
                        // Both tracks exist at this point, which MediaMuxer requires before start;
                        // muxerStarted then releases the waiting render thread.
                        muxer.start();
                        muxerStarted = true;
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        oBufs = audioEncoder.getOutputBuffers();
                        break;
                    default:
                        if ( oBufIndex < 0 )
                            break;

                        ByteBuffer oBuf = oBufs[oBufIndex];
                        if ( oBuf == null ) {
                            throw new RuntimeException("encoderOutputBuffer "
                                    + oBufIndex + " was null");
                        }
                        if ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ) {
                            bufferInfo.size = 0;
                        }
                        // Output that arrives while paused or after stop has cleared recording is
                        // released without being written.
                        if ( bufferInfo.size != 0 && recording) {
                            // adjust the ByteBuffer values to match BufferInfo (not needed?)
                            oBuf.position(bufferInfo.offset);
                            oBuf.limit(bufferInfo.offset + bufferInfo.size);
                            synchronized ( muxer ) {
                                bufferInfo.presentationTimeUs = getTime() / 1000;
                                Log.d(TAG, "send " + bufferInfo.size + " bytes of audio to muxer, time="
                                + bufferInfo.presentationTimeUs);
                                muxer.writeSampleData(audioTrackIndex, oBuf, bufferInfo);
                            }
                            Log.d(TAG, "sent " + bufferInfo.size + " bytes of audio to muxer");
                        }
                        audioEncoder.releaseOutputBuffer(oBufIndex, false);
                        // Ends the thread once the end-of-stream chunk queued by AudioRecordTask
                        // has passed through the encoder, which stop() waits for.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 )
                            return;
                        break;
                }
            }
        }
    }
}
