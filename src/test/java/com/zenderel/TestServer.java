package com.zenderel;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stub server (stubs/server) on 127.0.0.1:8089 unless one already answers there. */
public final class TestServer {
    public static final int PORT = 8089;
    private static Process process;

    /**
     * synchronized, so that callers on several threads cannot each start a server.
     */
    public static synchronized void ensure() throws Exception {
        if (answers()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
            }
        });
        // Polls every 100 ms, up to 300 times (about 30 s), and stops at the first successful
        // connect.
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            throw new IllegalStateException("stub server did not start, see target/stub-server.log");
        }
    }

    /**
     * A TCP connect that succeeds within 300 ms counts as answering; any exception gives false.
     */
    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
