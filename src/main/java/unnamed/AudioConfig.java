package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Settings of the audio link: tones, bit rate, command header, volume and the parts that use them.
 */
final class AudioConfig {
    static DeviceController controller;
    static CommHandler commHandler;
    static AudioController audioController;
    static Context context;

    /** Changes when the receiving side must rebuild its detector. */
    static int audioSetting;
    /** Changes when the sending side must reload. */
    static boolean commSetting;
    /** The settings string the application gave, "" for the defaults. */
    static String configString = "";

    static boolean delayVolume = false;
    static int volumeOffset = 0;
    static int audioSource = MediaRecorder.AudioSource.MIC;
    static int baudRate = 2205;
    static int lowTone = 2205;
    static int highTone = 4410;
    static byte headerByte = 0;
    /** Amplitude the signal must pass on each side of a zero crossing. */
    static int threshold = 1000;
    /** Sync bits before a frame's data. */
    static int windowSize = 8;
    /** Milliseconds of silence that end a frame. */
    static int holdMs = 20;

    /**
     * Loads the settings: the defaults, overridden by the "name=value" pairs of configString
     * (separated by ';'). With keepMode the sending side keeps its setting.
     */
    static void load(boolean keepMode) {
        int source = MediaRecorder.AudioSource.MIC;
        int baud = 2205;
        int low = 2205;
        int high = 4410;
        int offset = 0;
        boolean delay = false;
        byte header = 0;
        for (String pair : configString.split(";")) {
            String[] kv = pair.split("=");
            if (kv.length != 2) {
                continue;
            }
            try {
                int value = Integer.parseInt(kv[1].trim());
                String key = kv[0].trim();
                if (key.equals("audioSource")) {
                    source = value;
                } else if (key.equals("baudRate")) {
                    baud = value;
                } else if (key.equals("lowTone")) {
                    low = value;
                } else if (key.equals("highTone")) {
                    high = value;
                } else if (key.equals("volumeOffset")) {
                    offset = value;
                } else if (key.equals("delayVolume")) {
                    delay = value != 0;
                } else if (key.equals("headerByte")) {
                    header = (byte) value;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (source != audioSource || baud != baudRate || low != lowTone || high != highTone) {
            audioSetting++;
        }
        if (!keepMode && (baud != baudRate || low != lowTone || high != highTone || header != headerByte)) {
            commSetting = !commSetting;
        }
        audioSource = source;
        baudRate = baud;
        lowTone = low;
        highTone = high;
        volumeOffset = offset;
        delayVolume = delay;
        headerByte = header;
    }
}
