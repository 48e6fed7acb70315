/*
 * Enumerates SAP role or profile ids and turns each into a group resource object through the
 * nested iterator. getObjectIds reads the IsCUASystem attribute and the current object type, which
 * must be set beforehand. For plain systems it calls an RFC for roles or merges single and
 * composite profile ids. For CUA systems it collects ids through the CUA helpers. getNextObject
 * then pulls each id from _objectNames and builds it with buildGroupObject, sending any failure to
 * the exception handler service.
 */
package branobex.connector;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPInternalConnector extends AbstractConnector {
    /**
     * Overwritten from the IsCUASystem attribute on every getObjectIds call and decides between
     * the CUA lookups and the direct RFC lookups.
     */
    public boolean _isCUASystem;
    /**
     * Must be non-null before getObjectIds runs, since equals is called on it; UNKNOWN or ACCOUNT
     * matches no branch and yields no ids.
     */
    private ObjectType _currentObjectType;
    /**
     * Replaced with a fresh empty list each time a group iterator is constructed.
     */
    List<String> roleWithoutAuthorizationList;
    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;

    enum ObjectType {
        UNKNOWN,
        ACCOUNT,
        PROFILE,
        ROLE
    }

    // Iterates over SAP roles or profiles (plain or CUA system) and builds a group object for each id.
    protected class SAPJCOGroupIterator
    extends SAPJCOIterator {
        /**
         * Read once at construction and passed unchanged to every buildGroupObject call.
         */
        private boolean _separatePermissions;

        public SAPJCOGroupIterator(Schema schema) {
            super(schema);
            this._separatePermissions = SAPInternalConnector.this.getBooleanAttribute("separateIndirectPermissions");
            SAPInternalConnector.this.roleWithoutAuthorizationList = new ArrayList<String>();
        }

        public Iterator<Object> getObjectIds() throws ConnectorException {
            // A Stack's iterator walks from the bottom, so ids come out in push order rather than
            // LIFO order.
            Stack<Object> groupIds = new Stack<Object>();
            SAPInternalConnector.this._isCUASystem = SAPInternalConnector.this.getBooleanAttribute("IsCUASystem");
            if (!SAPInternalConnector.this._isCUASystem) {
                if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.ROLE)) {
                    JCoFunction getRoles = SAPInternalConnector.this.getFunction(this._destination, "PRGN_ACTIVITY_GROUPS_LOAD_RFC");
                    getRoles.getImportParameterList().setValue("SELECT_TEXTS", ' ');
                    // The wildcard range parameter is sent unless this attribute is true.
                    boolean disableRangesParameter = SAPInternalConnector.this.getBooleanAttribute("disableRangesParameterForRoles");
                    if (!disableRangesParameter) {
                        getRoles.getImportParameterList().setValue("RANGES_PARAMETER_FOR_SELECT", "*");
                    }
                    SAPInternalConnector.this.executeFunction(this._destination, getRoles);
                    JCoTable table = SAPInternalConnector.this.getTable(getRoles, "ACTIVITY_GROUPS_TEXTS");
                    for (int i = 0; i < table.getNumRows(); ++i) {
                        table.setRow(i);
                        String id = table.getString("AGR_NAME");
                        // Null or empty role names are skipped; duplicates are kept here, unlike
                        // in the set-based branches below.
                        if (!Util.isNotNullOrEmpty(id)) continue;
                        groupIds.push(id);
                    }
                } else if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.PROFILE)) {
                    // The same helper is called twice with the flag flipped: true fetches single
                    // profiles, false fetches composite ones.
                    boolean isSingleProfile = true;
                    List<String> singleProfileIds = SAPInternalConnector.this.getProfileIds(this._destination, isSingleProfile);
                    List<String> compositeProfileIds = SAPInternalConnector.this.getProfileIds(this._destination, !isSingleProfile);
                    // The set merges ids found in both lists, e.g. single [A,B] and composite
                    // [B,C] give {A,B,C} in hash order.
                    HashSet<String> allProfiles = new HashSet<String>();
                    if (!Util.isEmpty(singleProfileIds) && !Util.isEmpty(singleProfileIds)) {
                        allProfiles.addAll(singleProfileIds);
                    }
                    if (!Util.isEmpty(compositeProfileIds) && !Util.isEmpty(compositeProfileIds)) {
                        allProfiles.addAll(compositeProfileIds);
                    }
                    groupIds.addAll(allProfiles);
                }
            } else if (SAPInternalConnector.this._isCUASystem) {
                Set<String> listOfIds = new HashSet<String>();
                if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.ROLE)) {
                    listOfIds.addAll(SAPInternalConnector.this.getCUARoleIds(this._destination));
                } else if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.PROFILE)) {
                    listOfIds.addAll(SAPInternalConnector.this.getCUAProfileIds(this._destination));
                }
                groupIds.addAll(listOfIds);
            }
            // Returns null rather than an empty iterator when no ids were found.
            return !Util.isEmpty(groupIds) ? groupIds.iterator() : null;
        }

        public ResourceObject getNextObject() throws ConnectorException {
            ResourceObject object = null;
            try {
                String id = this._objectNames.next().toString();
                object = SAPInternalConnector.this.buildGroupObject(this._destination, this._schema, id, this._separatePermissions, this.getRuleState());
            }
            catch (Exception e) {
                // If the handler returns instead of throwing, object is still null and null is
                // returned for this id.
                SAPInternalConnector.this.sapDirectExceptionHandlerService.handleException(e, null, ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }
            return object;
        }
    }
}
