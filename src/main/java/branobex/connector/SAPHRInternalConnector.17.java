package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.logging.Log;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Schema;

public class SAPHRInternalConnector extends SAPInternalConnector {
	private static Log log;
	boolean isNativeIdentityCP;
	public boolean getAllFutureHires;
	protected JCoDestination _destination;
	private boolean _isPartitionAggregation;
	private HashMap<String, String> _supervisorCache;
	private HashMap<String, String> _supervisorJSONDataCache;
	private HashMap<String, String> _organizationCache;
	private HashMap<String, String> _positionCache;
	private HashMap<String, String> _jobCache;
	public String _lastAggregationDate;
	public String _aggregationFilterBapi;
	private String _applicationName;
	private String _dateForRangeFutureHiring;
	public boolean _isGetPartitionIds;
	Set<Object> finalEmplIds;
	private SAPHRServiceProvider saphrServiceProvider;

	enum EmploymentStatus {
		ACTIVE("3"), INACTIVE("1"), WITHDRAWN("0"), RETIREE("2"), FUTURE("3");

		public String stat2Code;

		EmploymentStatus(String stat2Code) {
			this.stat2Code = stat2Code;
		}

		public String toString() {
			return String.valueOf(stat2Code);
		}

	}

	public class SAPHRIterator extends SAPJCOIterator {

		Set<Object> _employeeIdList;

		List<String> _skippedEmployeeIds;
		List<String> _employeeIds;
		StringBuilder _aggregationErrorMessage;
		String _aggregationMode;
		List<String> activeCentralPersonIds;
		List<String> inActiveCentralPersonIds;
		List<String> futureCentralPersonIds;
		List<String> skippedCentralPersonIds;

		public SAPHRIterator(Schema schema) throws ConnectorException {
			super(schema);

			this._aggregationMode = null;
			activeCentralPersonIds = null;
			inActiveCentralPersonIds = null;
			futureCentralPersonIds = null;
			skippedCentralPersonIds = null;
			isNativeIdentityCP = isNativeIdentityCP(schema);
			boolean disableSupervisorCache = getBooleanAttribute("disableSupervisorCache");

			if(!disableSupervisorCache){
				_supervisorCache = new HashMap<String, String>();
				_supervisorJSONDataCache = new HashMap<String, String>();
				_organizationCache = new HashMap<String, String>();
				_jobCache = new HashMap<String, String>();
				_positionCache = new HashMap<String, String>();
			}
			this._employeeIdList = new HashSet<Object>();
			this._employeeIds = new ArrayList<String>();
			this._skippedEmployeeIds = new ArrayList<String>();
			this._aggregationErrorMessage = new StringBuilder();
			activeCentralPersonIds = new ArrayList<String>();
			inActiveCentralPersonIds = new ArrayList<String>();
			futureCentralPersonIds = new ArrayList<String>();
			skippedCentralPersonIds = new ArrayList<String>();
		}

		public Iterator<Object> getObjectIds() throws ConnectorException {
			if (log.isDebugEnabled()) {
				log.debug("Inside getObjectIds of application " + _applicationName);
			}

			if (Util.isNotNullOrEmpty(_aggregationFilterBapi) && log.isDebugEnabled()) {
				log.debug("Custom BAPI " + _aggregationFilterBapi
						+ " detected during connection. Bypassing connector standard behaviour.");
			}
			Iterator objectsIterator = null;
			initializeAllAttributes(this._destination);

			if (_isPartitionAggregation){
				objectsIterator = getPartitionAggregationIds();
			}
			else if (_isDeltaAggregation && Util.isNullOrEmpty(_aggregationFilterBapi) && null != _lastAggregationDate) {
				objectsIterator = getDeltaAggregationIds();
			}
			else if ( isNativeIdentityCP) {
				log.info("The native identity is Central Person ID.");
				objectsIterator = getAggregationIdsWithCPAsNativeIdentity();
			}
			else {
				objectsIterator = getAggregationIds();
			}
			log.info("IDs are fetched for further processing.");
			return objectsIterator;
		}

		private Iterator<Object> getAggregationIdsWithCPAsNativeIdentity() throws ConnectorException {

			Date startDate = new Date();
			long startTime = startDate.getTime();
			String empStatus = null;
			try {
				List<String> fields = new ArrayList<String>();
				fields.add("PERNR");
				fields.add("BEGDA");
				fields.add("ENDDA");
				EmploymentStatus[] statusArray = EmploymentStatus.values();
				List<Object> personIds;
				_aggregationMode = _isDeltaAggregation ? "DELTA" : "FULL";
				if (Util.isNotNullOrEmpty(_aggregationFilterBapi)) {

					for (EmploymentStatus status : statusArray) {
						empStatus = status.name();
						personIds = new ArrayList<Object>();
						personIds = populateFilteredPersonIds(status);
						if (!Util.isEmpty(personIds)) {
							this._employeeIdList.addAll(personIds);
						}
					}
				}
				else {
					personIds = poplatePersonIdsWithCPNativeIdentity(fields);
					if (!Util.isEmpty(personIds)) {
						this._employeeIdList.addAll(personIds);
					}
				}
				MultiMap cpEmpMap = null;
				if (isSPBAPINamePresent()) {
					cpEmpMap = saphrServiceProvider.getCPEmployeeRelationWithSPBAPI(_employeeIdList, _destination);
				} else {
					cpEmpMap = getCPEmployeeRelation(_employeeIdList);
				}
				 _employeeIdList = getModifiedEmployeeList(cpEmpMap);
				_employeeIdList = getFinalEmployeeIdsList(this._employeeIdList);
				if (_isGetPartitionIds) {
					Set employeeIds = getEmployeeIdsFromEmpObjects(this._employeeIdList);
					this._employeeIdList = getCPfromEmployeeList(cpEmpMap, employeeIds);
				}
				
				Date endDate = new Date();
				long endTime = endDate.getTime();
				if (log.isInfoEnabled()) {
					log.info(
							"Account aggregation employee id count for application " + _applicationName + " is: " + this._employeeIdList.size());
					log.info("Time taken for populating employee id list :- " + (endTime - startTime));
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					if (Util.isNotNullOrEmpty(empStatus) && empStatus.equalsIgnoreCase("ACTIVE")) {
						log.error("Aggregation failed for status:" + empStatus + " with following exception ", e);
						throw new ConnectorException(e);
					} else {
						if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
							throw new ConnectorException(e);
						}
						log.error("Exception while getting employee ids ", e);

					}
				}
			}
			finalEmplIds = this._employeeIdList;
			
			return this._employeeIdList.iterator();
		}

		protected Set<Object> getCPfromEmployeeList(MultiMap empCPMap, Set<Object> employeeIdsList) {
			Set employeeCPList = new HashSet();
			if (null != empCPMap) {
				String employeeCP = null;
				Set cpKeySet = empCPMap.keySet();
				Iterator itr = cpKeySet.iterator();
				List empList = null;
				while (itr.hasNext()) {
					employeeCP = (String) itr.next();
					empList = (List) empCPMap.get(employeeCP);
					for (Employee employee : (List<Employee>) empList) {
						if (employeeIdsList.contains(employee.getEmployeeId().trim())) {
							employeeCPList.add(employeeCP.trim());
							break;
						}
					}
				}
			}
			return employeeCPList;
		}

		protected Set<Object> getEmployeeIdsFromEmpObjects(Collection<Object> empObjectList) {
			Set employeeIds = new HashSet();

			if (!Util.isEmpty(empObjectList)) {
				Iterator itr = empObjectList.iterator();
				Employee emp = null;
				while (itr.hasNext()) {
					emp = (Employee) itr.next();
					employeeIds.add(emp.getEmployeeId().trim());
				}
			}
			return employeeIds;
		}

		protected List<Object> poplatePersonIdsWithCPNativeIdentity(List<String> fields) throws ConnectorException {
			List finalEmpList = new ArrayList<Object>();
			EmploymentStatus status = null;
			List activeEmpIds = null;
			List effectiveTerminatedIds = null;
			List futureEmpIds = null;
			List terminatedEmpIdsWithFutureAction = null;
			List pureFutureEmpIds = null;
			List terminatedEmpEligibleForOffset = null;
			status = EmploymentStatus.ACTIVE;

			activeEmpIds = populatePersonIds(status, fields);
			if (!Util.isEmpty(activeEmpIds)) {
				finalEmpList.addAll(activeEmpIds);
			}
			status = EmploymentStatus.INACTIVE;
			effectiveTerminatedIds = populatePersonIds(status, fields);

			status = EmploymentStatus.FUTURE;
			futureEmpIds = populatePersonIds(status, fields);
			if (!Util.isEmpty(futureEmpIds)) {
				futureEmpIds = removeEmployeeList(futureEmpIds, activeEmpIds);
				futureEmpIds = removeDuplicateEmployeeRecord(futureEmpIds);
			}

			if (!Util.isEmpty(effectiveTerminatedIds) && !Util.isEmpty(futureEmpIds)) {
				terminatedEmpIdsWithFutureAction = new ArrayList<Object>(effectiveTerminatedIds);
				terminatedEmpIdsWithFutureAction = getIntersectionOfLists(terminatedEmpIdsWithFutureAction,
						futureEmpIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					finalEmpList.addAll(terminatedEmpIdsWithFutureAction);
				}
			}

			if (!Util.isEmpty(futureEmpIds)) {
				pureFutureEmpIds = new ArrayList<Object>(futureEmpIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					pureFutureEmpIds = removeEmployeeList(pureFutureEmpIds, terminatedEmpIdsWithFutureAction);
				}
				if (!Util.isEmpty(pureFutureEmpIds)) {
					finalEmpList.addAll(pureFutureEmpIds);
				}
			}

			if (!Util.isEmpty(effectiveTerminatedIds)) {
				terminatedEmpEligibleForOffset = new ArrayList<Object>(effectiveTerminatedIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					terminatedEmpEligibleForOffset = removeEmployeeList(terminatedEmpEligibleForOffset,
							terminatedEmpIdsWithFutureAction);
				}
				if (!Util.isEmpty(terminatedEmpEligibleForOffset)) {
					finalEmpList.addAll(setTerminationOffsetFlag(terminatedEmpEligibleForOffset));
				}
			}
			return finalEmpList;
		}

		protected List<Object> removeDuplicateEmployeeRecord(List<Object> employeeList) {
			List listToBeRemoved = new ArrayList();
			List listToBeReturned = new ArrayList<Object>(employeeList);
			Employee employee = null;
			Employee empToBeChecked = null;
			String employeeId = null;
			int empListSize = employeeList.size();

			for (int empOuterIndex = 0; empOuterIndex < employeeList.size(); empOuterIndex++) {
				employee = (Employee) employeeList.get(empOuterIndex);

				employeeId = employee.getEmployeeId();
				for (int empInnerIndex = empOuterIndex + 1; empInnerIndex < empListSize; empInnerIndex++) {
					empToBeChecked = (Employee) employeeList.get(empInnerIndex);
					if (employeeId.equalsIgnoreCase(empToBeChecked.getEmployeeId())) {
						listToBeRemoved.add(empToBeChecked);
					}
				}

			}
			listToBeReturned.removeAll(listToBeRemoved);
			return listToBeReturned;
		}

		protected List<Object> setTerminationOffsetFlag(List<Object> employeeList) {
			List terminatedEmpList = new ArrayList<Object>();
			Employee employee = null;
			for (Object emp : employeeList) {
				employee = (Employee) emp;
				employee.setTerminationOffset(true);
				terminatedEmpList.add(employee);
			}
			return terminatedEmpList;
		}

		protected List<Object> getIntersectionOfLists(List<Object> employeeList1, List<Object> employeeList2) {
			List intersectionLs = new ArrayList();
			Employee employmentInFirstLs = null;
			Employee employmentInSecondLs = null;
			if (!Util.isEmpty(employeeList1) && !Util.isEmpty(employeeList2)) {
				for (Object empLs1 : employeeList1) {
					employmentInFirstLs = (Employee) empLs1;
					for (Object empLs2 : employeeList2) {
						employmentInSecondLs = (Employee) empLs2;
						if (employmentInFirstLs.getEmployeeId()
								.equalsIgnoreCase(employmentInSecondLs.getEmployeeId())) {
							if (compareActionDatesWithEqual(_dateForRangeFutureHiring,
									employmentInSecondLs.getActionStartDate()) || getAllFutureHires) {
								intersectionLs.add(employmentInFirstLs);
							}
							break;
						}
					}
				}
			}
			return intersectionLs;

		}

		protected List<Object> removeEmployeeList(List<Object> employeeList1, List<Object> employeeList2) {
			List objectsToBeRemoved = new ArrayList();
			List listToBeReturned = new ArrayList<Object>(employeeList1);
			Employee employmentInFirstLs = null;
			Employee employmentInSecondLs = null;
			if (!Util.isEmpty(employeeList1) && !Util.isEmpty(employeeList2)) {
				for (Object empLs1 : employeeList1) {
					employmentInFirstLs = (Employee) empLs1;
					for (Object empLs2 : employeeList2) {
						employmentInSecondLs = (Employee) empLs2;
						if (employmentInFirstLs.getEmployeeId()
								.equalsIgnoreCase(employmentInSecondLs.getEmployeeId())) {
							objectsToBeRemoved.add(employmentInFirstLs);
							break;
						}
					}
				}
			}
			listToBeReturned.removeAll(objectsToBeRemoved);
			return listToBeReturned;
		}
	}
}
