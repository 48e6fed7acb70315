/*
 * Mutable holder for a role, keyed by role id and system id, with optional reference id, type,
 * business process, subprocess and child role ids; getters and setters read and replace each field
 * directly.
 */
package branobex.connector.sapgrc.dto;


import java.util.ArrayList;
import java.util.List;


public class Role {
    
    private String roleId;
    private String systemId;
    private String roleAccRefId;
    private String type;
    
    /**
     * Stays null until set or first read through getChildRoles.
     */
    private List<String> childRoles;

    private String businessProcess;
    private String subProcess;

 public String getBusinessProcess() {
        return businessProcess;
    }
 public  void setBusinessProcess(String businessProcess) {
        this.businessProcess = businessProcess;
    }
 public String getSubProcess() {
        return subProcess;
    }
 public  void setSubProcess(String subProcess) {
        this.subProcess = subProcess;
    }

 public String getRoleId() {
        return roleId;
    }

 public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

 public String getSystemId() {
        return systemId;
    }

 public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

 public String getRoleAccRefId() {
        return roleAccRefId;
    }

 public void setRoleAccRefId(String roleAccRefId) {
        this.roleAccRefId = roleAccRefId;
    }

 public String getType() {
        return type;
    }

 public void setType(String type) {
        this.type = type;
    }

 /**
  * Returns the stored list itself, creating an empty ArrayList on first call, so callers can add
  * child roles without a null check; after setChildRoles(null) the next call makes a fresh empty
  * list.
  */
 public List<String> getChildRoles() {
        if (childRoles == null) childRoles = new ArrayList<String>();
        return childRoles;
    }

 public void setChildRoles(List<String> childRoles) {
        this.childRoles = childRoles;
    }

 /**
  * Leaves reference id, type, child roles and process fields null until set.
  */
 public Role(String roleId, String systemId) {
        this.roleId = roleId;
        this.systemId = systemId;
    }
 /**
  * Same as the two-argument form, also storing the reference id.
  */
 public Role(String roleId, String systemId, String roleAccRefId) {
        this.roleId = roleId;
        this.systemId = systemId;
        this.roleAccRefId = roleAccRefId;
    }
}
