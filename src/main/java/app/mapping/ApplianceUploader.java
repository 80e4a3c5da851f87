package app.mapping;

import app.adapter.AggregateKind;
import app.buffer.Buffers;
import compiler.CompileException;
import compiler.CompiledConfig;
import compiler.ConfigSender;
import compiler.SchemaCompiler;
import diag.Diagnostics;
import transport.Connection;
import license.License;
import app.channel.Channel;
import transport.Transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.util.List;

/**
 * Uploads a compiled schema to the appliance and runs test steps against it.
 */
public class ApplianceUploader {
  private final String name;
  private final License schema;
  private final Channel channel;
  private final Transport transport;
  private final Diagnostics validator;

  /**
   * Prepare to load a new scheme.
   */
  public ApplianceUploader(License schema, String name, Channel channel,
                           Transport transport, Diagnostics validator) {
    this.name = name;
    this.channel = channel;
    this.schema = schema;
    this.transport = transport;
    this.validator = validator;
  }

  /**
   * Compiles and uploads the config, opens the adapters, then runs
   * the steps in order.
   * 
   * @param address Appliance address.
   * @param ctrlPort Port of the appliance control connection.
   * @param steps The steps to run.
   * @param reporter Receives the results.
   */
  public void uploadConfig(int appliancePort, InetAddress address, int ctrlPort,
                           List steps, 
                           Emitter reporter) {
    // Initiator adapters are opened before the config is uploaded.
    AdapterHost adapters = new AdapterHost(channel, address, reporter);
    adapters.openAll(AggregateKind.INITIATOR);
    ApplianceSession session = null;

    try {
      session = compileAndConnect(appliancePort,
        new InetSocketAddress(address, ctrlPort), reporter);
      // Null means the schema had compile errors, which have already been printed and reported.
      if (session == null)
        return;

      Thread.sleep(200);

      // Acceptors open only after the config upload, while initiators open before it, with a fixed
      // 200 ms pause on either side.
      adapters.openAll(AggregateKind.ACCEPTOR);

      Thread.sleep(200);

      // Steps run one after another on this thread, and the first exception skips all remaining
      // steps.
      for (Step step : (List<Step>) steps)
        step.run(adapters);

    } catch (PortUnreachableException ex) { 
      // An unreachable control port gets its own message, and any other exception is printed as a
      // stack trace and reported.
      reporter.onError("send config",
        "CEP Appliance is unreachable at " + address + ":" + ctrlPort);
    }
    catch (Exception ex) {
      ex.printStackTrace();

      reporter.onError("send config", ErrorText.toText(ex));
    }
    finally {
      // Adapters are closed on every path. The session exists only if the upload succeeded.
      adapters.close();
      if (session != null)
        session.close();
    }
  }

  /**
   * Returns null only on compile errors. Warnings are printed but do not stop the upload.
   */
  private ApplianceSession compileAndConnect(int appliancePort,
    InetSocketAddress appliance, Emitter reporter) throws IOException, CompileException {
    // compile schema
    SchemaCompiler compiler = new SchemaCompiler(schema);
    CompiledConfig cfg = compiler.compile(appliancePort, channel, null, transport);

    // All messages are printed, but only errors abort before connecting.
    if (validator.getMessageCount() > 0) {
      validator.print();
      if (validator.getErrorCount() > 0) {
        reporter.onError("compile schema",
                             "see error messages above");
        return null;
      }
    }

    // open connection
    Connection connection = Buffers.connectTcp(0, appliance, null);
    // send config; the connection is closed if that fails, since no session owns it yet
    try {
      ConfigSender.forConnection(connection).send(cfg);
    } catch (IOException ex) {
      connection.close();
      throw ex;
    }

    // From here the session owns the connection, and closing it also stops log capture.
    return new ApplianceSession(connection, cfg.getThreadNames());
  }
}
