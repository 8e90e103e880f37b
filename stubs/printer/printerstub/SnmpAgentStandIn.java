/*
 * Runs an snmp4j SNMPv1 agent on a free loopback UDP port holding three scalars. VACM gives the
 * read community read access and the write community read and write access over the whole 1.3
 * subtree.
 */
package printerstub;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DefaultMOServer;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.MOServer;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a printer's SNMP v1 agent: snmp4j-agent on 127.0.0.1 (a free UDP port) holding a few
 * of the printer's objects. The read community may read them, the write community may also set
 * the writable ones.
 */
public class SnmpAgentStandIn implements AutoCloseable {
    public static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
    public static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    /** Printer-MIB prtInputMediaDimFeedDirDeclared of input 1, an integer. */
    public static final String MEDIA_LENGTH = "1.3.6.1.2.1.43.8.2.1.4.1.1";

    private final DefaultUdpTransportMapping transport;
    private final Snmp snmp;

    public SnmpAgentStandIn(String readCommunity, String writeCommunity) throws IOException, DuplicateRegistrationException {
        MOServer server = new DefaultMOServer();
        register(server, SYS_DESCR, MOAccessImpl.ACCESS_READ_ONLY, new OctetString("Stand-in label printer"));
        register(server, SYS_NAME, MOAccessImpl.ACCESS_READ_WRITE, new OctetString("printer"));
        register(server, MEDIA_LENGTH, MOAccessImpl.ACCESS_READ_WRITE, new Integer32(1200));

        VacmMIB vacm = new VacmMIB(new MOServer[] { server });
        OctetString all = new OctetString("all"), none = new OctetString();
        vacm.addViewTreeFamily(all, new OID("1.3"), none, VacmMIB.vacmViewIncluded, StorageType.volatile_);
        group(vacm, readCommunity, "readers", all, none);
        group(vacm, writeCommunity, "writers", all, all);

        OctetString engineId = new OctetString(MPv3.createLocalEngineID());
        CommandProcessor agent = new CommandProcessor(engineId);
        agent.addMOServer(server);
        agent.setVacm(vacm);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(engineId.getValue())); // SnmpTargetMIB reads the engine id from it
        SnmpCommunityMIB communities = new SnmpCommunityMIB(new SnmpTargetMIB(dispatcher));
        for (String community : new String[] { readCommunity, writeCommunity }) {
            OctetString name = new OctetString(community);
            communities.addSnmpCommunityEntry(name, name, name, engineId, none, none, StorageType.volatile_);
        }
        agent.setCoexistenceProvider(communities);
        // Port 0 takes a free port, not the usual SNMP port 161, and port() reports the one bound.
        transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(agent);
        snmp.listen();
    }

    private static void register(MOServer server, String oid, MOAccess access, Variable value)
            throws DuplicateRegistrationException {
        server.register(new MOScalar<>(new OID(oid), access, value), null);
    }

    private static void group(VacmMIB vacm, String community, String group, OctetString read, OctetString write) {
        OctetString name = new OctetString(group);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(community), name, StorageType.volatile_);
        vacm.addAccess(name, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
                MutableVACM.VACM_MATCH_EXACT, read, write, new OctetString(), StorageType.volatile_);
    }

    public int port() {
        return transport.getListenAddress().getPort();
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
