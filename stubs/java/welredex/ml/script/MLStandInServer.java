/*
 * Runs a single synchronization whose headers, certificates, tables, upload rows, script calls and
 * commands all come from the properties file, not from a remote client connecting over the
 * network, and then shuts the server down. The steps run in a fixed order: standard output and
 * error are redirected into MLOutputStream, then the native handles and properties are built, the
 * listeners are started, and the optional consolidated SQL is run. After that the upload is built
 * and the script calls are invoked in file order, with a failing call reported before the next one
 * runs. Downloaded rows are then logged and the user-defined commands answered.
 */
package welredex.ml.script;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the synchronization server program: it does, in order, what the server does with
 * this code, on the native stand-in (MLStandIn), for one synchronization read from an input file
 * of java.util.Properties. See stubs/example/orders.properties for the keys it reads.
 */
public class MLStandInServer
{
    private final Properties _input;
    private MLServerContext _sc;

    private MLStandInServer(Properties input)
    {
        _input = input;
    }

    public static void main(String[] args) throws Exception
    {
        // the server's own library serves the natives, MLOutputStream's first among them
        System.loadLibrary("mlstandin");
        Properties input = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            input.load(in);
        }
        new MLStandInServer(input).run();
    }

    /** The numbered values of a key (key.1, key.2, ...), split at '|'. */
    private List<String[]> numbered(String key)
    {
        List<String[]> values = new ArrayList<>();
        for (int i = 1; _input.getProperty(key + "." + i) != null; i++)
            values.add(_input.getProperty(key + "." + i).split("\\|", -1));
        return values;
    }

    private void info(String message)
    {
        System.out.println("I. " + message);
        _sc.notifyInfoListeners("standin", message);
    }

    private void error(String message)
    {
        System.err.println("E. " + message);
        _sc.notifyErrorListeners("standin", message);
    }

    private void report(Throwable t)
    {
        if (t instanceof FatalException) {
            FatalException f = (FatalException) t;
            error("[" + f.getErrorCode() + "] " + f.getMessage() + " " + String.join(", ", f.getArgs()));
        } else {
            error(t.toString());
        }
    }

    private void run() throws Exception
    {
        System.setOut(new PrintStream(new MLOutputStream(false, 0), true));
        System.setErr(new PrintStream(new MLOutputStream(true, 0), true));
        ThreadManager.initThread();
        System.out.println("I. " + new IMobilinkVer().getVersionStr());

        String name = _input.getProperty("server.name", "standin");
        long[] handles = MLStandIn.makeServer(name, Integer.parseInt(_input.getProperty("server.connections", "1")));
        for (String[] p : numbered("property"))
            MLStandIn.addProperty(handles[1], p[0], p[1], p[2], p[3]);
        _sc = new MLServerContext(handles[0], handles[1], handles[2], name);
        MLStandInDriver.setConsolidatedURL(_input.getProperty("consolidated.url"));
        try {
            _sc.loadStartClasses();
            _sc.loadNotifiers();
            _sc.notifyServerStartedListeners();
            if (Boolean.parseBoolean(_input.getProperty("server.primary")))
                _sc.notifyPrimaryServerListeners();
            info("Server " + name + " started");
            List<String[]> consolidated_sql = numbered("consolidated.sql");
            if (!consolidated_sql.isEmpty()) {
                try (Connection conn = _sc.makeConnection()) {
                    for (String[] sql : consolidated_sql)
                        conn.createStatement().execute(String.join("|", sql));
                }
            }
            synchronize(handles);
        } catch (Throwable t) {
            report(t);
        }
        _sc.prepareForShutdown();
        String interrupted = ThreadManager.killThreads();
        if (interrupted != null)
            info("Interrupted threads: " + interrupted);
        info("Server " + name + " stopped");
    }

    private void synchronize(long[] handles) throws Throwable
    {
        List<String> header_names = new ArrayList<>();
        List<String> header_values = new ArrayList<>();
        for (String[] h : numbered("sync.header")) {
            header_names.add(h[0].substring(0, h[0].indexOf(':')).trim());
            header_values.add(h[0].substring(h[0].indexOf(':') + 1).trim());
        }
        List<Object> certificates = new ArrayList<>();
        for (String[] c : numbered("sync.certificate"))
            certificates.add(Files.readAllBytes(Paths.get(c[0])));
        MLNetworkData network = new MLNetworkData(header_names.toArray(new String[0]), header_values.toArray(new String[0]),
            certificates.toArray(), Boolean.parseBoolean(_input.getProperty("sync.tls")),
            Boolean.parseBoolean(_input.getProperty("sync.e2ee")), false);

        Map<String, Long> tables = new LinkedHashMap<>();
        for (String[] t : numbered("table")) {
            int n = t.length - 2;
            String[] columns = new String[n];
            int[] cs_types = new int[n];
            int[] flags = new int[n];
            for (int i = 0; i < n; i++) {
                String[] c = t[i + 2].split(":");
                columns[i] = c[0];
                cs_types[i] = Integer.parseInt(c[1]);
                String f = c.length > 2 ? c[2] : "";
                flags[i] = (f.contains("pk") ? MLStandIn.PK : 0) | (f.contains("nullable") ? MLStandIn.NULLABLE : 0)
                    | (f.contains("signed") ? MLStandIn.SIGNED : 0);
            }
            tables.put(t[0], MLStandIn.makeTable(t[0], t[1].isEmpty() ? null : t[1], columns, cs_types, flags));
        }
        for (String[] u : numbered("upload")) {
            int n = MLDownloadData.native_getNumColumns(tables.get(u[0]));
            String[] values = new String[u.length - 2];
            for (int i = 2; i < u.length; i++)
                values[i - 2] = u[i].isEmpty() ? null : u[i];
            int kind = u[1].equals("insert") ? MLStandIn.INSERT_ROW : u[1].equals("delete") ? MLStandIn.DELETE_ROW : MLStandIn.UPDATE_ROW;
            String[] old_values = null;
            if (kind == MLStandIn.UPDATE_ROW) {
                old_values = java.util.Arrays.copyOfRange(values, 0, n);
                values = java.util.Arrays.copyOfRange(values, n, 2 * n);
            }
            MLStandIn.addUploadRow(tables.get(u[0]), kind, values, old_values);
        }
        long table_array = MLStandIn.makeTableArray(tables.values().stream().mapToLong(Long::longValue).toArray());

        String remote = _input.getProperty("sync.remote");
        info("Synchronization of " + remote + " started");
        MLDBConnectionContext context = new MLDBConnectionContext(_sc, "jdbc:joinodbc:0x1:0x0:0x0",
            _input.getProperty("sync.version"), remote, _input.getProperty("sync.session"), 0, 0, handles[2], network);
        MLUploadData upload = new MLUploadData(tables.size(), table_array, handles[2]);
        context.setDownloadData(tables.size(), table_array);
        UserListener listener = _sc.allocUserDefinedListener(1, remote);
        try {
            call(context, upload);
            if (!MLStandIn.shutdownRequested(handles[2])) {
                for (Map.Entry<String, Long> t : tables.entrySet())
                    for (String[] row : MLStandIn.downloadedRows(t.getValue()))
                        info("Download " + t.getKey() + " " + String.join(", ", row));
                commands(listener);
            }
        } finally {
            if (listener != null)
                listener.closeJavaSide();
            context.fini();
            upload.resetData();
            info("Synchronization of " + remote + " ended");
        }
    }

    /** The script calls, in order; a shutdown request ends them. */
    private void call(MLDBConnectionContext context, MLUploadData upload) throws Throwable
    {
        Map<String, Object> instances = new HashMap<>();
        for (String[] c : numbered("call")) {
            if (MLStandIn.shutdownRequested(_sc._server_data))
                return;
            try {
                ClassInfo info = ClassInfo.getInfoFor(c[0]);
                if (!instances.containsKey(c[0]))
                    instances.put(c[0], info.alloc(context));
                Object[] args = new Object[c.length - 2];
                long[] variables = new long[args.length];
                for (int i = 0; i < args.length; i++) {
                    String kind = c[i + 2].split(":", 2)[0];
                    String value = c[i + 2].substring(kind.length() + (c[i + 2].contains(":") ? 1 : 0));
                    String type = kind.startsWith("inout-") ? kind.substring(6) : kind;
                    if (kind.startsWith("inout-"))
                        variables[i] = MLStandIn.newVariable(type);
                    args[i] = argument(kind, type, value, upload);
                }
                info.getPublicMethod(c[1]).invoke(instances.get(c[0]), args, variables);
                for (int i = 0; i < args.length; i++)
                    if (variables[i] != 0)
                        info(c[1] + " argument " + (i + 1) + " is now " + MLStandIn.readVariable(variables[i]));
            } catch (Throwable t) {
                report(t);
            }
        }
    }

    private static Object argument(String kind, String type, String value, MLUploadData upload)
    {
        switch (kind) {
            case "text": return value;
            case "int": return Integer.valueOf(value);
            case "upload": return upload;
            case "inout-integer": return new MLInOutInteger(Integer.parseInt(value));
            case "inout-varchar": return new MLInOutStringUTF(value);
            case "inout-nvarchar": return new MLInOutStringWChar(value);
            case "inout-binary": return new MLInOutByteArray(value.getBytes(StandardCharsets.UTF_8));
        }
        if (type.equals("timestamp"))
            return Timestamp.valueOf(value);
        throw new IllegalArgumentException("unknown argument kind " + kind);
    }

    /**
     * User-defined commands: command name, handle and data text, answered through the connection's
     * listener. A request has the layout of a CustomResponse, so one builds it and NPReader reads
     * the reply.
     */
    private void commands(UserListener listener)
    {
        int reqid = 0;
        for (String[] c : numbered("command")) {
            byte[] request = new CustomResponse(Long.parseLong(c[1]), c[0], c[2].getBytes(StandardCharsets.UTF_8)).getBytes(_sc, 0);
            if (listener == null || !listener.handleAnyOrderCommand(++reqid, request)) {
                error("Command " + c[0] + " was not answered");
                continue;
            }
            for (byte[] reply : MLStandIn.takeReplies()) {
                NPReader r = new NPReader("reply", 0, reply);
                String text = r.readString();
                long handle = r.readUInt();
                info("Reply to " + c[0] + ": " + text + " (handle " + handle + ", data "
                    + new String(r.readBytes(r.bytesLeft()), StandardCharsets.UTF_8) + ")");
            }
        }
    }
}
