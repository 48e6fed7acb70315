package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import branobex.connector.saphr.SAPHRServiceProvider;

public class SAPHRInternalConnector extends SAPInternalConnector{

	private static Log log;

	private final DateFormat _dateFormatter;
	private final DateFormat _serverDateFormatter;

	private HashMap<String, Object> _actionCodesActionReasonMap;

	private StringBuilder _sprsl;	

	private SAPHRServiceProvider saphrServiceProvider;

	/**
	 *  Reads the reasons of the given action codes from the T530T table and maps each
	 *  action code to its reason codes and reason texts.
	 */
	private void populateActionCodesWithActionReasonData(JCoDestination destination,List<String> actionCodeList) throws ConnectorException {

		_actionCodesActionReasonMap = new HashMap<String, Object>();

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("MGTXT");


		if(!Util.isEmpty(actionCodeList)){

			List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN");

			for(String actionCode : (List<String>) actionCodeListModified){

				HashMap populateReasonTextandReasonCodeMap = new HashMap<String, String>();

				if(Util.isNotNullOrEmpty(actionCode)){

					List<String> options = new ArrayList<String>();
					options.add(_sprsl.toString());
					options.add(actionCode);

					if(log.isDebugEnabled())
						log.debug("options list for Action Code "+actionCode+" is - "+options);

					int actionTypeCounter = 0;

					String prevActionType = null;

					JCoFunction readTable = initiliazeParams(destination, "T530T", options, fields,"#");

					executeFunction(destination, readTable);

					Map<String,Integer> fieldsTable = returnFieldMap(readTable);

					List<String> reasonCodeReasonTextList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

					if(!Util.isEmpty(reasonCodeReasonTextList)) {

						if(log.isDebugEnabled())
							log.debug("Data received for Action Code "+actionCode+" is - "+reasonCodeReasonTextList);

						for(String reasonCodeandReasonText : reasonCodeReasonTextList){
							String reasonOfActionName = null;
							String reasonOfActionCode = null;
							String actionType= null;
							if(Util.isNotNullOrEmpty(reasonCodeandReasonText)){
								try{

									if(reasonCodeandReasonText.contains("#")){

										String reasonCodeResults[] = reasonCodeandReasonText.split("#");

										actionType = reasonCodeResults[fieldsTable.get("MASSN")];

										//If this is the first action found, add it in the previous action check to see diferentiate it with subsequent actions
										if(actionTypeCounter == 0){
											prevActionType = reasonCodeResults[fieldsTable.get("MASSN")];
											actionTypeCounter++;
										}

										//When we see new action code then we start populating actionID in populateReasonTextandReasonCodeMap
										//for particular actionID
										if(!prevActionType.equals(reasonCodeResults[fieldsTable.get("MASSN")])){
											prevActionType = reasonCodeResults[fieldsTable.get("MASSN")];
											populateReasonTextandReasonCodeMap = new HashMap<String, String>();
										}

										if(reasonCodeResults.length > 1 ){
											reasonOfActionCode= reasonCodeResults[fieldsTable.get("MASSG")];
										}

										if(reasonCodeResults.length > 2 ){
											reasonOfActionCode= reasonCodeResults[fieldsTable.get("MASSG")];
											reasonOfActionName= reasonCodeResults[fieldsTable.get("MGTXT")];
										}

										if(!Util.isEmpty(reasonOfActionCode) &&  !Util.isEmpty(reasonOfActionName)){
											populateReasonTextandReasonCodeMap.put(reasonOfActionCode,reasonOfActionName);
										}
									}

								}catch(Exception exception){
									if(log.isErrorEnabled())
										log.error("Exception occured while populating ActionCodesWithActionReasonDetailsMap "+exception);
								}
							}

							if(!Util.isEmpty(populateReasonTextandReasonCodeMap)){

								_actionCodesActionReasonMap.put(actionType, populateReasonTextandReasonCodeMap);
							}

						}
					}
				}
			}
			if(log.isDebugEnabled()){
				log.debug("Map populated for Action Codes and its associated Reasons is "+_actionCodesActionReasonMap);
			}

		}else{

			if(log.isInfoEnabled()){
				log.info("Action Code List is null");
			}
		}

	}

	private String getFormattedDate(String inputDate) throws ConnectorException {

		String tempDate = null;
		Date date = null;

		try {
			if(Util.isNotNullOrEmpty(inputDate)) {
				date = _dateFormatter.parse(inputDate);
				tempDate = _serverDateFormatter.format(date);
			}
		}catch(ParseException exception){
			if(log.isWarnEnabled())
				log.warn("ParseException occurred while formatting date "+exception);
		}catch(Exception exception){
			if(log.isWarnEnabled())
				log.warn("Exception occurred while formatting date"+exception);
		}

		return tempDate;
	}
	private List<String> getActionDetailsOfUser(JCoDestination destination, String identity, List<String> actionCodeList, Boolean isJSON) throws ConnectorException {

		StopWatch sw = null;

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("BEGDA");
		fields.add("ENDDA");

		List <String> actionInfo0000DetailsList = new ArrayList<String>();
		StringBuilder jsonString = new StringBuilder();

		List<String> options = new ArrayList<String>();
		options.add(createQueryString("PERNR = '", identity));

		if(isJSON){
			prepareHeader("Actions",jsonString);
		}

		if(!Util.isEmpty(actionCodeList)){  

			try{
				List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN"); 

				for(String actionCode : (List<String>) actionCodeListModified){

					if(Util.isNotNullOrEmpty(actionCode)){

						options.add(actionCode);

						if(log.isDebugEnabled()){
							log.debug("options list for Action Code "+actionCode+" is - "+options);
							sw = new StopWatch();
							sw.start();
						}

						JCoFunction readTable = initiliazeParams(destination, "PA0000", options, fields,"#");

						executeFunction(destination, readTable);

						Map<String,Integer> fieldsTable = returnFieldMap(readTable);

						List<String> userActionInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

						if(log.isDebugEnabled()){
							sw.stop();
							log.debug("Data received for Action Code "+actionCode+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MiliSeconds");
						}

						if(!Util.isEmpty(userActionInfoDetailsResult)){

							List<String> modifieduserActionInfoDetails = arrangeActionTypeResult(actionCode, userActionInfoDetailsResult, fieldsTable);

							for(String userActionInfoRow : modifieduserActionInfoDetails){

								if(isJSON){
									prepareActionJSONData(userActionInfoRow,jsonString,identity, fieldsTable);
								}else {
									String actionCSVRow = prepareActionCSVData(userActionInfoRow);
									actionInfo0000DetailsList.add(actionCSVRow);
								}
							}
						}

						options.remove(actionCode);

					}
				}
			}catch(Exception exception){
				if(log.isErrorEnabled())
					log.error("Exception occured while getting Action information for user "+identity+ " Exception "+exception);
			}

		}else{

			if(log.isInfoEnabled())
				log.info("Action Code List is null");
		}

		if(isJSON) {

			prepareFooter(jsonString);
			actionInfo0000DetailsList.add(jsonString.toString());			
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+actionInfo0000DetailsList);

		return actionInfo0000DetailsList;

	}



	private List<String> getActionDetailsOfUserWithSPBAPI(JCoDestination destination, String identity, List<String> actionCodeList,Boolean isJSON) throws ConnectorException {

		StopWatch sw = null;

		List <String> actionInfo0000DetailsList = new ArrayList<String>();
		StringBuilder jsonString = new StringBuilder();

		if(isJSON){
			prepareHeader("Actions",jsonString);
		}

		if(!Util.isEmpty(actionCodeList)){  

			try{
				List<List<String>> conditionsBucket = Util.partition(actionCodeList, getBucketSize());

				for(List<String> chunk :  conditionsBucket){

					if(log.isDebugEnabled()){
						log.debug("options list for Action Code "+chunk);
						sw = new StopWatch();
						sw.start();
					}

					List<String> userActionInfoDetailsResult = saphrServiceProvider.getActionDetailsOfUser(identity, chunk, destination);

					if(log.isDebugEnabled()){
						sw.stop();
						log.debug("Data received for Action Code "+chunk+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
					}

					if(!Util.isEmpty(userActionInfoDetailsResult)){

						List<String> modifieduserActionInfoDetails = saphrServiceProvider.arrangeActionTypeResult(chunk, userActionInfoDetailsResult);

						for(String userActionInfoRow : modifieduserActionInfoDetails){

							if(isJSON){
								prepareActionJSONData(userActionInfoRow,jsonString,identity, null);
							}else {
								String actionCSVRow = prepareActionCSVData(userActionInfoRow);
								actionInfo0000DetailsList.add(actionCSVRow);
							}
						}
					}

				}
			}catch(Exception exception){
				log.error("Exception occured while getting Action information for user "+identity+ " Exception "+exception);
			}

		}else{

			log.info("Action Code List is null");
		}

		if(isJSON) {

			prepareFooter(jsonString);
			actionInfo0000DetailsList.add(jsonString.toString());			
		}

		log.debug("Action Details for user "+identity+" are - "+actionInfo0000DetailsList);

		return actionInfo0000DetailsList;

	}


	private String getActionDetailsOfEmployees(JCoDestination destination,String identity, List<String> actionCodeList) throws ConnectorException{

		StopWatch sw = null;

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("BEGDA");
		fields.add("ENDDA");

		StringBuilder jsonString = new StringBuilder();

		List<String> options = new ArrayList<String>();
		options.add(createQueryString("PERNR = '", identity));

		if(!Util.isEmpty(actionCodeList)){

			try{

				List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN");

				for(String actionCodeBucket : (List<String>) actionCodeListModified){

					if(Util.isNotNullOrEmpty(actionCodeBucket)){

						options.add(actionCodeBucket);

						if(log.isDebugEnabled()){
							log.debug("options list for Action Code "+actionCodeBucket+" is - "+options);
							sw = new StopWatch();
							sw.start();
						}

						JCoFunction readTable = initiliazeParams(destination, "PA0000", options, fields,"#");

						executeFunction(destination, readTable);

						Map<String,Integer> fieldsTable = returnFieldMap(readTable);

						List<String> userActionInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

						if(log.isDebugEnabled()){
							sw.stop();
							log.debug("Data received for Action Code "+actionCodeBucket+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
						}

						if(!Util.isEmpty(userActionInfoDetailsResult)){

							List<String> modifieduserActionInfoDetails = arrangeActionTypeResult(actionCodeBucket, userActionInfoDetailsResult, fieldsTable);

							for(String userActionInfoRow : modifieduserActionInfoDetails){

								prepareActionJSONData(userActionInfoRow,jsonString,identity, fieldsTable);

							}
						}

						options.remove(actionCodeBucket);

					}
				}
			}catch(Exception exception){
				if(log.isWarnEnabled())
					log.warn("Exception occurred while getting Action information for user "+identity+ " Exception ",exception);
			}

		}else{

			if(log.isDebugEnabled())
				log.debug("Action Code List is null");
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+jsonString.toString());

		return 	jsonString.toString();

	}

	private String getActionDetailsOfEmployeesWithSPBAPI(JCoDestination destination,String identity, List<String> actionCodeList) throws ConnectorException{

		StopWatch sw = null;

		StringBuilder jsonString = new StringBuilder();

		if(!Util.isEmpty(actionCodeList)){
			try{
				List<List<String>> conditionsBucket = Util.partition(actionCodeList, getBucketSize());

				for(List<String> chunk :  conditionsBucket){

					if(log.isDebugEnabled()){
						log.debug("options list for Action Code "+chunk);
						sw = new StopWatch();
						sw.start();
					}

					List<String> userActionInfoDetailsResult = saphrServiceProvider.getActionDetailsOfUser(identity, chunk, destination);

					if(log.isDebugEnabled()){
						sw.stop();
						log.debug("Data received for Action Code "+chunk+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
					}

					if(!Util.isEmpty(userActionInfoDetailsResult)){

						List<String> modifieduserActionInfoDetails = saphrServiceProvider.arrangeActionTypeResult(chunk, userActionInfoDetailsResult);

						for(String userActionInfoRow : modifieduserActionInfoDetails){

							prepareActionJSONData(userActionInfoRow,jsonString,identity, null);

						}
					}

				}
			}catch(Exception exception){
				if(log.isWarnEnabled())
					log.warn("Exception occurred while getting Action information for user "+identity+ " Exception ",exception);
			}

		}else{

			if(log.isDebugEnabled())
				log.debug("Action Code List is null");
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+jsonString.toString());

		return 	jsonString.toString();

	}


	private List<String> arrangeActionTypeResult(String actionTypes, List<String> userActionInfoRow, Map fieldsTable) {
		// Orders the result rows by the action types of the condition, each row prefixed with its action type

		List<String> arrangedUserInfoLs = new ArrayList<String>();
		List<String> actionTypels = actionTypesToList(actionTypes);
		MultiMap userInfoMap = prepareMapFromResultString(userActionInfoRow, fieldsTable);


		for (String actionType : actionTypels) {

			if (userInfoMap.containsKey(actionType)) {

				List<String> valueList = (List<String>) userInfoMap.get(actionType);

				for (String value : valueList) {

					arrangedUserInfoLs.add(actionType + value);
				}
			}
		}
		return arrangedUserInfoLs;
	}

	// Extracts the quoted codes between the parentheses of an IN clause condition
	private List<String> actionTypesToList(String actionTypes) {
		List<String> actionTypeLs = new ArrayList<String>();
		int startIndex = actionTypes.indexOf('(');
		int endIndex = actionTypes.indexOf(')');
		String modifiedActionTypes = actionTypes.substring(startIndex + 1,endIndex);
		String actionTypesCSV = modifiedActionTypes.replace("'","");
		actionTypeLs = Util.csvToList(actionTypesCSV);

		return actionTypeLs;
	}


}
