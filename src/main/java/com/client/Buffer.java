/*
 * Writes and reads big-endian values in a growable byte array, with currentPosition as one cursor
 * shared by writes and reads. createFrame writes an opcode, reserves two length bytes and records
 * their position in frameStart. endFrame, run by the next createFrame or before sending,
 * back-fills that length. Strings are UTF-8 ended by byte 10.
 */
package com.client;

/**
 * A packet buffer. Outgoing frames are {@code opcode, length (2 bytes), payload}; the length is
 * filled in when the next frame starts or the buffer is flushed.
 */
public final class Buffer {

    public byte[] payload;
    public int currentPosition;
    private int frameStart = -1;

    public Buffer(byte[] payload) {
        this.payload = payload;
    }

    public synchronized void createFrame(int opcode) {
        endFrame();
        writeUnsignedByte(opcode);
        frameStart = currentPosition;
        // The array is grown before skipping so the reserved length bytes exist when endFrame
        // writes them.
        ensure(2);
        currentPosition += 2;
    }

    /** Closes the open frame by writing its payload length. */
    public synchronized void endFrame() {
        if (frameStart < 0) return;
        // Opcode at 0, frameStart 1, one writeWord: currentPosition 5, so length is 5 - 1 - 2 = 2.
        int length = currentPosition - frameStart - 2;
        payload[frameStart] = (byte) (length >> 8);
        payload[frameStart + 1] = (byte) length;
        // -1 means no open frame, so a second endFrame does nothing.
        frameStart = -1;
    }

    public synchronized void writeUnsignedByte(int value) {
        ensure(1);
        payload[currentPosition++] = (byte) value;
    }

    public synchronized void writeWord(int value) {
        writeUnsignedByte(value >> 8);
        writeUnsignedByte(value);
    }

    /** A 16-bit value, high byte first, the low byte offset by 128. */
    public synchronized void writeWordPlus128(int value) {
        writeUnsignedByte(value >> 8);
        writeUnsignedByte(value + 128);
    }

    public synchronized void writeDWord(int value) {
        writeWord(value >> 16);
        writeWord(value);
    }

    public synchronized void writeString(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ensure(bytes.length + 1);
        System.arraycopy(bytes, 0, payload, currentPosition, bytes.length);
        currentPosition += bytes.length;
        payload[currentPosition++] = 10;
    }

    public int readUnsignedByte() {
        return payload[currentPosition++] & 0xff;
    }

    public int readUnsignedWord() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readDWord() {
        // A first word of 0x8000 or more makes the result negative.
        return (readUnsignedWord() << 16) | readUnsignedWord();
    }

    public String readString() {
        int start = currentPosition;
        while (payload[currentPosition++] != 10) {
        }
        // The minus one leaves out the terminator the loop stepped past.
        return new String(payload, start, currentPosition - start - 1, java.nio.charset.StandardCharsets.UTF_8);
    }

    private void ensure(int more) {
        // Grows to double or to exactly what is needed, whichever is larger: 5000 bytes at
        // position 4999 needing 3 become 10000.
        if (currentPosition + more > payload.length)
            payload = java.util.Arrays.copyOf(payload, Math.max(payload.length * 2, currentPosition + more));
    }
}
