package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;

@TracedClass
@SuppressWarnings({"rawtypes","unchecked","unused"})
public class SAPHRInternalConnector extends SAPInternalConnector {

	private static Log log;
	private final DateFormat _dateFormatter;
	boolean isNativeIdentityCP;
	protected JCoDestination _destination;
	private Date _serverDate;
	private String _dateForRangeTermination;
	private String _dateForRangeFutureHiring;
	Set<Object> finalEmplIds;

	public class SAPHRIterator extends SAPJCOIterator {
		Set<Object> _employeeIdList;

		/**
		 * Function to populate the filter condition option for the query based
		 * on the employment status passed to this method e.g. if status is
		 * active then it returns the filter STAT2 = '3' && BEGDA <= DD-MMM-YYYY
		 * && ENDDA >= DD-MM-YYYY otherwise an exception is thrown to caller
		 * method.
		 * 
		 * @param options
		 * @param status
		 * @throws ConnectorException
		 */
		private void populateOptionMap(List<String> options,
				EmploymentStatus status) throws ConnectorException {
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				options.add(createQueryString("STAT2 = '", status.toString()
						.trim()));
				switch (status) {
				case ACTIVE:

					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				case FUTURE:
					// filter to pull records whose "begin date" is >
					// todays date
					options.add(createQueryString("BEGDA > '", todayDate));
					// date till which records are required
					if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
						options.add(createQueryString(
								"BEGDA <= '",
								_dateForRangeFutureHiring));
					}
					break;

				case INACTIVE:
				case RETIREE:
				case WITHDRAWN:
					// date from which records are required
					if (Util.isNotNullOrEmpty(_dateForRangeTermination)) {
						options.add(createQueryString(
								"BEGDA >= '", _dateForRangeTermination));
					}
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				default:
					throw new ConnectorException(
							"Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				log.error("Exception while generating option " + options, e);
				throw new ConnectorException(
						"Exception in the aggregation of " + status.name()
								+ " employees " + e.getMessage());
			}

			if (log.isTraceEnabled()) {
				log.trace("Options specified for " + status.name()
						+ " employees are ==> " + options);
			}
		}

		/**
		 * Function to populate the filter condition option for the query based
		 * on the employment status passed to this method
		 * 
		 * @param options
		 * @param status
		 * @throws ConnectorException
		 */
		private void populateOptionMapForCP(
				List<String> options, EmploymentStatus status)
				throws ConnectorException {
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				switch (status) {
				case ACTIVE:
					options.add(createQueryString("STAT2 = '", status
							.toString().trim()));
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				case FUTURE:
					options.add(createQueryString("STAT2 = '", status
							.toString().trim()));
					// filter to pull records whose "begin date" is >
					// todays date
					options.add(createQueryString("BEGDA > '", todayDate));
					break;

				case INACTIVE:
				case RETIREE:
				case WITHDRAWN:
					StringBuilder statusIn = new StringBuilder();
					statusIn.append("STAT2 IN ( '")
							.append(EmploymentStatus.INACTIVE.toString())
							.append("' , '")
							.append(EmploymentStatus.RETIREE.toString())
							.append("' , '")
							.append(EmploymentStatus.WITHDRAWN.toString())
							.append("' )");
					options.add(statusIn.toString());
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				default:
					throw new ConnectorException(
							"Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				log.error("Exception while generating option " + e);
				throw new ConnectorException(
						"Exception in the aggregation of " + status.name()
								+ " employees " + e.getMessage());
			}

			if (log.isTraceEnabled()) {
				log.trace("Options specified for " + status.name()
						+ " employees are ==> " + options);
			}
		}

		private Employee convertStringToEmployee(String employeeId,
				EmploymentStatus status, String actionStartDate,
				String actionEndDate, String stat2) throws ConnectorException {
			Employee employee = null;
			try {
				employee = new Employee(employeeId, status, actionStartDate,
						actionEndDate, stat2);
				if (log.isTraceEnabled()) {
					log.trace(employee.getEmployeeId());
				}
			} catch (ParseException e) {
				if (log.isErrorEnabled()) {
					log.error("Exception " + e.getMessage()
							+ " for id "
							+ employeeId
							+ " while creating Employee object of status "
							+ status.name());
				}
				throw new ConnectorException(
						"Exception " + e.getMessage()
								+ " for id "
								+ employeeId
								+ " while creating Employee object of status "
								+ status.name());
			}
			return employee;
		}

		/**
		 * Return the employee Ids of the current partition, decoded from the
		 * compressed "EmployeesPartition" attribute
		 * 
		 * @return
		 * @throws ConnectorException
		 */
		private Iterator<Object> getPartitionAggregationIds()
				throws ConnectorException {
			Iterator iterator = null;
			try {
				String employeeIdList = (String) _partition
						.getAttribute("EmployeesPartition");
				
				String idListDecompressed = null;
				idListDecompressed = bytesToString(Base64.getDecoder().decode(employeeIdList.getBytes()));
				 
				List idList = Util.csvToList(idListDecompressed);
				Set _employeeId = new HashSet();
				_employeeId.addAll(idList);
				_employeeIdList = _employeeId;
				
				if (log.isDebugEnabled()) {
					log.debug("Employee ids found for partition "
							+ _partition.getName() + " is: "
							+ _employeeIdList.size());
				}
					
				if (isSPBAPINamePresent()) {
					createEmpObjectFromIds();
				}
				iterator = _employeeIdList.iterator();
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error(
							"Exception while decompressing the employeeIdList list. Exception: "
									+ e);
				}
				throw new ConnectorException(e);
			}
			return iterator;
		}

		/**
		 * Return the employee Ids for Delta Aggregation, or null if none
		 * were found
		 * 
		 * @return
		 * @throws ConnectorException
		 */
		private Iterator<Object> getDeltaAggregationIds()
				throws ConnectorException {
			log.debug("Invoked getDeltaAggregationIds ");
			Iterator iterator = null;
			List<Object> _employeeId = new ArrayList<Object>();
			try {

				// check if special business API is implemented
				if (isSPBAPINamePresent()) {
					_employeeId = getDeltaIdsWithSPBAPI(_destination);

				} else {
					_employeeId = getDeltaIds(_destination);
				}
				// add to employee id list
				if (!Util.isEmpty(_employeeId)) {
					_employeeIdList.addAll(_employeeId);
					if (log.isDebugEnabled()) {
						log.debug("Employees found during delta aggr "
								+ _employeeId);
					}
					iterator = _employeeId.iterator();
					// to create Employee object from ids
					if (isSPBAPINamePresent()) {
						createEmpObjectFromIds();
					}
				}
				finalEmplIds = _employeeIdList;
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Exception for getting delta iterator", e);
				}
				throw new ConnectorException(e);
			}
			return iterator;
		}

		/**
		 * Replaces the employee IDs with the matching employee objects.
		 * Used for partition and delta aggregation
		 * @throws ConnectorException
		 */
		@SuppressWarnings("unchecked")
		private void createEmpObjectFromIds() throws ConnectorException {

			// creating employee id list
			@SuppressWarnings("rawtypes")
			Set idList = new HashSet();
			idList.addAll(_employeeIdList);
			// clearing employee id list
			_employeeIdList.clear();

			Employee employee;
			Iterator aggregationIds = null;
			
			if(isNativeIdentityCP) {
				aggregationIds = getAggregationIdsWithCPAsNativeIdentity();
			}
			else {
				aggregationIds = getAggregationIds();
			}
			Set tempSet = new HashSet();
			while (aggregationIds.hasNext()) {
				employee =(Employee) aggregationIds.next(); 
				if ((null != employee) 
						&& (idList.contains(employee.getCentralPersonID()) )) {
					tempSet.add(employee);
				} else if ((null != employee) &&( idList.contains(employee.getEmployeeId())) ) {
					tempSet.add(employee);
				}
			}
			_employeeIdList = tempSet;			
			finalEmplIds = _employeeIdList;
		}

	}

	enum EmploymentStatus {

		ACTIVE("3"), INACTIVE("1"), WITHDRAWN("0"), RETIREE("2"),
		FUTURE("3");// Stat2 for future active status

		public String stat2Code;

		EmploymentStatus(String code) {
			stat2Code = code;
		}

		@Override
		public String toString() {
			return String.valueOf(stat2Code);
		}

	}
}
