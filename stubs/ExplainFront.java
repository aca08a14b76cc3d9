// Stand-in: a front for the MariaDB stand-in, run as `java stubs/ExplainFront.java PORT BACKEND_HOST:PORT`.
// It relays the MySQL protocol byte for byte, both ways, but for a COM_QUERY that begins with "EXPLAIN ":
// that one is sent as "EXPLAIN EXTENDED ...", and its result gets a partitions column (NULL in every row)
// after table, so that callers read MySQL's twelve EXPLAIN columns in MySQL's order.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ExplainFront {

    record Packet(int seq, byte[] body) {}

    private static final byte[] EXPLAIN = "EXPLAIN ".getBytes(StandardCharsets.ISO_8859_1);

    public static void main(String[] args) throws IOException {
        String[] backend = args[1].split(":");
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket client = server.accept();
                new ExplainFront(client, new Socket(backend[0], Integer.parseInt(backend[1])));
            }
        }
    }

    private final Socket client;
    private final Socket db;
    private volatile boolean explain;      // the reply to a rewritten EXPLAIN comes next
    private volatile boolean deprecateEof; // CLIENT_DEPRECATE_EOF, bit 24 of the client's login

    ExplainFront(Socket client, Socket db) {
        this.client = client;
        this.db = db;
        new Thread(() -> relay(true)).start();
        new Thread(() -> relay(false)).start();
    }

    private void relay(boolean fromClient) {
        try {
            if (fromClient) {
                fromClient(new DataInputStream(client.getInputStream()), db.getOutputStream());
            } else {
                fromDb(new DataInputStream(db.getInputStream()), client.getOutputStream());
            }
        } catch (IOException e) {
            // one side closed: close the other
        }
        try {
            client.close();
            db.close();
        } catch (IOException ignored) {
        }
    }

    private void fromClient(DataInputStream in, OutputStream out) throws IOException {
        Packet login = read(in);
        deprecateEof = (login.body()[3] & 1) != 0;
        write(out, login.seq(), login.body());
        while (true) {
            Packet p = read(in);
            byte[] body = p.body();
            if (p.seq() == 0 && body.length > EXPLAIN.length && body[0] == 3
                    && new String(body, 1, EXPLAIN.length, StandardCharsets.ISO_8859_1).equals("EXPLAIN ")) {
                ByteArrayOutputStream query = new ByteArrayOutputStream();
                query.write(3);
                query.writeBytes("EXPLAIN EXTENDED ".getBytes(StandardCharsets.ISO_8859_1));
                query.write(body, 1 + EXPLAIN.length, body.length - 1 - EXPLAIN.length);
                body = query.toByteArray();
                explain = true;
            }
            write(out, p.seq(), body);
        }
    }

    private void fromDb(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            Packet p = read(in);
            int first = p.body().length > 0 ? p.body()[0] & 0xff : 0;
            if (!explain || first == 0 || first == 0xff) { // not a result set: relay it as it is
                explain = false;
                write(out, p.seq(), p.body());
                continue;
            }
            explain = false;
            write(out, p.seq(), new byte[]{(byte) (first + 1)});
            int shift = 0;
            for (int i = 0; i < first; i++) {
                Packet column = read(in);
                write(out, column.seq() + shift, column.body());
                if (i == 2) {
                    shift = 1;
                    write(out, column.seq() + shift, partitionsColumn());
                }
            }
            if (!deprecateEof) {
                Packet eof = read(in);
                write(out, eof.seq() + shift, eof.body());
            }
            while (true) {
                Packet row = read(in);
                int head = row.body()[0] & 0xff;
                boolean end = head == 0xff || head == 0xfe && (row.body().length < 9 || deprecateEof);
                write(out, row.seq() + shift, end ? row.body() : withNullAfterTable(row.body()));
                if (end) {
                    break;
                }
            }
        }
    }

    // a row holds length-encoded values: skip id, select_type and table, then put NULL (0xFB)
    private static byte[] withNullAfterTable(byte[] row) {
        int at = 0;
        for (int i = 0; i < 3; i++) {
            int head = row[at] & 0xff;
            if (head == 0xfb) {
                at += 1;
            } else if (head < 0xfb) {
                at += 1 + head;
            } else {
                at += 3 + ((row[at + 1] & 0xff) | (row[at + 2] & 0xff) << 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(row, 0, at);
        out.write(0xfb);
        out.write(row, at, row.length - at);
        return out.toByteArray();
    }

    // column definition: catalog, schema, table, org_table, name, org_name, then the fixed fields
    // (charset utf8, length, type VAR_STRING, flags, decimals, filler)
    private static byte[] partitionsColumn() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String s : new String[]{"def", "", "", "", "partitions", ""}) {
            out.write(s.length());
            out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
        }
        out.writeBytes(new byte[]{0x0c, 33, 0, 0, 1, 0, 0, (byte) 0xfd, 0, 0, 0, 0, 0});
        return out.toByteArray();
    }

    private static Packet read(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        byte[] body = new byte[(head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16];
        in.readFully(body);
        return new Packet(head[3] & 0xff, body);
    }

    private static void write(OutputStream out, int seq, byte[] body) throws IOException {
        int n = body.length;
        out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) seq});
        out.write(body);
    }
}
