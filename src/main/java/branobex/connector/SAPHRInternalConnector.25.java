package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import branobex.connector.saphr.SAPHRServiceProvider;

/**
 * This is the main connector class for the SAP Human Resources connector.
 */

public class SAPHRInternalConnector extends SAPInternalConnector {

    /**
     * Commons Log instance to write the log messages.
     */
    private static Log log;

    // use this consistently!
    private final DateFormat _dateFormatter;

    // the server date, kept for later use
    private Date _serverDate;

    ManagerRelationshipModel managerRelationshipModel;

    enum ManagerRelationshipModel {
        SS, OOSP, CUSTOMRULE
    }

    private SAPHRServiceProvider saphrServiceProvider;

    public class SAPHRIterator extends SAPJCOIterator {

        /**
         * Method to get the assigned position ids for the given organization id.
         *
         * @param destination
         * @param organizationId
         * @return the position ids for the given organization id
         */
        
        public Set<String> getPositionForEachOrganizationWithSPBAPI(JCoDestination destination,
                String organizationId) {
            List<String> positionListWithSPBAPI = null;
            Set<String> sapPositionSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);
                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<Object> spbapiFieldCondnList = new ArrayList<Object>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("OTYPE/OBJID/SCLAS/ENDDA");

                spbapiFieldCondnList.add(Collections.singletonList("O")); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList(organizationId)); // OBJID
                spbapiFieldCondnList.add(Collections.singletonList("S")); // SCLAS
                spbapiFieldCondnList.add(Collections.singletonList(todayDate)); // ENDDA

                positionListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + organizationId + " are "
                            + positionListWithSPBAPI);
                }
            } catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("Positions for organization id : " + organizationId + " not found because of exception "
                            + e.getMessage());
                }

            }

            if (!Util.isEmpty(positionListWithSPBAPI)) {
                sapPositionSetWithSPBAPI = new HashSet<String>();
                sapPositionSetWithSPBAPI.addAll(positionListWithSPBAPI);
            }
            return sapPositionSetWithSPBAPI;
        }

        /**
         * Method to get all the assigned organizations ids for the give position id
         *
         * @param destination
         * @param positionId
         * @return organization id
         */
        
        public Set<String> getAssignedOrganizationWithSPBAPI(JCoDestination destination, String positionId) {
            List<String> organizationListWithSPBAPI = null;
            Set<String> assignOrgaSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<String> positIdList = new ArrayList<String>();
                List<Object> spbapiFieldCondnList = new ArrayList<Object>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("OTYPE/OBJID/SCLAS");

                spbapiFieldCondnList.add(Collections.singletonList("S")); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList(positionId)); // OBJID
                spbapiFieldCondnList.add(Collections.singletonList("O"));

                if (managerRelationshipModel.equals(ManagerRelationshipModel.OOSP)) {
                    spapiConditions = spapiConditions.concat("and ?? eq &&");
                    buildFieldsForSPBAPI = buildFieldsForSPBAPI.append("/RELAT"); // RELAT
                    spbapiFieldCondnList.add(Collections.singletonList("012"));
                }

                organizationListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Organization associate to position id " + positionId + " are "
                            + organizationListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Organization for Position id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }
            }
            if (!Util.isEmpty(organizationListWithSPBAPI)) {
                assignOrgaSetWithSPBAPI = new HashSet<String>();
                assignOrgaSetWithSPBAPI.addAll(organizationListWithSPBAPI);
            }
            return assignOrgaSetWithSPBAPI;
        }

        /**
         * Method to get all the assigned position ids for the person id
         *
         * @param destination
         * @param id
         * @return the position assigned to the person
         */

        public Set<String> getAssignedPositionsWithSPBAPI(JCoDestination destination, String id) {
            List<String> positionListWithSPBAPI = null;
            Set<String> assignPositSetWithSPBAPI = null;

            try {

                /*
                 * get assigned position id
                 */
                String todayDate = _dateFormatter.format(_serverDate);

                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<Object> spbapiFieldCondnList = new ArrayList<Object>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq && and ?? ge &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("SOBID/OTYPE/SCLAS/ENDDA");

                spbapiFieldCondnList.add(Collections.singletonList("P")); // SOBID
                spbapiFieldCondnList.add(Collections.singletonList(id)); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList("S")); // SCLAS
                spbapiFieldCondnList.add(Collections.singletonList(todayDate)); // ENDDA

                positionListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to employee id " + id + " are " + positionListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Position for employee id : " + id + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionListWithSPBAPI)) {
                assignPositSetWithSPBAPI = new HashSet<String>();
                assignPositSetWithSPBAPI.addAll(positionListWithSPBAPI);
            }
            return assignPositSetWithSPBAPI;
        }

        /**
         * Reads the central person IDs from the HRP1001 table using personnel IDs.
         * 
         * @param cpIdsFromPersonnelids the personnel IDs
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private Set<String> getCPIdsfromPersonnelIds(Set<String> cpIdsFromPersonnelids, JCoDestination destination)
                throws ConnectorException {

            // Split the IDs into subsets, each given as an IN clause condition
            List<String> cpIdSubsetList = prepareQueryInClauseCondition(cpIdsFromPersonnelids, "OBJID");

            List<String> conditions = new ArrayList<String>();
            List<String> returnFields = new ArrayList<String>();
            Set<String> finalCPIdsFromHRP1001 = new HashSet<String>();
            returnFields.add("SOBID");
            conditions.add("OTYPE = 'P'");
            conditions.add(" PLVAR = '01' ");
            conditions.add("SUBTY = 'A209'");
            // Execute table query for each subset in the list
            List hrp1001ConnList = null;
            for (String subset : cpIdSubsetList) {

                conditions.add(subset);
                try {
                    hrp1001ConnList = querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA");
                } catch (Exception e) {
                    if (_isDeltaAggregation) {
                        throw (new ConnectorException(
                                "Error in getting Central Person ID's during delta aggregation. ", e));
                    } else {
                        throw (new ConnectorException("Error in getting Central Person ID's from personnel Ids ", e));
                    }
                }
                if (!Util.isEmpty(hrp1001ConnList)) {
                    finalCPIdsFromHRP1001.addAll(hrp1001ConnList);
                }

                conditions.remove(subset);
            }
            return finalCPIdsFromHRP1001;
        }

        @SuppressWarnings("unchecked")
        public List<String> getListOfSubOrdinatesSSPModel(JCoDestination destination, String id) {

            List<String> subordinatesListOfSSP = null;
            Set<String> positionsSetSSP = null;

            // get assigned position(S) for Employee(P)
            if (isSPBAPINamePresent()) {
                positionsSetSSP = getAssignedPositionsWithSPBAPI(destination, id);

            } else {
                positionsSetSSP = getAssignedPositions(destination, id);
            }

            if (!Util.isEmpty(positionsSetSSP)) {
                Set<String> inlinePositsSSP = null;
                for (String positionId : positionsSetSSP) {
                    if (Util.isEmpty(inlinePositsSSP)) {
                        if (isSPBAPINamePresent()) {
                            inlinePositsSSP = getInlinePositionsWithSPBAPI(destination, positionId);
                        } else {

                            inlinePositsSSP = getInlinePositions(destination, positionId);
                        }
                    } else {
                        Set<String> tempInlinePosSet = null;
                        if (isSPBAPINamePresent()) {
                            tempInlinePosSet = getInlinePositionsWithSPBAPI(destination, positionId);
                        } else {

                            tempInlinePosSet = getInlinePositions(destination, positionId);
                        }

                        if (!Util.isEmpty(tempInlinePosSet)) {
                            inlinePositsSSP.addAll(tempInlinePosSet);
                        }
                    }
                }

                if (!Util.isEmpty(inlinePositsSSP)) {
                    for (String position : inlinePositsSSP) {

                        if (Util.isEmpty(subordinatesListOfSSP)) {
                            if (isSPBAPINamePresent()) {
                                subordinatesListOfSSP = getSubOrdinatesWithSPBAPI(destination, position);
                            } else {

                                subordinatesListOfSSP = getSubOrdinates(destination, position);
                            }
                        } else {
                            List<String> tempSubOrdinates = null;

                            if (isSPBAPINamePresent()) {
                                tempSubOrdinates = getSubOrdinatesWithSPBAPI(destination, position);
                            } else {

                                tempSubOrdinates = getSubOrdinates(destination, position);
                            }

                            if (!Util.isEmpty(tempSubOrdinates)) {
                                subordinatesListOfSSP.addAll(tempSubOrdinates);
                            }

                        }
                    }
                }

            }
            return subordinatesListOfSSP;

        }

        /**
         * This method searches HRP1001 for S to S records and obtains subordinate
         * position IDs
         *
         * @param destination the destination to query
         * @param positionId  the position id
         * @return set of related position ids, or null if none were found
         */

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Set<String> getInlinePositions(JCoDestination destination, String positionId) {
            List intOrgListWithSPBAPI = null;
            Set<String> assignInlinePositSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> returnFields = new ArrayList<String>();
                List<String> conditions = new ArrayList<String>();
                returnFields.add("SOBID");

                conditions.add(" OTYPE = 'S' ");
                conditions.add("OBJID = '" + String.valueOf(positionId).replace("'", "''") + "'");
                conditions.add("SCLAS = 'S'");
                conditions.add(" RSIGN = 'B' ");
                conditions.add(" RELAT = '002' ");
                conditions.add(createQueryString("ENDDA >= '", todayDate));

                intOrgListWithSPBAPI = querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + positionId + " are "
                            + intOrgListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Positions for organization id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }
            }
            if (!Util.isEmpty(intOrgListWithSPBAPI)) {
                assignInlinePositSetWithSPBAPI = new HashSet<String>();
                assignInlinePositSetWithSPBAPI.addAll(intOrgListWithSPBAPI);
            }
            return assignInlinePositSetWithSPBAPI;

        }

        public List<String> getListOfSubordinatesOOSPPModel(JCoDestination destination, String id) {

            List<String> subordinatesListOfOOSP = null;
            Set<String> orgSetOOSP = null;
            Set<String> postionOfEachOrgSetOOSP = null;
            Set<String> positionsSet = null;

            // get assigned position(S) for Employee(P)
            if (isSPBAPINamePresent()) {
                positionsSet = getAssignedPositionsWithSPBAPI(destination, id);

            } else {
                positionsSet = getAssignedPositions(destination, id);

            }
            if (log.isDebugEnabled()) {
                log.debug("Position for the employee id " + id + " is " + positionsSet);
            }

            if (!Util.isEmpty(positionsSet)) {
                for (String position : positionsSet) {
                    if (Util.isEmpty(orgSetOOSP)) {

                        if (isSPBAPINamePresent()) {
                            orgSetOOSP = getAssignedOrganizationWithSPBAPI(destination, position);

                        } else {
                            orgSetOOSP = getAssignedOrganization(destination, position);

                        }
                    } else {
                        Set<String> assignOrg = null;

                        if (isSPBAPINamePresent()) {
                            assignOrg = getAssignedOrganizationWithSPBAPI(destination, position);

                        } else {
                            assignOrg = getAssignedOrganization(destination, position);

                        }
                        if (!Util.isEmpty(assignOrg)) {
                            orgSetOOSP.addAll(assignOrg);
                        }
                    }
                }

                if (log.isDebugEnabled()) {
                    log.debug("Organization Ids for the positions id " + positionsSet + " is " + orgSetOOSP);
                }

                if (!Util.isEmpty(orgSetOOSP)) {

                    for (String organizationId : orgSetOOSP) {
                        if (Util.isEmpty(postionOfEachOrgSetOOSP)) {
                            if (isSPBAPINamePresent()) {
                                postionOfEachOrgSetOOSP = getPositionForEachOrganizationWithSPBAPI(destination,
                                        organizationId);

                            } else {
                                postionOfEachOrgSetOOSP = getPositionForEachOrganization(destination, organizationId);

                            }
                        } else {
                            Set<String> posForEachOrg = null;

                            if (isSPBAPINamePresent()) {
                                posForEachOrg = getPositionForEachOrganizationWithSPBAPI(destination, organizationId);

                            } else {
                                posForEachOrg = getPositionForEachOrganization(destination, organizationId);
                            }

                            if (!Util.isEmpty(posForEachOrg)) {
                                postionOfEachOrgSetOOSP.addAll(posForEachOrg);
                            }
                        }
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Position Id for the organization ids " + orgSetOOSP + " is "
                                + postionOfEachOrgSetOOSP);
                    }

                    if (!Util.isEmpty(postionOfEachOrgSetOOSP)) {
                        for (String eachPositionId : postionOfEachOrgSetOOSP) {

                            List<String> subordinatesList = null;

                            if (isSPBAPINamePresent()) {

                                subordinatesList = getSubOrdinatesWithSPBAPI(destination, eachPositionId);

                            } else {
                                subordinatesList = getSubOrdinates(destination, eachPositionId);

                            }

                            if (!Util.isEmpty(subordinatesList)) {
                                if (Util.isEmpty(subordinatesListOfOOSP)) {
                                    subordinatesListOfOOSP = subordinatesList;
                                } else {
                                    subordinatesListOfOOSP.addAll(subordinatesList);
                                }
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Subordinates assigned for the Position ids " + postionOfEachOrgSetOOSP + " are "
                                    + subordinatesListOfOOSP);
                        }
                    }

                }

            }
            return subordinatesListOfOOSP;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public List<String> getSubOrdinates(JCoDestination destination, String positionId) {
            List intSubOrdListWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> returnFields = new ArrayList<String>();
                List<String> conditions = new ArrayList<String>();
                returnFields.add("SOBID");
                conditions.add(" OTYPE = 'S' ");
                conditions.add("OBJID = '" + String.valueOf(positionId).replace("'", "''") + "'");
                conditions.add("SCLAS = 'P'");
                conditions.add(createQueryString("ENDDA >= '", todayDate));

                intSubOrdListWithSPBAPI = querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA",
                        null);
                if (log.isDebugEnabled()) {
                    log.debug("Person associate to position id " + positionId + " are " + intSubOrdListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Person for position id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }

            }

            return intSubOrdListWithSPBAPI;
        }

    }
}
