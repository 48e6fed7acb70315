package branobex.connector;

import connector.common.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sap.BAPIProcessor;
import branobex.object.Schema;

/**
 * @Description : This class handles core issues of SAPHRConnector class
 *
 */
@SuppressWarnings("rawtypes" )
public class SAPHRInternalConnector extends SAPInternalConnector {

    /* Initializing the log object */
    private static Log log = LogFactory.getLog(SAPHRInternalConnector.class );
    boolean isNativeIdentityCP = false;

    public String _terminationOffset;
    public boolean _includeTerminate;
    public String _futureOffset;
    public String _infotype0000;
    public String _lastAggregationDate;
    public String _aggregationFilterBapi;
    public String _additionalAttrBAPI;
    private BAPIProcessor _bapiProcessorObject;
    private List<String> _mandatoryListForFilterBAPI;
    private List<String> _mandatoryListForAddAttrBAPI;
    private List<String> _listOfExceptionsToIgnore;
    private String _clientNumber;
    private boolean _isdisablePersData = false;
    private boolean _isdisableOrgData = false;
    private boolean isOrgDataFromTable = false;
    private boolean _isdisableCommData = false;
    private boolean _isdisableAddrsData = false;
    private boolean _isdisableCmpnyData = false;
    public boolean _skipTerminatedEmployeesInDelta = false;
    public Set<String> _errorSet;
    public String _sapHRManagerRule;
    private boolean _oldApp = false;
    private Map<String, Object> _attributeToAddMap;

    Map<String, Set<String>> orgDescriptionCache;
    Map<String, Set<String>> positionDescriptionCache;
    Map<String, Set<String>> jobDescriptionCache;

    Map<String, String> compCodeAndCompNamesCache;


    private int bucketSize;
    private String spBapiName;

    public int getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize() {
        if (getIntAttribute("spFMQueryInClauseRange") == 0) {
            this.bucketSize = 500;
        }
        else {
            this.bucketSize = getIntAttribute("spFMQueryInClauseRange");
        }
        if (isSPBAPINamePresent()) {
            log.warn("Page size set to " + bucketSize);
        }
    }

    public String getSpBapiName() {
        return spBapiName;
    }

    public void setSpBapiName() {
        if (isSPBAPINamePresent() && spBapiName == null) {
            spBapiName = getStringAttribute("spFMName");
            log.warn("Selected BranoBex function module: " + spBapiName);
        }
        else {
            log.warn("Using RFC_READ_TABLE");
        }
    }

    public boolean isSPBAPINamePresent() {
        String spFMName = getStringAttribute("spFMName");
        boolean isAuditrulePresent = false;
        if (Util.isNotNullOrEmpty(spFMName) && ("/SAILPOIN/SAIL_READ_TABLE".equals(spFMName) || "/SAILPOIN/SAIL_READ_TABLE_LEG".equals(spFMName))) { isAuditrulePresent = true; }
        return isAuditrulePresent;
    }

    /**
     * Method to Initialize flags which are used in the connector.
     */
    public void initializeConfigAttributes() {
        _isdisableOrgData = getBooleanAttribute("disableOrgData");
        _isdisableAddrsData = getBooleanAttribute("disableAddressData");
        _isdisablePersData = getBooleanAttribute("disablePersonalData");
        _isdisableCommData = getBooleanAttribute("disableCommData");
        _terminationOffset = getStringAttribute("terminationOffset");
        _includeTerminate = getBooleanAttribute("includeTerminatedEmployees");
        _futureOffset = getStringAttribute("futureOffset");
        _isdisableCmpnyData = getBooleanAttribute("disableCompanyData");
        isOrgDataFromTable = getBooleanAttribute("isOrgDataFromTable");
        _attributeToAddMap = new HashMap<String, Object>();
        _infotype0000 = getStringAttribute("actionToSupport");
        _clientNumber = getStringAttribute("clientNumber");
        _sapHRManagerRule = getStringAttribute("saphrCustomManagerModelRule");
        _skipTerminatedEmployeesInDelta = getBooleanAttribute("skipTerminatedEmployeesInDelta");
        orgDescriptionCache = new HashMap<String, Set<String>>();
        jobDescriptionCache = new HashMap<String, Set<String>>();
        positionDescriptionCache = new HashMap<String, Set<String>>();
        compCodeAndCompNamesCache = new HashMap<String, String>();
        //For upgraded app where new attribute is not present at configuration
        if (Util.isNullOrEmpty(_sapHRManagerRule )) {
            _sapHRManagerRule = getStringAttribute("sapHRCustomManagerRule");
        }
        _lastAggregationDate = getLastAggregationDate();
        _errorSet = new HashSet<String>();
        _aggregationFilterBapi = getStringAttribute("aggregateFilterBAPI");
        _additionalAttrBAPI = getStringAttribute("additionalAttrBAPI");
        if (Util.isNotNullOrEmpty(_additionalAttrBAPI )) { log.info("Custom BAPI " + _additionalAttrBAPI + " to fetch additional attributes is detected during connection."); }

        _listOfExceptionsToIgnore = new ArrayList<String>();
        Object exceptionsToIgnore = getAttribute("exceptionsToIgnore");

        if (null != exceptionsToIgnore && exceptionsToIgnore instanceof List) {
            List exceptionsToIgnoreList = (List) exceptionsToIgnore;
            log.info("Exceptions to Ignore :" + exceptionsToIgnoreList);
            if (!Util.isEmpty(exceptionsToIgnoreList)) {
                _listOfExceptionsToIgnore.addAll(exceptionsToIgnoreList);
            }
        }
        _bapiProcessorObject = new BAPIProcessor();
        _mandatoryListForFilterBAPI = new ArrayList<String>();
        Collections.addAll(_mandatoryListForFilterBAPI, "AGGREGATION_MODE", "EMPLOYEE_STATUS", "INACTIVE_OFFSET", "FUTURE_HIRE_OFFSET");
        _mandatoryListForAddAttrBAPI = new ArrayList<String>();
        _mandatoryListForAddAttrBAPI.add("PERNR");

        modifyTermOffset();

        setBucketSize();

        initializeAttrMapperDisName();
        updateCommunicationMap();
    }

    private void setisSAPUpgradedFeatureFlagValue() {
        if (Util.isIdentityNow()) {
            boolean isSAPUpgradedFlag = Util.otob(getFeatureFlagValue("CON_SAPHR_IS_SAP_UPGRADED", false));
            setIsSAPUpgradedFlag(isSAPUpgradedFlag);
            log.warn("CON_SAPHR_IS_SAP_UPGRADED value : " + isSAPUpgradedFlag);
        }
        else {
            if (log.isDebugEnabled()) { log.debug("IsSAPUpgradedFlag flag value is set as " + getBooleanAttribute("isSAPUpgraded")); }
            setIsSAPUpgradedFlag(getBooleanAttribute("isSAPUpgraded"));
        }
    }

    /**
     * Function that handles validation of Additional Attribute values
     *
     * @throws ConnectorException
     */
    public void validateAttribute() throws ConnectorException {
        String termOffset = getStringAttribute("terminationOffset");
        String futOffset = getStringAttribute("futureOffset");
        String messageString = null;
        if (_operationType == OperationTypes.TESTCONFIGURATION) {
            _oldApp = checkForOldApp();
        }

        if (!_oldApp) {
            try {
                if (Util.isNotNullOrEmpty(termOffset) && !(validateRange(termOffset ))) {
                    messageString = "Value '" + termOffset + "' is not proper for 'Inactive Employees Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }
            }
            catch (ConnectorException e) {
                if (log.isErrorEnabled()) { log.error("Error in the attribute validation " + _errorSet.toString()); }
            }
        }
        if (Util.isNotNullOrEmpty(futOffset )) {
            try {
                if (!(validateRange(futOffset ))) {
                    messageString = "Value '" + futOffset + "' is not proper for 'Future Dated Hires Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }

                if (Util.isNotNullOrEmpty(termOffset) && !(validateRange(termOffset ))) {
                    messageString = "Value '" + termOffset + "' is not proper for 'Inactive Employees Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }
            }
            catch (ConnectorException e) {
                if (log.isErrorEnabled()) { log.error("Error in the attribute validation " + _errorSet.toString()); }
            }
        }
        else if (Util.isNullOrEmpty(_futureOffset)) {
            _futureOffset = "-1";
        }
        checkForError();
    }

    /**
     * Function for the upgrade connector app
     *
     * @throws ConnectorException
     */
    public void upgrade() throws ConnectorException {
        _oldApp = checkForOldApp();
        if (_oldApp) {
            checkForSearchAdditionalField();
            checkForTerminationOffset();
            checkForError();
            saveConnectorState(_attributeToAddMap);
        }
        validateAttribute();
    }

    /**
     * For Identifying if it is an Old App or New App.
     *
     */
    public boolean checkForOldApp() {
        boolean isOldApp = false;
        String acctAggregationEnd = getStringAttribute("acctAggregationEnd");
        String delLastAggDt = getLastAggregationDate();
        if (Util.isNullOrEmpty(acctAggregationEnd )) { isOldApp = false; }
        else if (Util.isNullOrEmpty(_futureOffset) && Util.isNullOrEmpty(delLastAggDt)) { isOldApp = true; }
        return isOldApp;
    }

    /**
     * Verify if there are errors in attributes
     *
     * @throws ConnectorException
     */
    public void checkForError() throws ConnectorException {
        if (!Util.isEmpty(_errorSet)) { throw new ConnectorException(_errorSet.toString()); }
    }

    /**
     * Returns true if schema native identity attribute is CP
     *
     * @param schema
     * @return true if schema native identity attribute is CP
     */
    public boolean isNativeIdentityCP(Schema schema) {

        boolean isNativeIdentityCP = false;
        String nativeIdentity = schema.getIdentityAttribute();

        if (nativeIdentity.equals("Central Person ID")) {
            isNativeIdentityCP = true;
        }

        return isNativeIdentityCP;
    }

    /**
     * Function used for interval checking
     */
    public void checkForSearchAdditionalField() {
        String searchAdditionalField = getStringAttribute("searchAdditionalField");
        String errorString = null;
        if (Util.isNotNullOrEmpty(searchAdditionalField)) {
            if (searchAdditionalField.equalsIgnoreCase("SEARCH_DATE" ) || searchAdditionalField.equalsIgnoreCase("DATE" ) ) {
                List searchAdditionalStrings = (List) getAttribute("searchAdditionalStrings");
                if (!Util.isEmpty(searchAdditionalStrings)) {
                    String checkForOffset = (String) searchAdditionalStrings.get(0);
                    if (Util.isNotNullOrEmpty(checkForOffset)) {
                        String firstChar = checkForOffset.substring(0, 1);
                        if (firstChar.equals("+") ) {
                            _futureOffset = checkForOffset.substring(1);
                            if (log.isDebugEnabled() ) { log.debug("Offset is " + _futureOffset); }
                            if (!(validateRange(_futureOffset ))) {
                                _futureOffset = SAPHRConnector.ATTR_NULL_VALUE;
                                errorString = "Value" + _futureOffset + " is not proper for 'Future Dated Hires Offset'";
                                _errorSet.add(errorString );
                            }
                            _attributeToAddMap.put("futureOffset", _futureOffset );
                        }
                        else {
                            _futureOffset = "120";
                            _attributeToAddMap.put("futureOffset", _futureOffset );
                        }
                    }
                }
            }
            else {
                _futureOffset = "0";
                _attributeToAddMap.put("futureOffset", _futureOffset );
            }
        }
        else {
            _futureOffset = "0";
            _attributeToAddMap.put("futureOffset", _futureOffset );
        }
    }

    /**
     * Function used to set the value for terminationoffset when upgraded
     */
    public void checkForTerminationOffset() {
        boolean includeTerminationOffset = getBooleanAttribute("includeTerminatedEmployees");
        if (log.isDebugEnabled() ) { log.debug("Value for includeTerminationOffset is " + includeTerminationOffset + " and for terminationOffset is " + _terminationOffset); }
        if (includeTerminationOffset ) {
            if (Util.isNullOrEmpty(_terminationOffset)) {
                _terminationOffset = "-1";
            }
            else if (Util.isNotNullOrEmpty(_terminationOffset) && _terminationOffset.equals("-1")) {
                _attributeToAddMap.put("terminationOffset", SAPHRConnector.ATTR_NULL_VALUE);
            }
        }
        else {
            if (Util.isNullOrEmpty(_terminationOffset)) {
                _terminationOffset = "0";
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
            else if (_terminationOffset.equals("0") ) {
                _terminationOffset = "0";
                _attributeToAddMap.put("includeTerminatedEmployees", false);
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
            else if (_terminationOffset.equals("-1") ) {
                _terminationOffset = "0";
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
        }
    }

    /**
     * Used for validating the range of dates
     *
     * @param intervalDate
     *        Date to only contain numbers
     * @return valid - true if the date has only numbers.
     */
    public boolean validateRange(String intervalDate) {
        String matchNumber = "[0-9]+";
        boolean valid = false;
        if (intervalDate.matches(matchNumber)) {
            valid = true;
            return valid;
        }
        if (log.isDebugEnabled() ) {
            String debugMsg = "Value " + intervalDate + " is not a proper number";
            log.debug(debugMsg);
        }
        return valid;
    }

    /**
     * To get Incremental Aggregation Last Aggregation date
     *
     * @return last aggregation date
     */
    public String getLastAggregationDate() {
        String lastAggDate = null;
        List attrDeltaList = getListAttribute("deltaAggregation");
        if (!Util.isEmpty(attrDeltaList)) {
            Object deltaObject = attrDeltaList.get(0);
            if (null != deltaObject && deltaObject instanceof Map) {
                Map deltaMap = (Map) deltaObject;
                if (!Util.isEmpty(deltaMap)) { lastAggDate = (String) deltaMap.get("lastAggregationDate"); }
            }
        }

        if (log.isDebugEnabled()) { log.debug("Last aggregation date in YYYYMMDD format is " + lastAggDate ); }

        return lastAggDate;
    }

}
