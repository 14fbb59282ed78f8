/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw YUV420 frames and appends the encoded
 * bytes to a file, with no container around them. The constructor picks the first encoder for
 * video/avc and that codec's first planar or semi-planar YUV420 color format, then configures it.
 * Callers read getColorFormat to lay out their frames. Calls must go startRecording, then
 * writeFrame once per frame, then stopRecording. The codec and outputStream fields are the state
 * these methods share, and each method returns early with a log line if configuration failed and
 * left codec null.
 */
package com.belrelix.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Encoder {

    private static final String TAG = "Encoder";

    protected static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    protected static final int FRAME_RATE = 30; // 30fps
    protected static final int IFRAME_INTERVAL = 10; // 10 seconds between I-frames
    protected static final int BIT_RATE = 1000000; // 1000000bps
    protected static final int TIMEOUT_USEC = 10000; // 10 ms per output dequeue wait
    protected int width;
    protected int height;

    protected MediaCodec codec = null;
    protected FileOutputStream outputStream = null;
    /**
     * Stays -1 when the codec lists no planar or semi-planar YUV420 format, and that -1 is still
     * written into the format below.
     */
    protected int colorFormat = -1;

    public Encoder(int frameWidth, int frameHeight) {
        width = frameWidth;
        height = frameHeight;

        // The codec is chosen first because the color format has to come from that same codec's
        // capabilities.
        MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
        colorFormat = selectColorFormat(codecInfo, MIME_TYPE);

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        try {
            // The codec is created by name so the instance is exactly the one whose color formats
            // were queried, not whichever encoder the platform would pick for the MIME type.
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            Log.v(TAG, "Encoder created width=" + width + ", height=" + height);
        }
        catch (Exception e) {
            Log.v(TAG, "Encoder creation failed with IOException " + e.toString());
            // A null codec marks a failed setup; every public method checks for it and does
            // nothing.
            codec = null;
        }
    }

    /**
     * Callers must pack frame bytes in this layout before passing them to writeFrame; -1 means no
     * supported YUV420 layout was found.
     */
    public int getColorFormat() {
        return colorFormat;
    }

    public void startRecording(String filename) {
        if (codec == null) {
            Log.v(TAG, "Encoder not initialized");
            return;
        }

        // The codec is started even if the file below can't be opened, so frames are still encoded
        // in that case.
        codec.start();

        try {
            // Opening by name creates or truncates the file. On failure outputStream stays as it
            // was (null on the first call), and writeFrame then encodes frames but discards the
            // output.
            outputStream = new FileOutputStream(filename);
        }
        catch (IOException e) {
            Log.v(TAG, "Output stream creation failed with IOException + " + e.toString() + " for filename " + filename);
        }

        Log.v(TAG, "Encoder started");
    }

    public void writeFrame(long timestamp, byte[] input) {

        if (codec == null) {
            Log.v(TAG, "Encoder not initialized");
            return;
        }

        // A timeout of -1 blocks until the codec frees an input buffer, so this call can stall the
        // caller.
        int inputBufIndex = codec.dequeueInputBuffer(-1);
        ByteBuffer inputBuf = codec.getInputBuffers()[inputBufIndex];
        inputBuf.clear();
        // ByteBuffer.put throws BufferOverflowException if the frame is larger than the buffer's
        // capacity. For example, a 640x480 YUV420 frame needs 640*480*3/2 = 460800 bytes.
        inputBuf.put(input);

        // timestamp is given in milliseconds, the codec expects microseconds
        codec.queueInputBuffer(inputBufIndex, 0, input.length, timestamp * 1000, 0);

        // One BufferInfo is reused for every dequeue; each call overwrites its offset and size.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Drains every output buffer that is ready, waiting at most TIMEOUT_USEC for each; an
        // encoder may need several frames before its first output. Negative results such as
        // format or buffer-set changes are only logged, and nothing is written for them.
        int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
        // Only INFO_TRY_AGAIN_LATER ends the loop, so every writeFrame waits at least one full
        // TIMEOUT_USEC (10 ms) after the last ready buffer.
        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outputBufferIndex < 0) {
                Log.v(TAG, "Can't get output buffer index: " + outputBufferIndex);
            }
            else {
                ByteBuffer outputBuffer = codec.getOutputBuffers()[outputBufferIndex];

                // Position and limit bound the valid region so get below reads exactly info.size
                // bytes.
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);

                if (outputStream != null) {
                    byte[] data = new byte[info.size];
                    outputBuffer.get(data);
                    // Position is put back to the offset after the copy, leaving the buffer as the
                    // codec described it.
                    outputBuffer.position(info.offset);

                    try {
                        outputStream.write(data);
                    }
                    catch (IOException e) {
                        Log.v(TAG, "Output stream write failed with IOException + " + e.toString());
                    }
                }

                // Each buffer is released whether or not it was written; false means nothing is
                // rendered to a surface. Unreleased buffers would leave the codec with no output
                // buffers.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
            outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
        }

        Log.v(TAG, "Encoder wrote " + input.length + " bytes of frame at " + timestamp + " ms");
    }

    public void stopRecording() {
        if (codec == null) {
            Log.v(TAG, "Encoder not initialized");
            return;
        }

        // After release the codec can't be started again, so each Encoder records only once.
        codec.stop();
        codec.release();

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (IOException e) {
                Log.v(TAG, "Output stream close failed with IOException + " + e.toString());
            }
        }

        Log.v(TAG, "Encoder stopped");
    }

    /**
     * Returns the first codec capable of encoding the specified MIME type, or
     * null if no match was found.
     */
    protected static MediaCodecInfo selectCodec(String mimeType) {
        // get the list of available codecs
        int numCodecs = MediaCodecList.getCodecCount();
        // Codecs are checked in list order, and the first encoder whose types match
        // case-insensitively wins.
        for (int i = 0; i < numCodecs; i++) {

            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first YUV420 planar or semi-planar color format supported by the codec,
     * or -1 if none is found.
     */
    protected static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);

        // This loop only logs every format the codec offers, as an aid when no match is found.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            Log.v(TAG, "colorformat " + colorFormat);
        }

        // The first matching format in the codec's own listed order is returned, whether planar or
        // semi-planar.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            switch (colorFormat) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    return colorFormat;
                default:
                    break;
            }
        }

        return -1;
    }
}
