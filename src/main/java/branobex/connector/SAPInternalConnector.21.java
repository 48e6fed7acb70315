/*
 * Lists the SAP user ids to aggregate, either every user from BAPI_USER_GETLIST or only users
 * changed since a stored date and time, and builds one account per id as the iteration proceeds.
 * getObjectIds chooses the id source from _isDeltaAggregation. getNextObject turns each id into a
 * ResourceObject through buildAccountObject. close saves queryInClauseRange to the connector state
 * and writes _aggrDate and _aggrTime back onto the application under "deltaAggregation", where the
 * next delta run reads them as its start point.
 */
package branobex.connector;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPInternalConnector extends AbstractConnector
{
    static Log log;

    /**
     * When true, getAggregationIds applies setLimitsToBapiUserGetList before running
     * BAPI_USER_GETLIST; when false, the call runs without those limits.
     */
    public boolean _enabled;

    /**
     * Picks the id source in getObjectIds, and lets close skip its own getServerDateTime call
     * because the delta path has already made one.
     */
    public boolean _isDeltaAggregation;

    /**
     * The end of the delta window is formed with _aggrTime, and close stores both on the
     * application as the next run's start.
     */
    public String _aggrDate;

    public String _aggrTime;

    /**
     * Only written to the connector state in close, as a string.
     */
    private int queryInClauseRange;

    /**
     * Replaced by a new non-lenient formatter on every validateDate call, so no parse settings
     * carry over between calls.
     */
    private DateFormat dateFormatter;

    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;

    /**
     * Provides access to SAP Users
     * 
     * Note: This only stores the user id and requires you to go to getNextObject
     * to get the details for the user id via the buildAccountObject.
     */
    protected class SAPJCOAccountIterator extends SAPJCOIterator
    {
        public SAPJCOAccountIterator(Schema schema)
        {
            super(schema);
        }

        @Override
        public ResourceObject getNextObject() throws ConnectorException
        {
            ResourceObject ro = null;
            // Assumes getObjectIds returned a non-null iterator with a next element; the empty
            // full-aggregation case returns null.
            String id = _objectNames.next().toString();
            LoggerUtil.setNativeIdentity(id);
            try
            {
                ro = buildAccountObject(_destination, _schema, id, getRuleState(), null);
            }
            catch (Exception e)
            {
                // If the handler returns without throwing, this id yields null instead of an
                // account.
                sapDirectExceptionHandlerService.handleException(e, null,
                        ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }
            return ro;
        }

        @Override
        public Iterator<Object> getObjectIds() throws ConnectorException
        {
            if (_isDeltaAggregation)
            {
                return getDeltaAggregationIds();
            }
            else
            {
                return getAggregationIds();
            }
        }

        private Iterator<Object> getDeltaAggregationIds() throws ConnectorException
        {
            Object attrObject = null;
            String lastAggrDate = null;
            String lastAggrTime = null;
            Map attrMap = null;

            // Only the first list element is read, and only if it is a Map; any other shape leaves
            // the date null, which raises the exception below.
            List attrList = getListAttribute("deltaAggregation");

            if (!Util.isEmpty(attrList)) {
                attrObject = attrList.get(0);
                if (null != attrObject && attrObject instanceof Map) {
                    attrMap = (Map) attrObject;
                    lastAggrDate = Util.getString(attrMap, "lastAggregationDate");
                    lastAggrTime = Util.getString(attrMap, "lastAggregationTime");
                }
                if (log.isDebugEnabled()) {
                    log.debug("last agg date is  " + lastAggrDate + "Last Agg time is " + lastAggrTime);
                }
            }
            if (Util.isNothing(lastAggrDate))
                throw new ConnectorException(" Last aggregation date needs to be set in configuration");
            // A missing time defaults to midnight, so the window starts at the beginning of the
            // stored day.
            if (Util.isNothing(lastAggrTime))
                lastAggrTime = "00:00:00";

            String completeDate = lastAggrDate + " " + lastAggrTime;

            // The check joins date and time as "yyyy-MM-dd HH:mm:ss", so a stored date in any
            // other layout stops the run before any SAP call is made.
            if (!validateDate(completeDate)) {
                throw new ConnectorException("Unparsable date " + completeDate);
            }

            // A HashSet merges users found by both the user and role change queries, so each
            // account is built once; iteration order is unspecified.
            Set userIds = new HashSet();
            buildDeltaData(userIds, lastAggrDate, lastAggrTime);
            buildRoleDeltaData(userIds, lastAggrDate, lastAggrTime);

            return userIds.iterator();
        }

        private boolean validateDate(String completeDate) {
            boolean status = true;
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setLenient(false); // prevent 30th February parsing

            try {
                dateFormatter.parse(completeDate);
            } catch (Exception e) {
                status = false;
                log.error("Parse error for date ", e);
            }
            return status;
        }

        private void buildDeltaData(Set<Object> userIds, String lastAggrDate, String lastAggrTime) throws ConnectorException {
            // Called before _aggrDate and _aggrTime are passed as the end of the window, so the
            // query spans from the stored start up to the server time just read.
            getServerDateTime(_destination);

            JCoFunction userData = getFunction(_destination, "/SAILPOIN/USR_CHANGE_DOC_USERS");
            userData.getImportParameterList().setValue("IV_FDATE", lastAggrDate);
            userData.getImportParameterList().setValue("IV_TDATE", _aggrDate);

            userData.getImportParameterList().setValue("IV_FTIME", lastAggrTime);
            userData.getImportParameterList().setValue("IV_TTIME", _aggrTime);

            // Every change-category flag is passed as "X" and IV_VIEW as "C"; the values are sent
            // as they are and are not interpreted here.
            userData.getImportParameterList().setValue("IV_USER_CRT", "X");
            userData.getImportParameterList().setValue("IV_USER_DEL", "X");
            userData.getImportParameterList().setValue("IV_PASS", "X");
            userData.getImportParameterList().setValue("IV_TYPE", "X");
            userData.getImportParameterList().setValue("IV_ALOCK_S", "X");
            userData.getImportParameterList().setValue("IV_ALOCK_D", "X");
            userData.getImportParameterList().setValue("IV_FLOCK_S", "X");
            userData.getImportParameterList().setValue("IV_FLOCK_D", "X");
            userData.getImportParameterList().setValue("IV_TVAL", "X");
            userData.getImportParameterList().setValue("IV_ACCNT", "X");
            userData.getImportParameterList().setValue("IV_GROUP", "X");
            userData.getImportParameterList().setValue("IV_PROF_ASS", "X");
            userData.getImportParameterList().setValue("IV_PROF_DEL", "X");
            userData.getImportParameterList().setValue("IV_VIEW", "C");
            userData.getImportParameterList().setValue("IV_ARCHIVE", "X");

            executeFunction(_destination, userData);

            Object output = userData.getExportParameterList().getValue("ET_CDRED_OUTPUT");

            // If the export is not a JCoTable, no ids are added and the set keeps what the other
            // query found.
            if (output instanceof JCoTable) {
                JCoTable tab = (JCoTable) output;
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    userIds.add(tab.getString("BNAME"));
                }
            }
            log.debug(" Delta Ids  " + userIds);
        }

        private void buildRoleDeltaData(Set<Object> userIds, String lastAggrDate, String lastAggrTime) throws ConnectorException {
            // Fetched again so the role query uses its own end point, which may differ slightly
            // from the one the user query used.
            getServerDateTime(_destination);

            JCoFunction userData = getFunction(_destination, "/SAILPOIN/USR_CHANGE_DOC_ROLES");
            userData.getImportParameterList().setValue("IV_FDATE", lastAggrDate);
            userData.getImportParameterList().setValue("IV_TDATE", _aggrDate);

            userData.getImportParameterList().setValue("IV_FTIME", lastAggrTime);
            userData.getImportParameterList().setValue("IV_TTIME", _aggrTime);

            // Only the IV_ROLE and IV_ARCHIVE flags are set, so this call reports role assignment
            // changes; the results are merged into the same set via BNAME.
            userData.getImportParameterList().setValue("IV_ROLE", "X");
            userData.getImportParameterList().setValue("IV_ARCHIVE", "X");

            executeFunction(_destination, userData);

            Object output = userData.getExportParameterList().getValue("ET_CDRED_OUTPUT");
            if (output instanceof JCoTable) {
                JCoTable tab = (JCoTable) output;
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    userIds.add(tab.getString("BNAME"));
                }
            }
            log.debug(" Delta Ids for roles " + userIds);
        }

        private Iterator<Object> getAggregationIds() throws ConnectorException
        {
            // Iterating a Stack walks from bottom to top, so ids come out in the same row order as
            // USERLIST.
            Stack userIds = new Stack();

            JCoFunction getUserList = getFunction(_destination, "BAPI_USER_GETLIST");

            logBasisVersion(_destination, getApplication());

            if (_enabled) {
                setLimitsToBapiUserGetList(getUserList, _schema);
            }

            executeFunction(_destination, getUserList);
            JCoTable table = getTable(getUserList, "USERLIST");

            for (int i = 0; i < table.getNumRows(); i++)
            {
                table.setRow(i);
                String uid = table.getString("USERNAME");
                // Rows with a null or empty USERNAME are skipped.
                if (Util.isNotNullOrEmpty(uid))
                {
                    userIds.push(uid);
                }
            }
            if (log.isDebugEnabled())
                log.debug("USERIDS: " + userIds.size() + "[" + Util.listToCsv(new ArrayList(userIds)));

            if (userIds.size() > 0)
            {
                return userIds.iterator();
            }
            else
            {
                // An empty user list returns null rather than an empty iterator, so callers must
                // check for null before iterating.
                return null;
            }
        }

        @Override
        public void close() {
            try {
                // The state is saved before the date is stored, so queryInClauseRange persists
                // even if the later steps fail.
                setConnectorState("queryInClauseRange", String.valueOf(queryInClauseRange));
                saveConnectorState();

                // delta aggregation has already fetched the server date and time
                if (!_isDeltaAggregation) {
                    getServerDateTime(_destination);
                }

                // store the last aggregation date and time on the application
                Application app = getApplication();
                Map attrMap = new HashMap();
                Attributes applicationAttributes = null;
                // After a full run these values come from the getServerDateTime call just above;
                // after a delta run they come from the calls made while building the id set.
                attrMap.put("lastAggregationDate", _aggrDate);
                attrMap.put("lastAggregationTime", _aggrTime);
                app.setAttribute("deltaAggregation", attrMap);

                if (log.isDebugEnabled()) {

                    applicationAttributes = app.getAttributes();
                    if (null != applicationAttributes) {
                        log.debug(" Delta Aggregation Date and Time Details = " + applicationAttributes.getMap().get("deltaAggregation"));
                    }
                }
            }
            catch (Exception e) {
                // Failures are only logged, so a close that goes wrong leaves the previous delta
                // start point in place without raising an error.
                log.error("Exception during close method ", e);
            }
        }
    }

}
