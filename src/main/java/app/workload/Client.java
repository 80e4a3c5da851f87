/*
 * Command-line receiver that connects to a host and port while bound to a local port. It then
 * loops forever, receiving into one buffer allocated with size 40 and printing a running count.
 */
package app.workload;

import app.buffer.Buffers;
import transport.Connection;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Client {

    private static Connection connect(String host, int port, int bindPort) throws IOException {

        Connection connection = Buffers.open(bindPort, host, port);

        System.out.println("Connected to " + host + ":" + port);
        System.out.println("Bound to port " + bindPort);

        return connection;

    }


    public static void main(String[] args) throws IOException {

        String host = args[0];

        int port = Integer.parseInt(args[1]);
        int bindPort = Integer.parseInt(args[2]);

        ByteBuffer buffer = Buffers.allocate(40);

        Connection connection = connect(host, port, bindPort);

        int i = 0;

        for (;;) {

            // Clearing resets position and limit, so each receive writes from the buffer's start.
            buffer.clear();

            connection.receive(buffer);

            System.out.print(++i);

        }

    }

}
