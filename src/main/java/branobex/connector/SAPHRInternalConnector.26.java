package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.object.ResourceObject;

public class SAPHRInternalConnector extends SAPInternalConnector {
    
    private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);
    
    private final DateFormat _dateFormatter;

    boolean isNativeIdentityCP = false;
    protected JCoDestination _destination;
    private boolean _isPartitionAggregation;
    private HashMap<String, String> _supervisorCache = new HashMap<String, String>();
    private HashMap<String, String> _supervisorJSONDataCache = new HashMap<String, String>();
    public String _lastAggregationDate;
    public String _aggregationFilterBapi;
    private String _applicationName;
    private Date _serverDate;
    enum ManagerRelationshipModel {SS, OOSP, CUSTOMRULE};
    ManagerRelationshipModel managerRelationshipModel;
    List<String> empIdsWithoutExternalId = new ArrayList<>();
    List<String> cpIdsWithoutExternalId = new ArrayList<>();
    
    // Connector exceptions are handled through ISAPHRExceptionHandlerService
    private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
    /**
     * SAPJCOIterator over the SAP HR accounts
     */
    public class SAPHRIterator extends SAPJCOIterator {
        Set<Object> _employeeIdList;
        List<String> _skippedEmployeeIds;
        StringBuilder _aggregationErrorMessage;
        List<String> activeCentralPersonIds ;
        List<String> inActiveCentralPersonIds;
        List<String> futureCentralPersonIds;
        List<String> skippedCentralPersonIds;

        public Set<String> getPositionForEachOrganization(JCoDestination destination, String organizationId) {

            List positionList = null;
            Set<String> positionSet = null;
            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add(" OTYPE = 'O' ");
                queryOption.add("OBJID = '" + organizationId + "'");
                queryOption.add("SCLAS = 'S'");
                //pick Position which END date is today or later
                queryOption.add(createQueryString("ENDDA >= '", todayDate));
                positionList = querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + organizationId + " are " + positionList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Positions for organization id : " + organizationId + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionList)) {
                positionSet = new HashSet<>();
                positionSet.addAll(positionList);
            }
            return positionSet;
        }

        public Set<String> getAssignedOrganization(JCoDestination destination, String positionId) {
            List orgList = null;
            Set<String> orgSet = null;

            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add(" OTYPE = 'S' ");
                queryOption.add("OBJID = '" + positionId + "'");
                queryOption.add("SCLAS = 'O'");
                if(managerRelationshipModel.equals(ManagerRelationshipModel.OOSP)) {
                    queryOption.add(" RELAT = '012' ");
                }
                queryOption.add(createQueryString("ENDDA >= '", todayDate));
                orgList = querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Organization associate to position id " + positionId + " are " + orgList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Organization for Position id : " + positionId + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(orgList)) {
                orgSet = new HashSet<>();
                orgSet.addAll(orgList);
            }
            return orgSet;
        }

        public Set<String> getAssignedPositions(JCoDestination destination, String id) {

            List positionList = null;
            Set<String> positionSet = null;
            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add("OTYPE = 'P'");
                queryOption.add("OBJID = '" + id + "'");
                queryOption.add("SCLAS = 'S'");
                //pick Position which END date is today or later
                queryOption.add(createQueryString("ENDDA >= '", todayDate));

                positionList = querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to employee id " + id + " are " + positionList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Position for employee id : " + id + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionList)) {
                positionSet = new HashSet<>();
                positionSet.addAll(positionList);
            }
            return positionSet;
        }

        /**
         * This method generates the calculated date from the initial date as
         * provided.
         *
         * @param initialDate initial date in the connector date format, or null for the server date
         * @param offset      offset value in days
         * @param toSubtract  whether to subtract or add
         * @return calculated date
         */
        public String getCalculatedDate(String initialDate, String offset, boolean toSubtract) {

            if (log.isDebugEnabled())
                log.debug("InitialDate = " + initialDate + " offset = " + offset
                        + " toSubtract = " + toSubtract);

            Date date = null;

            try {
                Calendar cal = Calendar.getInstance();
                int iOffset = Util.atoi(offset);
                if (toSubtract)
                    iOffset = -iOffset;
                if (null == initialDate)
                    cal.setTime(_serverDate);
                else {
                    Date dt = _dateFormatter.parse(initialDate);
                    cal.setTime(dt);
                }
                cal.add(Calendar.DATE, iOffset);
                date = cal.getTime();
            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("Exception while getCalculatedDate : " + e);
            }
            return _dateFormatter.format(date);
        }


        /**
         * Get the next object.
         *
         * @return the SAPHR Object
         * @throws ConnectorException If an error occurs getting the next object.
         */
        @Override
        public ResourceObject getNextObject() throws ConnectorException {
            ResourceObject obj = null;
            Employee employeeObject = null;
            String objectName = "";
            try {
                /*
                 * Full aggregation iterates Employee objects and builds the account directly.
                 * Otherwise the account is fetched by its identity, which is taken from the
                 * Employee object when a filter BAPI is used outside partition aggregation.
                 */
                Object currentObj = _objectNames.next();
                if (!_isPartitionAggregation && (!_isDeltaAggregation || !Util.isNotNullOrEmpty(_lastAggregationDate))) {
                    employeeObject = ((Employee) currentObj);
                    if(isNativeIdentityCP){
                        LoggerUtil.setNativeIdentity(employeeObject.getCentralPersonID());
                    }
                    else {
                        LoggerUtil.setNativeIdentity(employeeObject.getEmployeeId());
                    }
                    obj = buildAccountObject(_destination, _schema, employeeObject, getRuleState());
                } else {
                    if (Util.isNotNullOrEmpty(_aggregationFilterBapi) && !_isPartitionAggregation) {
                        employeeObject = ((Employee) currentObj);
                        if (isNativeIdentityCP) {
                            objectName = employeeObject.getCentralPersonID();
                        } else {
                            objectName = employeeObject.getEmployeeId();
                        }
                    } else {
                        objectName = (String) currentObj;
                    }
                    LoggerUtil.setNativeIdentity(objectName);
                    obj = getObject("account", objectName, null, getRuleState());
                }

                if (null == obj) {
                    if (!_isPartitionAggregation && (!_isDeltaAggregation || !Util.isNotNullOrEmpty(_lastAggregationDate))) {
                        if (isNativeIdentityCP) {
                            skippedCentralPersonIds.add(employeeObject.getCentralPersonID());
                        }
                        _skippedEmployeeIds.add(employeeObject.getEmployeeId());
                    } else {
                        if (isNativeIdentityCP) {
                            skippedCentralPersonIds.add(objectName);
                        }
                        else {
                            _skippedEmployeeIds.add(objectName);
                        }
                    }
                }
            } catch (Exception e) {
                saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.ITERATE);                
            }
            return obj;
        }


        /**
         * Returns the next object in the list.
         */
        @Override
        public ResourceObject next() {
            ResourceObject obj = null;
            try {

                // skip entries that yield no object
                while (null == obj && _objectNames.hasNext()) {
                    obj = getNextObject();
                }
            } catch (ConnectorException e) {
                throw new RuntimeException(e);
            }

            return obj;
        }

        /**
         * Close the underlying cursor
         */
        @Override
        public void close() {
            try {
            	 setLastAggregationDate();
                 SAPHRInternalConnector.this.cleanAllBapiHandles();
                LoggerUtil.unsetNativeIdentity();
            } catch (ConnectorException e) {
                throw new RuntimeException("Exception in the clean bapi handles "
                        + e.getMessage() + " for application " + _applicationName);
            }
            generateAuditSummary();
            
            setConnectorState("queryInClauseRange", String.valueOf(getQueryInClauseRange()));
            saveConnectorState();
            
            try {
                if (Util.isNotNullOrEmpty(_aggregationErrorMessage.toString())) {
                    _aggregationErrorMessage.append(". Please check the logs for more details.");
                    throw new RuntimeException(_aggregationErrorMessage.toString());
                }
            } catch (RuntimeException exception) {
                throw exception;
            }
        }

        public void generateAuditSummary() {
            if(log.isDebugEnabled()) {
                if(!Util.isEmpty(empIdsWithoutExternalId)) {
                    log.debug("External person ID not found for employees: " + empIdsWithoutExternalId);
                }
                log.debug("Employee ids Skipped during aggregation of application " + _applicationName + " is: " + _skippedEmployeeIds);
            }
            if (log.isInfoEnabled()) {
                log.info("Employee ids count skipped during aggregation of application " + _applicationName + " is: " + _skippedEmployeeIds.size());
                int aggregationCount = _employeeIdList.size() - _skippedEmployeeIds.size();
                log.info("Final account aggregation count of application " + _applicationName + " is: " + aggregationCount);
            }
            if (isNativeIdentityCP) {
                if (log.isInfoEnabled()) {
                    log.info("Active Central Person ID's count of application " + _applicationName + " is: " + activeCentralPersonIds.size());
                    log.info("InActive Central Person ID's count of application " + _applicationName + " is: " + inActiveCentralPersonIds.size());
                    log.info("Future Central Person ID's count of application " + _applicationName + " is: " + futureCentralPersonIds.size());

                    log.info("Central Person ID's count skipped during aggregation of application " + _applicationName + " is: " + skippedCentralPersonIds.size());
                    int aggregationCount = _employeeIdList.size() - skippedCentralPersonIds.size();
                    log.info("Final account aggregation count of application " + _applicationName + " is: " + aggregationCount);
                }

                if (log.isDebugEnabled()) {
                    if (!Util.isEmpty(cpIdsWithoutExternalId)) {
                        log.debug("External person ID not found for Central Person Ids: " + cpIdsWithoutExternalId);
                    }
                    if (!Util.isEmpty(activeCentralPersonIds)) {
                        log.debug(" ****************** Active Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(activeCentralPersonIds));
                    }
                    if (!Util.isEmpty(inActiveCentralPersonIds)) {
                        log.debug(" ****************** InActive Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(inActiveCentralPersonIds));
                    }
                    if (!Util.isEmpty(futureCentralPersonIds)) {
                        log.debug(" ****************** Future Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(futureCentralPersonIds));
                    }
                    if (!Util.isEmpty(skippedCentralPersonIds)) {
                        log.debug(" ****************** Central Person ID's Skipped during aggregation of application " + _applicationName + " ****************** ");
                        log.debug(printList(skippedCentralPersonIds));
                    }
                }
            }

            if(_supervisorCache != null) {
                _supervisorCache.clear();
                _supervisorCache = null;
            }
            if(_supervisorJSONDataCache != null) {
                _supervisorJSONDataCache.clear();
                _supervisorJSONDataCache = null;
            }
        }

        public <T extends Iterable<String>> String printList(T list) {
            StringBuffer sb = new StringBuffer();
            int limit = 29;
            int count = 0;
            if (list != null) {
                for(String str : list) {
                    if (count <= limit) {
                        count++;
                        sb.append(str).append(", ");
                    } else {
                        sb.setLength(sb.length() - 2);
                        sb.append("...");
                        break;
                    }
                }
            }
            if (count > 0 && count <= limit) {
                sb.setLength(sb.length() - 2);
            }
            return sb.toString();
        }
    }

}
