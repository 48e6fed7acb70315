// Stand-in for the web services of an SAP GRC access control system (SOAP over HTTP, document
// style, namespace urn:sap-com:document:sap:soap:functions:mc-style): user access request, request
// details, audit logs, risk analysis, role search and role details. A small com.sun.net.httpserver
// server on 127.0.0.1:18081 that answers from the GRAC tables of the in-memory SAP system and keeps
// the access requests it takes in that system's state, so it starts fresh with each seed load.
package sapsystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GrcWebServer {

    public static final int PORT = 18081;
    private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";
    private static HttpServer server;

    /** An access request GRC has taken. */
    static final class AccessRequest {
        String number;
        String type;
        String initSystem;
        Map<String, String> userInfo;
        List<Map<String, String>> items;
        List<Map<String, String>> userGroups;
        String status = "PENDING";
        int pendingChecks;
        final List<String[]> log = new ArrayList<>();
    }

    private GrcWebServer() {
    }

    /** Starts the server once; the dispatcher runs as a daemon thread. */
    public static synchronized void start() throws IOException, InterruptedException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        created.createContext("/", GrcWebServer::handle);
        Thread starter = new Thread(created::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = created;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            byte[] in = exchange.getRequestBody().readAllBytes();
            SapSystem sys = SapSystem.get();
            synchronized (sys) {
                // Logon is checked only against the seed's user-to-password map: the user name is
                // upper-cased and the password must match exactly. A real SAP system checks its
                // own user master records instead.
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"), GrcModules.settings(sys))) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP NetWeaver Application Server\"");
                    send(exchange, 401, "Unauthorized");
                    return;
                }
                Element operation = operation(in);
                String name = local(operation);
                body = envelope(name + "Response", answer(name, operation, sys));
            }
        } catch (Exception e) {
            code = 500;
            body = "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body><soap-env:Fault>"
                    + "<faultcode>soap-env:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></soap-env:Fault></soap-env:Body></soap-env:Envelope>";
        }
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean authorized(String header, GrcModules.Settings settings) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(settings.users.get(credentials[0].toUpperCase()));
    }

    private static String answer(String name, Element op, SapSystem sys) {
        switch (name) {
            case "GracIdmUsrAccsReqServices":
                return accessRequest(op, sys);
            case "GracIdmReqDetailsServices":
                return requestDetails(text(op, "RequestNumber"), sys);
            case "GracIdmInboundAuditLogs":
                return auditLogs(text(op, "RequestNumber"), sys);
            case "GracIdmRiskWoutNoServices":
                return riskAnalysis(op, sys);
            case "GracIdmRoleSearchServices":
                return roleSearch(text(op, "RoleType"), text(op, "RoleName"), text(op, "System"), sys);
            case "GracIdmRoleDetails":
                return roleDetails(text(op, "Landscape"), text(op, "ObjectName"), sys);
            default:
                throw new IllegalArgumentException("Operation " + name + " is not offered by this service");
        }
    }

    // ---------------------------------------------------------------- access requests

    @SuppressWarnings("unchecked")
    private static Map<String, AccessRequest> requests(SapSystem sys) {
        return sys.state("grc.requests", LinkedHashMap::new);
    }

    private static String accessRequest(Element op, SapSystem sys) {
        GrcModules.Settings settings = GrcModules.settings(sys);
        Element header = child(op, "RequestHeaderData");
        AccessRequest request = new AccessRequest();
        request.type = text(header, "Reqtype");
        request.initSystem = text(header, "ReqInitSystem");
        List<Map<String, String>> userInfo = items(op, "UserInfo");
        request.userInfo = userInfo.isEmpty() ? new LinkedHashMap<>() : userInfo.get(0);
        request.items = items(op, "RequestedLineItem");
        request.userGroups = items(op, "UserGroup");
        String user = request.userInfo.getOrDefault("Userid", "");
        boolean exists = !rows(sys, "GRACUSER", r -> r.get("USER_ID").equalsIgnoreCase(user)).isEmpty();
        String error = !settings.requestTypes.contains(request.type) ? "Invalid request type " + request.type
                : !settings.systems.contains(request.initSystem) ? "Invalid request initiation system " + request.initSystem
                : !settings.requestors.isEmpty() && !settings.requestors.contains(text(header, "Requestorid"))
                        ? "Invalid requestor " + text(header, "Requestorid")
                : user.isEmpty() ? "User ID is missing in the request"
                : "001".equals(request.type) == exists ? "User " + user + (exists ? " already exists" : " does not exist")
                : request.items.isEmpty() ? "No line items in the request" : null;
        if (error != null) {
            return msg("ERROR", error, "001");
        }
        request.number = String.valueOf(settings.nextRequestNumber++);
        request.pendingChecks = settings.pendingChecks;
        request.log.add(new String[] {sys.date(), sys.time(), "SUBMIT", "Request submitted by " + text(header, "Requestorid")});
        requests(sys).put(request.number, request);
        return msg("SUCCESS", "Request " + request.number + " Successfully Submitted", "004") + t("RequestNo", request.number);
    }

    /** Decides a pending request from the seed's decisions and applies what was approved. */
    private static void decide(AccessRequest request, SapSystem sys) {
        // In this stub, approval decisions come from the seed rather than from approvers working
        // through a GRC approval workflow. They are taken lazily, on a request-details read, after
        // the request's pendingChecks count runs out. The post-decrement means that with
        // pendingChecks 2 the first two reads return with the request still PENDING (2 > 0, then 1
        // > 0), and the third read decides it.
        if (!"PENDING".equals(request.status) || request.pendingChecks-- > 0) {
            return;
        }
        Map<String, String> decisions = GrcModules.settings(sys).decisions;
        String user = request.userInfo.get("Userid");
        for (Map<String, String> item : request.items) {
            String name = item.getOrDefault("ItemName", "");
            item.put("ApprovalStatus", decisions.getOrDefault(user, decisions.getOrDefault(item.get("Connector") + "/" + name,
                    decisions.getOrDefault(name, "AP"))));
        }
        List<String> states = request.items.stream().map(i -> i.get("ApprovalStatus")).distinct().collect(Collectors.toList());
        if (states.contains("PE")) {
            return;
        }
        request.status = states.contains("ABORTED") ? "ABORTED" : !states.contains("AP") ? "FAILED"
                : states.contains("RE") ? "PARTIAL_OK" : "OK";
        request.log.add(new String[] {sys.date(), sys.time(), "DECIDE", "Request " + request.status});
        if (request.status.startsWith("OK") || request.status.startsWith("PARTIAL")) {
            apply(request, sys);
        }
    }

    /**
     * What gets approved is written straight into the in-memory GRAC tables for the user, roles
     * and user-per-system rows. Real GRC provisions to the connected target systems through its
     * connectors instead.
     */
    private static void apply(AccessRequest request, SapSystem sys) {
        String user = request.userInfo.get("Userid");
        Map<String, String> info = request.userInfo;
        if ("001".equals(request.type) || "002".equals(request.type)) {
            List<Map<String, String>> found = rows(sys, "GRACUSER", r -> r.get("USER_ID").equalsIgnoreCase(user));
            Map<String, String> row = found.isEmpty() ? newRow(sys, "GRACUSER") : found.get(0);
            if (found.isEmpty()) {
                row.put("USER_ID", user);
                row.put("CONNECTOR", request.initSystem);
                sys.table("GRACUSER").add(row);
            }
            String[][] fields = {{"Fname", "FIRST_NAME"}, {"Lname", "LAST_NAME"}, {"Email", "EMAIL"}, {"Telnumber", "PHONE"},
                {"Manager", "MANAGER_ID"}, {"Department", "DEPARTMENT"}, {"Personnelno", "PERSONNELNO"}};
            for (String[] field : fields) {
                if (!info.getOrDefault(field[0], "").isEmpty()) {
                    row.put(field[1], info.get(field[0]));
                }
            }
        }
        for (Map<String, String> item : request.items) {
            if (!"AP".equals(item.get("ApprovalStatus"))) {
                continue;
            }
            String system = item.getOrDefault("Connector", "");
            String action = item.getOrDefault("ProvAction", "");
            String validFrom = item.getOrDefault("ValidFrom", "").isEmpty() ? sys.date() : item.get("ValidFrom");
            String validTo = item.getOrDefault("ValidTo", "").isEmpty() ? "99991231" : item.get("ValidTo");
            Predicate<Map<String, String>> onSystem = r -> r.get("USER_ID").equalsIgnoreCase(user) && system.equals(r.get("CONNECTOR"));
            if ("ROL".equals(item.get("ProvItemType"))) {
                String role = item.get("ItemName");
                sys.table("GRACUSERROLE").removeIf(onSystem.and(r -> role.equals(r.get("ROLE_ID"))));
                if (!"009".equals(action)) {
                    Map<String, String> row = newRow(sys, "GRACUSERROLE");
                    row.putAll(Map.of("USER_ID", user, "CONNECTOR", system, "ROLE_ID", role,
                            "VALID_FROM", validFrom + "000000", "VALID_TO", validTo + "235959"));
                    sys.table("GRACUSERROLE").add(row);
                    userOnSystem(sys, request, user, system, validFrom, validTo);
                }
            } else {
                Map<String, String> conn = userOnSystem(sys, request, user, system, validFrom, validTo);
                if ("002".equals(action)) {
                    conn.put("VALID_FROM", validFrom);
                    conn.put("VALID_TO", validTo);
                }
                conn.put("INACTIVE", "004".equals(action) ? "X" : "005".equals(action) ? "" : conn.get("INACTIVE"));
            }
        }
        sys.changed(user, "GRC");
    }

    /** The user's row on a system, created with the request's user type and logon group. */
    private static Map<String, String> userOnSystem(SapSystem sys, AccessRequest request, String user, String system,
            String validFrom, String validTo) {
        List<Map<String, String>> found = rows(sys, "GRACUSERCONN",
                r -> r.get("USER_ID").equalsIgnoreCase(user) && system.equals(r.get("CONNECTOR")));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        Map<String, String> row = newRow(sys, "GRACUSERCONN");
        row.putAll(Map.of("USER_ID", user, "CONNECTOR", system, "USER_TYPE", request.userInfo.getOrDefault("UserType", ""),
                "VALID_FROM", validFrom, "VALID_TO", validTo, "INACTIVE", ""));
        request.userGroups.stream().filter(g -> ("LOGON-" + system).equals(g.get("UserGroupDesc")))
                .forEach(g -> row.put("USER_GROUP", g.get("UserGroup")));
        sys.table("GRACUSERCONN").add(row);
        return row;
    }

    private static String requestDetails(String number, SapSystem sys) {
        AccessRequest request = requests(sys).get(number);
        if (request == null) {
            return msg("ERROR", "Invalid Request Number", "005");
        }
        decide(request, sys);
        StringBuilder items = new StringBuilder();
        for (Map<String, String> item : request.items) {
            items.append(el("item", t("Connector", item.get("Connector")) + t("ItemDesc", item.get("ItemName"))
                    + t("ProvItemType", item.get("ProvItemType")) + t("ApprovalStatus", item.getOrDefault("ApprovalStatus", "PE"))));
        }
        return msg("SUCCESS", "Request details of " + number, "006") + el("RequestDetails", t("RequestNumber", number)
                + t("Reqtype", request.type) + t("RequestStatus", request.status)
                + el("UserInfo", el("item", t("Userid", request.userInfo.get("Userid"))))
                + el("RequestedItems", items.toString()));
    }

    private static String auditLogs(String number, SapSystem sys) {
        AccessRequest request = requests(sys).get(number);
        StringBuilder logs = new StringBuilder();
        if (request != null) {
            for (String[] entry : request.log) {
                logs.append(el("item", t("RequestNumber", number) + t("Date", entry[0]) + t("Time", entry[1])
                        + t("Action", entry[2]) + t("Description", entry[3])));
            }
        }
        return msg(request == null ? "ERROR" : "SUCCESS", request == null ? "Invalid Request Number" : "Audit logs of " + number, "007")
                + el("AuditLogs", logs.toString());
    }

    /** The seed's risks whose roles the given users all hold. */
    private static String riskAnalysis(Element op, SapSystem sys) {
        StringBuilder risks = new StringBuilder();
        // Risks here are only the seed's fixed role combinations. A user is reported for a risk
        // when they hold every listed role as "connector/role". Real GRC risk analysis evaluates
        // its segregation-of-duties rule set of functions and authorizations instead.
        for (Map<String, String> object : items(op, "ObjectId")) {
            String user = object.getOrDefault("Objid", "");
            List<String> held = rows(sys, "GRACUSERROLE", r -> r.get("USER_ID").equalsIgnoreCase(user)).stream()
                    .map(r -> r.get("CONNECTOR") + "/" + r.get("ROLE_ID")).collect(Collectors.toList());
            GrcModules.settings(sys).risks.forEach((riskId, roles) -> {
                if (!user.isEmpty() && held.containsAll(roles)) {
                    risks.append(el("item", t("Objid", user) + t("RiskId", riskId)));
                }
            });
        }
        return msg("SUCCESS", "Risk analysis done", "008") + el("RiskAnalysisResult", risks.toString());
    }

    // ---------------------------------------------------------------- roles

    private static String roleSearch(String roleType, String roleName, String system, SapSystem sys) {
        StringBuilder roles = new StringBuilder();
        for (Map<String, String> role : rows(sys, "GRACROLE", r -> (roleType.isEmpty() || roleType.equals(r.get("ROLE_TYPE")))
                && (roleName.isEmpty() || roleName.equals(r.get("ROLE_NAME"))))) {
            List<String> systems = rows(sys, "GRACRLCONN", c -> role.get("ROLEID").equals(c.get("AC_REF_ROLE_ID"))).stream()
                    .map(c -> c.get("CONNECTOR")).collect(Collectors.toList());
            if (systems.isEmpty()) {
                systems.add("");
            }
            for (String connector : systems) {
                if (system.isEmpty() || system.equals(connector)) {
                    roles.append(el("item", t("RoleName", role.get("ROLE_NAME")) + t("System", connector)
                            + t("RoleType", role.get("ROLE_TYPE")) + t("RoleTypeDesc", roleTypeDesc(role.get("ROLE_TYPE")))
                            + t("RoleDesc", role.get("ROLE_DESC")) + t("Landscape", role.get("CONNECTOR_GRP"))
                            + t("RoleOwner", role.get("ROLE_OWNER"))));
                }
            }
        }
        return msg("SUCCESS", "Roles found", "009") + el("RolesList", roles.toString());
    }

    private static String roleTypeDesc(String roleType) {
        switch (String.valueOf(roleType)) {
            case "BUS":
                return "Business Role";
            case "COM":
                return "Composite Role";
            case "SIN":
                return "Single Role";
            case "PRF":
                return "Profile";
            default:
                return "Role";
        }
    }

    private static String roleDetails(String landscape, String name, SapSystem sys) {
        List<Map<String, String>> found = rows(sys, "GRACROLE",
                r -> name.equals(r.get("ROLE_NAME")) && (landscape.isEmpty() || landscape.equals(r.get("CONNECTOR_GRP"))));
        if (found.isEmpty()) {
            return msg("ERROR", "Role " + name + " does not exist in landscape " + landscape, "010");
        }
        Map<String, String> role = found.get(0);
        return msg("SUCCESS", "Role details of " + name, "011") + el("ObjectAttributes", t("BusinessProcess", role.get("BPROC"))
                + t("SubProcess", role.get("BSUBPROC")) + t("ObjectStatus", role.get("ROLE_STATUS"))
                + t("RoleType", role.get("ROLE_TYPE")));
    }

    // ---------------------------------------------------------------- helpers

    private static List<Map<String, String>> rows(SapSystem sys, String table, Predicate<Map<String, String>> test) {
        return sys.rows(table).stream().filter(r -> test.test(withColumns(sys, table, r))).collect(Collectors.toList());
    }

    /** Fills the columns a seeded row leaves out with blanks, so every column can be read. */
    private static Map<String, String> withColumns(SapSystem sys, String table, Map<String, String> row) {
        sys.columns(table).forEach(c -> row.putIfAbsent(c, ""));
        return row;
    }

    private static Map<String, String> newRow(SapSystem sys, String table) {
        return withColumns(sys, table, new LinkedHashMap<>());
    }

    private static Element operation(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = child(doc.getDocumentElement(), "Body");
        Element op = body == null ? null : firstElement(body);
        if (op == null) {
            throw new IllegalArgumentException("No SOAP body in the request");
        }
        return op;
    }

    private static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element child(Node parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Node parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The item elements of a list element, each as child name -> text (the first of a repeated name). */
    private static List<Map<String, String>> items(Node parent, String list) {
        List<Map<String, String>> items = new ArrayList<>();
        Element e = child(parent, list);
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equals("item")) {
                Map<String, String> item = new LinkedHashMap<>();
                for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f.getNodeType() == Node.ELEMENT_NODE) {
                        item.putIfAbsent(local(f), f.getTextContent().trim());
                    }
                }
                items.add(item);
            }
        }
        return items;
    }

    private static String msg(String type, String statement, String number) {
        return el("MsgReturn", t("MsgNo", number) + t("MsgType", type) + t("MsgStatement", statement));
    }

    private static String el(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    private static String t(String name, String text) {
        return el(name, text == null ? "" : esc(text));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String response, String content) {
        return "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Header/><soap-env:Body>"
                + "<n0:" + response + " xmlns:n0=\"" + NS + "\">" + content + "</n0:" + response + "></soap-env:Body></soap-env:Envelope>";
    }
}
