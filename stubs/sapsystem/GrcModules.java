// Stand-in for the GRC access control tables (GRAC*) of an SAP GRC system: their columns as the
// GRC connector reads them through RFC_READ_TABLE and the custom read-table module, and the
// settings of the GRC web services (seed section "grc") kept with the in-memory SAP system.
package sapsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Seed section "grc": {"users": {user: password} (web service logons), "requestors": [...],
 * "systems": [...] (valid request initiation systems), "requestTypes": [...], "firstRequestNumber": n,
 * "pendingChecks": n (request detail reads that still see a new request pending),
 * "decisions": {"system/item", "item" or user id: "AP" | "RE" | "PE" | "ABORTED"} (default AP),
 * "risks": [{"riskId": id, "roles": ["system/role", ...]}]}.
 */
public final class GrcModules {

    /** The GRC settings of the seed. */
    static final class Settings {
        final Map<String, String> users = new HashMap<>();
        final List<String> requestors = new ArrayList<>();
        final List<String> systems = new ArrayList<>();
        final List<String> requestTypes = new ArrayList<>(List.of("001", "002", "004", "005"));
        final Map<String, String> decisions = new HashMap<>();
        final Map<String, List<String>> risks = new HashMap<>();
        long nextRequestNumber = 9000000001L;
        int pendingChecks;
    }

    private GrcModules() {
    }

    public static void install() {
        SapSystem.type("GRACUSER", "USER_ID CONNECTOR FIRST_NAME LAST_NAME EMAIL PHONE PERSONNELNO MANAGER_ID DEPARTMENT");
        SapSystem.type("GRACUSERCONN", "USER_ID CONNECTOR USER_GROUP USER_TYPE VALID_FROM INACTIVE VALID_TO");
        SapSystem.type("GRACUSERROLE", "USER_ID CONNECTOR ROLE_ID BUS_ROLEID VALID_FROM VALID_TO");
        SapSystem.type("GRACUSERPROFILE", "USER_ID CONNECTOR PROFILE");
        SapSystem.type("GRACROLE", "ROLEID ROLE_NAME ROLE_TYPE CONNECTOR_GRP BPROC BSUBPROC ROLE_STATUS ROLE_DESC ROLE_OWNER");
        SapSystem.type("GRACRLCONN", "ROLE_ID AC_REF_ROLE_ID CONNECTOR ROLE_NAME");
        SapSystem.type("GRACROLERELAT", "ROLEID1 ROLEID2 RELAT_TYPE");
        SapSystem.type("GRACRLCOMPRL", "COMP_ROLEID CHILD_ROLEID");
        SapSystem.type("GRACRLCUARELAT", "ROLEID1 ROLEID2");
        SapSystem.type("GRACPROFILE", "PROFILE CONNECTOR AC_REF_ROLE_ID");
        SapSystem.loader("grc", GrcModules::load);
    }

    static Settings settings(SapSystem sys) {
        return sys.state("grc.settings", Settings::new);
    }

    private static void load(SapSystem sys, JsonElement section) {
        JsonObject grc = section.getAsJsonObject();
        Settings s = settings(sys);
        if (grc.has("users")) {
            grc.getAsJsonObject("users").entrySet().forEach(e -> s.users.put(e.getKey().toUpperCase(), e.getValue().getAsString()));
        }
        strings(grc, "requestors", s.requestors);
        strings(grc, "systems", s.systems);
        if (grc.has("requestTypes")) {
            s.requestTypes.clear();
            strings(grc, "requestTypes", s.requestTypes);
        }
        if (grc.has("decisions")) {
            grc.getAsJsonObject("decisions").entrySet().forEach(e -> s.decisions.put(e.getKey(), e.getValue().getAsString()));
        }
        if (grc.has("risks")) {
            for (JsonElement risk : grc.getAsJsonArray("risks")) {
                List<String> roles = new ArrayList<>();
                strings(risk.getAsJsonObject(), "roles", roles);
                s.risks.put(risk.getAsJsonObject().get("riskId").getAsString(), roles);
            }
        }
        if (grc.has("firstRequestNumber")) {
            s.nextRequestNumber = grc.get("firstRequestNumber").getAsLong();
        }
        if (grc.has("pendingChecks")) {
            s.pendingChecks = grc.get("pendingChecks").getAsInt();
        }
    }

    private static void strings(JsonObject o, String name, List<String> into) {
        if (o.has(name)) {
            o.getAsJsonArray(name).forEach(e -> into.add(e.getAsString()));
        }
    }
}
