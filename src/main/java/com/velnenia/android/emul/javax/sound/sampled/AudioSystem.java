/*
 * Turns WAV bytes into AudioInputStream objects, converts between PCM formats, and hands out
 * playback lines. The File and InputStream overloads pass the bytes from Images.read to parse, and
 * the URL overload delegates to the InputStream one. parse walks the RIFF chunks to build an
 * AudioFormat and take a copy of the sample bytes. Format conversion decodes with toFloat into
 * per-channel floats, then re-encodes them with fromFloat for the target format. Each line request
 * returns a new AndroidLine, and isLineSupported answers true for any info.
 */
package com.velnenia.android.emul.javax.sound.sampled;

import com.velnenia.android.emul.Images;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Util for obtaining {@link AudioInputStream}s and lines. */
public final class AudioSystem {
    private AudioSystem() {}

    public static AudioInputStream getAudioInputStream(File file)
            throws UnsupportedAudioFileException, IOException {
        return parse(Images.read(file));
    }

    public static AudioInputStream getAudioInputStream(InputStream stream)
            throws UnsupportedAudioFileException, IOException {
        // A stream that is already decoded is returned as it is, so its bytes are not read a
        // second time.
        if (stream instanceof AudioInputStream) {
            return (AudioInputStream) stream;
        }
        return parse(Images.read(stream));
    }

    public static AudioInputStream getAudioInputStream(URL url)
            throws UnsupportedAudioFileException, IOException {
        // The try-with-resources closes the URL stream even when parsing throws. The result does
        // not need the stream, because parse copies the data chunk into a new array.
        try (InputStream stream = url.openStream()) {
            return getAudioInputStream(stream);
        }
    }

    public static AudioInputStream getAudioInputStream(
            AudioFormat format, AudioInputStream stream) {
        // The frame count is kept, so only encoding, bit depth, channel count and byte order
        // change, and the sample rate is not resampled.
        float[][] samples = toFloat(stream.getFormat(), stream.data);
        return new AudioInputStream(format, fromFloat(format, samples));
    }

    public static Line getLine(Line.Info info) throws LineUnavailableException {
        return new AndroidLine(info);
    }

    public static Clip getClip() {
        // The Clip info carries no format.
        return new AndroidLine(new DataLine.Info(Clip.class, null));
    }

    public static SourceDataLine getSourceDataLine(AudioFormat format) {
        return new AndroidLine(new DataLine.Info(SourceDataLine.class, format));
    }

    public static boolean isLineSupported(Line.Info info) { return true; }

    public static final int NOT_SPECIFIED = -1;

    // ---- RIFF / WAVE reader -------------------------------------------------------

    private static int le16(byte[] b, int i) {
        // Reads an unsigned little-endian 16-bit value. For example, bytes 0x44 and 0xAC give
        // 0xAC44, which is 44100.
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int i) {
        // The top byte is shifted into the sign bit, so a size of 0x80000000 or more comes back
        // negative. parse checks for that case.
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8)
                | ((b[i + 2] & 0xff) << 16) | ((b[i + 3] & 0xff) << 24);
    }

    private static AudioInputStream parse(byte[] b)
            throws UnsupportedAudioFileException {
        // The RIFF size field in bytes 4 to 7 is never checked.
        if (b.length < 12 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F'
                || b[8] != 'W' || b[9] != 'A' || b[10] != 'V' || b[11] != 'E') {
            throw new UnsupportedAudioFileException("Not a WAV file");
        }
        // These defaults apply when no "fmt " chunk comes before "data": PCM, mono, 22050 Hz and 8
        // bits.
        int encoding = 1, channels = 1, sampleRate = 22050, bits = 8;
        byte[] data = null;
        int o = 12;
        // Each chunk has an 8-byte header: a 4-character id followed by a little-endian 32-bit
        // body size.
        while (o + 8 <= b.length) {
            String id = new String(new char[]{(char) b[o], (char) b[o + 1],
                    (char) b[o + 2], (char) b[o + 3]});
            int size = le32(b, o + 4);
            // A negative or oversized size is clamped to the bytes that remain, so a truncated
            // file still yields data up to its end.
            if (size < 0 || o + 8 + size > b.length) {
                size = b.length - (o + 8);
            }
            if ("fmt ".equals(id)) {
                encoding = le16(b, o + 8);
                channels = le16(b, o + 8 + 2);
                sampleRate = le32(b, o + 8 + 4);
                // Bits per sample sit at body offset 14, after the byte rate at 8 and the block
                // align at 12.
                bits = le16(b, o + 8 + 14);
                // For extensible files the real format code is the first two bytes of the
                // subformat at body offset 24.
                if (encoding == 0xFFFE && size >= 26) { // extensible
                    encoding = le16(b, o + 8 + 24);
                }
            } else if ("data".equals(id)) {
                data = new byte[size];
                System.arraycopy(b, o + 8, data, 0, size);
                // Chunks after "data" are ignored, so a "fmt " chunk that comes later leaves the
                // defaults in place.
                break;
            }
            // Chunk bodies are padded to an even length. For example, a size of 5 advances by 8 +
            // 5 + 1 = 14 bytes.
            o += 8 + size + (size & 1);
        }
        // A code of 0xFFFE survives to this point only when the extensible body was shorter than
        // 26 bytes.
        if (data == null || (encoding != 1 && encoding != 3 && encoding != 0xFFFE)) {
            throw new UnsupportedAudioFileException("Unsupported WAV encoding");
        }
        AudioFormat.Encoding enc = (encoding == 3)
                ? AudioFormat.Encoding.PCM_FLOAT
                : ((bits == 8) ? AudioFormat.Encoding.PCM_UNSIGNED
                        : AudioFormat.Encoding.PCM_SIGNED);
        // Bits are rounded up to whole bytes. For example, stereo 24-bit gives 2 * 3 = 6 bytes,
        // and 12-bit gives 2 bytes per sample.
        int frameSize = channels * ((bits + 7) / 8);
        AudioFormat format = new AudioFormat(enc, sampleRate, bits, channels,
                frameSize, sampleRate, false);
        return new AudioInputStream(format, data);
    }

    // ---- PCM codec ----------------------------------------------------------------

    /**
     * Decodes interleaved PCM into de-interleaved samples in
     * [-1, 1]. Handles 8/16/24/32-bit integer and 32-bit float.
     */
    static float[][] toFloat(AudioFormat f, byte[] data) {
        // Both values are clamped to at least 1, so NOT_SPECIFIED or 0 cannot cause a division by
        // zero below.
        int channels = Math.max(1, f.getChannels());
        int bytesPer = Math.max(1, (f.getSampleSizeInBits() + 7) / 8);
        // A trailing partial frame is dropped. For example, 10 bytes of stereo 16-bit audio give 2
        // frames.
        int frames = data.length / (bytesPer * channels);
        float[][] out = new float[channels][frames];
        boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding());
        boolean floatPcm = AudioFormat.Encoding.PCM_FLOAT.equals(f.getEncoding());
        boolean big = f.isBigEndian();
        int o = 0;
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                float v;
                if (bytesPer == 1) {
                    int s = data[o] & 0xff;
                    // An unsigned byte is recentred on 128. For example, 0xFF gives 127/128 as
                    // unsigned and -1/128 as signed.
                    v = (unsigned ? s - 128 : (byte) s) / 128f;
                } else if (bytesPer == 2) {
                    // The high byte is not masked, so it sign-extends. The next line then masks
                    // the value or narrows it, depending on the encoding.
                    int s = big ? ((data[o] << 8) | (data[o + 1] & 0xff))
                            : ((data[o + 1] << 8) | (data[o] & 0xff));
                    if (unsigned) s &= 0xffff; else s = (short) s;
                    v = (unsigned ? (s - 32768) : s) / 32768f;
                } else if (bytesPer == 3) {
                    int s = big
                            ? ((data[o] << 16) | ((data[o + 1] & 0xff) << 8)
                                    | (data[o + 2] & 0xff))
                            : ((data[o + 2] << 16) | ((data[o + 1] & 0xff) << 8)
                                    | (data[o] & 0xff));
                    // Dividing by 2^23 maps the sign-extended 24-bit range onto [-1, 1).
                    v = s / 8388608f;
                } else {
                    int s = big
                            ? ((data[o] << 24) | ((data[o + 1] & 0xff) << 16)
                                    | ((data[o + 2] & 0xff) << 8) | (data[o + 3] & 0xff))
                            : ((data[o + 3] << 24) | ((data[o + 2] & 0xff) << 16)
                                    | ((data[o + 1] & 0xff) << 8) | (data[o] & 0xff));
                    if (floatPcm) {
                        // Float samples are reinterpreted from their bits and are not clamped.
                        v = Float.intBitsToFloat(s);
                    } else {
                        v = s / 2147483648f;
                    }
                }
                out[c][i] = v; o += bytesPer;
            }
        }
        return out;
    }

    /** Encodes de-interleaved [-1, 1] samples back to PCM bytes for {@code f}. */
    static byte[] fromFloat(AudioFormat f, float[][] samples) {
        int channels = Math.max(1, f.getChannels());
        int bytesPer = Math.max(1, (f.getSampleSizeInBits() + 7) / 8);
        // The frame count comes from channel 0, so samples needs at least one channel.
        int frames = samples[0].length;
        byte[] out = new byte[frames * channels * bytesPer];
        boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding());
        boolean floatPcm = AudioFormat.Encoding.PCM_FLOAT.equals(f.getEncoding());
        boolean big = f.isBigEndian();
        int o = 0;
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                // Target channels beyond the source reuse the last source channel, so mono becomes
                // duplicated stereo.
                float v = Math.max(-1f, Math.min(1f, samples[Math.min(c, samples.length - 1)][i]));
                if (bytesPer == 1) {
                    // 8-bit samples are scaled by 127. For example, 1.0 becomes 127 (255
                    // unsigned), and -1.0 becomes -127 (1 unsigned).
                    int s = Math.round(v * 127f);
                    if (unsigned) s += 128;
                    out[o] = (byte) s;
                } else {
                    // Scale to 32 bits, then keep the top bytesPer bytes.
                    int drop = (4 - Math.min(bytesPer, 4)) * 8;
                    // A long is used here so that adding the unsigned offset cannot overflow.
                    long s = Math.round(v * 2147483647.0);
                    if (unsigned) s += 2147483648L;
                    // For example, 16-bit drops 16 bits, so 1.0 becomes 0x7FFF.
                    // Float samples are written as their raw IEEE bits.
                    int sample = floatPcm ? Float.floatToIntBits(v) : (int) (s >> drop);
                    for (int b = 0; b < bytesPer; b++) {
                        // Big-endian output writes the most significant of the kept bytes first.
                        int shift = big ? (bytesPer - 1 - b) * 8 : b * 8;
                        out[o + b] = (byte) (sample >> shift);
                    }
                }
                o += bytesPer;
            }
        }
        return out;
    }
}
