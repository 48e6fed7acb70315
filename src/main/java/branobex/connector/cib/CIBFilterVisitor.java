/*
 * Walks a filter tree depth first and appends its text form to one builder. Composite nodes
 * recurse through accept back into this visitor, and leaf nodes write the property, the operator
 * and the value. Every node is wrapped in parentheses, so nesting stays unambiguous. Read the text
 * with getStringValue after the root has accepted the visitor; a second filter visited by the same
 * instance is appended after the first.
 */
package branobex.connector.cib;

import java.util.List;

import branobex.object.Filter;
import branobex.object.FilterVisitor;
import branobex.tools.GeneralException;

/**
 * Writes a filter in the query language of the CIB requests (infix words with a space on each side:
 * and, or, not, eq, nq, lt, gt, le, ge, sw, and the postfix pr and em), which
 * AbstractRequestObject.buildFilterFromString translates back into a filter.
 */
public class CIBFilterVisitor implements FilterVisitor {

  /**
   * Shared by every visit of one walk and never cleared.
   */
  private final StringBuilder _builder = new StringBuilder();

  public String getStringValue() {
    return _builder.toString();
  }

  private void composite(String op, List<Filter> children) throws GeneralException {
    _builder.append("(");
    for (int i = 0; i < children.size(); i++) {
      // The separator goes before every child except the first: children a, b and c under and give
      // "(a and b and c)", and no children give "()".
      _builder.append(i > 0 ? " " + op + " " : "");
      children.get(i).accept(this);
    }
    _builder.append(")");
  }

  private void leaf(Filter.LeafFilter filter, String op) {
    _builder.append("(").append(filter.getProperty()).append(" ").append(op).append(" ");
    Object value = filter.getValue();
    if (value instanceof String) {
      // A string value is quoted and its inner quotes get a backslash, so ab"c becomes "ab\"c".
      // Other non-null values are written unquoted, as in (age gt 3). A null value writes nothing,
      // so pr on name gives (name pr ).
      _builder.append("\"").append(((String) value).replace("\"", "\\\"")).append("\"");
    } else if (value != null) {
      _builder.append(value);
    }
    _builder.append(")");
  }

  public void visitAnd(Filter.CompositeFilter filter) throws GeneralException {
    composite("and", filter.getChildren());
  }

  public void visitOr(Filter.CompositeFilter filter) throws GeneralException {
    composite("or", filter.getChildren());
  }

  public void visitNot(Filter.CompositeFilter filter) throws GeneralException {
    _builder.append("( not ");
    // Only the first child is written, as in "( not (a eq 1))". An empty child list throws
    // IndexOutOfBoundsException from get(0).
    filter.getChildren().get(0).accept(this);
    _builder.append(")");
  }

  public void visitEQ(Filter.LeafFilter filter) {
    leaf(filter, "eq");
  }

  public void visitNE(Filter.LeafFilter filter) {
    leaf(filter, "nq");
  }

  public void visitLT(Filter.LeafFilter filter) {
    leaf(filter, "lt");
  }

  public void visitGT(Filter.LeafFilter filter) {
    leaf(filter, "gt");
  }

  public void visitLE(Filter.LeafFilter filter) {
    leaf(filter, "le");
  }

  public void visitGE(Filter.LeafFilter filter) {
    leaf(filter, "ge");
  }

  public void visitStartsWith(Filter.LeafFilter filter) {
    leaf(filter, "sw");
  }

  public void visitNotNull(Filter.LeafFilter filter) {
    leaf(filter, "pr");
  }

  public void visitIsNull(Filter.LeafFilter filter) {
    leaf(filter, "em");
  }
}
