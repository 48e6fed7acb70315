package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SAPHRInternalConnector extends SAPInternalConnector {
	private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);
	private final DateFormat _dateFormatter;
	public boolean _getAllTerminatedFlag;
	public boolean getFutureHiresWithinTheOffset;
	protected JCoDestination _destination;
	private Date _serverDate;
	private String _dateForRangeTermination;
	private String _dateForRangeFutureHiring;
	private boolean _improvedCPRelation;


	enum EmploymentStatus {
		ACTIVE("3"), INACTIVE("1"), WITHDRAWN("0"), RETIREE("2"), FUTURE("3");
		public String stat2Code;

		EmploymentStatus(String code) {
			stat2Code = code;
		}

		@Override
		public String toString() {
			return String.valueOf(stat2Code);
		}
	}



	public class SAPHRIterator extends SAPJCOIterator {
		List<String> activeCentralPersonIds;
		List<String> inActiveCentralPersonIds;
		List<String> futureCentralPersonIds;

		public MultiMap getCPEmployeeRelation(Set<Object> empList){
			Date startDate = new Date();
			long startTime = startDate.getTime();
			List fields = new ArrayList();
			List options = new ArrayList();
			Map fieldsTable = new HashMap();
			_improvedCPRelation = getImprovedCPRelationFlag();
			Map employeesMap = getEmployeeIdMap(empList);
			fields.add("OBJID");
			fields.add("SOBID");
			fields.add("BEGDA");
			fields.add("ENDDA");
			options.add("OTYPE = 'P'");
			options.add(" PLVAR = '01' ");
			options.add("SUBTY = 'A209'");
			Set employeeIds = employeesMap.keySet();
			Set sortedEmployeeIds = new TreeSet(getIntegerArrayList(employeeIds));
			List employeeIdsLs = new ArrayList(sortedEmployeeIds);
			sortedEmployeeIds = null;
			List resultDataList = new ArrayList();
			MultiMap finalEmpCpMap = new MultiValueMap();
			if (!Util.isEmpty(employeeIdsLs)) {
				StringBuilder employeeRange = null;
				int employeeListSize = employeeIdsLs.size();

				if (_improvedCPRelation) {
					// The employee ids are partitioned into chunks of rfcConditionSize ids,
					// so that each table read gets a bounded list of conditions
					int rfcConditionSize = 160;
					if(Util.isNotNullOrEmpty(getStringAttribute("rfcConditionSize")))
						rfcConditionSize = Util.atoi(getStringAttribute("rfcConditionSize"));
					List conditionsBucket = Util.partition(new TreeSet(employeeIds), rfcConditionSize);
					for (List chunk : (List<List>)conditionsBucket) {
						try {
							if (log.isTraceEnabled()) {
								log.trace("Fetching Central person number for chunk of employees "+chunk);
								log.trace("Condition size set is  "+rfcConditionSize);
							}
							JCoFunction readTable = initializeParamsCPRelation(_destination, "HRP1001", chunk, options, fields, "#", "OBJID");
							executeFunction(_destination, readTable);
							fieldsTable = returnFieldMap(readTable);
							List resultDataListTemp = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
							resultDataList.addAll(resultDataListTemp);
						} catch (Exception e) {
							log.warn("Error while getting Central Person ID's for given employee chunk "+chunk,e);
						}
					}
				} else {
					employeeRange = new StringBuilder("OBJID").append(" BETWEEN '").append(employeeIdsLs.get(0)).append("' AND '")
							.append(employeeIdsLs.get(employeeListSize - 1)).append("'");
					options.add(employeeRange.toString());
					try {
						JCoFunction readTable = initiliazeParams(_destination, "HRP1001", options, fields, "#");
						executeFunction(_destination, readTable);
						fieldsTable = returnFieldMap(readTable);
						resultDataList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
					} catch (Exception e) {
						log.warn("Error while getting Central Person ID's for a given employee range "+employeeIdsLs.get(0) +"-"+employeeIdsLs.get(employeeListSize - 1),e);
					}
					options.remove(employeeRange);
				}
				MultiMap empCpMap = prepareEmployeeCPMap(resultDataList, employeesMap, fieldsTable);
				
				if (!Util.isEmpty(empCpMap)) {
					finalEmpCpMap.putAll(empCpMap);
				}
			}

			Date endDate = new Date();
			long endTime = endDate.getTime();
			log.info("Time taken for building CP employeeId relation :- "+(endTime - startTime));
			return finalEmpCpMap;
		}


		public Set<Object> getFinalEmployeeIdsList(Set<Object> employeeList) {
			Set finalEmpIdsList = new HashSet();
			Set employeeSet = (Set)employeeList;
			String centralPersonID = "";
			if (!Util.isEmpty(employeeSet)) {
				for (Employee emp : (Set<Employee>)employeeSet) {
					centralPersonID = emp.getCentralPersonID();
					if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.ACTIVE.name())) {
						activeCentralPersonIds.add(centralPersonID);
					} else if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.FUTURE.name())) {
						futureCentralPersonIds.add(centralPersonID);
					} else if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.INACTIVE.name())
							|| Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.WITHDRAWN.name())
							|| Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.RETIREE.name())) {
						inActiveCentralPersonIds.add(centralPersonID);
					}
					if (checkForOffset(emp)) {
						finalEmpIdsList.add(emp);
					}
				}

			}
			return finalEmpIdsList;
		}

		protected List<Integer> getIntegerArrayList(Collection<String> stringArray) {
			List integerArrayList = new ArrayList();
			for (String id : stringArray) {
				integerArrayList.add(Integer.parseInt(id));
			}
			return integerArrayList;
		}



		public boolean checkForOffset(Employee emp) {
			boolean inOffsetRange = false;
			try {
				String beginDate = emp.getActionStartDate();
				String endDate = emp.getActionEndDate();
				//get the current server date
				String todayDate = _dateFormatter.format(_serverDate);
				//active employee within the action period is part of the final list
				if (compareActionDatesWithEqual(todayDate, beginDate) && compareActionDatesWithEqual(endDate, todayDate)
						&& EmploymentStatus.ACTIVE.equals(emp.getStatusCode())) {
					inOffsetRange = true;
				}else if(Util.isNotNullOrEmpty(_dateForRangeFutureHiring) && EmploymentStatus.FUTURE.equals(emp.getStatusCode())){
					// This is special case where if user has given FutureHiring range and end date for date range is greater than equal to
					// HiringDate then, user is part of final list
					if (compareActionDates(beginDate, todayDate) && compareActionDatesWithEqual(_dateForRangeFutureHiring, beginDate) && getFutureHiresWithinTheOffset) {
						inOffsetRange = true;
					}
				}else if (compareActionDates(beginDate, todayDate) && EmploymentStatus.FUTURE.equals(emp.getStatusCode())) {
					//future hires are added only when requested
					if (getFutureHiresWithinTheOffset)	inOffsetRange = true;
				}else if(Util.isNotNullOrEmpty(_dateForRangeTermination) && emp.isTerminationOffset){
					//range Offset 
					if (compareActionDatesWithEqual(beginDate, _dateForRangeTermination) && compareActionDatesWithEqual(todayDate, beginDate)
							&& compareActionDatesWithEqual(endDate, todayDate) && _getAllTerminatedFlag) {
						inOffsetRange = true;
					}

				}else {
					//Termination Offset
					if (compareActionDates(todayDate, beginDate) && compareActionDates(endDate, todayDate) && emp.isTerminationOffset) {
						if (_getAllTerminatedFlag)	inOffsetRange = true;
					} else{
						inOffsetRange = true;
					}
				}
			} catch (Exception e) {
				log.error("Error while processing offset range for employee id "+emp.getEmployeeId(), e);
			}
			return inOffsetRange;
		}

		protected Set<Object> getModifiedEmployeeList(MultiMap empCpMap) throws ConnectorException {
			Set finalEmpList = new HashSet();
			Set cpList = empCpMap.keySet();
			Iterator itrCp = cpList.iterator();
			String cp = null;
			while (itrCp.hasNext()) {
				cp = (String)itrCp.next();
				finalEmpList.addAll(processEachCP((List)empCpMap.get(cp)));
			}

			return finalEmpList;
		}

	}

}
