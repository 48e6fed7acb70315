package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class SAPHRInternalConnector extends SAPInternalConnector {
    private static Log log;
    private final DateFormat _dateFormatter;
    private final DateFormat _serverDateFormatter;
    boolean isNativeIdentityCP;
    protected JCoDestination _destination;
    private boolean _isPartitionAggregation;
    private boolean _isSingleGet;
    private String _applicationName;
    private Date _serverDate;
    private String _dateForAggregationBapi;
    public Date _intervalLow;
    public Date _intervalHigh;
    private int emplCount;
    private Map<String, String> COMMUNICATION_MAP;
    private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
    private SAPHRServiceProvider saphrServiceProvider;

    private String lookupSupervisorWithSPBAPI(JCoDestination destination, String id, String position) throws ConnectorException {
        String supervisorId = null;

        try {
            String currentDate = this.getTodaysDateFormatted();
            List<String> supervisorPositions = this.saphrServiceProvider.getSupervisorPositions(position, currentDate, destination);
            if (!Util.isEmpty(supervisorPositions)) {
                if (Util.size(supervisorPositions) > 0) {
                    String supervisorPosition = this.getOneValue(supervisorPositions, "supervisorPosition", id);
                    if (Util.isNotNullOrEmpty(supervisorPosition)) {
                        log.debug("SupervisorPosition resolved[" + supervisorPosition + "]");
                        List<String> supervisorIdList = this.saphrServiceProvider.getSupervisorIds(supervisorPosition, currentDate, destination);
                        if (!Util.isEmpty(supervisorIdList)) {
                            List<String> supervisorIds = this.populateFutureDataManagerForSSModel(supervisorIdList, null);
                            supervisorId = this.getOneValue(supervisorIds, "supervisor", supervisorPosition);
                            if (!Util.isEmpty(supervisorId)) {
                                log.debug("SupervisorId resolved[" + supervisorId + "] for [" + id + "].");
                            } else {
                                log.warn("SupervisorId NOT resolved[" + supervisorPosition + "] for [" + id + "].");
                            }
                        } else {
                            log.warn("Supervisor is not associated with the position id " + supervisorPosition);
                        }
                    } else {
                        log.warn("SupervisorPosition(2) NOT resolved[" + supervisorPosition + "] for [" + id + "].");
                    }
                } else {
                    log.warn("SupervisorPosition(1) NOT resolved for employee [" + id + "] and position[" + position + "]");
                }
            } else {
                log.warn("Supervisor Positions List is null for id " + id);
            }
        } catch (Exception e) {
            log.error("Getting exception while populating future data manager : " + e);
            throw new ConnectorException("Getting exception while populating future data manager : " + e);
        }

        return supervisorId;
    }

    private void executeFunction(JCoDestination dest, JCoFunction function, List<String> allowError) throws ConnectorException {
        try {
            function.execute(dest);
            JCoStructure returnStructure = this.getStructure(function, "RETURN", false);
            if (returnStructure != null) {
                String msg = returnStructure.getString("MESSAGE");
                String type = returnStructure.getString("TYPE");
                if (this.isErrorType(type)) {
                    String error = returnStructure.getString("NUMBER");
                    if (allowError == null || !allowError.contains(error)) {
                        throw new ConnectorException("Exception executing function[" + function.getName() + "] Msg [" + msg + "]");
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Skipping error code [" + error + "] for function[" + function.getName() + "]");
                    }
                } else if (Util.getString(msg) != null && type.equals("W") && log.isWarnEnabled()) {
                    log.warn("Warning from SAP while executing function [" + function.getName() + "]" + msg);
                }
            }

        } catch (JCoException e) {
            throw new ConnectorException(e);
        }
    }

    private void initializeServerDate(JCoDestination destination) throws ConnectorException {
        try {
            JCoFunction getDetail = this.getFunction(destination, "MSS_GET_SY_DATE_TIME");
            if (null != getDetail) {
                this.executeFunction(destination, getDetail);
                this._serverDate = (Date)getDetail.getExportParameterList().getValue("SAPDATE");
                Object time = getDetail.getExportParameterList().getValue("SAPTIME");
                Date tempDate = (Date)time;
                this._serverDate.setHours(tempDate.getHours());
                this._serverDate.setMinutes(tempDate.getMinutes());
                this._serverDate.setSeconds(tempDate.getSeconds());
                this._dateForAggregationBapi = this._serverDateFormatter.format(this._serverDate);
                if (log.isDebugEnabled()) {
                    log.debug("Server's current Date is : " + this._dateForAggregationBapi);
                }
            }

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("Error occurred while fetching Server's Date", e);
            }

            throw new ConnectorException("Error occurred while fetching Server's Date " + e.getLocalizedMessage(), e);
        }
    }

    private void getLowInterval(JCoDestination destination) throws ConnectorException {
        String intervalLowStr = this.getStringAttribute("intervalStartDate");
        if (intervalLowStr != null) {
            try {
                this._intervalLow = Util.stringToDate(intervalLowStr);
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Unable to parse TIMEINTERVALLOW. Defaulting to current Date." + intervalLowStr, e);
                }

                this._intervalLow = new Date();
            }
        } else {
            this._intervalLow = this._serverDate;
        }

        if (log.isDebugEnabled()) {
            log.debug("Low interval is set to " + this._intervalLow + " for application " + this._applicationName);
        }

    }

    private void getHighInterval(JCoDestination destination) throws ConnectorException {
        String intervalHighStr = this.getStringAttribute("intervalEndDate");
        if (intervalHighStr != null) {
            try {
                this._intervalHigh = Util.stringToDate(intervalHighStr);
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Unable to parse TIMEINTERVAHIGH. Defaulting to current Date." + intervalHighStr, e);
                }

                this._intervalHigh = new Date();
            }
        } else {
            this._intervalHigh = this._serverDate;
        }

        if (log.isDebugEnabled()) {
            log.debug("High interval is set to " + this._intervalHigh + " for application " + this._applicationName);
        }

    }

    private String getTodaysDateFormatted() {
        String todaysDate = this._dateFormatter.format(new Date());
        return todaysDate;
    }

    private String getOneValue(List<String> listOfValues, String type, String id) {
        String val = null;
        if (!Util.isEmpty(listOfValues)) {
            // Drop duplicates before picking the first value
            if (listOfValues.size() > 1) {
                ArrayList<String> newList = new ArrayList<>();
                Iterator<String> iterator = listOfValues.iterator();

                while(iterator.hasNext()) {
                    String v = iterator.next();
                    if (!newList.contains(v)) {
                        newList.add(v);
                    }
                }

                listOfValues = newList;
            }

            if (listOfValues.size() > 0) {
                val = (String)listOfValues.get(0);
            }

            if (listOfValues.size() > 1 && log.isWarnEnabled()) {
                log.warn("More than one value returned for[" + type + "] (" + Util.listToCsv(listOfValues) + ") while processing id[" + id + "]");
            }

            if (listOfValues.isEmpty() && log.isWarnEnabled()) {
                log.warn("[" + type + "] not returned for[" + id + "]");
            }
        } else if (log.isWarnEnabled()) {
            log.warn("[" + type + "] not returned for[" + id + "] was null");
        }

        return val;
    }

    private void executeAndComputeTime(JCoDestination dest, JCoFunction function, Boolean isDirectAPICall, List<String> allowError) throws ConnectorException, JCoException {
        StopWatch sw = null;
        if (log.isDebugEnabled()) {
            sw = new StopWatch();
            sw.start();
        }

        if (isDirectAPICall) {
            function.execute(dest);
        } else {
            this.executeFunction(dest, function, allowError);
        }

        if (log.isDebugEnabled()) {
            sw.stop();
            if (this.emplCount == 1) {
                log.debug("Time taken to execute BAPI " + function.getName() + " is " + sw.getTime() + " MilliSeconds");
            }
        }

    }

    private void updateCommunicationMap() {
        Map<String, String> commConfigMap = (Map)this.getAttribute("commConfig");
        if (commConfigMap != null) {
            Iterator iterator = commConfigMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, String> entry = (Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if (Util.isNotNullOrEmpty(value) && this.COMMUNICATION_MAP.containsKey(key)) {
                    this.COMMUNICATION_MAP.put(key, value);
                }
            }
        }

    }

    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options, Map<String, Object> state) throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
        ResourceObject object = null;
        Schema schema = null;
        this.setisSAPUpgradedFeatureFlagValue();

        try {
            schema = this.getSchema(objectType);
        } catch (Exception e) {
            if (null == schema) {
                throw new SchemaNotDefinedException("Schema not found in getObject");
            }
        }

        try {
            this.upgrade();
            this.isNativeIdentityCP = this.isNativeIdentityCP(schema);
            if (!Util.isNotNullOrEmpty(identity)) {
                if (log.isErrorEnabled()) {
                    log.error("Id : " + identity + " not found in getObject");
                }

                if (this._isSingleGet) {
                    throw new ObjectNotFoundException(identity);
                }
            } else {
                if (null == this._destination) {
                    this._destination = this.connect();
                    this.initializeAllAttributes(this._destination);
                    this.initializeManagerRelationshipModel(schema);
                }

                if (this.isAccount(schema)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Getting details for employee " + identity);
                    }

                    if (!this._isSingleGet && !this._isDeltaAggregation && !this._isPartitionAggregation) {
                        this._isSingleGet = true;
                    }

                    object = this.getObjectBasedOnNativeIdentity(identity, schema, state);
                }
            }
        } catch (ObjectNotFoundException e) {
            throw new ObjectNotFoundException((new Message("getObject_saphr_error", new Object[]{identity})).getLocalizedMessage());
        } catch (Exception e) {
            this.saphrExceptionHandlerService.handleException(e, (String)null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);
        }

        return object;
    }

    private boolean getImprovedCPRelationFlag() {
        boolean improvedCPRelation = this.getBooleanAttribute("improvedCPRelation");
        if (!improvedCPRelation && Util.isIdentityNow()) {
            improvedCPRelation = Util.otob(this.getFeatureFlagValue("CON_SAPHR_IMPROVED_CP_RELATION", false));
        }

        log.warn("CON_SAPHR_IMPROVED_CP_RELATION Flag is : " + improvedCPRelation);
        return improvedCPRelation;
    }

    public JCoFunction initializeParamsCPRelation(JCoDestination dest, String tableName, List<String> conditionValues, List<String> conditions, Collection<String> fieldsToFetch, String delimiter, String Option) throws ConnectorException {
        JCoFunction readTableFce = this.getFunction(dest, "RFC_READ_TABLE");

        try {
            readTableFce.getImportParameterList().setValue("QUERY_TABLE", tableName);
            if (Util.isNotNullOrEmpty(delimiter)) {
                readTableFce.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(fieldsToFetch)) {
                JCoTable fieldsTable = readTableFce.getTableParameterList().getTable("FIELDS");
                Iterator<String> iterator = fieldsToFetch.iterator();

                while(iterator.hasNext()) {
                    String field = iterator.next();
                    fieldsTable.appendRow();
                    fieldsTable.setValue("FIELDNAME", field);
                }
            }

            if (!Util.isEmpty(conditionValues)) {
                JCoTable optionsTable = readTableFce.getTableParameterList().getTable("OPTIONS");
                String fieldName = null;
                StringBuilder builder = new StringBuilder();
                int i;
                String query;
                if (!Util.isEmpty(conditions)) {
                    for(i = 0; i < conditions.size(); ++i) {
                        query = (String)conditions.get(i);
                        optionsTable.appendRow();
                        String fqQuery = null;
                        if (i > 0) {
                            fqQuery = " AND " + query;
                        } else {
                            fqQuery = query;
                        }

                        optionsTable.setValue("TEXT", fqQuery);
                    }
                }

                // Build the IN clause, writing an OPTIONS row after every four values
                int noOfCondition = 0;

                for(i = 0; i < conditionValues.size(); ++i) {
                    ++noOfCondition;
                    if (i > 0) {
                        builder.append("," + (String)conditionValues.get(i));
                        if (i == conditionValues.size() - 1) {
                            builder.append(")");
                        }

                        if (noOfCondition == 4) {
                            optionsTable.appendRow();
                            optionsTable.setValue("TEXT", builder.toString());
                            noOfCondition = 0;
                            builder = new StringBuilder();
                        }
                    } else {
                        fieldName = " AND " + Option + " IN (" + (String)conditionValues.get(i);
                        builder.append(fieldName);
                        if (conditionValues.size() == 1) {
                            builder.append(")");
                        }
                    }
                }

                if (Util.isNotNullOrEmpty(builder.toString())) {
                    optionsTable.appendRow();
                    optionsTable.setValue("TEXT", builder.toString());
                }
            }
        } catch (Exception e) {
            throw new ConnectorException("Error while creating OPTIONS for  SAP_QUERY_TABLE_NAME:" + tableName + " : " + e.getMessage(), e);
        }

        return readTableFce;
    }
}
