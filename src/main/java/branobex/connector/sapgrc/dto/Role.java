package branobex.connector.sapgrc.dto;

import connector.common.logging.ConnectorTracingAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Role {
    
    private String roleId;
    private String systemId;
    private String roleAccRefId;
    private String type;
    
    private List<String> childRoles;

    private String businessProcess;
    private String subProcess;

 public String getBusinessProcess() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_0, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = businessProcess;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }
 public  void setBusinessProcess(String businessProcess) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_1, this, this, businessProcess);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.businessProcess = businessProcess;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }
 public String getSubProcess() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_2, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = subProcess;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }
 public  void setSubProcess(String subProcess) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_3, this, this, subProcess);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.subProcess = subProcess;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public String getRoleId() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_4, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = roleId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public void setRoleId(String roleId) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_5, this, this, roleId);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.roleId = roleId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public String getSystemId() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_6, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = systemId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public void setSystemId(String systemId) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_7, this, this, systemId);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.systemId = systemId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public String getRoleAccRefId() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_8, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = roleAccRefId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public void setRoleAccRefId(String roleAccRefId) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_9, this, this, roleAccRefId);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.roleAccRefId = roleAccRefId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public String getType() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_10, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            String result = type;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public void setType(String type) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_11, this, this, type);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.type = type;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public List<String> getChildRoles() {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_12, this, this);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            if (childRoles == null) childRoles = new ArrayList<String>();
            List<String> result = childRoles;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
            return result;
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public void setChildRoles(List<String> childRoles) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_13, this, this, childRoles);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            this.childRoles = childRoles;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
            throw e;
        }
    }

 public Role(String roleId, String systemId) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_14, this, this, roleId, systemId);
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
            this.roleId = roleId;
            this.systemId = systemId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
            throw e;
        }
    }
 public Role(String roleId, String systemId, String roleAccRefId) {
        JoinPoint point = Factory.makeJP(Role.ajc$tjp_15, this, this,
                new Object[] { roleId, systemId, roleAccRefId });
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
            this.roleId = roleId;
            this.systemId = systemId;
            this.roleAccRefId = roleAccRefId;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
        } catch (Throwable e) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
            throw e;
        }
    }

private static transient ConnectorTracingAspect connectorTracingAspect;
public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
 return Role.connectorTracingAspect; 
}
// Builds the join point descriptors, then creates this type's tracing aspect and its logger
static {
 ajc$preClinit();
 connectorTracingAspect = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.sapgrc.dto.Role");
 ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(Role.ajc$tjp_16);
}

 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_16;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_15;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_14;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_13;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_12;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_11;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_10;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_9;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_8;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_7;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_6;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_5;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_4;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_3;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_2;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_1;
 private static  org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0;

 private static  void ajc$preClinit() {
  Factory factory = new Factory("Role.java", Role.class);
  ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getBusinessProcess", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 27);
  ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setBusinessProcess", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "businessProcess", "", "void"), 31);
  ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getType", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 67);
  ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setType", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "type", "", "void"), 71);
  ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getChildRoles", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.util.List"), 75);
  ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setChildRoles", "branobex.connector.sapgrc.dto.Role", "java.util.List", "childRoles", "", "void"), 81);
  ajc$tjp_14 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.sapgrc.dto.Role", "java.lang.String:java.lang.String", "roleId:systemId", ""), 86);
  ajc$tjp_15 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.sapgrc.dto.Role", "java.lang.String:java.lang.String:java.lang.String", "roleId:systemId:roleAccRefId", ""), 92);
  ajc$tjp_16 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.sapgrc.dto.Role"), 0);
  ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubProcess", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 35);
  ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubProcess", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "subProcess", "", "void"), 39);
  ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRoleId", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 43);
  ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setRoleId", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "roleId", "", "void"), 47);
  ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSystemId", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 51);
  ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSystemId", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "systemId", "", "void"), 55);
  ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRoleAccRefId", "branobex.connector.sapgrc.dto.Role", "", "", "", "java.lang.String"), 59);
  ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setRoleAccRefId", "branobex.connector.sapgrc.dto.Role", "java.lang.String", "roleAccRefId", "", "void"), 63);
 }



}
