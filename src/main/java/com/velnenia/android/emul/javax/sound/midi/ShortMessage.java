/*
 * A three-byte MIDI channel message whose status byte packs a command in the high nibble and a
 * channel in the low nibble; the setters rebuild the byte array and the getters unpack it.
 */
package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.ShortMessage}.
 */
public class ShortMessage extends MidiMessage {
    public static final int NOTE_ON = 0x90;
    public static final int NOTE_OFF = 0x80;
    public static final int PROGRAM_CHANGE = 0xC0;
    public static final int PITCH_BEND = 0xE0;
    public static final int CONTROL_CHANGE = 0xB0;

    public ShortMessage() {
        // The no-argument form starts as a note-on on channel 0, with key 64 and velocity 127.
        super(new byte[]{(byte) 0x90, 64, 127});
    }

    protected ShortMessage(byte[] data) {
        super(data);
    }

    public void setMessage(int status, int data1, int data2) throws InvalidMidiDataException {
        data = new byte[]{(byte) status, (byte) data1, (byte) data2};
        length = 3;
    }

    public void setMessage(int command, int channel, int data1, int data2)
            throws InvalidMidiDataException {
        // For example, CONTROL_CHANGE on channel 3 gives status 0xB3, and a channel above 15 is
        // masked to its low four bits.
        setMessage((command & 0xF0) | (channel & 0x0F), data1, data2);
    }

    public int getChannel() {
        return getStatus() & 0x0F;
    }

    public int getCommand() {
        return getStatus() & 0xF0;
    }

    public int getData1() {
        return length > 1 ? data[1] & 0xFF : 0;
    }

    public int getData2() {
        return length > 2 ? data[2] & 0xFF : 0;
    }

    @Override
    public Object clone() {
        return new ShortMessage(getMessage());
    }
}
