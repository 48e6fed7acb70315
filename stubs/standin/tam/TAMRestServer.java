// Stand-in for the access manager's REST administration interface: an HTTP server on 127.0.0.1:18082 that takes
// {'admin_id': …, 'admin_pwd': …, ['admin_domain': …,] 'commands': ['<command>', …]} (single quotes allowed), signs
// the administrator on and runs the administration commands (user, group, rsrccred, login) against the in-memory
// registry (Registry, seeded from the system property standin.seed). It answers {"result": "cmd> <command>\n<lines>"};
// a failure is an HTTP error status with the message as the result.
package standin.tam;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tivoli.pd.jutil.PDException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is handled on its own: the body is read as lenient JSON, the administrator is
 * signed on through Registry, and the commands run in order, each echoed after "cmd> " before its
 * output. A command is split into words by TOKEN, and the words in FLAGS are set apart. The first
 * two remaining words, lowercased and with a final "s" dropped (so "user show-groups" becomes
 * "user show-group"), pick the action, and the third word is its id. The first failure stops the
 * remaining commands but keeps the output so far: a PDException's first message code picks 404,
 * 401, 503 or else 409, and any other exception gives 400.
 */
public class TAMRestServer {

    public static final int PORT = 18082;
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|([()])|([^\\s\"()]+)");
    private static final Set<String> FLAGS = Set.of("-gsouser", "-no-password-policy", "-registry");
    private static HttpServer server;

    /** Starts the server unless it runs already. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", TAMRestServer::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) {
        int status = 200;
        StringBuilder result = new StringBuilder();
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            reader.setLenient(true);
            JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
            Registry registry = Registry.of(new File(System.getProperty("standin.seed")));
            registry.login(request.get("admin_id").getAsString(), request.get("admin_pwd").getAsString());
            for (JsonElement command : request.getAsJsonArray("commands")) {
                result.append("cmd> ").append(command.getAsString()).append('\n');
                run(registry, tokens(command.getAsString()), result);
            }
        } catch (PDException e) {
            int code = e.getMessages().get(0).getMsgCode();
            status = code == Registry.NOT_FOUND || code == Registry.BAD_GROUP ? 404
                    : code == Registry.LOGIN_FAILED ? 401 : code == Registry.SERVER_UNREACHABLE ? 503 : 409;
            result.append(e.getMessage());
        } catch (Exception e) {
            status = 400;
            result.append("Invalid request: ").append(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result.toString());
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** The words of a command: quoted strings without their quotes, parentheses on their own. */
    static List<String> tokens(String command) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(command);
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        return tokens;
    }

    /** Value after the keyword (case-insensitive), or null. */
    private static String after(List<String> words, String keyword) {
        for (int i = 0; i < words.size() - 1; i++) {
            if (words.get(i).equalsIgnoreCase(keyword)) {
                return words.get(i + 1);
            }
        }
        return null;
    }

    private static boolean yes(String value) {
        return "yes".equalsIgnoreCase(value);
    }

    private static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    private static String type(String rsrctype) {
        return "group".equalsIgnoreCase(rsrctype) ? "Resource Group" : "Web Resource";
    }

    private static void run(Registry registry, List<String> tokens, StringBuilder out) throws PDException {
        List<String> flags = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (tokens.size() > 0 && tokens.get(0).equalsIgnoreCase("login")) {
            registry.login(after(tokens, "-a"), after(tokens, "-p"));
            out.append("Login succeeded.\n");
            return;
        }
        tokens.forEach(t -> (FLAGS.contains(t.toLowerCase()) ? flags : args).add(t));
        if (args.size() < 3) {
            throw new IllegalArgumentException("incomplete command " + tokens);
        }
        String command = (args.get(0) + " " + args.get(1)).toLowerCase().replaceAll("s$", "");
        String id = args.get(2);
        switch (command) {
            case "user list":
                registry.listUsers(id, args.size() > 3 ? Integer.parseInt(args.get(3)) : 0).forEach(u -> out.append(u).append('\n'));
                break;
            case "user show": {
                Registry.User u = registry.user(id);
                out.append("Login ID: ").append(u.id).append("\nLDAP CN: ").append(u.cn).append("\nLDAP SN: ").append(u.sn)
                        .append("\nDescription: ").append(u.description == null ? "" : u.description)
                        .append("\nLDAP DN: ").append(u.dn).append("\nIs GSO user: ").append(yesNo(u.ssoUser))
                        .append("\nAccount valid: ").append(yesNo(u.accountValid))
                        .append("\nPassword valid: ").append(yesNo(u.passwordValid)).append('\n');
                break;
            }
            case "user show-group":
                registry.user(id);
                registry.groupsOf(id).forEach(g -> out.append(g).append('\n'));
                break;
            case "user create": {
                int open = args.indexOf("(");
                List<String> groups = open < 0 ? null : args.subList(open + 1, args.indexOf(")"));
                registry.createUser(id, args.get(3), args.get(4), args.get(5), null, args.get(6), groups,
                        flags.contains("-gsouser"), flags.contains("-no-password-policy"));
                break;
            }
            case "user import":
                registry.importUser(id, args.get(3), args.size() > 4 ? args.get(4) : null, flags.contains("-gsouser"));
                break;
            case "user modify": {
                Registry.User u = registry.user(id);
                String value = args.get(4);
                switch (args.get(3).toLowerCase()) {
                    case "description": u.description = value; break;
                    case "account-valid": u.accountValid = yes(value); break;
                    case "password-valid": u.passwordValid = yes(value); break;
                    case "gsouser": u.ssoUser = yes(value); break;
                    case "password": registry.setPassword(id, value); break;
                    default: throw new IllegalArgumentException("unknown user attribute " + args.get(3));
                }
                break;
            }
            case "user delete":
                registry.deleteUser(id, flags.contains("-registry"));
                break;
            case "group list":
                registry.listGroups(id, args.size() > 3 ? Integer.parseInt(args.get(3)) : 0).forEach(g -> out.append(g).append('\n'));
                break;
            case "group show": {
                Registry.Group g = registry.group(id);
                out.append("Group ID: ").append(g.id).append("\nLDAP DN: ").append(g.dn).append("\nDescription: ")
                        .append(g.description == null ? "" : g.description).append('\n');
                break;
            }
            case "group show-member":
                registry.group(id).members.forEach(u -> out.append(u).append('\n'));
                break;
            case "group create":
                registry.createGroup(id, args.get(3), null);
                break;
            case "group modify": {
                String what = args.get(3).toLowerCase();
                if (what.equals("description")) {
                    registry.group(id).description = args.get(4);
                } else if (what.equals("add")) {
                    registry.addMembers(id, args.subList(4, args.size()));
                } else if (what.equals("remove")) {
                    registry.removeMembers(id, args.subList(4, args.size()));
                } else {
                    throw new IllegalArgumentException("unknown group change " + args.get(3));
                }
                break;
            }
            case "group delete":
                registry.deleteGroup(id);
                break;
            case "rsrccred list":
                for (Registry.Cred c : registry.creds(after(args, "user"))) {
                    out.append("Resource name: ").append(c.resource).append("\nResource type: ").append(c.type).append('\n');
                }
                break;
            case "rsrccred show": {
                Registry.Cred c = registry.showCred(after(args, "user"), id, type(after(args, "rsrctype")));
                out.append("Resource name: ").append(c.resource).append("\nResource type: ").append(c.type)
                        .append("\nResource user id: ").append(c.resourceUser).append('\n');
                break;
            }
            case "rsrccred create":
                registry.createCred(after(args, "user"), id, type(after(args, "rsrctype")), after(args, "rsrcuser"),
                        after(args, "rsrcpwd"));
                break;
            case "rsrccred delete":
                registry.deleteCred(after(args, "user"), id, type(after(args, "rsrctype")));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + tokens);
        }
    }
}
