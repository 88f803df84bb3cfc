package com.client.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The connection to the game server. Frames are opcode (1 byte), length (2 bytes), payload. The
 * login answer is read straight from {@link #in}; after that a reader thread queues each frame
 * for the client thread.
 */
public final class GameSocket {

	/** The port used when the server address names none. */
	public static final int PORT = 43594;

	private final Socket socket;
	private final OutputStream out;
	public final DataInputStream in;
	private final ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<>();
	private volatile boolean closed;

	/** Connects to "host" or "host:port" and waits at most ten seconds for each answer. */
	public GameSocket(String address) throws IOException {
		int colon = address.lastIndexOf(':');
		String host = colon < 0 ? address : address.substring(0, colon);
		int port = colon < 0 ? PORT : Integer.parseInt(address.substring(colon + 1));
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), 10000);
		socket.setSoTimeout(10000);
		socket.setTcpNoDelay(true);
		out = socket.getOutputStream();
		in = new DataInputStream(socket.getInputStream());
	}

	public void send(byte[] data, int length) throws IOException {
		out.write(data, 0, length);
		out.flush();
	}

	/** Starts queueing frames: each is its opcode followed by its payload. */
	public void startReading() throws IOException {
		socket.setSoTimeout(0);
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					int opcode = in.read();
					if (opcode < 0) {
						break;
					}
					byte[] frame = new byte[1 + in.readUnsignedShort()];
					frame[0] = (byte) opcode;
					in.readFully(frame, 1, frame.length - 1);
					frames.add(frame);
				}
			} catch (IOException ignored) {
				// A broken connection ends like a closed one.
			}
			closed = true;
		}, "GameSocket");
		reader.setDaemon(true);
		reader.start();
	}

	/** The next received frame, or null. */
	public byte[] poll() {
		return frames.poll();
	}

	/** True once the server closed the connection and every frame has been taken. */
	public boolean closed() {
		return closed && frames.isEmpty();
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException ignored) {
			// Already closed.
		}
	}

	/** A string of the login answer: UTF-8 ended by byte 10. */
	public String readString() throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.readUnsignedByte()) != 10; ) {
			bytes.write(b);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
