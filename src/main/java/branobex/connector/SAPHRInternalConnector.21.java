package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;

import branobex.connector.sap.BAPIProcessor;

public class SAPHRInternalConnector extends SAPInternalConnector {
    private static Log log;

    private final DateFormat _dateFormatter;

    private final DateFormat _serverDateFormatter;

    boolean isNativeIdentityCP;

    protected JCoDestination _destination;

    public String _terminationOffset;

    public String _futureOffset;

    private BAPIProcessor _bapiProcessorObject;

    private List<String> _mandatoryListForFilterBAPI;

    private Date _serverDate;

    public boolean _isGetPartitionIds;

    public JCoFunction _read_table;

    enum EmploymentStatus{
        ACTIVE("3"),
        INACTIVE("1"),
        WITHDRAWN("0"),
        RETIREE("2"),
        FUTURE("3");

        public String stat2Code;

        EmploymentStatus(String _stat2){
            stat2Code = _stat2;
        }

        public String toString() {
            return String.valueOf(stat2Code);
        }
    }

    public class SAPHRIterator extends branobex.connector.SAPInternalConnector.SAPJCOIterator {
        List<String> _employeeIds;

        String _aggregationMode;

        private void populateOptionMapForCPWIthSPBAPI(EmploymentStatus status,
                StringBuffer listQuery, List<List<String>> queryFieldValues,
                StringBuffer queryField) throws ConnectorException {
            try {
                String todayDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDate);
                switch (status) {
                case ACTIVE:
                    listQuery.append("?? eq && and ?? le && and ?? ge &&");
                    queryField.append("STAT2/BEGDA/ENDDA");
                    queryFieldValues.add(Collections.singletonList(status.toString().trim()));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                case INACTIVE:
                case WITHDRAWN:
                case RETIREE:
                    String statusInStr = null;
                    List<String> statusIn = new ArrayList<String>();
                    statusIn.add(EmploymentStatus.INACTIVE.toString());
                    statusIn.add(EmploymentStatus.RETIREE.toString());
                    statusIn.add(EmploymentStatus.WITHDRAWN.toString());
                    statusInStr = String.join(",", statusIn); // 1,2,0
                    statusInStr = statusInStr+",";
                    listQuery.append("?? IN && and ?? le && and ?? ge &&");
                    queryField.append("STAT2/BEGDA/ENDDA");
                    queryFieldValues.add(Collections.singletonList(statusInStr));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                case FUTURE:
                    listQuery.append("?? eq && and ?? gt &&");
                    queryField.append("STAT2/BEGDA");
                    queryFieldValues.add(Collections.singletonList(status.toString().trim()));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                default:
                    throw new ConnectorException("Invalid Employment Status " + status);
                }
            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("Exception while generating option " + e);
                throw new ConnectorException("Exception in the aggregation of " + status.name() + " employees " + e.getMessage());
            }
        }

        public List<Object> populateFilteredPersonIds(EmploymentStatus status) throws ConnectorException {
            Map paramMap = new HashMap<String, Object>();
            List employeeList = new ArrayList<Object>();
            try {
                paramMap.put("mandatoryInputParams_AGGREGATION_MODE", _aggregationMode);
                paramMap.put("mandatoryInputParams_EMPLOYEE_STATUS", status.name());
                paramMap.put("mandatoryInputParams_INACTIVE_OFFSET", SAPHRInternalConnector.this._terminationOffset);
                if (Util.isNotNullOrEmpty(SAPHRInternalConnector.this._futureOffset))
                    paramMap.put("mandatoryInputParams_FUTURE_HIRE_OFFSET", SAPHRInternalConnector.this._futureOffset);
                else
                    paramMap.put("mandatoryInputParams_FUTURE_HIRE_OFFSET", "-1");
                if (SAPHRInternalConnector.this.getAttribute("aggregateFilterBAPI") != null)
                    paramMap.put("metadata_bapiName", SAPHRInternalConnector.this.getAttribute("aggregateFilterBAPI"));
                paramMap.put("metadata_destination", _destination);
                paramMap.put("metadata_structureName", "AGGREGATION_FILTER");
                paramMap.put("metadata_tableName", "AGGREGATION_FILTERED_LIST");
                if (SAPHRInternalConnector.this.getAttribute("customParameterForAggregationFilterBAPI") != null)
                    paramMap.put("additionalInputParams_BAPIAdditionalAttributes", SAPHRInternalConnector.this.getAttribute("customParameterForAggregationFilterBAPI"));
                SAPHRInternalConnector.this._bapiProcessorObject.createInputForBAPI(paramMap);
                JCoTable outputTable = SAPHRInternalConnector.this._bapiProcessorObject.executeBAPI(SAPHRInternalConnector.this._mandatoryListForFilterBAPI);
                employeeList = readDataFromTable(outputTable, status);
            } catch (ConnectorException e) {
                if (status.name().equalsIgnoreCase("ACTIVE") )
                {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);
                    throw e;
                }
                else {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);
                }
            } catch (Exception e) {
                if (status.name().equalsIgnoreCase("ACTIVE"))
                    generateCustomException(status, e);
                else {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);

                }
            }
            return employeeList;
        }

        private void generateCustomException(EmploymentStatus status, Exception e) throws ConnectorException {
            String isOutputParamError = "";
            List<String> outParams = Arrays.asList(new String[] { "PERNR", "BEGDA", "ENDDA", "STAT2" });
            for (String paramName : outParams)  {
                if (e.getMessage().contains(paramName)) {
                    isOutputParamError = paramName;
                    break;
                }
            } 
            if (status.name().equalsIgnoreCase("ACTIVE")) {
                if (e.getMessage().contains("cannot be used for 'remote' calls")) {
                    throw new ConnectorException(e);
                } else if (Util.isNotNullOrEmpty(isOutputParamError)) {
                    ConnectorException ce = new ConnectorException(e, "SP102625");
                    ce.setPossibleSuggestion("aggregate_saphr_op_param_exception_suggestion", new Object[0]);
                    ce.setDetailedError(e.getMessage(), new Object[0]);
                    throw ce;
                } else {
                    log.error("Aggregation failed for status:" + status.name() + 
                            " with following exception " + e);
                    ConnectorException ce = new ConnectorException(e, "SP102626");
                    ce.setPossibleSuggestion("aggregate_saphr_op_param_exception_suggestion", new Object[0]);
                    ce.setDetailedError("aggregate_saphr_filterbapi_activefetchfail_exception_error", new Object[] { status.name(), e.getMessage() });
                    throw ce;
                } 
            } else {
                log.error("Aggregation failed for status:" + status.name() + 
                        " with following exception " + e);
            } 
        }

        public List<Object> readDataFromTable(JCoTable table, EmploymentStatus status) throws ConnectorException {
            int rows;
            List<Object> employeeList = new ArrayList<Object>();
            if (null != table && !table.isEmpty()) {
                rows = table.getNumRows();
                if (SAPHRInternalConnector.log.isDebugEnabled())
                    SAPHRInternalConnector.log.debug(
                            "Number of  " + status.name() + " accounts fetched from BAPI :" + rows);
                for (int i = 0; i < rows; i++) {
                    table.setRow(i);
                    String pernum = table.getString("PERNR");
                    String startDate = table.getString("BEGDA");
                    String endDate = table.getString("ENDDA");
                    String stat2 = table.getString("STAT2");
                    String parsedStartDate = "";
                    String parsedEndDate = "";
                    boolean isParseError = false;
                    if (!this._employeeIds.contains(pernum)) {
                        try {
                            parsedStartDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDateFormatter.parse(startDate));
                            parsedEndDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDateFormatter.parse(endDate));
                        } catch (ParseException pe) {
                            isParseError = true;
                            if (SAPHRInternalConnector.log.isWarnEnabled())
                                SAPHRInternalConnector.log.warn(
                                        "The date returned from BAPI is in incorrect format " + pe);
                        } 
                        if (isParseError) {
                            employeeList.add(convertStringToEmployee(pernum, status, startDate, endDate, stat2));
                        } else {
                            employeeList.add(convertStringToEmployee(pernum, status, parsedStartDate, parsedEndDate, stat2));
                        } 
                        this._employeeIds.add(pernum);
                    } else if (SAPHRInternalConnector.log.isWarnEnabled()) {
                        SAPHRInternalConnector.log.warn(
                                "Skipping " + pernum + " for status " + status.name() + " as it is already processed.");
                    } 
                } 
            } 
            if (null != table)
                table.clear();
            return !Util.isEmpty(employeeList) ? employeeList : null;
        }

        public List<Object> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, EmploymentStatus status, String delimiter) throws ConnectorException, ParseException {
            StopWatch sw = null;
            JCoTable optionsTable;
            SAPHRInternalConnector.this._read_table.getImportParameterList().setValue("QUERY_TABLE", tableName);
            if (Util.isNotNullOrEmpty(delimiter))
                SAPHRInternalConnector.this._read_table.getImportParameterList().setValue("DELIMITER", delimiter);
            if (!Util.isEmpty(conditions)) {
                optionsTable = null;
                optionsTable = SAPHRInternalConnector.this.getTable(SAPHRInternalConnector.this._read_table, "OPTIONS");
                optionsTable.clear();
                int conditionCount = conditions.size();
                for (int i = 0; i < conditionCount; i++) {
                    StringBuilder fqQuery = new StringBuilder();
                    String query = conditions.get(i);
                    optionsTable.appendRow();
                    if (i > 0) {
                        fqQuery.append(" AND ");
                        fqQuery.append(query);
                    } else {
                        fqQuery.append(query);
                    } 
                    if (Util.isNotNullOrEmpty(fqQuery.toString()))
                        optionsTable.setValue("TEXT", fqQuery.toString());
                } 
            } 
            if (!Util.isEmpty(fields)) {
                JCoTable fieldsTable = SAPHRInternalConnector.this.getTable(SAPHRInternalConnector.this._read_table, "FIELDS");
                fieldsTable.clear();
                for (String field : fields) {
                    fieldsTable.appendRow();
                    fieldsTable.setValue("FIELDNAME", field);
                } 
            } 
            if (SAPHRInternalConnector.log.isDebugEnabled())
            {
                sw = new StopWatch();
                sw.start();
            }
            SAPHRInternalConnector.this.executeFunction(destination, SAPHRInternalConnector.this._read_table);
            if (SAPHRInternalConnector.log.isDebugEnabled())
            {
                sw.stop();
                SAPHRInternalConnector.log.debug("Time taken to execute BAPI "
                        + SAPHRInternalConnector.this._read_table.getName() + " is " + sw.getTime()
                        + " MiliSeconds");
            }
            List results = getColumnValues(SAPHRInternalConnector.this._read_table, resultName, "WA", status);
            return !Util.isEmpty(results) ? results : null;
        }

        public List<Object> getColumnValues(JCoFunction function, String tableKey, String rowKey, EmploymentStatus status)  throws ConnectorException, ParseException {
            List<Object> columnValues = new ArrayList<Object>();
            Map fieldsMap = new HashMap<String, Object>();
            JCoTable ags;
            if (SAPHRInternalConnector.this.getIsSAPUpgradedFlag()) {
                if (SAPHRInternalConnector.log.isDebugEnabled())
                    SAPHRInternalConnector.log.debug("IsSAPUpgradedFlag flag value is " + SAPHRInternalConnector.this.getIsSAPUpgradedFlag());
                ags = function.getExportParameterList().getTable("ET_DATA");
                rowKey = "LINE";
            }
            else {
                ags = SAPHRInternalConnector.this.getTable(function, tableKey);
            } 
            if (ags == null) {
                if (SAPHRInternalConnector.log.isInfoEnabled())
                {
                    SAPHRInternalConnector.log.info(status.name() + " employee aggregation failed for application " + 
                            SAPHRInternalConnector.this.getApplication().getName() + "Unable to find table[" + tableKey + "]");
                }
                throw new ConnectorException(status.name() + " employee aggregation failed for application " + 
                        SAPHRInternalConnector.this.getApplication().getName() + "Unable to find table[" + tableKey + "]");
            } 
            JCoTable fieldTable = SAPHRInternalConnector.this.getTable(function, "FIELDS");
            int rowCount = fieldTable.getNumRows();
            for (int i = 0; i < rowCount; i++) {
                fieldTable.setRow(i);
                fieldsMap.put(fieldTable.getString("FIELDNAME"), Integer.valueOf(i));
            } 
            int rows = ags.getNumRows();
            int i;

            for (i = 0; i < rows; i++) {
                ags.setRow(i);
                String employeeDetails = Util.getString(ags.getString(rowKey));
                employeeDetails : if (Util.isNotNullOrEmpty(employeeDetails)) {
                    String[] employeeRecordArray = employeeDetails.split("#");
                    String actionStart = null;
                    String actionEnd = null;
                    String stat2 = null;
                    int empRecLength = employeeRecordArray.length;
                    String employeeID = employeeRecordArray[((Integer)fieldsMap.get("PERNR")).intValue()];
                    if (empRecLength > 1) {
                        actionStart = employeeRecordArray[((Integer)fieldsMap.get("BEGDA")).intValue()];
                        actionEnd = employeeRecordArray[((Integer)fieldsMap.get("ENDDA")).intValue()];
                    } 
                    if (null == status && empRecLength == 4) {
                        stat2 = employeeRecordArray[((Integer)fieldsMap.get("STAT2")).intValue()];
                    } 
                    if (this._employeeIds.contains(employeeID) && !SAPHRInternalConnector.this.isNativeIdentityCP)
                        break employeeDetails; 
                    if (SAPHRInternalConnector.this._isGetPartitionIds && !SAPHRInternalConnector.this.isNativeIdentityCP) {
                        if (SAPHRInternalConnector.log.isTraceEnabled())
                            SAPHRInternalConnector.log.trace(employeeID);
                        this._employeeIds.add(employeeID);
                        break employeeDetails;
                    } 
                    columnValues.add(convertStringToEmployee(employeeID, status, actionStart, actionEnd, stat2));
                    Date startDate = null;
                    if (Util.isNullOrEmpty(actionStart) || 
                            !(startDate = SAPHRInternalConnector.this._dateFormatter.parse(actionStart)).after(SAPHRInternalConnector.this._serverDate) || null != status)
                        this._employeeIds.add(employeeID); 
                    else
                        // without a status, reading stops at the first record starting after the server date
                        break;
                } 
            } 
            ags.clear();
            return !Util.isEmpty(columnValues) ? columnValues : null;
        }
    }
}
