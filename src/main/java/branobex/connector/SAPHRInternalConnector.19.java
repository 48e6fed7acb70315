package branobex.connector;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SAPHRInternalConnector extends SAPInternalConnector {
	
		private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);
	
		enum EmploymentStatus {
			ACTIVE("3"),
			INACTIVE("1"),
			WITHDRAWN("0"),
			RETIREE("2"),
			FUTURE("3")
			;
					
			public String stat2Code;

			EmploymentStatus(String stat2code){ 
				this.stat2Code = stat2code;      
			}

			@Override
			public String toString() {
				return String.valueOf(stat2Code);
			}

		}

		/**
	     * Date Formatter
	     */		
		private final DateFormat _dateFormatter;
		
		public boolean _getAllTerminatedFlag;
		
		/**
		 * Represents whether the future hiring within the view end date range need to be fetched
		 */
		public boolean getFutureHiresWithinTheOffset;
		
		/**
		 * Represents whether the future hiring need to be fetched . 
		 * This flag overrides the getFutureHiresWithinTheOffset flag
		 */
		public boolean getAllFutureHires;
		
		/**
		 * The current server date
		 */
		private Date _serverDate;
		
		/**
		 * The maximum date upto which the future hiring users need to be fetched
		 */
		private String _dateForRangeFutureHiring;

		public class SAPHRIterator extends SAPJCOIterator { 
					
			/**
			 * This method returns the effective employment record for a CP
			 * 
			 * @param empList
			 *            , a list of Employees having same CP ID
			 * @return
			 * @throws ConnectorException 						 
			 */
			protected Employee processMutipleAssignment(List<Employee> empList)
					throws ConnectorException {
				Employee primaryEmp = null;
				String todayDate = _dateFormatter.format(_serverDate);
				List futureEmploymentIds = null;

				if (!Util.isEmpty(empList)) {
					try {
						futureEmploymentIds = new ArrayList();
						Employee currEmp = null;
						primaryEmp = empList.get(0);
						String primaryEmpStatus= null;
						String currEmpStatus= null;

						for (int i = 1; i < empList.size(); i++) {

							currEmp = empList.get(i);
							primaryEmpStatus=primaryEmp.getStatus();
							currEmpStatus= currEmp.getStatus();
							
							// Case A: both are active
							if (Util.nullSafeCaseInsensitiveEq(
									EmploymentStatus.ACTIVE.name(), primaryEmpStatus) && Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.ACTIVE.name(), currEmpStatus)) {
								// both have same same action start date
								if (areActionDatesEqual(
										currEmp.getActionStartDate(),
										primaryEmp.getActionStartDate())) {
									if (compareConcurrentEmployments(currEmp,
											primaryEmp)) {
										primaryEmp = currEmp;
									}
								}
								// different action start date
								else {
									if (compareActionDates(
											currEmp.getActionStartDate(),
											primaryEmp.getActionStartDate())) {
										primaryEmp = currEmp;
									}
								}
							}
							// Case B: both are terminated
							else if ((Util.nullSafeCaseInsensitiveEq(
									EmploymentStatus.INACTIVE.name(),
                                    primaryEmpStatus)
                                    || Util.nullSafeCaseInsensitiveEq(
                                    		EmploymentStatus.RETIREE.name(),
                                    		primaryEmpStatus)
									|| Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.WITHDRAWN.name(),
											primaryEmpStatus)) && 
									
									(Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.INACTIVE.name(),
									currEmpStatus)
                                    || Util.nullSafeCaseInsensitiveEq(
                                    		EmploymentStatus.RETIREE.name(),
                                    		currEmpStatus)
									|| Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.WITHDRAWN.name(),
											currEmpStatus))) {
							
								// both have same same action start date
								if (areActionDatesEqual(
										currEmp.getActionStartDate(),
										primaryEmp.getActionStartDate())) {
									if (compareConcurrentEmployments(currEmp,
											primaryEmp)) {
										primaryEmp = currEmp;
									}
								}

								// different action start date: both dates before
								// today, the later one is effective
								else if (compareActionDates(todayDate,
										currEmp.getActionStartDate())
										&& compareActionDates(todayDate,
												primaryEmp.getActionStartDate())
												&& compareActionDates(
														currEmp.getActionStartDate(),
														primaryEmp.getActionStartDate())) {

									primaryEmp = currEmp;
								}

								// current date before today and primary date after today
								else if (compareActionDates(todayDate,
										currEmp.getActionStartDate())
										&& compareActionDates(
												primaryEmp.getActionStartDate(),
												todayDate)) {
									primaryEmp = currEmp;
								}

								// both dates after today, the earlier one is effective
								else if (compareActionDates(
										currEmp.getActionStartDate(), todayDate)
										&& compareActionDates(
												primaryEmp.getActionStartDate(),
												todayDate)
												&& compareActionDates(
														primaryEmp
														.getActionStartDate(),
														currEmp.getActionStartDate())) {
									primaryEmp = currEmp;
								}
							}

							// Case C: the statuses differ
							else {
								// case when primary employment is active and
								// other is terminated: primary stays effective
								if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.ACTIVE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.INACTIVE
														.name(),
														currEmpStatus)
												|| Util.nullSafeCaseInsensitiveEq(
														EmploymentStatus.RETIREE
														.name(),
														currEmpStatus)
												|| Util.nullSafeCaseInsensitiveEq(
														EmploymentStatus.WITHDRAWN
														.name(),
														currEmpStatus))) {

								}

								// case when primary employment is terminated
								// and other is active
								else if ((Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.INACTIVE.name(),
										primaryEmpStatus)
                                        || Util.nullSafeCaseInsensitiveEq(
                                        		EmploymentStatus.RETIREE.name(),
                                        		primaryEmpStatus)
										|| Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.WITHDRAWN
														.name(),
														primaryEmpStatus))
										&& Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.ACTIVE.name(),
												currEmpStatus)) {
									primaryEmp = currEmp;
								}
								
								else if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.ACTIVE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.FUTURE.name(),
												currEmpStatus)))								
										{
									futureEmploymentIds.add(currEmp
											.getEmployeeId());
								}
								
								else if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.FUTURE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.ACTIVE.name(),
												currEmpStatus)))								
										{
									futureEmploymentIds.add(primaryEmp
											.getEmployeeId());
									primaryEmp = currEmp;									
								}

								else if ((Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.INACTIVE.name(),
										primaryEmpStatus)
                                        || Util.nullSafeCaseInsensitiveEq(
                                        		EmploymentStatus.RETIREE.name(),
                                        		primaryEmpStatus)
										|| Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.WITHDRAWN
														.name(),
														primaryEmpStatus)) &&
														
														(Util.nullSafeCaseInsensitiveEq(
																EmploymentStatus.FUTURE.name(),
																currEmpStatus)))
								{
									futureEmploymentIds.add(
                                            currEmp.getEmployeeId());
									if (compareActionDatesWithEqual(_dateForRangeFutureHiring,currEmp.getActionStartDate()) ||getAllFutureHires){
										primaryEmp.setTerminationOffset(false);
									} 
									else{
										primaryEmp.setTerminationOffset(true); 
									}
								}

								else if(Util.nullSafeCaseInsensitiveEq(primaryEmpStatus,EmploymentStatus.FUTURE.name())
									
                                                    && (Util.nullSafeCaseInsensitiveEq(currEmpStatus,
									EmploymentStatus.INACTIVE.name())
                                                    || Util.nullSafeCaseInsensitiveEq(currEmpStatus, EmploymentStatus.RETIREE.name())
                                                    ||  Util.nullSafeCaseInsensitiveEq(currEmpStatus, EmploymentStatus.WITHDRAWN.name()))

								)
								{
									futureEmploymentIds.add(primaryEmp.getEmployeeId());
									if (compareActionDatesWithEqual(_dateForRangeFutureHiring,primaryEmp.getActionStartDate()) ||getAllFutureHires){
										primaryEmp.setTerminationOffset(false);
									} 
									else{
										primaryEmp.setTerminationOffset(true);
									}
									primaryEmp = currEmp;
								}
					
								else if (Util.nullSafeCaseInsensitiveEq(EmploymentStatus.FUTURE.name(),
										primaryEmpStatus) && Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.FUTURE.name(), currEmpStatus)) {
									// both have same same action start date
									if (areActionDatesEqual(
											currEmp.getActionStartDate(), primaryEmp.getActionStartDate())) {
										
										if (compareConcurrentEmployments(currEmp,primaryEmp )) {
											futureEmploymentIds.add(primaryEmp
													.getEmployeeId());
											primaryEmp = currEmp;
										}
									}
									// different action start date
									else {
										if (!compareActionDates(
												currEmp.getActionStartDate(),
												primaryEmp.getActionStartDate())) {
											futureEmploymentIds.add(primaryEmp.getEmployeeId());
											primaryEmp = currEmp;
										}
									}
								
								} 
							}
						}

						if(!Util.isEmpty(futureEmploymentIds)) {
							log.debug("Future employment id's for CP "+primaryEmp.getCentralPersonID()+" are "+futureEmploymentIds);
							primaryEmp.setFutureEmployeeIds(futureEmploymentIds);
						}
					}
					
						catch (ConnectorException e) { 
						log.error("The error occured while processing the multiple employment. ",e);
						throw new ConnectorException(e); }

					}

				LoggerUtil.setNativeIdentity(primaryEmp.getCentralPersonID());	
				log.debug("The effective employment ID for CP "+primaryEmp.getCentralPersonID()+" is "+primaryEmp.getEmployeeId());
				return primaryEmp;
			}
			
			/**
			 * This method compares two dates
			 * 
			 * @param date1
			 * @param date2
			 * @return
			 * @throws ConnectorException 
			 */
			private boolean compareActionDates(String date1, String date2) throws ConnectorException {

				boolean isFirstDateHigher = false;
				try {
					if (Util.isEmpty(date2)) {
						isFirstDateHigher = true;
					} else if (Util.isEmpty(date1)) {
						isFirstDateHigher = false;
					} else {
						isFirstDateHigher = _dateFormatter.parse(date1).after(
								_dateFormatter.parse(date2));
					}
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occured while formatting date", exception);
					}
				}
				return isFirstDateHigher;
			}

			/**
			 * This method compares two action dates for equality
			 * 
			 * @param date1
			 * @param date2
			 * @return
			 */
			private boolean areActionDatesEqual(String date1, String date2) {

				boolean areDatesEqual = false;
				try {
					if (!Util.isEmpty(date1) && !Util.isEmpty(date2)
							&& date1.equals(date2)) {
						areDatesEqual = true;
					}
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occurred while comparing action dates for equality. ", exception);
					}
				}
				return areDatesEqual;
			}
			
			/**
			 * This method compares the effective employment among two concurrent employments
			 * @param employee1
			 * @param employee2
			 * @return
			 */
			private boolean compareConcurrentEmployments(Employee employee1, Employee employee2) {

				boolean isFirstEmploymentEffective = true;
				
				try {					
					long employeeNumber1 = Util.isNotNullOrEmpty(employee1.getEmployeeId()) ? Long.parseLong(employee1.getEmployeeId()): -1;
					long employeeNumber2 = Util.isNotNullOrEmpty(employee2.getEmployeeId()) ? Long.parseLong(employee2.getEmployeeId()): -1;
							
					if (employeeNumber1>employeeNumber2) {
						isFirstEmploymentEffective = false;
					} 
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occurred in calculating effective employment of concurrent employments. ", exception);
					}
				}
				return isFirstEmploymentEffective;
			}
			

			private boolean compareActionDatesWithEqual(String date1, String date2) {
				 
				boolean isFirstDateHigher = false;
				try {
					if (Util.isEmpty(date2)) {
						isFirstDateHigher = true;
					} else if (Util.isEmpty(date1)) {
						isFirstDateHigher = false;
					} else {
						isFirstDateHigher = _dateFormatter.parse(date1).after(
								_dateFormatter.parse(date2))
								|| _dateFormatter.parse(date1).equals(
										_dateFormatter.parse(date2));

					}
				} catch (Exception exception) {
					if (log.isWarnEnabled()) {
							log.warn("Exception occurred while formatting date", exception);
						}
				}
				 
				return isFirstDateHigher;
			}

			/**
			 * This method process the employee list of a particular CP ID
			 * 
			 * @param empList
			 * @return
			 * @throws ConnectorException 
			 */
			protected List<Employee> processEachCP(List<Employee> empList)
					throws ConnectorException {

				List finalEmpList = null;
				Employee emp = null;

				if (!Util.isEmpty(empList)) {
					finalEmpList = new ArrayList<Employee>();
					if (empList.size() == 1) {
						emp = empList.get(0);

						if (!skipEmployee(emp.getStatusCode(), emp)) {
							finalEmpList.add(emp);
						}
					}

					else {
						Employee primaryEmployment = processMutipleAssignment(empList);
						if (null != primaryEmployment) {
							finalEmpList.add(primaryEmployment);
						}
					}

				}
				return finalEmpList;
			}

			/**
			 * This method returns true or false depending on the terminated and
			 * future hire flags and the status of the employee
			 * 
			 * @param status
			 * @param emp
			 * @return
			 */
			protected boolean skipEmployee(EmploymentStatus status,Employee emp) {
				boolean skip = false;
				if(!_getAllTerminatedFlag && 
						emp.isTerminationOffset&&
						(EmploymentStatus.INACTIVE.equals(status)||
								EmploymentStatus.RETIREE.equals(status) || 
								EmploymentStatus.WITHDRAWN.equals(status)))
				{
					
					skip = true;}
				
				if(!getFutureHiresWithinTheOffset && !getAllFutureHires && EmploymentStatus.FUTURE.equals(status))
				{skip = true;}
				
				return skip;
			}
			
			private MultiMap prepareEmployeeCPMap(List<String> resultDataList,
					Map<String, Employee> employeesMap, Map fieldsTable) {

				MultiMap cpMap = new MultiValueMap();
				String employeeId = null;
				Employee emp = null;
				String centralPersonID = null;
				for (String eachRow : resultDataList) {

					String[] tokens = eachRow
							.split("#");
					employeeId = tokens[(Integer) fieldsTable.get("OBJID")];
					centralPersonID = tokens[(Integer) fieldsTable.get("SOBID")];
					emp = employeesMap.get(employeeId);
					if (null != emp) {
						emp.setCentralPersonID(centralPersonID.trim());
						cpMap.put(centralPersonID, emp);
					}
				}

				return cpMap;
			}	
			
		}

}
