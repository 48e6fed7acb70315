// Stand-in for the branobex host's filter visitor (the type Filter.accept takes): one callback per
// composite (and, or, not) and per leaf operation of a compiled Filter.
package branobex.object;

import branobex.tools.GeneralException;

public interface FilterVisitor {

    void visitAnd(Filter.CompositeFilter filter) throws GeneralException;

    void visitOr(Filter.CompositeFilter filter) throws GeneralException;

    void visitNot(Filter.CompositeFilter filter) throws GeneralException;

    void visitEQ(Filter.LeafFilter filter) throws GeneralException;

    void visitNE(Filter.LeafFilter filter) throws GeneralException;

    void visitLT(Filter.LeafFilter filter) throws GeneralException;

    void visitGT(Filter.LeafFilter filter) throws GeneralException;

    void visitLE(Filter.LeafFilter filter) throws GeneralException;

    void visitGE(Filter.LeafFilter filter) throws GeneralException;

    void visitStartsWith(Filter.LeafFilter filter) throws GeneralException;

    void visitNotNull(Filter.LeafFilter filter) throws GeneralException;

    void visitIsNull(Filter.LeafFilter filter) throws GeneralException;
}
