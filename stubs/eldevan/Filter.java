// Stand-in for the eldevan host's search filter (eldevan.Filter): either a list of child filters joined by
// a conjunct (AND by default) or a leaf comparison of one property with a value, optionally negated.
package eldevan;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    public enum Conjunct { AND, OR }

    public enum Operator { EQ, GT, GE, LT, LE, NULL, STARTS_WITH, ENDS_WITH, SUBSTRING }

    private Conjunct conjunct;
    private List<Filter> filters;
    private String property;
    private Operator op;
    private Object value;
    private boolean negate;

    public Filter() {
        this(Conjunct.AND);
    }

    public Filter(Conjunct conjunct) {
        this.conjunct = conjunct;
    }

    public Filter(String property, Operator op, Object value, boolean negate) {
        this.property = property;
        this.op = op;
        this.value = value;
        this.negate = negate;
    }

    public void add(String property, Operator op, Object value) {
        add(property, op, value, false);
    }

    public void add(String property, Operator op, Object value, boolean negate) {
        if (filters == null)
            filters = new ArrayList<Filter>();
        filters.add(new Filter(property, op, value, negate));
    }

    public Conjunct getConjunct() {
        return conjunct;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public String getProperty() {
        return property;
    }

    public Operator getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNegate() {
        return negate;
    }

    @Override
    public String toString() {
        if (property != null)
            return (negate ? "NOT " : "") + property + " " + op + (op == Operator.NULL ? "" : " " + value);
        return String.valueOf(filters).replace(", ", " " + conjunct + " ");
    }
}
