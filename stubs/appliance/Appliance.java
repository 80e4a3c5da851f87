// Stand-in for the network appliance: the real appliance is not part of this project. It reads the
// configuration that compiler.ConfigSender sends, opens the streams it names, passes every chunk
// one adapter receives on to the other adapters, and logs each chunk on the control connection.
package appliance;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Usage: java appliance.Appliance [CTRLPORT] (default 21761). Takes one control connection at a
 * time; when it ends, every socket its configuration opened is closed.
 */
public class Appliance {
  private final ServerSocket server = new ServerSocket();
  private volatile boolean stopped;
  private volatile Config current;

  /** Binds the control port (0: a free one, see getPort). */
  public Appliance(int ctrlPort) throws IOException {
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(ctrlPort));
  }

  public static void main(String[] args) throws IOException {
    new Appliance(args.length > 0 ? Integer.parseInt(args[0]) : 21761).run();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /** Serves control connections one after another until close() is called. */
  public void run() {
    System.out.println("appliance stand-in listening on port " + getPort());
    while (!stopped) {
      try {
        current = new Config(server.accept());
      } catch (IOException e) {
        if (server.isClosed())
          return;
        System.err.println("appliance: accept: " + e);
        continue;
      }
      if (stopped)
        current.close();
      current.serve();
      current = null;
    }
  }

  /** Closes the control port and the current configuration: run() returns. */
  public void close() {
    stopped = true;
    quietly(server);
    Config config = current;
    if (config != null)
      config.close();
  }

  private static void quietly(Closeable c) {
    try {
      c.close();
    } catch (IOException e) {
      // closing anyway
    }
  }

  private static class Adapter {
    final String name, protocol, kind;
    final long logId;
    final List<Peer> open = new CopyOnWriteArrayList<>();

    Adapter(String[] w) {
      name = w[1];
      protocol = w[2];
      kind = w[3];
      logId = Long.parseLong(w[4]);
    }
  }

  /** An open stream: a TCP socket, or a datagram socket and the address it sends to. */
  private static class Peer {
    Socket socket;
    DatagramSocket udp;
    volatile SocketAddress to;

    synchronized void send(byte[] data, int n) throws IOException {
      if (socket != null)
        socket.getOutputStream().write(data, 0, n);
      else if (to != null)
        udp.send(new DatagramPacket(data, n, to));
    }
  }

  interface Loop {
    void run() throws IOException;
  }

  /** One control connection and everything its configuration opened. */
  private static class Config {
    final Socket control;
    final Map<String, Adapter> adapters = new LinkedHashMap<>();
    final List<Closeable> sockets = new ArrayList<>();
    volatile boolean closed;

    Config(Socket control) {
      this.control = keep(control);
    }

    void serve() {
      try {
        DataInputStream in = new DataInputStream(control.getInputStream());
        byte[] text = new byte[in.readInt()];
        in.readFully(text);
        for (String line : new String(text, StandardCharsets.ISO_8859_1).split("\n"))
          configure(line.trim().split("\\s+"));
        while (in.read() != -1) {
          // wait for the end
        }
      } catch (SocketException e) {
        // a reset ends it too
      } catch (IOException | RuntimeException e) {
        warn("control connection: " + e);
      } finally {
        close();
      }
    }

    void configure(String[] w) {
      try {
        if (w[0].equals("adapter") && w.length == 5) {
          adapters.put(w[1], new Adapter(w));
        } else if (w[0].equals("stream") && w.length == 5 && adapters.containsKey(w[1])) {
          if (!adapters.get(w[1]).protocol.equals("CFG"))
            open(adapters.get(w[1]), w[3], Integer.parseInt(w[4]));
        } else if (!w[0].isEmpty()) {
          warn("bad config line: " + String.join(" ", w));
        }
      } catch (IOException | RuntimeException e) {
        warn(String.join(" ", w) + ": " + e);
      }
    }

    void open(Adapter a, String host, int port) throws IOException {
      boolean acceptor = a.kind.equals("ACCEPTOR"), tcp = a.protocol.equals("TCP");
      String name = a.name + " " + port;
      Peer peer = new Peer();
      if (tcp && acceptor) {
        ServerSocket listener = keep(new ServerSocket());
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(port));
        start(name, () -> {
          while (true) {
            Peer accepted = new Peer();
            accepted.socket = keep(listener.accept());
            a.open.add(accepted);
            start(name, () -> receiveTcp(a, accepted));
          }
        });
      } else if (tcp) {
        peer.socket = keep(new Socket());
        peer.socket.connect(new InetSocketAddress(address(host), port), 2000);
        a.open.add(peer);
        start(name, () -> receiveTcp(a, peer));
      } else if (a.protocol.equals("UDP")) {
        peer.udp = keep(acceptor ? new DatagramSocket(port) : new DatagramSocket());
        peer.to = acceptor ? null : new InetSocketAddress(address(host), port);
        a.open.add(peer);
        start(name, () -> {
          byte[] data = new byte[65536];
          while (true) {
            DatagramPacket p = new DatagramPacket(data, data.length);
            peer.udp.receive(p);
            if (acceptor)
              peer.to = p.getSocketAddress();
            received(a, data, p.getLength());
          }
        });
      } else {
        throw new IOException("unknown protocol " + a.protocol);
      }
    }

    void receiveTcp(Adapter a, Peer peer) throws IOException {
      try {
        byte[] data = new byte[65536];
        for (int n; (n = peer.socket.getInputStream().read(data)) != -1; )
          received(a, data, n);
      } finally {
        a.open.remove(peer);
        quietly(peer.socket);
      }
    }

    InetAddress address(String host) throws IOException {
      return host.equals("*") ? control.getInetAddress() : InetAddress.getByName(host);
    }

    /** Passes a chunk on to the other adapters' open streams, then writes the log message. */
    void received(Adapter from, byte[] data, int n) throws IOException {
      for (Adapter a : adapters.values())
        if (a != from)
          for (Peer peer : a.open)
            try {
              peer.send(data, n);
            } catch (IOException e) {
              warn("send to " + a.name + ": " + e);
            }
      if (from.logId == 0)
        return;
      long now = System.currentTimeMillis() * 1_000_000L;
      byte[] message = ByteBuffer.allocate(32).putLong(from.logId).putLong(now).putLong(0).putLong(n).array();
      synchronized (this) {
        control.getOutputStream().write(message);
      }
    }

    void start(String name, Loop loop) {
      Thread thread = new Thread(() -> {
        try {
          loop.run();
        } catch (SocketException e) {
          // a peer that closed or reset
        } catch (IOException e) {
          warn(name + ": " + e);
        }
      }, "appliance " + name);
      thread.setDaemon(true);
      thread.start();
    }

    /** Prints to System.err unless the configuration is closed. */
    void warn(String text) {
      if (!closed)
        System.err.println("appliance: " + text);
    }

    /** Keeps a socket to close with the configuration (at once if that is closed). */
    <T extends Closeable> T keep(T socket) {
      synchronized (sockets) {
        if (!closed) {
          sockets.add(socket);
          return socket;
        }
      }
      quietly(socket);
      return socket;
    }

    void close() {
      synchronized (sockets) {
        closed = true;
        sockets.forEach(Appliance::quietly);
      }
    }
  }
}
