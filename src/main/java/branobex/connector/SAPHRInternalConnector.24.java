package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import branobex.connector.saphr.SAPHRServiceProvider;

public class SAPHRInternalConnector extends SAPInternalConnector {
    private static Log log;
    private final DateFormat _dateFormatter;
    boolean isNativeIdentityCP;
    public String _terminationOffset;
    public String _futureOffset;
    public String _lastAggregationDate;
    private String _applicationName;
    private Date _serverDate;
    private String _dateForRangeTermination;
    ManagerRelationshipModel managerRelationshipModel;
    public boolean _skipTerminatedEmployeesInDelta;
    private String _personExternalId;
	private SAPHRServiceProvider saphrServiceProvider;
	
	
    public class SAPHRIterator extends SAPInternalConnector.SAPJCOIterator {
        public List<Object> getDeltaIdsWithSPBAPI(JCoDestination mconn) throws Exception {
            List userIds = new ArrayList();
            List fields = new ArrayList();
            List newQueryOptionList1 = new ArrayList();
            List newQueryOptionList2 = new ArrayList();
            List newQueryOptionList3 = new ArrayList();
            List newQueryOptionList4 = new ArrayList();
            Set distinctDeltaIds = new HashSet();
            List userActionInfoDetailsResult = new ArrayList();
            List newQueryOptionLists = new ArrayList();
            List termField = new ArrayList();
            
            
            
            
            List tempSubOrdinates = null;
            List tempUserId = null;
            List tempUserRehire = null;
            List tempUserPastOffset = null;
            List<String> tempTerminatedUser = new ArrayList();
            termField.add("PA0000");
            termField.add("PA0002");
            termField.add("PA0001");
            termField.add("PA0105");
            termField.add("PA0006");
            
            
            
            if (null != SAPHRInternalConnector.this.getApplication().getSchema("account").getAttributeDefinition(_personExternalId)) {
                termField.add("PA0709");
            }
            
            
            termField.add("HRP1001");
            String todayDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDate);
            
            
            

            String effectiveDateForDelta;
            fields.add("PERNR");
            String lastEffectiveDateForDelta = effectiveDateForDelta = todayDate;
            if (log.isDebugEnabled()) {
                log.debug((Object)("Application " + SAPHRInternalConnector.this._applicationName + " has Offset defined = " + SAPHRInternalConnector.this._futureOffset));
            }
            if (null != SAPHRInternalConnector.this._futureOffset || !SAPHRInternalConnector.this._futureOffset.equals("0")) {
                effectiveDateForDelta = getCalculatedDate(null, SAPHRInternalConnector.this._futureOffset, false);
                lastEffectiveDateForDelta = getCalculatedDate(SAPHRInternalConnector.this._lastAggregationDate, SAPHRInternalConnector.this._futureOffset, false);
            }
            
            
            if (SAPHRInternalConnector.this._terminationOffset.equals("-1")) {
                SAPHRInternalConnector.this._skipTerminatedEmployeesInDelta = false;
            }
            newQueryOptionList1.add("?? ge && and ?? le && and ?? ge && and ?? le &&");
            newQueryOptionList1.add("AEDTM/AEDTM/BEGDA/BEGDA");
            List queryFieldValues1 = new ArrayList();
            queryFieldValues1.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues1.add(Collections.singletonList(effectiveDateForDelta));
            queryFieldValues1.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues1.add(Collections.singletonList(effectiveDateForDelta));
            newQueryOptionList1.add(queryFieldValues1);
            newQueryOptionList2.add("?? ge && and ?? le &&");
            newQueryOptionList2.add("BEGDA/BEGDA");
            List queryFieldValues2 = new ArrayList();
            queryFieldValues2.add(Collections.singletonList(lastEffectiveDateForDelta));
            queryFieldValues2.add(Collections.singletonList(effectiveDateForDelta));
            newQueryOptionList2.add(queryFieldValues2);
            newQueryOptionList3.add("?? ge && and ?? le &&");
            newQueryOptionList3.add("AEDTM/BEGDA");
            List queryFieldValues3 = new ArrayList();
            queryFieldValues3.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues3.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            newQueryOptionList3.add(queryFieldValues3);
            newQueryOptionList4.add("?? ge && and ?? le &&");
            newQueryOptionList4.add("BEGDA/BEGDA");
            List queryFieldValues4 = new ArrayList();
            queryFieldValues4.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues4.add(Collections.singletonList(todayDate));
            newQueryOptionList4.add(queryFieldValues4);
            newQueryOptionLists.add(newQueryOptionList1);
            newQueryOptionLists.add(newQueryOptionList2);
            newQueryOptionLists.add(newQueryOptionList3);
            newQueryOptionLists.add(newQueryOptionList4);
            for (String type : (List<String>) termField) {
                List newQueryOption;
                if (type.equals("HRP1001")) {
                    fields.clear();
                    fields.add("SOBID");
                    for (List newQueryOption2 : (List<List>) newQueryOptionLists) {
                        String query1 = Util.otos((Object)newQueryOption2.get(0));
                        query1 = query1.concat(" and ?? eq &&");
                        newQueryOption2.set(0, query1);
                        String queryField2 = Util.otos((Object)newQueryOption2.get(1));
                        queryField2 = queryField2.concat("/SCLAS");
                        newQueryOption2.set(1, queryField2);
                        List queryFieldValues5 = (List)newQueryOption2.get(2);
                        queryFieldValues5.add(Collections.singletonList("P"));
                        newQueryOption2.set(2, queryFieldValues5);
                    }
                }
                Iterator iterator = newQueryOptionLists.iterator();
                while (iterator.hasNext()) {
                    newQueryOption = (List)iterator.next();
                    try {
                        String query2 = Util.otos((Object)newQueryOption.get(0));
                        String queryField3 = Util.otos((Object)newQueryOption.get(1));
                        List queryFieldValues6 = (List)newQueryOption.get(2);
                        tempUserId = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, type, queryFieldValues6, fields, "#", SAPHRInternalConnector.this.getSpBapiName(), query2, queryField3.toString());
                        if (log.isDebugEnabled()) {
                            log.debug((Object)("UserIds fetched are : " + tempUserId));
                        }
                    }
                    catch (ConnectorException ce) {
                        if ((ce.getMessage().contains("NOT_AUTHORIZED") && type.equals("PA0709")) || ce.getMessage().contains("ASSIGN_TYPE_CONFLICT")) {
                            if (log.isWarnEnabled()) {
                                log.warn((Object)"InsufficientPermissionException while populating delta for person external Id attribute. ");
                            }
                        } else {
                            throw ce;
                        }
                    }
                    if (Util.isEmpty(tempUserId)) continue;
                    distinctDeltaIds.addAll(tempUserId);
                    if (!type.equals("HRP1001")) continue;
                    List subordinateIds = null;
                    switch (managerRelationshipModel) {
                        case OOSP: {
                            for (String id : (List<String>) tempUserId) {
                                tempSubOrdinates = getListOfSubordinatesOOSPPModel(mconn, id);
                                if (Util.isEmpty(subordinateIds)) {
                                    subordinateIds = tempSubOrdinates;
                                    continue;
                                }
                                if (Util.isEmpty(tempSubOrdinates)) continue;
                                subordinateIds.addAll(tempSubOrdinates);
                            }
                            break;
                        }
                        case SS: {
                        	for (String id : (List<String>) tempUserId) {
                				tempSubOrdinates = getListOfSubOrdinatesSSPModel(mconn,id);
                				if(Util.isEmpty(subordinateIds))
                					subordinateIds= tempSubOrdinates;
                				else{
                					if(!Util.isEmpty(tempSubOrdinates))
                						subordinateIds.addAll(tempSubOrdinates);
                				}
                			}
                            break;
                        }
                    }
                    if (Util.isEmpty(subordinateIds)) continue;
                    distinctDeltaIds.addAll(subordinateIds);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug((Object)("UserIds fetched in delta aggregation without termination offset are : " + distinctDeltaIds));
            }
            
            
            // Drop terminated employees from the delta unless they were rehired in the delta window
            if (SAPHRInternalConnector.this._skipTerminatedEmployeesInDelta) {
                List fields1 = new ArrayList();
                fields1.add("PERNR");
                String query3 = "?? IN &&";
                String queryField4 = "STAT2";
                List queryFieldValues7 = new ArrayList();
                queryFieldValues7.add(Collections.singletonList("0', '1', '2"));
                if (Util.isNotNullOrEmpty(SAPHRInternalConnector.this._dateForRangeTermination)) {
                    query3 = query3.concat(" and ?? lt &&");
                    queryField4 = queryField4.concat("/BEGDA");
                    queryFieldValues7.add(Collections.singletonList(SAPHRInternalConnector.this._dateForRangeTermination));
                }
                SAPHRInternalConnector.this.prepareQueryInClauseCondition(distinctDeltaIds, "PERNR");
                List conditionsBucket = Util.partition(distinctDeltaIds, SAPHRInternalConnector.this.getBucketSize());
                for (List conditionsBucketItem : (List<List>) conditionsBucket) {
                    String inQuery = query3.concat(" and ?? IN &&");
                    String inQueryField = queryField4.concat("/PERNR");
                    List queryFieldValues8 = new ArrayList();
                    if (!Util.isEmpty(conditionsBucketItem)) continue;
                    if (null != conditionsBucketItem) {
                        String values = String.join((CharSequence)",", conditionsBucketItem);
                        queryFieldValues8.add(Collections.singletonList(values + ","));
                    }
                    userActionInfoDetailsResult = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "PA0000",queryFieldValues8, fields1, "#", SAPHRInternalConnector.this.getSpBapiName(), inQuery, inQueryField);
                    if (Util.isEmpty((List)userActionInfoDetailsResult)) continue;
                    tempTerminatedUser.addAll(userActionInfoDetailsResult);
                }
                
                query3 = "?? ge && and ?? le && and ?? ge && and ?? le &&";
                queryField4 = "AEDTM/AEDTM/BEGDA/BEGDA";
                List newQueryOptionList7 = new ArrayList();
                newQueryOptionList7.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
                newQueryOptionList7.add(Collections.singletonList(effectiveDateForDelta));
                newQueryOptionList7.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
                newQueryOptionList7.add(Collections.singletonList(effectiveDateForDelta));
                tempUserRehire = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "PA0000", newQueryOptionList7, fields1, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4);
                if (!Util.isEmpty(tempTerminatedUser) && !Util.isEmpty((List)tempUserRehire)) {
                    tempTerminatedUser.removeAll(tempUserRehire);
                }
                if (!Util.isEmpty((Set)distinctDeltaIds) && !Util.isEmpty(tempTerminatedUser)) {
                    distinctDeltaIds.removeAll(tempTerminatedUser);
                }
            }
            if (log.isInfoEnabled()) {
                log.info((Object)("UserIds fetched in delta aggregation are " + distinctDeltaIds));
            }
            
            if (SAPHRInternalConnector.this.isNativeIdentityCP(SAPHRInternalConnector.this.getApplication().getSchema("account")) && !Util.isEmpty((Set)distinctDeltaIds)) {
				distinctDeltaIds = getCPIdsfromPersonnelIdsWithSPBAPI(distinctDeltaIds,mconn);
                if (log.isInfoEnabled()) {
                    log.info((Object)("Central Person Ids fetched in delta aggregation are " + distinctDeltaIds));
                }
                
            }
            
            
            if (!Util.isEmpty((Set)distinctDeltaIds)) {
                userIds.addAll(distinctDeltaIds);
            }
            return userIds;
        }


		/**
		 * Gets the central person IDs for the given personnel IDs from the HRP1001 table.
		 * 
		 * @param personnelIds personnel numbers to resolve
		 * @param mconn destination to query
		 * @return central person IDs found
		 * @throws ConnectorException if the lookup fails
		 */
		private Set<String> getCPIdsfromPersonnelIdsWithSPBAPI(Set<String> personnelIds, JCoDestination mconn) throws ConnectorException {
			List fields = new ArrayList();
			Set finalIds = new HashSet();
			fields.add("SOBID");
			String query3 = "?? eq && and ?? eq && and ?? eq &&";
			String queryField4 = "OTYPE/PLVAR/SUBTY";
			List queryFieldValues7 = new ArrayList();
			queryFieldValues7.add(Collections.singletonList("P"));
			queryFieldValues7.add(Collections.singletonList("01"));
			queryFieldValues7.add(Collections.singletonList("A209"));
			List resultDataList = null;
			List personnelIdsList = Util.asList(personnelIds);
			List conditionsBucket = Util.partition(personnelIdsList, getBucketSize());
			for (List conditionsBucketItem : (List<List>) conditionsBucket) {
				String inQuery = query3.concat(" and ?? IN &&");
				String inQueryField = queryField4.concat("/OBJID");
				if (!Util.isEmpty(conditionsBucketItem)) {
					String values = String.join(",", conditionsBucketItem);
					queryFieldValues7.add(Collections.singletonList((values + ",")));
					try {
						resultDataList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", queryFieldValues7, fields, "#", getSpBapiName(), inQuery, inQueryField);
					} catch (Exception e) {
						if (_isDeltaAggregation) {
							throw new ConnectorException("Error in getting Central Person ID's during delta aggregation. ", e);
						} else {
							throw new ConnectorException("Error in getting Central Person ID's from personnel Ids ", e);
						}
					}
					if (Util.isEmpty(resultDataList))
						continue;
					else
						finalIds.addAll(resultDataList);
				}
			}
			return finalIds;
		}
		
		public Set<String> getInlinePositionsWithSPBAPI(JCoDestination mconn, String id) {
			List positionList = null;
			Set positionSet = null;
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				List relField = new ArrayList();
				relField.add("SOBID");
				String query3 = "?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&";
				String queryField4 = "OBJID/SCLAS/RSIGN/RELAT/ENDDA";
				List queryFieldValues7 = new ArrayList();
				queryFieldValues7.add(Collections.singletonList(id));
				queryFieldValues7.add(Collections.singletonList("S"));
				queryFieldValues7.add(Collections.singletonList("B"));
				queryFieldValues7.add(Collections.singletonList("002"));
				queryFieldValues7.add(Collections.singletonList(todayDate));

				positionList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", queryFieldValues7, relField, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4.toString());
				if (log.isDebugEnabled())
					log.debug("Position associate to organizationId id " + id + " are " + positionList);
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn("Positions for organization id : " + id + " not found because of exception " + e.getMessage());
			}
			if (!Util.isEmpty(positionList)) {
				positionSet = new HashSet();
				positionSet.addAll(positionList);
			}
			return positionSet;
		}
		
		public List<String> getSubOrdinatesWithSPBAPI(JCoDestination mconn, String id) {
			List subordinateList = null;
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				List relUserField = new ArrayList();
				String query3 = "?? eq && and ?? eq && and ?? eq && and ?? ge &&";
				String queryField4 = "OTYPE/OBJID/SCLAS/ENDDA";
				List queryFieldValues7 = new ArrayList();
				queryFieldValues7.add(Collections.singletonList("S"));
				queryFieldValues7.add(Collections.singletonList(id));
				queryFieldValues7.add(Collections.singletonList("P"));
				queryFieldValues7.add(Collections.singletonList(todayDate));

				subordinateList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", queryFieldValues7, relUserField, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4.toString());
				if (log.isDebugEnabled())
					log.debug("Person associate to position id " + id + " are " + subordinateList);
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn("Person for position id : " + id + " not found because of exception " + e.getMessage());
			}
			return subordinateList;
		}


		
	}

}
