/*
 * Checks that Encoder writes every encoded frame to its output file in order when raw frames are
 * fed through writeFrame between startRecording and stopRecording. A codec is registered with
 * Robolectric's MediaCodec list and given a transform that inverts each byte. That makes the
 * expected file content easy to compute straight from the input frames. The codec lists two color
 * formats, and the encoder is expected to choose the YUV420 semi-planar one.
 */
package com.belrelix.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class EncoderTest {

    @Test
    public void writesEachFramesEncodedBytesToTheFile() throws Exception {
        // The registered format is 8x8 with the encoder's own MIME_TYPE, matching the sizes given
        // to new Encoder(8, 8) below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(Encoder.MIME_TYPE, 8, 8))
                        .setIsEncoder(true)
                        .setColorFormats(new int[] {0x7f000789, CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // the codec's stand-in "encodes" a frame by turning each byte over
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(96, 96, (in, out) -> {
            while (in.hasRemaining()) {
                out.put((byte) ~in.get());
            }
        }));

        Encoder encoder = new Encoder(8, 8);
        assertEquals(CodecCapabilities.COLOR_FormatYUV420SemiPlanar, encoder.getColorFormat());

        File file = File.createTempFile("frames", ".h264");
        // An 8x8 YUV420 frame holds 64 luma bytes plus 32 chroma bytes, which is 96, matching the
        // 96-byte input and output buffers in the CodecConfig.
        byte[] frame = new byte[96];
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        encoder.startRecording(file.getPath());
        for (int t = 0; t < 3; t++) {
            for (int i = 0; i < frame.length; i++) {
                // Each frame is shifted by t, so byte 0 is 0, 1 and 2 in the three frames, and a
                // lost or repeated frame shows up in the comparison.
                frame[i] = (byte) (i + t);
            }
            encoder.writeFrame(t * 33, frame);
        }
        encoder.stopRecording();

        // each call drains all output ready, past the format change: every frame is written
        assertFalse(encoder.outputStream.getChannel().isOpen());
        for (int t = 0; t < 3; t++) {
            for (int i = 0; i < 96; i++) {
                // write keeps only the low 8 bits of the int, so ~(i + t) matches the byte the
                // transform produced; for i 0 and t 1 that is ~1, or 0xFE.
                expected.write(~(i + t));
            }
        }
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
    }
}
