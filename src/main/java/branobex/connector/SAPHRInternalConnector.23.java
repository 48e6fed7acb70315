package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;

public class SAPHRInternalConnector extends SAPInternalConnector  {

    private static Log log;
    private final DateFormat _dateFormatter;
    boolean isNativeIdentityCP;

    public String _terminationOffset;
    public String _futureOffset;
    public String _lastAggregationDate;

    private String _applicationName;
    private Date _serverDate;
    private String _dateForRangeTermination;

    /*
     * Identifies what kind of relationship SAP has been configured for.
     */
    ManagerRelationshipModel managerRelationshipModel;

    /*
     * This will keep the status of application where the delta-aggregation has to skip terminated employees.
     */
    public boolean _skipTerminatedEmployeesInDelta;

    private String _personExternalId;

    /************************************************************
     * Iterator over SAP HR records.
     */
    public class SAPHRIterator extends SAPJCOIterator {

        /**
         * Get delta ids
         */
        public List<Object> getDeltaIds(JCoDestination destination) throws Exception {
            final List<Object> userIds = new ArrayList<Object>();
            final List<String> fields = new ArrayList<String>();
            final List<String> queryOptionList1 = new ArrayList<String>();
            final List<String> queryOptionList2 = new ArrayList<String>();
            final List<String> queryOptionList3 = new ArrayList<String>();
            final List<String> queryOptionList4 = new ArrayList<String>();
            Set<String> distinctDeltaIds = new HashSet<String>();
            final List<List<String>> queryOptionLists = new ArrayList<List<String>>();
            final List<String> tableList = new ArrayList<String>();
            List<String> tempSubOrdinates = null;
            List<String> tempUserId  = null;
            List<String> tempUserRehire = null;
            List<String> tempUserPastOffset = null;
            List<String> tempTerminatedUser = new ArrayList<String>();

            tableList.add("PA0000");
            tableList.add("PA0002");
            tableList.add("PA0001");
            tableList.add("PA0105");
            tableList.add("PA0006");

            if (null != getApplication().getSchema("account").getAttributeDefinition(_personExternalId))
                tableList.add("PA0709");

            tableList.add("HRP1001");

            String todayDate = _dateFormatter.format(_serverDate);
            fields.add("PERNR");
            String effectiveDateForDelta = todayDate;
            String lastEffectiveDateForDelta = todayDate;

            if (log.isDebugEnabled()) {
                log.debug("Application " + _applicationName + " has Offset defined = " + _futureOffset);
            }

            if (null != _futureOffset || !_futureOffset.equals("0")) {
                effectiveDateForDelta = getCalculatedDate(null, _futureOffset, false);
                lastEffectiveDateForDelta = getCalculatedDate(_lastAggregationDate, _futureOffset, false);
            }

            if (_terminationOffset.equals("-1")) {
                _skipTerminatedEmployeesInDelta = false;
            }

            /******************************************************************
             * This option will be applied to all tables
             ******************************************************************/
            queryOptionList1.add(createQueryString("AEDTM >= '", _lastAggregationDate));
            queryOptionList1.add(createQueryString("AEDTM <= '", effectiveDateForDelta));
            queryOptionList1.add(createQueryString("BEGDA >= '", _lastAggregationDate));
            queryOptionList1.add(createQueryString("BEGDA <= '", effectiveDateForDelta));

            /******************************************************************
             * Records beginning between the offset-shifted last aggregation
             * date and the effective date.
             *****************************************************************/
            queryOptionList2.add(createQueryString("BEGDA >= '", lastEffectiveDateForDelta));
            queryOptionList2.add(createQueryString("BEGDA <= '", effectiveDateForDelta));

            /******************************************************************
             * Records changed since the last aggregation date that began on or
             * before the last aggregation date, without applying the offset.
             *****************************************************************/
            queryOptionList3.add(createQueryString("AEDTM >= '", _lastAggregationDate));
            queryOptionList3.add(createQueryString("BEGDA <= '", _lastAggregationDate));

            /******************************************************************
             * Records beginning between last aggregation date & server's
             * today date.
             *****************************************************************/
            queryOptionList4.add(createQueryString("BEGDA >= '", _lastAggregationDate));
            queryOptionList4.add(createQueryString("BEGDA <= '", todayDate));

            queryOptionLists.add(queryOptionList1);
            queryOptionLists.add(queryOptionList2);
            queryOptionLists.add(queryOptionList3);
            queryOptionLists.add(queryOptionList4);

            for (String table : tableList) {
                if (table.equals("HRP1001")) {
                    fields.clear();
                    fields.add("SOBID");
                    queryOptionList1.add("SCLAS = 'P'");
                    queryOptionList2.add("SCLAS = 'P'");
                    queryOptionList3.add("SCLAS = 'P'");
                    queryOptionList4.add("SCLAS = 'P'");
                }
                for(List<String> opt : queryOptionLists)  {

                    if (log.isDebugEnabled())
                        log.debug("Application : " + _applicationName + " : " +
                                "In getDeltaIds Applying option ==> " + opt + " on table ==> " +table+ ": to get fields ==> "+fields);

                    try {
                        tempUserId = (List) querySAPTable(destination, table, opt, fields, "DATA", null);

                        if (log.isDebugEnabled())
                            log.debug("UserIds fetched are : " + tempUserId);

                    } catch (ConnectorException ce) {
                        /****************************************************************
                         * A missing authorization on PA0709 is tolerated; any other
                         * error is rethrown.
                         ****************************************************************/
                        if (ce.getMessage().contains("NOT_AUTHORIZED") && table.equals("PA0709")) {
                            if (log.isWarnEnabled())
                                log.warn("InsufficientPermissionException while populating delta for person external Id attribute. ");
                        }else
                            throw ce;
                    }

                    if (!Util.isEmpty(tempUserId)) {
                        distinctDeltaIds.addAll(tempUserId);
                        if (table.equals("HRP1001")) {
                            List<String> subordinateIds = null;
                            /*
                             * Collect tempSubOrdinates based on relationship
                             */
                            switch (managerRelationshipModel) {
                                case SS:
                                    for (String id : tempUserId) {
                                        tempSubOrdinates = getListOfSubOrdinatesSSPModel(destination, id);
                                        if (Util.isEmpty(subordinateIds))
                                            subordinateIds = tempSubOrdinates;
                                        else if (!Util.isEmpty(tempSubOrdinates))
                                            subordinateIds.addAll(tempSubOrdinates);
                                    }
                                    break;

                                case OOSP:
                                    //For OOSP model, SOBID contains the user id
                                    for (String id : tempUserId) {
                                        tempSubOrdinates = getListOfSubordinatesOOSPPModel(destination, id);
                                        if (Util.isEmpty(subordinateIds))
                                            subordinateIds = tempSubOrdinates;
                                        else if (!Util.isEmpty(tempSubOrdinates))
                                            subordinateIds.addAll(tempSubOrdinates);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            /*
                             * Add subordinate list to distinctDeltaIds
                             */
                            if (!Util.isEmpty(subordinateIds))
                                distinctDeltaIds.addAll(subordinateIds);
                        }
                    }
                }
            }

            if (log.isDebugEnabled())
                log.debug("UserIds fetched in delta aggregation without termination offset are : " + distinctDeltaIds);


            //Remove terminated and rehired users from application level if flag for skipping terminated users is set to true
            if(_skipTerminatedEmployeesInDelta) {
                final List<String> queryOptionList5 = new ArrayList<String>();
                queryOptionList5.add("STAT2 IN ('0', '1', '2')");

                if (Util.isNotNullOrEmpty(_dateForRangeTermination))
                    queryOptionList5.add(createQueryString("BEGDA < '", _dateForRangeTermination ));

                final List<String> fields1 = new ArrayList<String>();
                fields1.add("PERNR");

                List<String> terminatedUserList = prepareQueryInClauseCondition(distinctDeltaIds, "PERNR");

                for (String terminatedUser : terminatedUserList) {
                    if (Util.isNotNullOrEmpty(terminatedUser)) {
                        queryOptionList5.add(terminatedUser);
                        if (log.isDebugEnabled())
                            log.debug("options list for employeeids " + terminatedUser + " is - " + queryOptionList5);
                        List<String> userActionInfoDetailsResult = (List) querySAPTable(destination, "PA0000", queryOptionList5, fields1, "DATA", null);
                        if (!Util.isEmpty(userActionInfoDetailsResult))
                            tempTerminatedUser.addAll(userActionInfoDetailsResult);

                        queryOptionList5.remove(terminatedUser);
                    }
                }


                final List<String> queryOptionList7 = new ArrayList<String>();

                queryOptionList7.add(createQueryString("AEDTM >= '", _lastAggregationDate));
                queryOptionList7.add(createQueryString("AEDTM <= '", effectiveDateForDelta));
                queryOptionList7.add(createQueryString("BEGDA >= '", _lastAggregationDate));
                queryOptionList7.add(createQueryString("BEGDA <= '", effectiveDateForDelta));
                queryOptionList7.add(createQueryString("STAT2 = '", "3"));

                if (log.isDebugEnabled())
                    log.debug("Applying options list for  rehire is - " + queryOptionList7);

                tempUserRehire = (List) querySAPTable(destination, "PA0000", queryOptionList7, fields1, "DATA", null);

                //Now, remove  rehire users from list of terminated users
                if (!Util.isEmpty(tempTerminatedUser) && !Util.isEmpty(tempUserRehire))
                    tempTerminatedUser.removeAll(tempUserRehire);

                //Now, remove terminated users list from actual deltaIds list (distinctDeltaIds)
                if (!Util.isEmpty(distinctDeltaIds) && !Util.isEmpty(tempTerminatedUser))
                    distinctDeltaIds.removeAll(tempTerminatedUser);
            }

            if (log.isInfoEnabled())
                log.info("UserIds fetched in delta aggregation are " + distinctDeltaIds);

            if (isNativeIdentityCP(getApplication().getSchema("account")) && !Util.isEmpty(distinctDeltaIds)) {
                distinctDeltaIds = getCPIdsfromPersonnelIds(distinctDeltaIds, destination);
                if (log.isInfoEnabled())
                    log.info("Central Person Ids fetched in delta aggregation are " + distinctDeltaIds);
            }

            if (!Util.isEmpty(distinctDeltaIds))
                userIds.addAll(distinctDeltaIds);

            return userIds;
        }
    }
}
