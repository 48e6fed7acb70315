package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterField;
import com.sap.conn.jco.JCoParameterFieldIterator;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import branobex.object.Attributes;
import branobex.object.Schema;

public class SAPHRInternalConnector extends SAPInternalConnector {
    private static Log log;

    /**
     * Pattern to used to parse dates received in getCsvRecords from the data passed back
     * from the SAP_HR table.  The data format of a SAP_HR table can be configured to
     * be different than the default so we need to support that.
     *
     */
    private final DateFormat _dateFormatter;

    /**
     * Pattern to used to format dates that will be added to the Identity Object.  This is
     * the format that the server is expecting.
     *
     */
    private final DateFormat _serverDateFormatter;

    /**
     * Map to identify table name mapping in SCHEMA attribute.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;

    /*
     * Flag which identifies the is the aggregation type like single or full
     */
    private boolean _isSingleGet;

    /**
     * Specifies the application which will be used as prefix while printing connector logs.
     */
    private String _applicationName;

    /**
     * Map for HRMD_A table and PA0709 table
     */
    public HashMap<String, String> _tableColumnAttributeMap;

    private List<String> _supportedActionList;

    // flag to check if disableCompanyData Checkbox is checked
    private boolean _isdisableCmpnyData;

    /**
     * Functions for reading data from SAP
     */
    public JCoFunction _get_addrs_function;
    public JCoFunction _get_perns_data_getlist_function;
    public JCoFunction _get_perns_data_getdetail_function;
    public JCoFunction _get_cmpny_detail;

    /**
     * Name of the schema attribute containing 0000 action data.
     */
    private String _actionType0000JSON;

    boolean skipPersonExternalIdAPICall;
    List<String> empIdsWithoutExternalId;
    Map<String, String> compCodeAndCompNamesCache;

    public List<String> getActionDataOfEmployees(List<String> idList, JCoDestination destination,
            Schema schema) {

        List<String> actionTypeOfUser = new ArrayList<String>();
        String identity = null;

        try {
            if (schema.getAttributeDefinition(_actionType0000JSON) == null) {
                // skip the call if nothing is in the schema.
                return actionTypeOfUser;
            }

            StringBuilder infoTypeJsonString = new StringBuilder();
            prepareHeader("Actions", infoTypeJsonString);

            // Get Action Data with all the entries
            for (String id : idList) {
                StringBuilder logmsg = new StringBuilder("Building ActionData");
                logApplicationNameAndEmployeeId(id, logmsg);
                identity = id;

                if (isSPBAPINamePresent()) {
                    populateActionMapsWithSPBAPI(destination, identity);
                    String actionDetailsOfEmployeesWithSPBAPI = getActionDetailsOfEmployeesWithSPBAPI(destination, identity, _supportedActionList);
                    infoTypeJsonString.append(actionDetailsOfEmployeesWithSPBAPI);
                    continue;
                }

                populateActionMaps(destination, identity);
                String actionDetailsOfEmployees = getActionDetailsOfEmployees(destination, identity, _supportedActionList);
                infoTypeJsonString.append(actionDetailsOfEmployees);
            }

            prepareFooter(infoTypeJsonString);

            actionTypeOfUser.add(infoTypeJsonString.toString());
        }

        catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Exception found while getting Action data for identity "
                        + identity + ". Exception: ", e);
            }
        }

        return actionTypeOfUser;
    }

    public void getAddressData(Employee employee,
            Attributes<String, Object> attrs, JCoDestination destination,
            List<String> allow) {

        try {
            StringBuilder logmsg = new StringBuilder("Building Address Data");
            String id = employee.getEmployeeId();
            logApplicationNameAndEmployeeId(id, logmsg);

            _get_addrs_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);

            setIntervals(_get_addrs_function, employee);

            executeAndComputeTime(destination, _get_addrs_function, false, allow);

            JCoTable addressTable = getTable(_get_addrs_function, "ADDRESS");
            if (!addressTable.isEmpty()) {
                Attributes<String, Object> addressAttrs = buildAttributesFromTable(addressTable);
                if (!Util.isEmpty(addressAttrs))
                    attrs.putAll(addressAttrs);
            }
            addressTable.clear();
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Getting exception while reading address data for employee "
                        + employee + ". Exception: " + e.getMessage());
            }
        }

    }

    private String getPersonExternalId(String personnelNumber, JCoDestination destination) {
        String personExtId = null;
        try {
            List<String> fields = new ArrayList<String>();
            List<String> queryOption = new ArrayList<String>();

            fields.add("PERSONID_EXT");
            queryOption.add("PERNR = '" + personnelNumber + "'");

            List<String> personIdInfo = querySAPTable(destination, "PA0709", queryOption, fields, "DATA", null);
            if (!Util.isEmpty(personIdInfo))
                personExtId = personIdInfo.get(0);
            else if (log.isDebugEnabled() && _isSingleGet)
                log.debug("External person ID not found for an employee: " + personnelNumber);
            else if (log.isDebugEnabled()) {
                if (Util.isEmpty(empIdsWithoutExternalId))
                    empIdsWithoutExternalId = new ArrayList<String>();
                empIdsWithoutExternalId.add(personnelNumber);
            }
        } catch (ConnectorException e) {
            if (e.getMessage().contains("NOT_AUTHORIZED")) {
                skipPersonExternalIdAPICall = true;
                if (log.isWarnEnabled())
                    log.warn("InsufficientPermissionException while populating person external Id attribute. ", new InsufficientPermissionException(e));
            }
            if (log.isWarnEnabled()) {
                log.warn("Exception while fetching person external Id for an employee: " + personnelNumber, e);
            }
        }
        return personExtId;
    }

    public void getCompanyData(String companyCode,
            Attributes<String, Object> attrs, JCoDestination destination) {
        try {
            StringBuilder logmsg = new StringBuilder("Building company Data for " + companyCode);
            logApplicationNameAndEmployeeId(companyCode, logmsg);            
            attrs.put(_tableColumnAttributeMap.get("BUKRS"), companyCode);

            String compName = compCodeAndCompNamesCache.get(companyCode);

            if (!Util.isNotNullOrEmpty(compName)) {
                _get_cmpny_detail.getImportParameterList().setValue("COMPANYCODEID", companyCode);

                executeAndComputeTime(destination, _get_cmpny_detail, true, null);
                JCoStructure companyTableStructure = getStructure(_get_cmpny_detail, "COMPANYCODE_DETAIL", false);
                if (null != companyTableStructure) {
                    String companyName = companyTableStructure.getString("COMP_NAME");
                    if (Util.isNotNullOrEmpty(companyName)) {
                        attrs.put(_tableColumnAttributeMap.get("COMP_NAME"),
                                companyName);
                        // Updating the cache for future use
                        compCodeAndCompNamesCache.put(companyCode, companyName);
                    }
                    companyTableStructure.clear();
                }
            } else {
                attrs.put(_tableColumnAttributeMap.get("COMP_NAME"), compName);
            }
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Getting exception while reading company data for companyCode " + companyCode + ". Exception: " + e.getMessage());
            }
        }

    }

    public void fillAttribute(Attributes<String, Object> attrs,
            String latestRecord, List<String> fields, JCoDestination destination,
            Map fieldsTable) {
        String[] recordsArray = null;
        try {
            if (log.isDebugEnabled())
                log.debug("Filling table attribute for application "
                        + _applicationName);

            if (Util.isNotNullOrEmpty(latestRecord)) {
                recordsArray = latestRecord.split("#");
                String value = null;

                int recordLength = recordsArray.length;

                for (int i = 0; i < recordLength; i++) {
                    String key = fields.get(i);

                    // Get the index of each field from the latest record
                    if (!Util.isEmpty(fieldsTable)) {
                        value = recordsArray[((Integer) fieldsTable.get(key)).intValue()];
                    } else {
                        value = recordsArray[i];
                    }

                    // Parsing date from SAP date format to server date format.
                    if (key.equals("GBDAT")) {
                        Date dob = null;
                        dob = _dateFormatter.parse(value);
                        value = _serverDateFormatter.format(dob);
                    }

                    if (Util.isNotNullOrEmpty(key) && Util.isNotNullOrEmpty(value)) {
                        if (log.isDebugEnabled())
                            log.debug("Key : " + key + " and Value : " + value);

                        // For company fields compName is fetched and filled up
                        if (key.equals("BUKRS") && !_isdisableCmpnyData) {
                            getCompanyData(value, attrs, destination);
                        } else if (key.equals("PERNR")) {
                            attrs.put(_tableColumnAttributeMap.get("PERID"), value.trim());
                        } else {
                            attrs.put(_tableColumnAttributeMap.get(key), value.trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Parsing the latest record : " + latestRecord
                        + " cause exception :" + e.getMessage());
            }
        }
    }

    public String getLatestRecord(List<String> recordList, Map fieldsTable) {
        String latestRecord = null;
        String date = null;
        String tempDate = null;

        try {
            if (log.isDebugEnabled())
                log.debug("Record list is " + recordList);

            for (String record : recordList) {
                tempDate = getDateFromRecord(record, fieldsTable);
                if (null == date) {
                    latestRecord = record;
                    date = tempDate;
                } else {
                    Date currentDate = _dateFormatter.parse(date);
                    Date changedDate = _dateFormatter.parse(tempDate);

                    if (changedDate.compareTo(currentDate) < 0) {
                        latestRecord = record;
                        date = tempDate;
                    }
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled())
                log.debug("Exception in getting latest record " + e.getMessage());
        }
        return latestRecord;
    }

    public String getDateFromRecord(String record, Map fieldsTable) {
        String dateOfRecord = null;
        String[] recordArray = null;

        try {
            if (Util.isNotNullOrEmpty(record)) {
                recordArray = record.split("#");
                int size = recordArray.length;
                // Get the date by its field index when the field positions are known
                if (!Util.isEmpty(fieldsTable)) {
                    dateOfRecord = recordArray[((Integer) fieldsTable.get("ENDDA")).intValue()];
                } else {
                    dateOfRecord = recordArray[size - 1];
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("Exception for finding date in record " + record
                        + ". Exception: " + e.getMessage());
        }
        return dateOfRecord;
    }

	private void getPersonalInformation(JCoDestination destination, Schema schema, Attributes<String, Object> attrs,
			Employee employee, List<String> allow) {
		StringBuilder logmsg = new StringBuilder("Building Personal Information");
		String id = employee.getEmployeeId();
		logApplicationNameAndEmployeeId(id, logmsg);

		_get_perns_data_getlist_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);

		Date start = null;
		Date end = null;
		String validStart = null;
		String validEnd = null;

		try {
			setIntervals(_get_perns_data_getlist_function, employee);
			executeAndComputeTime(destination, _get_perns_data_getlist_function, false, allow);
			JCoTable getPersTable = getTable(_get_perns_data_getlist_function, "PERSONALDATAKEY");
			try {
				if (!getPersTable.isEmpty()) {
					JCoRecordFieldIterator fields = getPersTable.getRecordFieldIterator();
					getPersTable.firstRow();
					if (fields != null) {
						while (fields.hasNextField())
						{
							JCoRecordField field = fields.nextRecordField();
							if (Util.nullSafeCaseInsensitiveEq("VALIDBEGIN", field.getName())) {
								validStart = Util.getString(field.getString());
							}
							if (Util.nullSafeCaseInsensitiveEq("VALIDEND", field.getName())) {
								validEnd = Util.getString(field.getString());
							}
						}
					}
				}

				if (Util.isNotNullOrEmpty(validStart))
					start = _serverDateFormatter.parse(validStart);
				if (Util.isNotNullOrEmpty(validEnd))
					end = _serverDateFormatter.parse(validEnd);
			} catch (Exception e) {
				throw new ConnectorException(
						"Exception in parsing validStart : " + validStart + " and validEnd : " + validEnd + " from table PERSONALDATAKEY for BAPI_PERSDATA_GETLIST " + e.getMessage(),
						e);
			}
			getPersTable.clear();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Getting exception while reading personal data for employee " + employee + " from BAPI_PERSDATA_GETLIST. Exception: " + e.getMessage(), e);
			}
		}

		_get_perns_data_getdetail_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);
		List<String> attrNames = schema.getAttributeInternalOrNames();
		JCoParameterList personDataParameters = _get_perns_data_getdetail_function.getExportParameterList();
		JCoParameterFieldIterator it = null;
		if (personDataParameters != null) {
			it = personDataParameters.getParameterFieldIterator();
			JCoParameterField field;
			if (it != null) {
				while (it.hasNextField()) {
					field = it.nextParameterField();
					if (field != null) {
						String nameString = field.getName();
						if (attrNames.contains(ATTRIBUTE_MAPPER.getDisplayName(nameString))) {
							continue;
						}
						_get_perns_data_getdetail_function.getExportParameterList().setActive(nameString, false);
					}
				}
			}
		}

		_get_perns_data_getdetail_function.getImportParameterList().setValue("VALIDITYBEGIN", start);
		_get_perns_data_getdetail_function.getImportParameterList().setValue("VALIDITYEND", end);

		try {
			executeAndComputeTime(destination, _get_perns_data_getdetail_function, false, allow);
			it = personDataParameters.getParameterFieldIterator();

			JCoParameterField field;
			if (it != null) {
				while (it.hasNextField()) {
					field = it.nextParameterField();
					if (field != null) {
						String value = field.getString();
						if (Util.nullSafeEq(value, "0000-00-00")) {
							continue;
						}
						attrs.put(ATTRIBUTE_MAPPER.getDisplayName(field.getName()), value);
					}
				}
			}
			personDataParameters.clear();
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Getting exception while reading personal data for employee " + employee + " from BAPI_PERSDATA_GETDETAIL. Exception: " + e.getMessage(), e);
			}
		}
	}
}
