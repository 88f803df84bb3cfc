/*
 * Stand-in for the game server at play.gameserver.example (stubs/hosts points that name here). It
 * takes the client's login (creating an account on its first login, asking for a captcha when
 * told, resuming a dropped session by its token, ending an older session on a new login), then
 * sends the packets that typed lines ask for and prints each packet the client sends.
 * Frames both ways are opcode (1 byte), length (2 bytes), payload; strings are UTF-8 ended by 10.
 */
package com.velnenia.stubs;

import com.client.Configuration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays a game server over loopback TCP. The constructor starts daemon threads: one accepts
 * sockets and hands each to serve, and one sends an empty opcode-0 tick every 600 ms through send
 * to sessions whose output is set. serve reads a login frame and passes it to login under the
 * server's lock. login registers an accepted Session in tokens by its resume token. serve then
 * logs each client frame and ends on the logout button. command turns typed lines into frames
 * through COMMANDS and encode and sends them to those same sessions, and writes are locked per
 * session.
 */
public final class GameServer {

    public static final int PORT = 43594;
    private static final int LOGIN = 16, ACCEPTED = 2, BAD_LOGIN = 3, TAKEN = 4, OUTDATED = 6, CAPTCHA = 23;
    private static final int LOGOUT_BUTTON = 2458;
    /** Typed lines: name, opcode and fields (w word, b byte, d dword, s the rest of the line). */
    private static final Object[][] COMMANDS = {
        {"interface", 1, "w"}, {"overlay", 2, "w"}, {"tab", 3, "bw"}, {"string", 4, "ws"},
        {"config", 5, "wd"}, {"hide", 7, "wb"}, {"message", 8, "s"}, {"close", 9, ""},
        {"song", 11, "w"}, {"sound", 12, "w"}, {"debuff", 13, "bw"},
        {"target", 14, "bwww"}, {"grounditem", 15, "wwwbd"}, {"amount", 16, "s"}, {"prompt", 17, "s"},
        {"npc", 18, "wwww"}};
    /** Client packets as printed: opcode, name and fields (a is a word with its low byte plus 128). */
    private static final Object[][] CLIENT = {
        {185, "button", "w"}, {235, "background-minutes", "b"}, {4, "chat", "s"}, {127, "string", "s"},
        {145, "item-option-1", "aaa"}, {117, "item-option-2", "aaa"}, {43, "item-option-3", "aaa"},
        {129, "item-option-4", "aaa"}, {135, "item-option-5", "aaa"}, {2, "home-locator", "bbwb"},
        {208, "amount", "d"}, {60, "text", "s"}, {218, "report", "s"}};
    /** Digits 0-9 as five rows of three pixels, left pixel = 4. */
    private static final String DIGITS = "75557262277174771717557117471774757711117575775717";

    /** A logged-in or dropped session, found by its resume token. */
    private static final class Session {
        final String name;
        final String token = UUID.randomUUID().toString();
        Socket socket;
        DataOutputStream out;
        int minutes = 5;
        long droppedAt;

        Session(String name) {
            this.name = name;
        }
    }

    private final ServerSocket server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Set<String> taken = ConcurrentHashMap.newKeySet();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile boolean askCaptcha;

    /** Listens on the loopback port (0 = a free one) and sends a game tick every 600 ms. */
    public GameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (!server.isClosed()) {
                send(0, new byte[0]);
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        System.out.println("[game server] listening on port " + port());
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        for (Session session : tokens.values()) {
            close(session);
        }
    }

    /** The code on the last captcha image sent for a name, as a player reads it off the image. */
    public String captchaCode(String name) {
        return captchas.get(name.toLowerCase());
    }

    /** Runs the server on its own, taking typed lines from standard input. */
    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!server.command(line)) {
                System.out.println("[game server] unknown line: " + line);
            }
        }
    }

    /** A typed line (see the README); false when it is none of the server's. */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "captcha" -> askCaptcha = !rest.equals("off");
            case "drop" -> tokens.values().forEach(GameServer::close);
            case "logout" -> {
                send(10, new byte[0]);
                tokens.clear();
            }
            case "items" -> send(6, items(rest.split("\\s+")));
            default -> {
                for (Object[] command : COMMANDS) {
                    if (command[0].equals(words[0])) {
                        send((Integer) command[1], encode((String) command[2], rest));
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /** "ID ITEM:AMOUNT ..." with "-" for an empty slot. */
    private static byte[] items(String[] args) {
        ByteBuffer out = ByteBuffer.allocate(4 + args.length * 6);
        out.putShort((short) Integer.parseInt(args[0])).putShort((short) (args.length - 1));
        for (int i = 1; i < args.length; i++) {
            String[] slot = args[i].split(":");
            out.putShort((short) (slot[0].equals("-") ? 0 : Integer.parseInt(slot[0]) + 1));
            out.putInt(slot.length > 1 ? Integer.parseInt(slot[1]) : slot[0].equals("-") ? 0 : 1);
        }
        return out.array();
    }

    private static byte[] encode(String fields, String args) {
        String[] values = args.split("\\s+", fields.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < fields.length(); i++) {
                switch (fields.charAt(i)) {
                    case 'b' -> out.writeByte(Integer.parseInt(values[i]));
                    case 'w' -> out.writeShort(Integer.parseInt(values[i]));
                    case 'd' -> out.writeInt(Integer.parseInt(values[i]));
                    default -> {
                        out.write(values[i].getBytes(StandardCharsets.UTF_8));
                        out.writeByte(10);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Sends a frame to every logged-in session. */
    private void send(int opcode, byte[] payload) {
        for (Session session : tokens.values()) {
            if (session.out == null) {
                continue;
            }
            synchronized (session) {
                try {
                    session.out.writeByte(opcode);
                    session.out.writeShort(payload.length);
                    session.out.write(payload);
                    session.out.flush();
                } catch (IOException e) {
                    close(session);
                }
            }
        }
    }

    private static void close(Session session) {
        try {
            if (session.socket != null) {
                session.socket.close();
            }
        } catch (IOException ignored) {
            // Closed already.
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] frame = readFrame(in);
            if (frame == null || frame[0] != LOGIN) {
                return;
            }
            ByteBuffer block = ByteBuffer.wrap(frame, 3, frame.length - 3);
            int version = block.getShort() & 0xffff;
            String user = string(block).trim(), password = string(block), mac = string(block);
            String answer = string(block), token = string(block);
            System.out.println("[game server] login " + user + " mac " + mac
                + (token.isEmpty() ? "" : " token " + token) + (answer.isEmpty() ? "" : " captcha " + answer));
            synchronized (this) {
                session = login(version, user, password, answer, token, out);
            }
            if (session == null) {
                return;
            }
            session.socket = socket;
            session.out = out;
            while ((frame = readFrame(in)) != null) {
                System.out.println("[game server] " + session.name + ": " + describe(frame));
                if ((frame[0] & 0xff) == 235) {
                    session.minutes = frame[3] & 0xff;
                } else if ((frame[0] & 0xff) == 185 && ((frame[3] & 0xff) << 8 | frame[4] & 0xff) == LOGOUT_BUTTON) {
                    tokens.remove(session.token);
                    synchronized (session) {
                        out.write(new byte[] {10, 0, 0});
                        out.flush();
                    }
                    System.out.println("[game server] " + session.name + " logged out");
                    return;
                }
            }
        } catch (IOException e) {
            // The connection broke: the session may still be resumed.
        }
        if (session != null && session.socket == socket) {
            session.droppedAt = System.currentTimeMillis();
            session.out = null;
            System.out.println("[game server] " + session.name + " dropped");
        }
    }

    /** Answers the login; the new session when it was accepted. */
    private Session login(int version, String user, String password, String answer, String token,
            DataOutputStream out) throws IOException {
        String name;
        if (version != Configuration.CLIENT_VERSION) {
            return refuse(out, OUTDATED);
        }
        if (!token.isEmpty()) {
            if (taken.contains(token)) {
                return refuse(out, TAKEN);
            }
            Session old = tokens.remove(token);
            if (old == null || old.droppedAt > 0 && System.currentTimeMillis() - old.droppedAt > old.minutes * 60_000L) {
                return refuse(out, BAD_LOGIN);
            }
            // A session the server still thinks is live ends here: its client already lost it.
            close(old);
            name = old.name;
        } else {
            String key = user.toLowerCase();
            if (askCaptcha && !answer.equals(captchas.remove(key))) {
                String code = String.format("%05d", random.nextInt(100000));
                captchas.put(key, code);
                System.out.println("[game server] captcha for " + user + ": " + code);
                out.writeByte(CAPTCHA);
                captcha(out, code);
                return null;
            }
            if (user.isEmpty() || password.isEmpty()) {
                return refuse(out, BAD_LOGIN);
            }
            String stored = passwords.putIfAbsent(key, password);
            if (stored != null && !stored.equals(password)) {
                return refuse(out, BAD_LOGIN);
            }
            name = user;
            for (Session old : tokens.values()) {
                if (old.name.equalsIgnoreCase(name)) {
                    tokens.remove(old.token);
                    taken.add(old.token);
                    close(old);
                }
            }
        }
        Session session = new Session(name);
        tokens.put(session.token, session);
        out.writeByte(ACCEPTED);
        out.write((name + "\n").getBytes(StandardCharsets.UTF_8));
        out.write((session.token + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        System.out.println("[game server] " + name + " logged in");
        return session;
    }

    private static Session refuse(DataOutputStream out, int code) throws IOException {
        System.out.println("[game server] login refused with code " + code);
        out.writeByte(code);
        out.flush();
        return null;
    }

    /** The code drawn as dark digits on a light 120x40 image: width, height, then RGB ints. */
    private static void captcha(DataOutputStream out, String code) throws IOException {
        int width = 120, height = 40, scale = 4;
        out.writeShort(width);
        out.writeShort(height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int digit = (x - 6) / 22, column = (x - 6) % 22 / scale, row = (y - 10) / scale;
                boolean ink = x >= 6 && digit < code.length() && column < 3 && y >= 10 && row < 5
                    && (DIGITS.charAt((code.charAt(digit) - '0') * 5 + row) - '0' & 4 >> column) != 0;
                out.writeInt(ink ? 0x202020 : 0xE8E0D0);
            }
        }
        out.flush();
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        int opcode = in.read();
        if (opcode < 0) {
            return null;
        }
        byte[] frame = new byte[3 + in.readUnsignedShort()];
        frame[0] = (byte) opcode;
        in.readFully(frame, 3, frame.length - 3);
        return frame;
    }

    private static String string(ByteBuffer buffer) {
        int start = buffer.position();
        while (buffer.get() != 10) {
        }
        return new String(buffer.array(), start, buffer.position() - start - 1, StandardCharsets.UTF_8);
    }

    /** A client frame in readable form. */
    private static String describe(byte[] frame) {
        int opcode = frame[0] & 0xff;
        ByteBuffer in = ByteBuffer.wrap(frame, 3, frame.length - 3);
        for (Object[] packet : CLIENT) {
            if ((Integer) packet[0] == opcode) {
                StringBuilder text = new StringBuilder((String) packet[1]);
                try {
                    for (char field : ((String) packet[2]).toCharArray()) {
                        text.append(' ').append(switch (field) {
                            case 'b' -> String.valueOf(in.get() & 0xff);
                            case 'w' -> String.valueOf(in.getShort() & 0xffff);
                            case 'a' -> String.valueOf((in.get() & 0xff) << 8 | in.get() - 128 & 0xff);
                            case 'd' -> String.valueOf(in.getInt());
                            default -> string(in);
                        });
                    }
                    while (in.hasRemaining()) {
                        text.append(' ').append(in.get() & 0xff);
                    }
                    return text.toString();
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
        StringBuilder hex = new StringBuilder("opcode " + opcode + " [");
        for (int i = 3; i < frame.length; i++) {
            hex.append(String.format(i > 3 ? " %02x" : "%02x", frame[i]));
        }
        return hex.append(']').toString();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }
}
