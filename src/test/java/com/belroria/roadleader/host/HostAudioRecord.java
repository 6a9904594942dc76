/*
 * Shadows AudioRecord's native calls so that recording opens, starts and reads silence at the pace
 * a real microphone fills its buffer.
 */
package com.belroria.roadleader.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

/**
 * Stands in for the device's microphone: its minimum buffer is a quarter second of whole frames
 * (Robolectric's is not a whole stereo frame, which AudioRecord refuses), recording starts, and a
 * read gives silence as fast as a microphone fills it.
 */
@Implements(AudioRecord.class)
public class HostAudioRecord {

    @RealObject
    private AudioRecord record;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        // Bytes per sample are 1 for 8-bit PCM, 4 for float and 2 for anything else; 44100 Hz
        // stereo 16-bit gives 44100 / 4 * 2 * 2 = 44100 bytes, a quarter second.
        int bytes = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return sampleRateInHz / 4 * channelCount * bytes;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        try {
            // Sleeps as long as the bytes take to record at 16 bits per sample: 3528 bytes at
            // 44100 Hz mono take 1000 * 3528 / 88200 = 40 ms.
            Thread.sleep(1000L * sizeInBytes / (record.getSampleRate() * record.getChannelCount() * 2));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInBytes;
    }
}
