// Stand-in for the branobex host's search filter (branobex.object.Filter). compile() reads the filter text
// the connectors use: comparisons  name == "x"  != < > <= >=  startsWith, the postfix tests  notNull  isNull,
// joined by && || ! and parentheses. Values are quoted strings, numbers, true, false or null.
package branobex.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import branobex.tools.GeneralException;

public abstract class Filter {

    public enum LogicalOperation { AND, OR, NOT, EQ, NE, LT, GT, LE, GE, STARTS_WITH, NOTNULL, ISNULL }

    public abstract void accept(FilterVisitor visitor) throws GeneralException;

    /** Compiles filter text; a syntax error is an IllegalArgumentException. */
    public static Filter compile(String text) {
        Parser parser = new Parser(text);
        Filter filter = parser.or();
        if (parser.pos < parser.tokens.size())
            throw parser.error();
        return filter;
    }

    public static class LeafFilter extends Filter {

        private final String property;
        private final LogicalOperation operation;
        private final Object value;

        public LeafFilter(String property, LogicalOperation operation, Object value) {
            this.property = property;
            this.operation = operation;
            this.value = value;
        }

        public String getProperty() {
            return property;
        }

        public LogicalOperation getOperation() {
            return operation;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public void accept(FilterVisitor v) throws GeneralException {
            switch (operation) {
                case EQ: v.visitEQ(this); break;
                case NE: v.visitNE(this); break;
                case LT: v.visitLT(this); break;
                case GT: v.visitGT(this); break;
                case LE: v.visitLE(this); break;
                case GE: v.visitGE(this); break;
                case STARTS_WITH: v.visitStartsWith(this); break;
                case NOTNULL: v.visitNotNull(this); break;
                default: v.visitIsNull(this);
            }
        }

        @Override
        public String toString() {
            if (operation == LogicalOperation.NOTNULL || operation == LogicalOperation.ISNULL)
                return property + (operation == LogicalOperation.NOTNULL ? " notNull" : " isNull");
            String op = operation == LogicalOperation.STARTS_WITH ? "startsWith"
                : new String[] { "==", "!=", "<", ">", "<=", ">=" }[operation.ordinal() - LogicalOperation.EQ.ordinal()];
            return property + " " + op + " " + (value instanceof String ? "\"" + ((String) value).replace("\"", "\\\"") + "\"" : value);
        }
    }

    public static class CompositeFilter extends Filter {

        private final LogicalOperation operation;
        private final List<Filter> children;

        public CompositeFilter(LogicalOperation operation, List<Filter> children) {
            this.operation = operation;
            this.children = children;
        }

        public LogicalOperation getOperation() {
            return operation;
        }

        public List<Filter> getChildren() {
            return children;
        }

        @Override
        public void accept(FilterVisitor v) throws GeneralException {
            if (operation == LogicalOperation.AND)
                v.visitAnd(this);
            else if (operation == LogicalOperation.OR)
                v.visitOr(this);
            else
                v.visitNot(this);
        }

        @Override
        public String toString() {
            if (operation == LogicalOperation.NOT)
                return "!(" + children.get(0) + ")";
            List<String> parts = new ArrayList<String>();
            for (Filter child : children)
                parts.add("(" + child + ")");
            return String.join(operation == LogicalOperation.AND ? " && " : " || ", parts);
        }
    }

    private static class Parser {

        private static final Pattern TOKEN =
            Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|&&|\\|\\||==|!=|<=|>=|[()<>!]|[^\\s()<>!=&|\"']+)");
        private static final List<String> OPS = Arrays.asList("==", "!=", "<", ">", "<=", ">=", "startsWith");

        final String text;
        final List<String> tokens = new ArrayList<String>();
        int pos;

        Parser(String text) {
            this.text = text;
            Matcher m = TOKEN.matcher(text);
            int end = 0;
            while (m.find() && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (!text.substring(end).trim().isEmpty())
                throw new IllegalArgumentException("Invalid filter at " + end + ": " + text);
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("Invalid filter near token " + (pos + 1) + ": " + text);
        }

        String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        String next() {
            if (pos >= tokens.size())
                throw error();
            return tokens.get(pos++);
        }

        Filter or() {
            return joined("||", LogicalOperation.OR);
        }

        Filter joined(String token, LogicalOperation op) {
            List<Filter> parts = new ArrayList<Filter>();
            parts.add(op == LogicalOperation.OR ? joined("&&", LogicalOperation.AND) : unary());
            while (token.equals(peek())) {
                pos++;
                parts.add(op == LogicalOperation.OR ? joined("&&", LogicalOperation.AND) : unary());
            }
            return parts.size() == 1 ? parts.get(0) : new CompositeFilter(op, parts);
        }

        Filter unary() {
            String token = next();
            if (token.equals("!"))
                return new CompositeFilter(LogicalOperation.NOT, new ArrayList<Filter>(Arrays.asList(unary())));
            if (token.equals("(")) {
                Filter inner = or();
                if (!")".equals(next()))
                    throw error();
                return inner;
            }
            if (!Character.isJavaIdentifierStart(token.charAt(0)))
                throw error();
            String op = next();
            if (op.equals("notNull") || op.equals("isNull"))
                return new LeafFilter(token, op.equals("notNull") ? LogicalOperation.NOTNULL : LogicalOperation.ISNULL, null);
            int index = OPS.indexOf(op);
            if (index < 0)
                throw error();
            return new LeafFilter(token, LogicalOperation.values()[LogicalOperation.EQ.ordinal() + index], value(next()));
        }

        Object value(String token) {
            char first = token.charAt(0);
            if (first == '"' || first == '\'')
                return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
            if (token.equals("true") || token.equals("false"))
                return Boolean.valueOf(token);
            if (token.equals("null"))
                return null;
            if (token.matches("-?\\d+"))
                return token.length() < 10 ? (Object) Integer.valueOf(token) : (Object) Long.valueOf(token);
            if (token.matches("-?\\d*\\.\\d+"))
                return Double.valueOf(token);
            if ("()<>!=&|".indexOf(first) >= 0)
                throw error();
            return token;
        }
    }
}
