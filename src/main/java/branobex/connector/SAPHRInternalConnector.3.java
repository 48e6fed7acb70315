package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * SAPHRInternalConnector fetches accounts and performs various tasks related
 * to the aggregation and validation operation
 */
public class SAPHRInternalConnector extends SAPInternalConnector {

	private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);

	public HashMap<String, String> _tableColumnAttributeMap;

	/**
	 * Formatter for dates sent to and read from the SAP system.
	 */
	private final DateFormat _dateFormatter = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Iterator over the SAP HR employee records.
	 */
	SAPHRIterator saphrIterator;

	boolean isNativeIdentityCP;

	/**
	 * Connection with SAP System
	 */
	protected JCoDestination _destination;
	

	private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
	private SAPHRServiceProvider saphrServiceProvider;
	/**
	 * Server date on SAP system for being HR connector
	 */
	private Date _serverDate;

	/**
	 * Flag about aggregation operation is partition or foreground
	 */
	private boolean _isPartitionAggregation;

	/**
	 * 
	 * Flag for getObject operation specifying if this is single get operation
	 * or part of aggregation operation
	 */
	private boolean _isSingleGet;

	enum EmploymentStatus {
		ACTIVE("3"), INACTIVE("1"), WITHDRAWN("0"), RETIREE("2"), FUTURE("3");

		public String stat2Code;

		private EmploymentStatus(String code) {
			stat2Code = code;
		}

		/**
		 * Returns the STAT2 code of the status.
		 */
		@Override
		public String toString() {
			return String.valueOf(stat2Code);
		}
	}

	/**
	 * Construction of mapping between SAP field names and schema attributes.
	 */
	public void initializeAttributeMap() {
		_tableColumnAttributeMap = new HashMap<String, String>();
		_tableColumnAttributeMap.put("PERNR","Employee Number");
		_tableColumnAttributeMap.put("VORNA","FirstName");
		_tableColumnAttributeMap.put("NACHN","LastName");
		_tableColumnAttributeMap.put("MIDNM","MiddleName"); 
		_tableColumnAttributeMap.put("TITEL","Title"); 
		_tableColumnAttributeMap.put("NATIO","Nationality"); 
		_tableColumnAttributeMap.put("SPRSL","Language Code");
		_tableColumnAttributeMap.put("PERID","Personal Number");
		_tableColumnAttributeMap.put("GBDAT","Birth Date"); 
		_tableColumnAttributeMap.put("GBLND","Country of Birth Code");
		_tableColumnAttributeMap.put("GBDEP","Name State of Birth");
		_tableColumnAttributeMap.put("GBORT","GBORT"); 
		_tableColumnAttributeMap.put("BEGDA","BEGDA");
		_tableColumnAttributeMap.put("ENDDA","ENDDA"); 
		_tableColumnAttributeMap.put("NAME2","Birth Name"); 
		_tableColumnAttributeMap.put("ORGEH","Org Unit");
		_tableColumnAttributeMap.put("VDSK1","Org Key"); 
		_tableColumnAttributeMap.put("ABKRS","Payarea"); 
		_tableColumnAttributeMap.put("SACHA","Payrole Admin"); 
		_tableColumnAttributeMap.put("SACHP","Personal Admin");
		_tableColumnAttributeMap.put("WERKS","Personal Area"); 
		_tableColumnAttributeMap.put("PLANS","Position");
		_tableColumnAttributeMap.put("GSBER","Business Area");
		_tableColumnAttributeMap.put("BUKRS","Comp Code");
		_tableColumnAttributeMap.put("KOSTL","Cost Center");
		_tableColumnAttributeMap.put("PERSG","E Group");
		_tableColumnAttributeMap.put("PERSK","Sub E Group");
		_tableColumnAttributeMap.put("STELL","Job");
		_tableColumnAttributeMap.put("JUPER","LegPerson"); 
		_tableColumnAttributeMap.put("ENAME","Name");
		_tableColumnAttributeMap.put("BTRTL","P subArea"); 
		_tableColumnAttributeMap.put("ANSVH","Contract"); 
		_tableColumnAttributeMap.put("SACHZ","Time Admin"); 
		_tableColumnAttributeMap.put("SBMOD","Admin Group");
		_tableColumnAttributeMap.put("KOKRS","Co Area"); 
		_tableColumnAttributeMap.put("COMP_NAME", "Company Name"); 
	}

	
	public String getConnectorType() {
		return  null ;
	}

	/**
	 * It gets an Account from the SAP HR system based on the identity and
	 * returns it as a ResourceObject
	 * 
	 * @param objectType
	 *            (e.g., account) of the object which needs to be fetched.
	 * @param identity
	 *            which needs to be fetched
	 * @param options
	 *            configuration of the connector
	 * @return a resource object which is built upon the account object fetched
	 *         from backend
	 * @throws ConnectionFailedException
	 *             Thrown when a connection to the remote service cannot be
	 *             instantiated.
	 * @throws ObjectNotFoundException
	 *             Thrown when the given identity does not identify a valid
	 *             object.
	 * @throws ConnectorException
	 *             Thrown when some unexpected problem occurs.
	 */
	public ResourceObject getObject(String objectType, String identity,
			Map<String, Object> options) throws SchemaNotDefinedException,
			ObjectNotFoundException, ConnectionFailedException,
			ConnectorException {

		ResourceObject resourceObj = null;
		Schema IDMSchema = null;
		setisSAPUpgradedFeatureFlagValue();
		// Fetch the schema
		try {
			IDMSchema = this.getSchema(objectType);

		} catch (Exception e) {
			if (null == IDMSchema) {
				throw new SchemaNotDefinedException(
						"Schema not found in getObject");
			}

		}
		try {

			SAPHRIterator salesForceIterator = new SAPHRIterator(IDMSchema);

			setSaphrIterator(salesForceIterator);

			setSpBapiName();

			
			this.saphrServiceProvider = new SAPHRServiceProvider(IDMSchema,this);
			this.upgrade();

			isNativeIdentityCP = this.isNativeIdentityCP(IDMSchema);

			if (Util.isNotNullOrEmpty(identity)) {

				if (null == _destination) {

					_destination = connect();

					this.initializeAllAttributes(_destination);
					this.initializeManagerRelationshipModel(IDMSchema);

				}
				// Needs to fetch USER details based on schema type e.g.,
				// Account and Organization Unit
				
				if (isAccount(IDMSchema)) {

					if (log.isDebugEnabled()) {
						log.debug("Getting details for employee " + identity);
					}

					if (!_isSingleGet && !_isDeltaAggregation
							&& !_isPartitionAggregation) {
						_isSingleGet = true;

					}

					resourceObj = getObjectBasedOnNativeIdentity(identity,
							IDMSchema, new HashMap<String, Object>());
				}
			} else {

				// If identity is null or empty, throw an error
				// ObjectNotFoundException
				if (log.isErrorEnabled()) {
					log.error("Id : " + identity + " not found in getObject");
				}
				if (_isSingleGet) {
					throw new ObjectNotFoundException(identity);
				}
			}
		} catch (ObjectNotFoundException e) {
			throw new ObjectNotFoundException(new Message(
					"getObject_saphr_error", new Object[] { identity })
					.getLocalizedMessage());
		} catch (Exception e) {
			// Handle any exceptions occured
			saphrExceptionHandlerService.handleException(e, null,
					ISAPHRExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);

		}

		// Return the ResourceObject of the resource fetched
		return resourceObj;
	}

	/**
	 * Get resource object from SAP HR/HCM system
	 * 
	 * Logic will try to find the employee records based on Identity i.e.
	 * Central Person ID or Employee ID and will build the resource object
	 * from them.
	 */
	private ResourceObject getObjectBasedOnNativeIdentity(String objIdentity,
			Schema schema, Map<String, Object> options)
			throws ConnectorException, ParseException,
			ObjectNotFoundException,JCoException {

		ResourceObject resObject = null;
		List<Object> personId = new ArrayList<Object>();
		boolean isEmpAggregate = true;

		if (isSPBAPINamePresent()) {
			if (isNativeIdentityCP) {
				personId = getPersonIdFromCPWithSPBAPI(objIdentity, schema);
			} else {
				personId = getEmpObjFromPersonIdWithSPBAPI(objIdentity, schema);
			}

		} else {

			if (isNativeIdentityCP) {
				personId = getPersonIdFromCP(objIdentity, schema);
			} else {
				personId = getEmpObjFromPersonId(objIdentity, schema);
			}
		}

		if (Util.isEmpty(personId)) {

			if (log.isWarnEnabled()) {
				log.warn("Id : " + objIdentity + " not found in getObject");
			}
			if (_isSingleGet) {
				throw new ObjectNotFoundException(objIdentity);
			}
		}

		if (!Util.isEmpty(personId)) {
			for (Object obj : personId) {
				Employee tempEmp = (Employee) obj;
				/**
				 * Set the requested cp as the central person id.
				 */
				if (isNativeIdentityCP) {
					tempEmp.setCentralPersonID(objIdentity);
				}

				if (log.isTraceEnabled()) {
					log.trace("Employee details " + tempEmp.toString());
				}

				if (_isDeltaAggregation
						&& EmploymentStatus.FUTURE.equals(tempEmp
								.getStatusCode())) {
					isEmpAggregate = false;
					if (checkForOffsetExceptions(tempEmp)) {
						isEmpAggregate = true;
					}
				} else if (_isPartitionAggregation) {
					SAPHRIterator hrObj=new SAPHRIterator(schema);
					isEmpAggregate = hrObj.checkForOffset(tempEmp);
				}

				if (isEmpAggregate) {

					if (isSPBAPINamePresent()) {
						List<Employee> bucketList = new ArrayList<Employee>();
						bucketList.add(tempEmp);
						List<?> roList = null;
						roList = this.saphrServiceProvider.getUserDetails(
								bucketList, "getObject", options,
								_destination);

						if (null != roList && !roList.isEmpty()) {
							resObject = (ResourceObject) roList.get(0);
						}
					} else {

						resObject = buildAccountObject(_destination, schema,
								tempEmp, options);

					}

					if (null == resObject) {

						if (log.isWarnEnabled()) {
							log.warn("Id : " + objIdentity + " not found");
						}

						if (_isSingleGet) {

							throw new ObjectNotFoundException(objIdentity);
						}
					}
				}
			}
		}

		return resObject;
	}

	/**
	 * Queries the HRP1001 table to find objid on the basis of centralPersonId.
	 * 
	 * @param centralPersonId
	 *            contains the cp
	 * @return returns the employees required
	 * @throws ObjectNotFoundException
	 *             if the HRP1001 table does not contain the cp,.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws JCoException
	 */
	public List<Object> getPersonIdFromCPWithSPBAPI(String centralPersonId,
			Schema schema) throws ObjectNotFoundException, ConnectorException,
			ParseException, JCoException {
		List<Object> primaryEmpId = new ArrayList<Object>();
		List<String> fields = new ArrayList<String>();
		List<Employee> personIds = new ArrayList<Employee>();
		fields.add("OBJID");
		List<String> resultDataList = null;

		String query = "?? eq && and ?? eq && and ?? eq && and ?? eq &&";
		String queryField = "OTYPE/PLVAR/SUBTY/SOBID";
		List<List<String>> queryFieldValues = new ArrayList<>();
		queryFieldValues.add(Collections.singletonList("P"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("A209"));
		queryFieldValues.add(Collections.singletonList(centralPersonId));


		resultDataList = this.saphrServiceProvider
				.callSAPTableWithSPBAPIForDelta(_destination, "HRP1001",queryFieldValues, fields, "#", getSpBapiName(),query, queryField);

		if (Util.isEmpty(resultDataList) && _isSingleGet) {

			throw new ObjectNotFoundException(centralPersonId);

		}
		if (Util.isEmpty(resultDataList)) {
			log.warn("Object " + centralPersonId + " not found in SAP system.");
		} else {
			for (String identity : resultDataList) {
				List<Object> personObjectIds = getEmpObjFromPersonIdWithSPBAPI(
						identity, schema);
				/**
				 * check if the PA0000 record exists, if so then we need to add
				 * this to the personIds list [but this has to be in employee
				 * object]. Else we have to continue to the next identity.
				 */
				if (!Util.isEmpty(personObjectIds))
					personIds.add(((Employee) personObjectIds.get(0)));

			}
			Employee primaryEmployee = null;
			primaryEmployee = processEachCPInGetObjCall(personIds, schema);
			primaryEmpId.add(primaryEmployee);
		}

		return primaryEmpId;
	}

	/**
	 * Returns the list containing the Employees whose record is valid today,
	 * i.e. start date (BEGDA) <= current date <= end date (ENDDA). If no such
	 * entity is found, then check again for start date (BEGDA) after the
	 * current date.
	 * 
	 * @param identity
	 *            The identity whose corresponding record is to be searched in
	 *            PA0000 table (PERNR).
	 * @param schema
	 *            the schema present.
	 * @return a list containing the employee objects.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws ObjectNotFoundException
	 */
	private List<Object> getEmpObjFromPersonIdWithSPBAPI(String identity,
			Schema schema) throws ConnectorException, ParseException,
			ObjectNotFoundException {
		List<String> fields = new ArrayList<String>();
		new SAPHRIterator(schema);
		String todayDate = _dateFormatter.format(_serverDate);
		String empid = identity.toString().trim();
		fields.add("PERNR");
		fields.add("BEGDA");
		fields.add("ENDDA");
		fields.add("STAT2");

		StringBuffer query = new StringBuffer("?? eq && and ?? le && and ?? ge &&");
		StringBuffer queryField = new StringBuffer("PERNR/BEGDA/ENDDA");
		List<List<String>> queryFieldValues = new ArrayList<>();
		queryFieldValues.add(Collections.singletonList(empid));
		queryFieldValues.add(Collections.singletonList(todayDate));
		queryFieldValues.add(Collections.singletonList(todayDate));

		List<Object> personIds = saphrIterator.querySAPTableWithSPBAPI(_destination,"PA0000", query, queryFieldValues, queryField, fields, "#", new MultiFieldQueryForSPBAPI(), null);

		/**
		 * if personIds is empty, then we have to query for future records
		 * without the end date condition.
		 */
		if(Util.isEmpty(personIds)){
			
			StringBuffer query1 = new StringBuffer("?? eq && and ?? gt &&");
			StringBuffer queryField1 = new StringBuffer("PERNR/BEGDA");
			List<List<String>> queryFieldValues1 = new ArrayList<>();
			queryFieldValues1.add(Collections.singletonList(empid));
			queryFieldValues1.add(Collections.singletonList(todayDate));
		
			personIds = saphrIterator.querySAPTableWithSPBAPI(
					_destination,
					"PA0000", query1, queryFieldValues1, queryField1, fields, "#",
					new MultiFieldQueryForSPBAPI(), null);
		}

		return personIds;
	}

	/**
	 * Returns the list containing the Employees whose record is valid today,
	 * i.e. start date (BEGDA) <= current date <= end date (ENDDA). If no such
	 * record is found, then re-query again for start date (BEGDA) after the
	 * current date.
	 * 
	 * @param identity
	 *            The identity whose corresponding record is to be searched in
	 *            PA0000 table (PERNR).
	 * @param schema
	 *            the schema present.
	 * @return a list containing the employee objects.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws ObjectNotFoundException
	 */
	private List<Object> getEmpObjFromPersonId(String identity,Schema schema) throws ConnectorException, ParseException, ObjectNotFoundException {
		List<Object> personIds;
		List<String> opt = new ArrayList<String>();
		List<String> fields = new ArrayList<String>();
		SAPHRIterator hrObj=new SAPHRIterator(schema);
		String todayDate = _dateFormatter.format(_serverDate);
		String empid = identity.toString().trim();
		fields.add("PERNR");
		fields.add("BEGDA");
		fields.add("ENDDA");
		fields.add("STAT2");

		opt.add(createQueryString("PERNR = '", empid));
		opt.add(createQueryString("BEGDA <= '", todayDate));
		opt.add(createQueryString("ENDDA >= '", todayDate));

		personIds = hrObj.querySAPTable(_destination,"PA0000", opt, fields, "DATA", null, "#");
		/**
		 * if personIds is empty, then we have to query for future records
		 * without the end date condition.
		 */
		if(Util.isEmpty(personIds)){
			opt.clear();
			opt.add(createQueryString("PERNR = '", empid));
			opt.add(createQueryString("BEGDA > '", todayDate));
			personIds = hrObj.querySAPTable(
					_destination,
					"PA0000", opt, fields , "DATA", null, "#");
		}

		return personIds;
	}
	

	/**
	 * Gets the primary employee of a Central Person ID from SAP HR by passing
	 * the Central Person ID as parameter.
	 * 
	 * @param centralPersonId
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws JCoException
	 */
	public List<Object> getPersonIdFromCP(String centralPersonId, Schema schema)
			throws ObjectNotFoundException, ConnectorException, ParseException,
			JCoException {
		List<Object> primaryEmpId = new ArrayList<Object>();

		List<String> fields = new ArrayList<String>();
		List<Employee> personIds = new ArrayList<Employee>();
		List<String> options = new ArrayList<String>();

		// Quotes in the value are doubled so it stays a literal in the condition
		String escapedId = (centralPersonId == null) ? null : centralPersonId.replace("'", "''");

		fields.add("OBJID");
		options.add("OTYPE = 'P'");
		options.add(" PLVAR = '01' ");
		options.add("SUBTY = 'A209'");
		options.add("SOBID = '" + escapedId + "'");

		List<String> resultDataList = null;
		resultDataList = this.querySAPTable(_destination, "HRP1001", options,
				fields, "DATA");

		if (Util.isEmpty(resultDataList) && _isSingleGet) {
			throw new ObjectNotFoundException(centralPersonId);

		}
		if (Util.isEmpty(resultDataList)) {
			log.warn("Object " + centralPersonId + " not found in SAP system.");
		} else {
			for (String identity : resultDataList) {

				List<Object> personObjectIds = getEmpObjFromPersonId(identity,
						schema);
				/**
				 * check if the PA0000 record exists, if so then we need to add
				 * this to the personIds list [but this has to be in employee
				 * object]. Else we have to continue to the next identity.
				 */
				if (!Util.isEmpty(personObjectIds))
					personIds.add(((Employee) personObjectIds.get(0)));

			}
			Employee primaryEmployee = null;
			primaryEmployee = processEachCPInGetObjCall(personIds, schema);
			primaryEmpId.add(primaryEmployee);
		}

		return primaryEmpId;
	}

	/**
	 * returns the employee number of the first employee in a List of
	 * employees.
	 * 
	 * @param employeeNumbers
	 * @return
	 */
	public String getEmpNumberFromEmpObj(List<Object> employeeNumbers) {
		String employeeNumber = null;
		if (!Util.isEmpty(employeeNumbers)) {

			Employee employee = (Employee) employeeNumbers.get(0);

			employeeNumber = employee.getEmployeeId();
		}

		return employeeNumber;
	}

	
	/**
	 * It checks the number of employee objects present. If more, process them
	 * accordingly to find the primary employment.
	 * 
	 * @param empList
	 *            contains the employee objects
	 * @return
	 */
	protected Employee processEachCPInGetObjCall(List<Employee> empList,Schema schema) throws ConnectorException {
		Employee primaryEmployment = null;
		SAPHRIterator hrObj=new SAPHRIterator(schema);
		if (!Util.isEmpty(empList)) {
			if (empList.size() == 1) {
				primaryEmployment = empList.get(0);
			} else {
				primaryEmployment = hrObj.processMutipleAssignment(empList);
			}
		}
		return primaryEmployment;
	}

}
