/*
 * Serves one client connection on its own thread: run reads a TDS message, answer dispatches it on
 * the packet type and writes reply tokens to a TdsWriter, and send cuts that reply into packets.
 * Login opens the driver Connection and sets the TDS version and packet size later requests use.
 * Prepared SQL sits in a per-session map under handles from a counter, and transaction requests
 * take ids from a second counter. A failed login, an unknown packet type, an unreadable message or
 * a closed stream ends the loop, and close then removes the session from the daemon's shared set.
 */
package CalveBex;

import java.io.ByteArrayOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One client of the Daemon: reads TDS requests from its Transport, runs their SQL through the
 * driver and answers with TdsTokenCodec tokens. Every column is sent as NVARCHAR(MAX).
 */
class DaemonSession implements Runnable
{
    // version 15.0.5816, as PRELOGIN and LOGINACK send it
    private static final int SERVER_VERSION = 0x0F0016B8;
    private static final Collation COLLATION = Collations.fromLong(0x0904D00034L);
    /**
     * Static fields initialize in order, so this must stay below COLLATION, which typeInfo reads.
     */
    private static final TypeInfo TEXT = typeInfo(TdsTokenCodec.TYPE_NVARCHAR, 65535);
    private static final TypeInfo HANDLE = typeInfo(TdsTokenCodec.TYPE_INTN, 4);
    // the RPC procedures by name, from id 10 on
    private static final List<String> PROCEDURES = Arrays.asList("sp_executesql", "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare");
    private static final Pattern PARAMETER = Pattern.compile("'(?:[^']|'')*'|@P(\\d+)(?:\\s+OUT(?:PUT)?\\b)?", Pattern.CASE_INSENSITIVE);
    private final Transport transport;
    private final Properties settings;
    private final Set<DaemonSession> sessions;
    /**
     * sp_prepexec adds, sp_execute reads and sp_unprepare removes.
     */
    private final Map<Integer, String> prepared = new HashMap<Integer, String>();
    private Connection connection;
    /**
     * Login lowers this to the client's version when older, never above 7.4.
     */
    private long version = TdsTokenCodec.TDS_VERSION_74;
    /**
     * Whole packet size, header included; login replaces it only with a value of at least 512, so
     * a client asking 256 keeps 4096.
     */
    private int packetSize = 4096;
    private int lastHandle;
    private long transaction;

    DaemonSession(Transport transport, Properties settings, Set<DaemonSession> sessions)
    {
        this.transport = transport;
        this.settings = settings;
        this.sessions = sessions;
    }

    private static TypeInfo typeInfo(byte type, int length)
    {
        TypeInfo info = new TypeInfo();
        info.type = type;
        info.length = length;
        info.collation = COLLATION;
        return info;
    }

    public void run()
    {
        try
        {
            // One message at a time, until readMessage returns null at end of stream or answer
            // returns false.
            for(TdsPacket request; (request = readMessage()) != null && answer(request); );
        }
        catch(Exception e)
        {
            // the client went away or sent what cannot be read: only this session ends
        }
        finally
        {
            close();
        }
    }

    /**
     * Daemon.stop also calls this from its own thread; a failure closing the connection is ignored
     * so the session still ends.
     */
    void close()
    {
        sessions.remove(this);
        transport.close();
        try
        {
            if(connection != null)
                connection.close();
        }
        catch(Exception e)
        {
            // the session ends anyway
        }
    }

    private boolean readFully(byte buffer[], int start) throws StreamException
    {
        // read may fill only part of the buffer, so this loops; a negative count means the stream
        // ended and the partial packet is dropped.
        for(int count; start < buffer.length; start += count)
            if((count = transport.read(buffer, start, buffer.length - start)) < 0)
                return false;
        return true;
    }

    // the packets of one message joined up to the one with the EOM status; null when the client has gone
    private TdsPacket readMessage() throws Exception
    {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        TdsPacket packet;
        do
        {
            byte data[] = new byte[TdsTokenCodec.PACKET_HEADER_SIZE];
            if(!readFully(data, 0))
                return null;
            // Header bytes 2 and 3 are the whole packet length, big-endian with the header: 0x02
            // 0x00 makes a 512-byte buffer whose rest is read next.
            data = Arrays.copyOf(data, (data[2] & 0xff) << 8 | data[3] & 0xff);
            if(!readFully(data, TdsTokenCodec.PACKET_HEADER_SIZE))
                return null;
            packet = TdsTokenCodec.readPacket(data);
            payload.write(packet.payload);
        }
        while((packet.header.status & TdsTokenCodec.STATUS_EOM) == 0);
        // Keeps the last packet's header with the joined payload, so answer sees the message type
        // and full body.
        packet.payload = payload.toByteArray();
        return packet;
    }

    // answers one request; false when the session must end
    private boolean answer(TdsPacket request) throws Exception
    {
        TdsWriter out = new TdsWriter();
        TdsReader reader = new TdsReader(request.payload);
        boolean open = true;
        switch(request.header.type)
        {
        case TdsTokenCodec.PACKET_PRELOGIN:
            TdsTokenCodec.readPrelogin(reader);
            // The client's PRELOGIN options are parsed but not used; every client gets the same
            // reply.
            TdsTokenCodec.writePreloginResponse(out, SERVER_VERSION, (short)0, false);
            break;

        case TdsTokenCodec.PACKET_LOGIN7:
            // A failed login still has its error sent below; open false then ends the session.
            open = login(TdsTokenCodec.readLogin7(reader), out);
            break;

        case TdsTokenCodec.PACKET_SQL_BATCH:
            execute(TdsTokenCodec.readSqlBatch(reader).text, null, 0, out, null);
            break;

        case TdsTokenCodec.PACKET_RPC:
            call(TdsTokenCodec.readRpcRequest(reader, version), out);
            break;

        case TdsTokenCodec.PACKET_TRANSACTION_MANAGER:
            transact(TdsTokenCodec.readTransactionManagerRequest(reader, version), out);
            break;

        case TdsTokenCodec.PACKET_ATTENTION:
            // Only acknowledged: requests run one at a time on this thread, so nothing is running
            // when ATTENTION is read.
            TdsTokenCodec.writeDone(out, version, TdsTokenCodec.DONE_ATTN, (short)0, 0);
            break;

        default:
            return false;
        }
        send(out.toByteArray());
        return open;
    }

    // the answer in packets of the agreed size
    private void send(byte data[])
    {
        // With chunk 4088, a 9000-byte reply goes as 4088, 4088 and 824 bytes with ids 1 to 3,
        // only the last marked EOM; offset == 0 forces one EOM packet even for an empty reply.
        int chunk = packetSize - TdsTokenCodec.PACKET_HEADER_SIZE;
        for(int offset = 0, id = 1; offset == 0 || offset < data.length; offset += chunk, id++)
        {
            int length = Math.min(chunk, data.length - offset);
            short status = offset + length < data.length ? TdsTokenCodec.STATUS_NORMAL : TdsTokenCodec.STATUS_EOM;
            transport.writeAll(TdsTokenCodec.buildPacket(TdsTokenCodec.PACKET_TABULAR_RESULT, status, (short)0, (short)id, Arrays.copyOfRange(data, offset, offset + length), length));
        }
        transport.flush();
    }

    private void error(TdsWriter out, int number, String message) throws TdsException
    {
        TdsTokenCodec.writeError(out, version, number, (byte)1, (byte)16, message, "", "", 1);
    }

    // connects through the driver with the login's user and password
    private boolean login(LoginRecord login, TdsWriter out) throws Exception
    {
        version = Math.min(login.tdsVersion, TdsTokenCodec.TDS_VERSION_74);
        if(login.packetSize >= 512)
            packetSize = login.packetSize;
        // A copy per login keeps User and Password out of the settings all sessions share.
        Properties properties = new Properties();
        properties.putAll(settings);
        properties.put("User", login.userName);
        properties.put("Password", login.password);
        try
        {
            Class.forName("cdata.jdbc.ldap.LDAPDriver");
            connection = DriverManager.getConnection("jdbc:ldap:", properties);
        }
        catch(Exception e)
        {
            // The error names the user and the driver's message; with no LOGINACK and a DONE
            // marked ERROR, the login fails.
            error(out, 18456, "Login failed for user '" + login.userName + "': " + StreamException.describe(e));
            TdsTokenCodec.writeDone(out, version, TdsTokenCodec.DONE_ERROR, (short)0, 0);
            return false;
        }
        // Encoded into its own writer so its bytes can be the new value of the SQL collation
        // ENVCHANGE.
        TdsWriter collation = new TdsWriter();
        TdsTokenCodec.writeCollation(collation, version, COLLATION);
        TdsTokenCodec.writeEnvChange(out, TdsTokenCodec.ENV_DATABASE, "", "LDAP");
        TdsTokenCodec.writeEnvChangeBytes(out, TdsTokenCodec.ENV_SQL_COLLATION, new byte[0], collation.toByteArray());
        TdsTokenCodec.writeEnvChange(out, TdsTokenCodec.ENV_PACKET_SIZE, String.valueOf(packetSize), String.valueOf(packetSize));
        TdsTokenCodec.writeLoginAck(out, version, TdsTokenCodec.SQL_TSQL, "LDAP Daemon", SERVER_VERSION);
        TdsTokenCodec.writeDone(out, version, (short)0, (short)0, 0);
        return true;
    }

    // runs sql, a batch when parameters is null; the result ends in DONE (batch) or DONEINPROC (RPC),
    // and the RPC's output parameters go to returns as RETURNVALUE tokens
    private boolean execute(String sql, RpcParameter parameters[], int first, TdsWriter out, TdsWriter returns) throws TdsException
    {
        try
        {
            Statement statement;
            boolean query;
            if(parameters == null)
                query = (statement = JdbcFactory.createStatement((BaseConnection)connection)).execute(sql);
            else
            {
                // @P0, @P1 ... become ? bound to the values they name, or registered as outputs
                StringBuffer text = new StringBuffer();
                Matcher matcher = PARAMETER.matcher(sql);
                ArrayList<Integer> ordinals = new ArrayList<Integer>();
                // Literal matches leave group 1 null and are not replaced; appendReplacement and
                // appendTail copy them through unchanged.
                while(matcher.find())
                    if(matcher.group(1) != null)
                    {
                        // Numbers count from first: sp_executesql passes 2, so @P0 is
                        // parameters[2]; a name used twice yields two ? bound alike, and a number
                        // past the array throws and becomes an error answer.
                        ordinals.add(first + Integer.parseInt(matcher.group(1)));
                        matcher.appendReplacement(text, "?");
                    }
                matcher.appendTail(text);
                CallableStatement bound = JdbcFactory.createCallableStatement(text.toString(), (BaseConnection)connection);
                // ? positions follow the order names appear, not their numbers: in "@P1, @P0" the
                // first ? takes parameters[first + 1].
                for(int i = 0; i < ordinals.size(); i++)
                    if((parameters[ordinals.get(i)].status & TdsTokenCodec.PARAM_BY_REF_VALUE) != 0)
                        bound.registerOutParameter(i + 1, Types.NVARCHAR);
                    else
                        bound.setObject(i + 1, parameters[ordinals.get(i)].value);
                query = bound.execute();
                // Outputs are readable only after execute; they go to returns, which call appends
                // after the return status.
                for(int i = 0; i < ordinals.size(); i++)
                    if((parameters[ordinals.get(i)].status & TdsTokenCodec.PARAM_BY_REF_VALUE) != 0)
                        TdsTokenCodec.writeReturnValue(returns, version, (short)(int)ordinals.get(i), parameters[ordinals.get(i)].name, (byte)1, 0, (short)0, TEXT, bound.getString(i + 1));
                statement = bound;
            }
            long count = query ? writeRows(statement.getResultSet(), out) : statement.getUpdateCount();
            String verb = sql.trim().split("\\s+")[0].toUpperCase();
            // A result set gives 0xC1; for a non-query the first word decides, so "delete from t"
            // gives 0xC4 and UPDATE or anything else 0xC5.
            short command = (short)(query ? 0xC1 : verb.equals("INSERT") ? 0xC3 : verb.equals("DELETE") ? 0xC4 : 0xC5);
            statement.close();
            // An RPC ends here with DONEPROC marked MORE, since call still writes its own tokens
            // and DONEINPROC.
            if(parameters == null)
                TdsTokenCodec.writeDone(out, version, TdsTokenCodec.DONE_COUNT, command, count);
            else
                TdsTokenCodec.writeDoneProc(out, version, (short)(TdsTokenCodec.DONE_COUNT | TdsTokenCodec.DONE_MORE), command, count);
            return true;
        }
        catch(Exception e)
        {
            // Only a batch adds its DONE here, since call closes a failed RPC itself.
            error(out, 50000, StreamException.describe(e));
            if(parameters == null)
                TdsTokenCodec.writeDone(out, version, TdsTokenCodec.DONE_ERROR, (short)0, 0);
            return false;
        }
    }

    // COLMETADATA and a ROW per row, every value as text; answers the row count
    private long writeRows(ResultSet rows, TdsWriter out) throws Exception
    {
        ResultSetMetaData metadata = rows.getMetaData();
        int columns = metadata.getColumnCount();
        out.writeByte(TdsTokenCodec.TOKEN_COLMETADATA);
        out.writeShort(columns);
        for(int i = 1; i <= columns; i++)
            TdsTokenCodec.writeColumnData(out, version, null, metadata.getColumnLabel(i), 0, TEXT, TdsTokenCodec.COLUMN_NULLABLE);
        long count = 0;
        // An empty result still sends COLMETADATA, with no ROW and a count of 0.
        for(; rows.next(); count++)
        {
            out.writeByte(TdsTokenCodec.TOKEN_ROW);
            for(int i = 1; i <= columns; i++)
                TdsTokenCodec.writeColumnValue(out, version, TEXT, rows.getString(i));
        }
        rows.close();
        return count;
    }

    // sp_executesql, sp_prepexec, sp_execute and sp_unprepare, by id or by name
    private void call(RpcRequest request, TdsWriter out) throws TdsException
    {
        RpcParameter parameters[] = request.parameters;
        // Lowercased names looked up in PROCEDURES give ids on the procId scale: "SP_EXECUTE"
        // becomes SP_EXECUTE_SQL + 2.
        int id = request.procName == null ? request.procId : PROCEDURES.indexOf(request.procName.toLowerCase()) + TdsTokenCodec.SP_EXECUTE_SQL;
        Integer handle = null;
        boolean done = true;
        TdsWriter returns = new TdsWriter();
        switch(id)
        {
        case TdsTokenCodec.SP_EXECUTE_SQL:
            done = execute((String)parameters[0].value, parameters, 2, out, returns);
            break;

        case TdsTokenCodec.SP_PREP_EXEC:
            // Stored before execution, so the handle stays in prepared even when execution fails,
            // though only success returns it.
            prepared.put(handle = ++lastHandle, (String)parameters[2].value);
            done = execute((String)parameters[2].value, parameters, 3, out, returns);
            break;

        case TdsTokenCodec.SP_EXECUTE:
            // An unknown handle gives null SQL, which fails inside execute and is answered as an
            // error.
            done = execute(prepared.get(((Number)parameters[0].value).intValue()), parameters, 1, out, returns);
            break;

        case TdsTokenCodec.SP_UNPREPARE:
            prepared.remove(((Number)parameters[0].value).intValue());
            break;

        default:
            error(out, 2812, "Could not find stored procedure '" + (request.procName == null ? request.procId : request.procName) + "'.");
            done = false;
        }
        // Success order: execute's rows and DONEPROC, RETURNSTATUS 0, the new handle, output
        // values, then DONEINPROC; a failure sends only the error and a DONEINPROC marked ERROR.
        if(done)
            TdsTokenCodec.writeReturnStatus(out, 0);
        if(done && handle != null)
            TdsTokenCodec.writeReturnValue(out, version, (short)0, parameters[0].name, (byte)1, 0, (short)0, HANDLE, handle);
        if(done)
            out.writeBytes(returns.toByteArray());
        TdsTokenCodec.writeDoneInProc(out, version, done ? 0 : TdsTokenCodec.DONE_ERROR, (short)0, 0);
    }

    // the driver has no transactions: begin, commit and rollback are acknowledged
    private void transact(TransactionRequest request, TdsWriter out) throws TdsException
    {
        TdsWriter descriptor = new TdsWriter();
        // BEGIN takes the next id and the others reuse the current one, never reset: BEGIN sends
        // 1, COMMIT 1 as the old value, the next BEGIN 2; other request types get only the DONE.
        descriptor.writeLong(request.requestType == TdsTokenCodec.TM_BEGIN_XACT ? ++transaction : transaction);
        if(request.requestType == TdsTokenCodec.TM_BEGIN_XACT)
            TdsTokenCodec.writeEnvChangeBytes(out, TdsTokenCodec.ENV_BEGIN_TRANSACTION, new byte[0], descriptor.toByteArray());
        else if(request.requestType == TdsTokenCodec.TM_COMMIT_XACT || request.requestType == TdsTokenCodec.TM_ROLLBACK_XACT)
            // commit is ENVCHANGE 9, rollback 10
            TdsTokenCodec.writeEnvChangeBytes(out, (byte)(request.requestType + 2), descriptor.toByteArray(), new byte[0]);
        TdsTokenCodec.writeDone(out, version, (short)0, (short)0, 0);
    }
}
