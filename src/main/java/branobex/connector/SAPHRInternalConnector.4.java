package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.connector.saphr.SAPHRAccountIterator;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.Message;

/**
 * This class extends SAPInternalConnector.java class which has jco process related methods.
 */
@SuppressWarnings("rawtypes")
public class SAPHRInternalConnector extends SAPInternalConnector {

    private static Log log;
    boolean isNativeIdentityCP;

    private final DateFormat _dateFormatter;
    public boolean getFutureHiresWithinTheOffset;
    private String _managerRelationshipModel;
    protected JCoDestination _destination;
    private boolean _isPartitionAggregation;
    public String _futureOffset;
    private String _applicationName;
    private Date _serverDate;
    private String _dateForRangeFutureHiring;
    private String _clientNumber;

    ManagerRelationshipModel managerRelationshipModel;
    public boolean _isGetPartitionIds;
    Set<Object> finalEmplIds;
    private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
    private SAPHRServiceProvider saphrServiceProvider;
    
    enum ManagerRelationshipModel {
        SS, OOSP, CUSTOMRULE,
    }
    /**
     * check for application setting "future offset in(+/-)Days"
     * The hires that are with in the offset will be treated as existing.
     * Else the future hires will be skipped.
     *
     * @param emp the employee to check
     * @return true if the employee is treated as hired
     * @throws ConnectorException
     */


	public boolean checkForOffsetExceptions(Employee emp) throws ConnectorException {
		boolean isEmpFutureHired = false;
		try {
			// check if future hired.. if yes
			if (getFutureHiresWithinTheOffset == true) {
				// check the date is in range
				if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
					Date actionStartDate = _dateFormatter.parse(emp.getActionStartDate());
					Date futureOffsetStartDate = _dateFormatter.parse(_dateForRangeFutureHiring);
					boolean isActionSDLTEquals =
							actionStartDate.before(futureOffsetStartDate) || actionStartDate.equals(futureOffsetStartDate);
					boolean isActionSDGTEquals = actionStartDate.after(_serverDate) || actionStartDate.equals(_serverDate);
					if (isActionSDLTEquals && isActionSDGTEquals) {
						isEmpFutureHired = true;
					} else {
						if (log.isWarnEnabled()) {
							log.warn("Skipped the employee id : " + emp.getEmployeeId()
									+ " as based on 'Offset' employee is future hired and not in range");
						}
					}
				} else {
					isEmpFutureHired = true;
				}
			} else {
				if (log.isWarnEnabled()) {
					log.warn("Skipped the employee id : " + emp.getEmployeeId()
							+ " as based on 'Offset' employee is future hired and not in range");
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception in check for offset " + e.getMessage() + " for id : " + emp.getEmployeeId());
			}
			throw new ConnectorException(e);
		}
		return isEmpFutureHired;

	}

    /**
     * @param objectType              {@inheritDoc}
     * @param suggestedPartitionCount {@inheritDoc}
     * @param filter                  {@inheritDoc}
     * @param ops                     {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter, Map<String, Object> ops)
            throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        setSpBapiName();
        if(null ==saphrServiceProvider){
        final Schema schema = getSchema(objectType);
        saphrServiceProvider = new SAPHRServiceProvider(schema,this);}
        if (log.isDebugEnabled()) {
            log.debug("Inside getIterator Partition method. SuggestedPartitionCount for application " + _applicationName + " is: " + suggestedPartitionCount);
        }
        Schema schema = getSchema(objectType);
        isNativeIdentityCP = isNativeIdentityCP(schema);
        if(Util.isNullOrEmpty(_futureOffset)){
			_futureOffset="-1";
		}
        if (isNativeIdentityCP) {
        	return getIteratorPartitionsForCP(objectType, suggestedPartitionCount);
		} else {
        List<Partition> partitions = new ArrayList();
        SAPHRIterator iterator = new SAPHRIterator(schema);
        
            try {
                //BEGIN opening connection to the SAP instance
                iterator._destination = connect();
                _isGetPartitionIds = true;
                iterator.getObjectIds();

            } catch (Exception ex) {
                if (log.isErrorEnabled()) {
                    log.error("Exception while creating partitions for application " + _applicationName + ". Exception: " + ex);
                }
                throw new ConnectorException(ex);
            }
            if (log.isDebugEnabled()) {
                log.debug("Total number of employee ids are: " + iterator._employeeIds.size());
            }
            if (Util.isEmpty(iterator._employeeIds) == false) {

                double employeeidListSize = iterator._employeeIds.size();
                // get number of employeeids per partitioning
                int maxCountPerPartition = (int) Math.ceil((employeeidListSize / suggestedPartitionCount));
                if (log.isDebugEnabled()) {
                    log.debug("Number of employee ids per partitioning is: " + maxCountPerPartition);
                }
                int startInd = 0;
                int partitionNo = 0;
                List<List> splitListOfEmpObj = new ArrayList<>();
                for (int i = 0; i < employeeidListSize; i += maxCountPerPartition) {
                    splitListOfEmpObj.add(iterator._employeeIds.subList(i, (int) Math.min(i + maxCountPerPartition, (employeeidListSize))));
                }
                for (List employeeObjList : splitListOfEmpObj) {
                    Partition partition = new Partition();
                    partition.setObjectType(objectType);
                    partition.setSize(employeeObjList.size());
                    partition.setName(getPartitionName(objectType, partitionNo, suggestedPartitionCount));

                    Attributes partitionAttributes = new Attributes();
                    partitionAttributes.put("startObject", startInd);
                    //keeps track of obj on which current iteration will stop
                    partitionAttributes.put("endObject", startInd + employeeObjList.size());

                    final String employeeIdListString = Util.listToCsv(employeeObjList);
                    final String employeeIdListEncoded = Base64.getEncoder().encodeToString(employeeIdListString.getBytes());
                    partitionAttributes.put("EmployeesPartition", employeeIdListEncoded);

                    partition.setAttributes(partitionAttributes);
                    partitions.add(partition);
                    if (log.isDebugEnabled()) {
                        log.debug("Partition " + partitionNo + " has size: " + employeeObjList.size() + ". Employee object List : " +
                                employeeObjList.toString());
                    }
                    partitionNo++;
                }
            }
            iterator.close();
            return (partitions.size() > 0) ? partitions : null;
        }
    }
    
    /**
     * @param objectType              {@inheritDoc}
     * @param suggestedPartitionCount {@inheritDoc}
     * @return {@inheritDoc}
     */
    protected List<Partition> getIteratorPartitionsForCP(String objectType, int suggestedPartitionCount) throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        if (log.isDebugEnabled()) {
            log.debug("Inside getIterator Partition method. SuggestedPartitionCount for application " + _applicationName + " is: " + suggestedPartitionCount);
        }
        List<Partition> partitions = new ArrayList();
        Schema schema = getSchema(objectType);
        SAPHRIterator iterator = new SAPHRIterator(schema);

        try {
            //BEGIN opening connection to the SAP instance
            iterator._destination = connect();
            _isGetPartitionIds = true;
            iterator.getObjectIds();
           
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while creating partitions for application " + _applicationName + ". Exception: " + ex);
            }
            throw new ConnectorException(ex);
        }
        if (log.isDebugEnabled()) {
            log.debug("Total number of employee ids are: " + iterator._employeeIds.size());
        }
        if (Util.isEmpty(iterator._employeeIdList) == false) {

            double employeeidListSize = iterator._employeeIdList.size();
            // get number of employeeids per partitioning
            int maxCountPerPartition = (int) Math.ceil((employeeidListSize / suggestedPartitionCount));
            if (log.isDebugEnabled()) {
                log.debug("Number of employee ids per partitioning is: " + maxCountPerPartition);
            }
            int startInd = 0;
            int partitionNo = 0;
            List<List<Object>> splitListOfEmpObj = new ArrayList<>();

            List<Object> employeeList = new ArrayList<Object>(iterator._employeeIdList);

            for (int i = 0; i < employeeidListSize; i += maxCountPerPartition) {
                splitListOfEmpObj.add(employeeList.subList(i, (int) Math.min(i + maxCountPerPartition, (employeeidListSize))));
            }
            for (List employeeObjList : splitListOfEmpObj) {
                Partition partition = new Partition();
                partition.setObjectType(objectType);
                partition.setSize(employeeObjList.size());
                partition.setName(getPartitionName(objectType, partitionNo, suggestedPartitionCount));

                Attributes partitionAttributes = new Attributes();
                partitionAttributes.put("startObject", startInd);
                //keeps track of obj on which current iteration will stop
                partitionAttributes.put("endObject", startInd + employeeObjList.size());

                final String employeeIdListString = Util.listToCsv(employeeObjList);
                final String employeeIdListEncoded = Base64.getEncoder().encodeToString(employeeIdListString.getBytes());
                partitionAttributes.put("EmployeesPartition", employeeIdListEncoded);

                partition.setAttributes(partitionAttributes);
                partitions.add(partition);
                if (log.isDebugEnabled()) {
                    log.debug("Partition " + partitionNo + " has size: " + employeeObjList.size() + ". Employee object List : " +
                            employeeObjList.toString());
                }
                partitionNo++;
            }
        }
        iterator.close();
        return (partitions.size() > 0) ? partitions : null;
    }

    /**
     * @throws ConnectionFailedException when the connection test fails.
     * @throws ConnectorException        when a generic connector error occurs.
     */
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {

        try {
        	//check the featureFlag configured for the application.
        	setisSAPUpgradedFeatureFlagValue();
            //initialize logger with application, app type and operation
            LoggerUtil.setApplication(getApplication().getName());
            LoggerUtil.setAppType(getApplication().getType());
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
            _isAuthReq = false;
            _authUser = null;
            _authPasswd = null;
            //check client_number present
            _clientNumber = getStringAttribute("clientNumber");
            if (Util.isNullOrEmpty(_clientNumber) || _clientNumber.length() != 3) {
                throw new ConnectorException("test_connection_saphr_invalid_clientID_error");
            }
            JCoDestination jcoDestination = connect();
            if (jcoDestination == null) {
                throw new ConnectorException(new Message("error_message_sap_destination_get_failed"));
            }
            jcoDestination.ping();
            validateAttribute();
        } catch (JCoException ev) {
            throw new ConnectionFailedException("Problem connecting to SAP.", ev);
        } catch (Exception e) {
            saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION);
        }
    }
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(final Partition partition) throws ConnectorException {
        upgrade();
        setisSAPUpgradedFeatureFlagValue();
        String objectType = partition.getObjectType();
        if (objectType == null)
            objectType = "account";
        if (log.isDebugEnabled()) {
            log.debug("iterateObjects with partition processing partition: " + partition.getName());
        }
        Map<String, Object> ops = new HashMap<>();
        ops.put("partition", partition);
        return iterateObjects(objectType, null, ops);
    }
    private String getPartitionName(final String type, final int currentPartition, final int total) {
        return "" + Util.capitalize(type) + " partition " + (currentPartition + 1) + " of " +
                total;
    }
    /**
     * Creates an iterator on the list of ids fetched. This method
     * gets called by the aggregator directly if we support partitioning.
     *
     * @param filter               {@inheritDoc}
     * @param options              {@inheritDoc}
     * @param objectType           {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options)
            throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        _clientNumber = getStringAttribute("clientNumber");
        if (Util.isNullOrEmpty(_clientNumber) || _clientNumber.length() != 3) {
            throw new ConnectorException("test_connection_saphr_invalid_clientID_error");
        }
        upgrade();
        final Schema schema = getSchema(objectType);
        SAPHRIterator saphrIterator = new SAPHRIterator(schema);
        setSaphrIterator(saphrIterator);
        setSpBapiName();
        saphrServiceProvider = new SAPHRServiceProvider(schema,this);
        if (log.isDebugEnabled()) {
            log.debug("Build map rule name configured : " + getAttribute("buildMapRule"));
        }
        try {
			upgrade();
			initializeManagerRelationshipModel(schema);
			   if (options != null) {
					_partition = (Partition) options.get("partition");
					if (null != _partition) {
						_isPartitionAggregation = true;
						if (log.isDebugEnabled()) {
							log.debug("Iterating partition: " + _partition.getName() + " with size "
									+ _partition.getSize() + " for application " + _applicationName);
						}
					}
					_isDeltaAggregation = Util.otob(options.get("deltaAggregation"));
					if (_isPartitionAggregation == true && _isDeltaAggregation == true) {
						throw new ConnectorException("Delta aggregation and Partition cannot be enabled at same time.");
					}
				}

				saphrIterator.init();
        } catch (Exception e) {
            saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.ITERATE);
        }
        if (isSPBAPINamePresent()) {
            List userIdsBucket = new ArrayList<>();

           //partition the user Ids as configured count by user(application attribute)
           userIdsBucket=Util.partition(finalEmplIds, getBucketSize());
            return new SAPHRAccountIterator(getSchema("account"), this, userIdsBucket.iterator(), _destination);
        } else {
            return saphrIterator;
        }


    }
	public void initializeManagerRelationshipModel(final Schema schema) throws ConnectorException{
			_managerRelationshipModel = Util.otos(getSchemaConfig(schema, "managerRelationshipModel", isAccount(schema)));
			if (Util.isNotNullOrEmpty(_managerRelationshipModel)) {
				//initiliazing App setting : "Manager relationship model". 
				if (_managerRelationshipModel.equals("SS")) {
					managerRelationshipModel = ManagerRelationshipModel.SS;
				} else if (_managerRelationshipModel.equals("OOSP")) {
					managerRelationshipModel = ManagerRelationshipModel.OOSP;
				} else if (_managerRelationshipModel.equals("CUSTOMRULE")) {
					managerRelationshipModel = ManagerRelationshipModel.CUSTOMRULE;
				} else {
					if (log.isInfoEnabled()) {
						log.info("Invalid mode manager model ");
					}
				}
				if (log.isInfoEnabled()) {
					log.info("Manager relationship model is :- " + managerRelationshipModel);
				}
			} else {
								
				managerRelationshipModel = ManagerRelationshipModel.SS;
				if (log.isInfoEnabled()) {
					log.info("Manager relationship model is :- " + managerRelationshipModel);
				}
			}
		
	}
}
