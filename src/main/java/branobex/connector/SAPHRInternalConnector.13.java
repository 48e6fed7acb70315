package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import connector.common.logging.ConnectorTraceable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.saphr.SAPHRServiceProvider;

@SuppressWarnings("unchecked")
public class SAPHRInternalConnector extends SAPInternalConnector {

	private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);

	private final DateFormat _dateFormatter;

	/**
	 * Description caches keyed by object id
	 */
	private HashMap<String, String> _organizationCache;
	private HashMap<String, String> _positionCache;
	private HashMap<String, String> _jobCache;
	private Date _serverDate;
	
	private SAPHRServiceProvider saphrServiceProvider;

	/**
	 * This function will return the PERNR parent organization 
	 * @param destination - JCO Serverdetails
	 * @param orgUnit - Organization id 
	 * @param position - PERNR's position-id
	 * @param id - PERNR id,which we are processing
	 * @return parent organization id
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getParentOrganization(JCoDestination destination, String orgUnit, String position, String id) throws ConnectorException {

	
		String parentOrg = null; 
		// Retrieve today's date
		String currentDate = getTodaysDateFormatted();

		// Fields to be selected
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		// Add condition to selecting HRP1001 table
		List<String> options = new ArrayList<String>();
		options.add(" OTYPE = 'O' ");
		options.add(" PLVAR = '01' ");
		options.add(" RSIGN = 'A' ");
		options.add(" RELAT = '002' ");
		options.add(" SCLAS = 'O' ");
		options.add(createQueryString("ENDDA >= '", currentDate));
		options.add(createQueryString("BEGDA <= '", currentDate));
		options.add(createQueryString("OBJID ='", orgUnit));

		List<String> postionTextResultData = new ArrayList<String>();

		// Execute the Query 
		postionTextResultData = querySAPTable(destination, "HRP1001", options, fields, "DATA");

		// Get the parent organization id from the result
		if (!Util.isEmpty(postionTextResultData)) {
			// Only picking the 1st since there should only be one value
			parentOrg = postionTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(getEmployeeOOSPDetails(id, position, orgUnit) + " have a Parent Organization=" +  parentOrg);
		}

		return parentOrg;

	}

	
	
	
	/**
	 * Returns the organization id the given position belongs to
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getOrganizationOfPosition(JCoDestination destination, String position, String id) throws ConnectorException {

		String orgUnitForPosition = null;; 

		// Retrieve today's date
		String todayDate = _dateFormatter.format(_serverDate);

		// Query HRP1001 for the position
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		// Add condition to selecting HRP1001 table
		List<String> options = new ArrayList<String>();
		options.add(" OTYPE = 'S' ");
		options.add(" PLVAR = '01' ");
		options.add(" RELAT = '003' ");
		options.add(" SCLAS = 'O' ");
		options.add(createQueryString("ENDDA >= '", todayDate));
		options.add(createQueryString("OBJID = '", position));

		List<String> postionAndDateTextResultData = new ArrayList<String>();
		
		// Execute the Query 
		postionAndDateTextResultData = querySAPTable(destination, "HRP1001", options, fields, "DATA", null);

		// Get the org id from the result
		if (!Util.isEmpty(postionAndDateTextResultData)) {
			// Only picking the 1st since there should only be one value
			orgUnitForPosition = postionAndDateTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(getEmployeeOOSPDetails(id, position, orgUnitForPosition));
		}

		return orgUnitForPosition;

	}
	
	
	/**
	 * This function will return the Employee's mandetory fields  
	 * @param id - PERNR id,which we are processing
	 * @param position - PERNR's position-id
	 * @param orgUnit - Organization id 
	 * @return - String object
	 */
	@ConnectorTraceable
	public static String getEmployeeOOSPDetails(String id, String position, String orgUnit) {
		
		String details = null;
		
		if(Util.isNotNullOrEmpty(id) || Util.isNotNullOrEmpty(position) || Util.isNotNullOrEmpty(orgUnit)) {
			details =  "[Employee id= "+id +", Position id= "+position +", Organization id = "+orgUnit +"]";
		} else {
			details =  "[Employee id= "+id+"]";
		}
		
		return details;
	}
	
	@ConnectorTraceable(catchAndWrap=false)
	private String getPositionID(List<String> postionAndDateTextResultData) {
		
		
		String positionId = null;
		String id = null;
		String date = null;
		
		//Iterating all the retrived positions
		for (String postion : Util.iterate(postionAndDateTextResultData)) {

			if(Util.isNotNullOrEmpty(postion)) {
				try {
					
					//Parsing the position and position date to get the 
					//most recent position.
					String [] postionDetails = postion.split("#");
					id = postionDetails[0];
					String tempDate = postionDetails[1];
					
					//BEGDA is one of the mandetory fields while
					//retriving the positions,so still we are validating
					//these filed again. positionId and tempDate should not be null
					//at any point of time
					if(!Util.isEmpty(id) && !Util.isEmpty(tempDate)) {
						
						//Any Date will be in the later date when compared to null
						if(Util.isNullOrEmpty(date)) {
							date = tempDate;
							positionId = id;
							continue;
						} else {
							Date currentDate   = _dateFormatter.parse(date);
							Date changedDate   = _dateFormatter.parse(tempDate);
							if(changedDate.compareTo(currentDate) > 0) {
								date = tempDate;
								positionId = id;
							}
						}
					}
					
				} catch (Exception e) {
					if (log.isWarnEnabled()) {
						log.warn("Exception occurred while getting position id"+e);
					}
				}
			}
		}
		
		
		return positionId;
	}

	/**
	 * Gets the full description of an employees organization.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return Gets the full description of an employees organization
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullOrgDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_organizationCache != null) {
				description = _organizationCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "O", "01", id);
			}

			if (description != null && _organizationCache != null) {
				_organizationCache.put(id, description);
			}

		}

		return description;

	}

	/**
	 * Gets the full description of an employees job type.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return an employees job description
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullJobDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_jobCache != null) {
				description = _jobCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "C", "01", id);
			}

			if (description != null && _jobCache != null) {
				_jobCache.put(id, description);
			}

		}

		return description;

	}

	/**
	 * Gets the full description of an employees position.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return an employees position description
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullPositionDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_positionCache != null) {
				description = _positionCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "S", "01", id);
			}

			if (description != null && _positionCache != null) {
				_positionCache.put(id, description);
			}

		}

		return description;

	}
	
	Map<String, Set<String>> orgDescriptionCache;
	Map<String, Set<String>> positionDescriptionCache;
	Map<String, Set<String>> jobDescriptionCache;
	
	/**
	 * Query the organization's description text
	 * <p>
	 * 
	 * @return the org description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullOrgDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(orgDescriptionCache))
			orgDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "O", "01", date,lang);
		Set<String> descList = orgDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype o and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype o and id:"+id);
	
		return description;

	}
	
	
	/**
	 * Query the job description text
	 * <p>
	 * 
	 * @return the job description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullJobDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(jobDescriptionCache))
			jobDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "C", "01", date,lang);
		Set<String> descList = jobDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype C and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype C and id:"+id);
	
		return description;

	}
	
	
	/**
	 * Query the position description text
	 * <p>
	 * 
	 * @return the position description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullPositionDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(positionDescriptionCache))
			positionDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "S", "01", date,lang);
		Set<String> descList = positionDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype S and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype S and id:"+id);
	
		return description;

	}
	
	
	
	/**
	 * Query the HRP1000 description text of the given object type and id
	 * <p>
	 * 
	 * @return the description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getDescriptionFromHRP1000(JCoDestination destination, String otype,
			String plvar, String id) throws ConnectorException {

		String description = null;
		List<String> fields = new ArrayList<String>();
		fields.add("STEXT");

		List<String> conditions = new ArrayList<String>();
		conditions.add("PLVAR = '" + plvar + "'");
		conditions.add("OTYPE = '" + otype + "'");
		conditions.add("OBJID = '" + id + "'");
		conditions.add("ENDDA >= '" + getTodaysDateFormatted() + "'");
		conditions.add("LANGU = '" + getLanguage() + "'");
		
		List<String> descriptions = querySAPTable(destination, "HRP1000",
				conditions, fields, "DATA");
		
		
		if(Util.size(descriptions)>0)
		{
			//there should only be one first
			description = descriptions.get(0);
			if(Util.size(descriptions)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More then one description found for for "+otype+" id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for "+otype+" id:"+id);

		return description;
	}

	/**
	 * This function will lookup for the supervisor for the PERNR
	 * @param destination - JCO Destination
	 * @param id - PERNR id
	 * @param position - PERNR's position
	 * @return String -Employee supervisor
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String lookupSupervisor(JCoDestination destination, String id, String position) throws ConnectorException {

		String supervisorId = null;
		try {

			String currentDate = getTodaysDateFormatted();

			List<String> fields = new ArrayList<String>();
			fields.add("SOBID");

			List<String> conditions = new ArrayList<String>();
			conditions.add(" OTYPE = 'S' ");
			conditions.add(" RELAT = '002' ");
			conditions.add(createQueryString("OBJID = '", position));
			conditions.add(" PLVAR = '01' ");
			conditions.add(" ISTAT = '1' ");
			conditions.add(" RSIGN = 'A' ");
			conditions.add(createQueryString("ENDDA >= '", currentDate));
			conditions.add(createQueryString("BEGDA <= '", currentDate));

			// Retrieve the supervisor Position
			List<String> supervisorPositions = querySAPTable(destination, "HRP1001", conditions, fields, "DATA");

			if(!Util.isEmpty(supervisorPositions))	{
				if(Util.size(supervisorPositions)>0) {
					String supervisorPosition = getOneValue(supervisorPositions, "supervisorPosition", id);

					if (Util.isNotNullOrEmpty(supervisorPosition)) {

						if (log.isDebugEnabled()) {
							log.debug("SupervisorPosition resolved["
									+ supervisorPosition + "]");
						}

						// Create query to retrieve supervisor from the position
						conditions.clear();
						fields.clear();
						fields.add("SOBID");
						fields.add("BEGDA");
						conditions.add(" OTYPE = 'S' ");
						conditions.add(" RELAT = '008' ");
						conditions.add(createQueryString("OBJID = '", supervisorPosition));
						conditions.add(" PLVAR = '01' ");
						conditions.add(" ISTAT = '1' ");
						conditions.add(" RSIGN = 'A' ");
						conditions.add(createQueryString("ENDDA >= '", currentDate));

						JCoFunction readTable = initiliazeParams(destination, "HRP1001", conditions, fields, "#");

						// Execute Query
						executeFunction(destination, readTable);

						Map fieldsTable = returnFieldMap(readTable);

						// Get the query output
						List<String> supervisorIdList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
						
						//There should only one supervisor associated with the supervisor position.
						if(!Util.isEmpty(supervisorIdList))	{

							
							List<String> supervisorIds = populateFutureDataManagerForSSModel(supervisorIdList, fieldsTable);

							//Validate the returned supervisor for the supervisor position
							supervisorId = getOneValue(supervisorIds, "supervisor", supervisorPosition);

							if (!Util.isEmpty(supervisorId)) {

								if (log.isDebugEnabled()) {
									log.debug("SupervisorId resolved["
											+ supervisorId + "] for ["
											+ id + "].");
								}

							} else {
								if (log.isWarnEnabled()) {
									log.warn("SupervisorId NOT resolved["
											+ supervisorPosition
											+ "] for [" + id + "].");
								}
							}
							
						} else {
							if (log.isWarnEnabled()) {
								log.warn("Supervisor is not associated with the position id "+supervisorPosition);
							}
						}
					} else {
						if (log.isWarnEnabled()) {
							log.warn("SupervisorPosition(2) NOT resolved["
									+ supervisorPosition + "] for [" + id
									+ "].");
						}
					}

				} else {
					if (log.isWarnEnabled()) {
						log.warn("SupervisorPosition(1) NOT resolved for employee ["
								+ id + "] and position["+position+"]");
					}
				}
			} else {
				if (log.isWarnEnabled()) {
					log.warn("Supervisor Positions List is null");
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Getting exception while populating future data manager : "+e);
			}
			throw new ConnectorException("Getting exception while populating future data manager : "+e);
		}

		return supervisorId;

	}

}
