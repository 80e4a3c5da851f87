/*
 * Starts Client in a child JVM against a loopback server socket, sends it 120 zero bytes and
 * closes, then checks the printed connect and bind lines and the lines that follow them.
 */
package app.workload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ClientTest {

    @Test
    public void receivesRecordsUntilTheEndOfTheStream() throws Exception {
        int bindPort;
        // Finds a port for the client to bind locally; the socket is closed before the client
        // starts so the port is free again.
        try (ServerSocket free = new ServerSocket(0)) {
            bindPort = free.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Process client = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), Client.class.getName(),
                "127.0.0.1", String.valueOf(server.getLocalPort()), String.valueOf(bindPort)).start();
            try (Socket peer = server.accept(); OutputStream out = peer.getOutputStream()) {
                // The accepted peer's source port shows the client bound to bindPort.
                assertEquals(bindPort, peer.getPort());
                out.write(new byte[120]);
            }
            // The try block has already closed the peer socket, ending the client's stream so it
            // can exit and readAllBytes can return.
            String output = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            client.waitFor();
            assertTrue(output, output.startsWith("Connected to 127.0.0.1:" + server.getLocalPort()
                + System.lineSeparator() + "Bound to port " + bindPort + System.lineSeparator() + "123"));
            assertTrue(output, output.endsWith("123"));
        }
    }
}
