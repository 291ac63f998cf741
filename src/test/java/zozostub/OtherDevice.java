package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: another device of the same user logging in to the stub's chat channel, with the
 * same handshake as the app (0x25 negotiation, then 0x28 with crypt(password hash + tag)). The
 * server then kicks the user's earlier connection with frame 0x21.
 */
public final class OtherDevice implements Closeable {

    private final Socket socket;

    private OtherDevice(Socket socket) {
        this.socket = socket;
    }

    /** Logs gk in with its plain password; returns once the server has answered with 0x2A. */
    public static OtherDevice login(StubServer server, long gk, String plainPassword) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getChatPort());
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();

        byte[] nego = frame(11, 0x25);
        FrameCodec.pack(gk, nego, 5);
        FrameCodec.checksum(nego);
        out.write(nego);
        byte[] tag = new byte[4];
        System.arraycopy(read(in, 0x26), 5, tag, 0, 4);

        byte[] token = "otherdevice00001".getBytes(StandardCharsets.US_ASCII);
        byte[] login = frame(10 + 32 + 2 + token.length + 1, 0x28);
        FrameCodec.pack(gk, login, 5);
        String pwd = Crypt.crypt(Crypt.loginPassword(plainPassword) + new String(tag, StandardCharsets.US_ASCII));
        System.arraycopy(pwd.getBytes(StandardCharsets.US_ASCII), 0, login, 10, 32);
        login[42] = 1;
        login[43] = 1;
        System.arraycopy(token, 0, login, 44, token.length);
        FrameCodec.checksum(login);
        out.write(login);
        read(in, 0x2A);
        return new OtherDevice(s);
    }

    private static byte[] frame(int len, int type) {
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = FrameCodec.ENC_PLAIN;
        f[4] = (byte) type;
        return f;
    }

    private static byte[] read(InputStream in, int type) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
            for (byte[] f : FrameCodec.split(buf)) {
                if (f.length > 4 && (f[4] & 0xFF) == type) {
                    return f;
                }
            }
        }
        throw new IOException("chat server closed before frame " + Integer.toHexString(type));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
