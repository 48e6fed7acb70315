// Stand-in for the SAP system's Open SQL WHERE clause evaluation (as RFC_READ_TABLE OPTIONS use it):
// parses the condition text and tests rows of the in-memory tables.
package sapsystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Grammar: expr = and {OR and}; and = not {AND not}; not = NOT not | '(' expr ')' | term;
 * term = FIELD op value | FIELD [NOT] IN '(' value {, value} ')' | FIELD [NOT] LIKE value
 * | FIELD [NOT] BETWEEN value AND value; op = = <> != < <= > >= EQ NE LT LE GT GE (any case);
 * values are quoted literals ('' escapes a quote) or bare words. CHAR values compare without
 * trailing blanks.
 */
public final class Where {
    private final List<String> toks = new ArrayList<>();
    private int pos;
    private final List<String> columns;

    private Where(String text, List<String> columns) {
        this.columns = columns;
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (i < n) {
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < n && text.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(text.charAt(i++));
                }
                toks.add(sb.toString());
            } else if (c == '(' || c == ')' || c == ',') {
                toks.add(String.valueOf(c));
                i++;
            } else if ("<>=!".indexOf(c) >= 0) {
                int j = i + 1;
                while (j < n && "<>=".indexOf(text.charAt(j)) >= 0) {
                    j++;
                }
                toks.add(text.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(text.charAt(j)) && "()',<>=!".indexOf(text.charAt(j)) < 0) {
                    j++;
                }
                toks.add(text.substring(i, j));
                i = j;
            }
        }
    }

    /** The condition as a row test; blank text selects every row. Unknown fields raise IllegalArgumentException. */
    public static Predicate<Map<String, String>> parse(String text, List<String> columns) {
        Where w = new Where(text, columns);
        if (w.toks.isEmpty()) {
            return r -> true;
        }
        Predicate<Map<String, String>> p = w.expr();
        if (w.pos < w.toks.size()) {
            throw new IllegalArgumentException("Unexpected '" + w.toks.get(w.pos) + "' in condition: " + text);
        }
        return p;
    }

    private String peek() {
        return pos < toks.size() ? toks.get(pos) : "";
    }

    private boolean word(String w) {
        if (peek().equalsIgnoreCase(w)) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() {
        if (pos >= toks.size()) {
            throw new IllegalArgumentException("Condition ends too early");
        }
        return toks.get(pos++);
    }

    private void expect(String t) {
        if (!next().equalsIgnoreCase(t)) {
            throw new IllegalArgumentException("'" + t + "' expected in condition");
        }
    }

    private Predicate<Map<String, String>> expr() {
        Predicate<Map<String, String>> p = and();
        while (word("OR")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<Map<String, String>> and() {
        Predicate<Map<String, String>> p = not();
        while (word("AND")) {
            p = p.and(not());
        }
        return p;
    }

    private Predicate<Map<String, String>> not() {
        if (word("NOT")) {
            return not().negate();
        }
        if (word("(")) {
            Predicate<Map<String, String>> p = expr();
            expect(")");
            return p;
        }
        return term();
    }

    private String value() {
        String t = next();
        return rtrim(t.startsWith("'") ? t.substring(1) : t);
    }

    private static String rtrim(String s) {
        int e = s.length();
        while (e > 0 && s.charAt(e - 1) == ' ') {
            e--;
        }
        return s.substring(0, e);
    }

    private Predicate<Map<String, String>> term() {
        String field = next().toUpperCase();
        if (columns != null && !columns.contains(field)) {
            throw new IllegalArgumentException("Unknown field " + field + " in condition");
        }
        boolean neg = word("NOT");
        Predicate<String> test;
        if (word("IN")) {
            expect("(");
            List<String> vals = new ArrayList<>();
            do {
                vals.add(value());
            } while (word(","));
            expect(")");
            test = vals::contains;
        } else if (word("LIKE")) {
            String pat = value();
            StringBuilder re = new StringBuilder();
            for (char c : pat.toCharArray()) {
                re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern p = Pattern.compile(re.toString());
            test = v -> p.matcher(v).matches();
        } else if (word("BETWEEN")) {
            String lo = value();
            expect("AND");
            String hi = value();
            // This stub compares values only by their character order, so a row holding '10' falls
            // outside BETWEEN '9' AND '99'. An SAP system compares a numeric column, such as an
            // INT4 column, by its number, where 10 lies within that range.
            test = v -> v.compareTo(lo) >= 0 && v.compareTo(hi) <= 0;
        } else {
            String op = next().toUpperCase();
            String v0 = value();
            switch (op) {
                case "=": case "EQ": test = v -> v.equals(v0); break;
                case "<>": case "!=": case "NE": test = v -> !v.equals(v0); break;
                case "<": case "LT": test = v -> v.compareTo(v0) < 0; break;
                case "<=": case "LE": test = v -> v.compareTo(v0) <= 0; break;
                case ">": case "GT": test = v -> v.compareTo(v0) > 0; break;
                case ">=": case "GE": test = v -> v.compareTo(v0) >= 0; break;
                default: throw new IllegalArgumentException("Unknown operator " + op + " in condition");
            }
        }
        Predicate<String> t = neg ? test.negate() : test;
        return row -> t.test(rtrim(row.getOrDefault(field, "")));
    }
}
