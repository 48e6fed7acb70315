// Stand-in for the AR System Java API class com.bmc.arsys.api.QualifierInfo: a parsed qualification,
// kept as a test on an entry's field values. parse() reads the AR qualification syntax the callers
// build: 'fieldId' operands, "text" (with "" for a quote), numbers and $NULL$; = != <> < <= > >= LIKE
// (% and _ wildcards); AND, OR, NOT in any letter case, AND binding tighter than OR; parentheses.
package com.bmc.arsys.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualifierInfo {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(\"(?:[^\"]|\"\")*\")|(-?\\d+(?:\\.\\d+)?)|(!=|<>|<=|>=|[=<>()])|([A-Za-z$][A-Za-z$_]*))");

    final Predicate<Map<Integer, String>> test;
    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private QualifierInfo(String text) throws ARException {
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length() && !text.substring(at).isBlank()) {
            if (!m.find(at) || m.start() != at) {
                throw syntax(text);
            }
            tokens.add(m.group().trim());
            at = m.end();
        }
        try {
            test = tokens.isEmpty() ? e -> true : or();
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw syntax(text);
        }
        if (pos != tokens.size()) {
            throw syntax(text);
        }
    }

    static QualifierInfo parse(String text) throws ARException {
        return new QualifierInfo(text == null ? "" : text);
    }

    private static ARException syntax(String text) {
        return new ARException(1587, "Syntax error in qualification: " + text);
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private Predicate<Map<Integer, String>> or() {
        Predicate<Map<Integer, String>> p = and();
        while (accept("OR")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<Map<Integer, String>> and() {
        Predicate<Map<Integer, String>> p = not();
        while (accept("AND")) {
            p = p.and(not());
        }
        return p;
    }

    private Predicate<Map<Integer, String>> not() {
        if (accept("NOT")) {
            return not().negate();
        }
        if (accept("(")) {
            Predicate<Map<Integer, String>> p = or();
            if (!accept(")")) {
                throw new IllegalArgumentException();
            }
            return p;
        }
        Function<Map<Integer, String>, String> left = operand();
        String op = tokens.get(pos++).toUpperCase();
        Function<Map<Integer, String>, String> right = operand();
        return e -> compare(left.apply(e), op, right.apply(e));
    }

    private Function<Map<Integer, String>, String> operand() {
        String t = tokens.get(pos++);
        if (t.startsWith("'")) {
            // Only numeric field ids are read between single quotes. AR System also accepts a
            // field name such as 'Status'; here that fails Integer.parseInt, and the
            // NumberFormatException is caught in the constructor as syntax error 1587.
            int fieldId = Integer.parseInt(t.substring(1, t.length() - 1).trim());
            return e -> e.get(fieldId);
        }
        if (t.startsWith("\"")) {
            String s = t.substring(1, t.length() - 1).replace("\"\"", "\"");
            return e -> s;
        }
        // $NULL$ is the only keyword. AR System keywords such as $USER$ or $DATE$ fall through to
        // the exception below, so here they give a syntax error.
        if (t.equalsIgnoreCase("$NULL$")) {
            return e -> null;
        }
        if (Character.isDigit(t.charAt(t.length() - 1))) {
            return e -> t;
        }
        throw new IllegalArgumentException(t);
    }

    private static boolean compare(String a, String op, String b) {
        if (a == null || b == null) {
            return switch (op) {
                case "=" -> a == b;
                case "!=", "<>" -> a != b;
                default -> false;
            };
        }
        if (op.equals("LIKE")) {
            StringBuilder regex = new StringBuilder();
            for (char c : b.toCharArray()) {
                // Only % and _ are wildcards here. AR System's LIKE also treats [ ] as a character
                // range, but here brackets are quoted and match only themselves.
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return a.matches(regex.toString());
        }
        int c;
        try {
            c = new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            c = a.compareTo(b);
        }
        return switch (op) {
            case "=" -> c == 0;
            case "!=", "<>" -> c != 0;
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case ">" -> c > 0;
            case ">=" -> c >= 0;
            default -> throw new IllegalArgumentException(op);
        };
    }
}
