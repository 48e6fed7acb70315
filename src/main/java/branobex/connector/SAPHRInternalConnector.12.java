package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import branobex.connector.saphr.SAPHRServiceProvider;

/**
 *
 * This class extends a JCo 3.0 Connector which has two "Modes" - OrgStrucure
 * and SS. This connector interface with SAP HR BAPIs to provide the Service as
 * following as part of reading users : SelfService Service ---- SS OrgStructure
 * Service ---- OrgStructure The connector can be in one of the two modes at a
 * time. The basic difference of these modes is the method in which the Manager
 * relation of an Employee is determined.
 *
 */
public class SAPHRInternalConnector extends SAPInternalConnector {

    private static Log log;

    private final DateFormat _dateFormatter;

    public String _parentOrg;

    /**
     * Supervisor ids already found, keyed by position
     */
    private HashMap<String, String> _supervisorCache;

    private Date _serverDate;

    /**
     * Provider instance to all methods required for this connector
     */
    private SAPHRServiceProvider saphrServiceProvider;

    /**
     * getSupervisorBySSModel : If the MODE is defined as "SS" then this method
     * is used. The supervisor of the position is taken from the cache or
     * looked up in SAP.
     */
    private String getSupervisorBySSModel(JCoDestination destination, String employeeId, String employeePositionId)
        throws ConnectorException {

        if (log.isDebugEnabled()) {
            log.debug("SAP_HR_SS_MODE is selected for employee id:- " + employeeId);
        }
        String employeeManagerId = null;
        if (Util.isNotNullOrEmpty(employeePositionId)) {

            // first look in the cache for the employee
            if (!Util.isEmpty(_supervisorCache)) {
                employeeManagerId = _supervisorCache.get(employeePositionId);
                if (employeeManagerId != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Using cached copy of supervisor id [" + employeeManagerId + "] for position[" + employeePositionId +
                                "]");
                    }
                }
            }

            // if not found in the cache, then query SAP
            if (employeeManagerId == null) {
                if (isSPBAPINamePresent()) {
                    employeeManagerId = lookupSupervisorWithSPBAPI(destination, employeeId, employeePositionId);
                }
                else {
                    employeeManagerId = lookupSupervisor(destination, employeeId, employeePositionId);
                }
            }

            // cache the value we found
            if (employeeManagerId != null && _supervisorCache != null) {
                _supervisorCache.put(employeePositionId, employeeManagerId);
            }

        }

        return employeeManagerId;
    }

    /**
     * getSupervisorByOOSPModel : If the MODE is defined as "OOSP" then this
     * method is used. The determination of Manager relation is based on reading
     * the Organizational Structure and Positions then determining the holder of
     * the chief Position.
     */
    private String getSupervisorByOOSPModel(JCoDestination destination, String employeeId, String employeePositionId)
        throws ConnectorException {

        _parentOrg = null;
        String employeeManagerId = null;
        if (!Util.isEmpty(employeePositionId)) {
            if (!Util.isEmpty(_supervisorCache) && _supervisorCache.containsKey(employeePositionId)) {
                employeeManagerId = _supervisorCache.get(employeePositionId);
                if (log.isDebugEnabled()) {
                    log.debug("Using cached copy of supervisor id [" + employeeManagerId + "] for position[" + employeePositionId +
                            "]");
                }
            }
            else {
               // holds the organizational unit of the position
                String employeeOrgStructure = null;
                if (isSPBAPINamePresent()) {
                    // Get the organisational unit of which employee is a part of
                    String todayDate = _dateFormatter.format(_serverDate);
                    employeeOrgStructure = saphrServiceProvider.getOrganizationOfPosition(destination, employeePositionId, employeeId,
                            todayDate);
                }
                else {
                    employeeOrgStructure = getOrganizationOfPosition(destination, employeePositionId, employeeId);
                }

                // get Chief position along with orgStructure
                if (Util.isNotNullOrEmpty(employeeOrgStructure)) {
                    employeeManagerId = getSupervisorOfEmployee(destination, employeePositionId, employeeOrgStructure, employeeId);
                }
                if (log.isDebugEnabled()) {
                    log.debug("Employee ID | " + employeeId + " and Supervisor(s) | " + employeeManagerId + " and application name is :-" +
                            this.getApplication().getName());
                }
                if (Util.isNullOrEmpty(employeeManagerId)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Employee ID | " + employeeId +
                                " have no supervisor and parent organization and application name is :-" +
                                this.getApplication().getName());
                    }
                }
                // cache the value in case we asked for a null too
                if (_supervisorCache != null) {
                    _supervisorCache.put(employeePositionId, employeeManagerId);
                }
            }
        }

        return employeeManagerId;
    }

    private String getSupervisorOfEmployee(JCoDestination destination, String employeePositionId, String employeeOrgStructure,
            String employeeId) throws ConnectorException {

        String managerId = null;
        // 1. Get chief associated with employee
        /*
         * temperory holds the detail of chief position
         */
        String chiefPosition = null;
        if (isSPBAPINamePresent()) {
            chiefPosition = getChiefPositionWithSPBAPI(destination, employeeOrgStructure, employeePositionId, employeeId);
        }
        else {
            chiefPosition = getChiefPosition(destination, employeeOrgStructure, employeePositionId, employeeId);
        }
        if (!Util.isNullOrEmpty(chiefPosition)) {
            if (chiefPosition.equals(employeePositionId)) {
                // Employee is chief position holder so check for his parent
                // Organization
                if (log.isDebugEnabled()) {
                    log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, employeeOrgStructure) +
                            " employee is chief of current organization. So proceeding to check parent organization. ");
                }
                if (isSPBAPINamePresent()) {
                    String currentDate = getTodaysDateFormatted();
                    _parentOrg = saphrServiceProvider.getParentOrganization(destination, currentDate, employeeOrgStructure,
                            employeePositionId, employeeId);
                }
                else {
                    _parentOrg = getParentOrganization(destination, employeeOrgStructure, employeePositionId, employeeId);
                }
                // If employee does not have a parent organization, then
                // no manager.
                if (Util.isNullOrEmpty(_parentOrg)) {
                    managerId = null;
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, chiefPosition, employeeOrgStructure) +
                                " Employee have no supervisor and parent organization and application name is :-" +
                                this.getApplication().getName());
                    }
                }
                else {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, chiefPosition, employeeOrgStructure) +
                                " have a parent organization=" + _parentOrg);
                    }
                    // Recursively invoke for determining the supervisor in the
                    // parent organization.
                    managerId = getSupervisorOfEmployee(destination, employeePositionId, _parentOrg, employeeId);
                }
            }
            else {
                if (isSPBAPINamePresent()){
                // Employee is not chief, so get the holder position of chief
                // & get the name of holder position.
                  managerId = getEmployeePositionRelationWithSPBAPI(destination, chiefPosition,
                          employeeOrgStructure,employeePositionId,employeeId);
                }
                else{
                managerId = getEmployeePositionRelation(destination, chiefPosition,
                        employeeOrgStructure,employeePositionId, employeeId);
                }
            }
        }
        return managerId;
    }

    private String getEmployeePositionRelation(JCoDestination destination, String chiefPosition, String orgUnit,
            String employeePositionId, String id) throws ConnectorException {

        String todayDate = _dateFormatter.format(_serverDate);
        String supervisorEmployeID = null;
        List<String> activeSupervisor = new ArrayList<String>();
        List<String> fields = new ArrayList<String>();
        fields.add("SOBID");
        fields.add("BEGDA");
        List<String> options = new ArrayList<String>();
        options.add(" OTYPE = 'S' ");
        options.add(" PLVAR = '01' ");
        options.add(" RELAT = '008' ");
        options.add(" SCLAS = 'P' ");
        options.add(this.createQueryString("ENDDA >= '", todayDate));
        options.add(this.createQueryString("OBJID = '", chiefPosition));
        List<String> postionTextResultData = new ArrayList<String>();
        JCoFunction readTable;
        readTable = this.initiliazeParams(destination, "HRP1001", options, fields, "#");
        this.executeFunction(destination, readTable);
        Map<String, Integer> fieldsTable = this.returnFieldMap(readTable);
        postionTextResultData = this.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
        if (!Util.isEmpty(postionTextResultData)) {
            for (String postion : Util.iterate(postionTextResultData)) {
                if (Util.isNotNullOrEmpty(postion)) {
                    String postionDetails[] = postion.split("#");
                    String supervisor = postionDetails[fieldsTable.get("SOBID")];
                    String startDate = postionDetails[fieldsTable.get("BEGDA")];

                    this.populateSupervisorForFutureData(supervisor, startDate);
                    if (!Util.isEmpty(supervisor) && !Util.isEmpty(startDate)) {
                        if (startDate.compareTo(todayDate) > 0) {
                            if (log.isDebugEnabled()) {
                                log.debug("supervisor=" + supervisor + "#effectiveDate=" + startDate + " is future dated");
                            }
                            continue;
                        }
                        activeSupervisor.add(supervisor.trim());
                    }
                }
            }
            if (!Util.isEmpty(activeSupervisor)) {
                supervisorEmployeID = activeSupervisor.get(activeSupervisor.size() - 1);
            }
            else {
                // No active supervisor, so look in the parent organization.
                supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + " chiefposition [" + chiefPosition +
                        "] not holding any employee");
            }
            supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
        }
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + "having active supervisor" + activeSupervisor);
        }
        if (log.isDebugEnabled()) {
            log.debug("Employee id=" + id + " supervisor id=" + supervisorEmployeID);
        }

        return supervisorEmployeID;
    }

    private String getEmployeePositionRelationWithSPBAPI(JCoDestination destination, String chiefPosition, String orgUnit, String employeePositionId, String id) throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String supervisorEmployeID = null;
        List<String> activeSupervisor = new ArrayList<String>();

        //Get the supervisor for given chief position
        List<String> postionTextResultData = new ArrayList<String>();
        postionTextResultData = saphrServiceProvider.getSupervisorOfChiefPosition(destination, chiefPosition, todayDate);
        if (!Util.isEmpty(postionTextResultData)) {
            for (String postion : Util.iterate(postionTextResultData)) {
                if (Util.isNotNullOrEmpty(postion)) {
                    String postionDetails[] = postion.split("#");
                    String supervisor = postionDetails[0];
                    String startDate = postionDetails[1];

                    this.populateSupervisorForFutureData(supervisor, startDate);
                    if (!Util.isEmpty(supervisor) && !Util.isEmpty(startDate)) {
                        if (startDate.compareTo(todayDate) > 0) {
                            if (log.isDebugEnabled()) {
                                log.debug("supervisor=" + supervisor + "#effectiveDate=" + startDate + " is future dated");
                            }
                            continue;
                        }
                        activeSupervisor.add(supervisor.trim());
                    }
                }
            }
            if (!Util.isEmpty(activeSupervisor)) {
                supervisorEmployeID = activeSupervisor.get(activeSupervisor.size() - 1);
            }
            else {
                // No active supervisor, so look in the parent organization.
                supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + " chiefposition [" + chiefPosition +
                        "] not holding any employee");
            }
            supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
        }
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + "having active supervisor" + activeSupervisor);
        }
        log.debug("Employee id=" + id + " supervisor id=" + supervisorEmployeID);

        return supervisorEmployeID;
    }

    private String getSupervisorOfParentOrg(JCoDestination destination, String orgUnit, String employeePositionId,
            String employeeId) throws ConnectorException {
        String parentOgrUnit = null; // for holding parent organization id
        String supervisorEmployeID = null;
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                    " is having future hired supervisor need to check with parent organization.");
        }
        if (isSPBAPINamePresent()) {
                String currentDate = getTodaysDateFormatted();
                parentOgrUnit = saphrServiceProvider.getParentOrganization(destination, currentDate, orgUnit,
                        employeePositionId, employeeId);
        }
        else {
        parentOgrUnit = getParentOrganization(destination, orgUnit, employeePositionId, employeeId); }

        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " Parent Organization Id =" +
                    parentOgrUnit);
        }
        if (!Util.isNullOrEmpty(parentOgrUnit)) {
            supervisorEmployeID = getSupervisorOfEmployee(destination, employeePositionId, parentOgrUnit, employeeId);
        }
        return supervisorEmployeID;
    }

    private String getChiefPosition(JCoDestination destination, String orgUnit, String employeePositionId, String employeeId)
            throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String chiefPosition = null;
        List<String> fields = new ArrayList<String>();
        fields.add("SOBID");
        List<String> options = new ArrayList<String>();
        options.add(" OTYPE = 'O' ");
        options.add(" PLVAR = '01' ");
        options.add(" RELAT = '012' ");
        options.add(this.createQueryString("ENDDA >= '", todayDate));
        options.add(this.createQueryString("OBJID ='", orgUnit));
        List<String> postionTextResultData = new ArrayList<String>();
        postionTextResultData = this.querySAPTable(destination, "HRP1001", options, fields, "DATA");
        if (!Util.isEmpty(postionTextResultData)) {
            chiefPosition = postionTextResultData.get(0);
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " have chief position =" +
                        chiefPosition);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                        " does not have chief proceeding to parent organization.");
            }
            if (null == postionTextResultData) {
                orgUnit = this.getParentOrganization(destination, orgUnit, chiefPosition, employeeId);
                if (Util.isNullOrEmpty(orgUnit)) {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                                " Returning null because no organization is there.");
                    }
                    chiefPosition = null;
                }
                else {
                    chiefPosition = getChiefPosition(destination, orgUnit, employeePositionId, employeeId);
                }
            }
        }
        return chiefPosition;
    }

    public String getChiefPositionWithSPBAPI(JCoDestination destination, String orgUnit, String employeePositionId, String employeeId)
            throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String chiefPosition = null;
        List<String> postionTextResultData = saphrServiceProvider.getChiefPosition(destination, orgUnit, todayDate);
        if (!Util.isEmpty(postionTextResultData)) {
            chiefPosition = postionTextResultData.get(0);
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " have chief position =" +
                        chiefPosition);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                " does not have chief proceeding to parent organization.");
            }
            if (null == postionTextResultData) {
                String currentDate = getTodaysDateFormatted();
                orgUnit = saphrServiceProvider.getParentOrganization(destination, currentDate, orgUnit, chiefPosition, employeeId);
                if (Util.isNullOrEmpty(orgUnit)) {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                                " Returning null because no organization is there.");
                    }
                    chiefPosition = null;
                }
                else {
                    chiefPosition = getChiefPositionWithSPBAPI(destination, orgUnit, employeePositionId, employeeId);
                }
            }
        }
        return chiefPosition;
    }
}
