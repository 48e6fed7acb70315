/*
 * Holds the AspectJ static join-point descriptors for the provisioner class: ninety-five private
 * static fields, each filled exactly once by ajc$preClinit from one shared Factory bound to the
 * source file name and the class. Every descriptor pairs a join-point kind (method execution,
 * constructor execution or static initialization) with a signature built from colon-separated type
 * and parameter-name strings, plus a source location. Advice that receives these descriptors can
 * report the executing member's name, parameter types and names, declared exceptions and return
 * type. No other code here assigns the fields, so each one stays null until ajc$preClinit has run.
 */
package branobex.connector.sapgrc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Within the code here the class carries only static state: the descriptor fields and the one
 * method that fills them, so every instance shares the same descriptors.
 */
public class SAPGRCConnectorProvisioner {
    /**
     * Fields are named ajc$tjp_ plus an index from 0 to 94 and are declared in string order of
     * that name (0, 1, 10, 11 ... 19, 2, 20 ...), not numeric order. Find a field by its full name
     * rather than by position. The assignments in ajc$preClinit follow the same string order, and
     * each index is assigned exactly once.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    /**
     * Highest index. Its descriptor is the only one of kind staticinitialization; indexes 0 to 93
     * describe executions of methods, lambdas and the one constructor.
     */
    private static JoinPoint.StaticPart ajc$tjp_94;

    // Creates the AspectJ join-point static parts for the woven methods and lambdas.
    private static void ajc$preClinit() {
        // All 95 makeSJP calls below use this one factory, so every descriptor reports the same
        // declaring class and the same file name in its source location. A descriptor built from a
        // different factory would point at a different file or type.
        Factory factory = new Factory("SAPGRCConnectorProvisioner.java", SAPGRCConnectorProvisioner.class);
        // The first makeMethodSig argument is a hexadecimal modifier mask that Factory parses with
        // radix 16. "1" is public, "2" private, "0" package-private, and "9" is 0x8|0x1, public
        // static. "1002" is 0x1000|0x2, synthetic private, and "100a" is 0x1000|0x8|0x2, synthetic
        // static private, 4106 in decimal. Next come name, declaring type, parameter types,
        // parameter names, declared exceptions and return type. The trailing integer is the source
        // location. Here setGrcSDKService is a public void setter taking one SAPGRCSDKService
        // named grcSDKService, and the empty string means it declares no exceptions.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setGrcSDKService", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.connector.sapgrc.service.SAPGRCSDKService", "grcSDKService", "", "void"), 147);
        // Constructor signatures carry no name or return type. The parameter types are split at
        // the colon and paired position by position with "app:grcService", so the two lists must
        // keep the same count and order. This is the only constructor-execution descriptor: a
        // public constructor taking an Application and an SAPGRCConnectorService.
        ajc$tjp_1 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.Application:branobex.connector.sapgrc.service.SAPGRCConnectorService",
                "app:grcService", ""), 67);
        // prepareParameterMap is private ("2"), takes a java.util.Map named attributeMap and
        // returns a String. Type arguments never appear in these strings, so any parameterized Map
        // or List is recorded by its raw class name.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareParameterMap",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.String"), 489);
        // The $ in ProvisioningPlan$AccountRequest is the binary name of a nested class, which is
        // the form Factory expects when it resolves the type. getAttributeMap is public, declares
        // ConnectorException and returns a Map.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getAttributeMap", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException", "java.util.Map"), 539);
        // Private void method taking one String named rawStatus. Unlike prepareParameterMap, it
        // lists ConnectorException in the exception slot.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "validateStatusAttribute",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "rawStatus",
                "branobex.connector.ConnectorException", "void"), 684);
        // Three parameters, all paired by colon. The last is the boxed java.lang.Boolean, so this
        // signature differs from one taking a primitive boolean, such as prepareUserGroupItems.
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateRequiredRequestFieldsForModify",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ResourceObject:java.lang.Boolean",
                "attributeMap:resourceObj:isRequestOnlyForRoles", "branobex.connector.ConnectorException", "void"),
                716);
        // populateMandatoryFields and getSystemDatesOfUser below share identical parameter,
        // exception and return strings. Only the name and source location tell them apart, so
        // matching on parameter types alone would select both.
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateMandatoryFields",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ResourceObject", "attributeMap:resourceObj", "", "void"), 760);
        // Same shape as the previous descriptor: private void, taking (Map attributeMap,
        // ResourceObject resourceObj), with no declared exceptions.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSystemDatesOfUser",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ResourceObject", "attributeMap:resourceObj", "", "void"), 802);
        // Empty parameter-type, parameter-name and exception strings describe a no-argument method
        // that declares nothing. This one is public, while buildUserInfoAttributeMapper below has
        // the same shape but is private.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "buildAttributeMapper",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "void"), 841);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildUserInfoAttributeMapper",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "void"), 902);
        // Private, (Map, ProvisioningPlan$ObjectOperation) returning String and declaring
        // ConnectorException. getRequestLineItem below has exactly this shape, and
        // getXmlBodyForUserAccess differs only in being public.
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestHeaderData",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ProvisioningPlan$ObjectOperation", "attributeMap:operation",
                "branobex.connector.ConnectorException", "java.lang.String"), 940);
        // Same parameters and result as getRequestHeaderData. The two descriptors are
        // distinguished only by name and source location.
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestLineItem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ProvisioningPlan$ObjectOperation", "attributeMap:operation",
                "branobex.connector.ConnectorException", "java.lang.String"), 1054);
        // createUser is public, takes an AccountRequest named accountReq and returns a
        // ProvisioningResult, declaring ConnectorException. modifyUser, disableUser and enableUser
        // (indexes 3, 4, 5) repeat this exact shape.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createUser", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException", "branobex.object.ProvisioningResult"), 174);
        // Same parameters as getRequestLineItem but with an empty exception slot, so no checked
        // exception is declared. The same holds for the all-systems variant below.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getReqLineItemToEnableDisableUser",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ProvisioningPlan$ObjectOperation", "attributeMap:operation", "",
                "java.lang.String"), 1139);
        // Takes the same (Map attributeMap, ObjectOperation operation) pair and returns String,
        // with no declared exceptions.
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getReqLineItemToEnableDisableUserOnAllSystems",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ProvisioningPlan$ObjectOperation", "attributeMap:operation", "",
                "java.lang.String"), 1157);
        // The name is recorded exactly as declared. It takes a String systemName before the
        // ObjectOperation, rather than the attribute map.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepapreEnableDisableRequestLineItem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.String:branobex.object.ProvisioningPlan$ObjectOperation", "systemName:operation", "",
                "java.lang.String"), 1177);
        // Private void method taking a Map and a StringBuilder named requestedLineItems. The
        // builder parameter is recorded as java.lang.StringBuilder, not as CharSequence.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createOrModifySystemRequestLineItem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map:java.lang.StringBuilder",
                "attributeMap:requestedLineItems", "", "void"), 1205);
        // Private void method taking a String rawStatus and a StringBuilder requestedLineItems. No
        // exception is declared.
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareRequestLineItemForStatus",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String:java.lang.StringBuilder",
                "rawStatus:requestedLineItems", "", "void"), 1266);
        // Three parameters: Map attributeMap, StringBuilder requestedLineItems and String
        // provAction. It is private and void.
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getLineItemRequestForSystem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:java.lang.StringBuilder:java.lang.String", "attributeMap:requestedLineItems:provAction",
                "", "void"), 1290);
        // Takes only the String provAction and returns a String. Its per-entry lambda appears at
        // index 65.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareSystemRequestLineItem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "provAction", "",
                "java.lang.String"), 1322);
        // Private void method over the attribute map. Four of its lambdas are described at indexes
        // 61 to 64.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareSystemValidityMap",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "", "void"),
                1351);
        // prepareRoleRequestLineItem and prepareRequestLineItemForRoleRemoval below both take one
        // Map attributeMap and return String, so their signatures differ only by name.
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareRoleRequestLineItem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.String"), 1418);
        // Same (Map) to String shape as prepareRoleRequestLineItem, with no declared exceptions.
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareRequestLineItemForRoleRemoval",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.String"), 1439);
        // Public modify operation with the same AccountRequest to ProvisioningResult shape as
        // createUser.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyUser", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException", "branobex.object.ProvisioningResult"), 218);
        // Four parameters, including a raw java.util.List named roles and a StringBuilder named
        // roleRequestLineItem. Its lambda at index 59 repeats three of them and adds a String
        // role.
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestLineItemForRoles",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:java.util.List:java.lang.StringBuilder:java.lang.String",
                "attributeMap:roles:roleRequestLineItem:provAction", "", "void"), 1467);
        // Private, Map to String, with no declared exceptions. Its lambda at index 58 takes a
        // StringBuilder named userInfoXml.
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserInfo", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map", "attributeMap", "", "java.lang.String"), 1519);
        // Map to String, but unlike getUserInfo it declares ConnectorException.
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareUserGroupsReq",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap",
                "branobex.connector.ConnectorException", "java.lang.String"), 1559);
        // The boolean here is the primitive type, recorded as "boolean" rather than
        // java.lang.Boolean. The parameters are StringBuilder userGroupXml, List userGroups and
        // boolean appendLogonInfo.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareUserGroupItems",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.StringBuilder:java.util.List:boolean", "userGroupXml:userGroups:appendLogonInfo",
                "branobex.connector.ConnectorException", "java.lang.String"), 1609);
        // checkStatus is public, takes a String id and returns ProvisioningResult. It declares
        // java.lang.Exception, the broadest exception among these signatures. Six of its lambdas
        // are described at indexes 52 to 57.
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkStatus", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.String", "id", "java.lang.Exception", "branobex.object.ProvisioningResult"), 1659);
        // Four declared exceptions, separated by colons in a fixed order: IOException,
        // XPathExpressionException, SAXException and ParserConfigurationException. The method
        // takes a String element and returns a Map.
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestedItemDetails",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "element",
                "java.io.IOException:javax.xml.xpath.XPathExpressionException:org.xml.sax.SAXException:javax.xml.parsers.ParserConfigurationException",
                "java.util.Map"), 1779);
        // Modifier "0" means no modifier bits: a package-private, no-argument void method. The two
        // populateActionCodes methods below share this shape.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "populateAccessRequestMapping",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "void"), 1809);
        // Package-private, no arguments, void. Its two lambdas are indexes 48 and 49.
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "populateActionCodesForRole",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "void"), 1857);
        // Package-private, no arguments, void. Its two lambdas are indexes 46 and 47.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "populateActionCodesForSystem",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "void"), 1887);
        // Modifier "9" is 0x8|0x1, so listToMap is the only public static method described. It
        // takes a List named listOfValues and returns a Map.
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "listToMap", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.List", "listOfValues", "", "java.util.Map"), 1939);
        // Public disable operation with the same AccountRequest to ProvisioningResult shape as
        // createUser.
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "disableUser", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException", "branobex.object.ProvisioningResult"), 255);
        // Private, three parameters (AttributeRequest, List, Map), returning a List and declaring
        // ConnectorException.
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleRoleDates", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AttributeRequest:java.util.List:java.util.Map",
                "attributeRequest:requestedSourceList:attributeMap", "branobex.connector.ConnectorException",
                "java.util.List"), 1959);
        // Takes its input as java.lang.Object dateValue rather than a date type, returns String
        // and declares ConnectorException.
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getFormattedDate", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.Object", "dateValue", "branobex.connector.ConnectorException", "java.lang.String"), 2029);
        // Private void method taking two Strings, startDate and endDate, and declaring
        // ConnectorException.
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkDate", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.String:java.lang.String", "startDate:endDate", "branobex.connector.ConnectorException",
                "void"), 2069);
        // Lambda descriptors are named lambda$ plus the enclosing method plus a running index, and
        // each is marked synthetic by the 0x1000 bit. "100a" lambdas are static; "1002" lambdas
        // are instance methods and so run on a provisioner instance. This one takes an Exception e
        // and returns Object.
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkDate$50",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Exception", "e", "",
                "java.lang.Object"), 2083);
        // Static lambda of getFormattedDate taking a java.text.ParseException named e. It is
        // recorded separately from the checkDate lambda even though the parameter name is the
        // same.
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getFormattedDate$49",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.text.ParseException", "e", "",
                "java.lang.Object"), 2048);
        // Second getFormattedDate lambda, static, taking the Object dateValue and returning
        // Object.
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getFormattedDate$48",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Object", "dateValue", "",
                "java.lang.Object"), 2036);
        // Instance lambdas with no parameters and an Object result. Index 46 and 47 belong to
        // populateActionCodesForSystem, and 48 and 49 to populateActionCodesForRole.
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateActionCodesForSystem$47",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1918);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateActionCodesForSystem$46",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1889);
        // Same no-argument, instance, Object-returning shape, for populateActionCodesForRole.
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateActionCodesForRole$45",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1876);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateActionCodesForRole$44",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1859);
        // Public enable operation with the same AccountRequest to ProvisioningResult shape as
        // createUser.
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableUser", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException", "branobex.object.ProvisioningResult"), 292);
        // Both populateAccessRequestMapping lambdas, indexes 50 and 51, are no-argument instance
        // lambdas returning Object.
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateAccessRequestMapping$43",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1845);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateAccessRequestMapping$42",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1811);
        // Static lambda taking two Strings, requestId and requestStatus. The other checkStatus
        // lambdas take resources, errorMessage, or nothing.
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkStatus$41",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String:java.lang.String",
                "requestId:requestStatus", "", "java.lang.Object"), 1718);
        // Static lambda taking a String errorMessage. Index 56 has the same signature but a
        // different lambda index and source location.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkStatus$40",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "errorMessage", "",
                "java.lang.Object"), 1709);
        // Indexes 54 and 55 are the no-argument instance lambdas of checkStatus.
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$checkStatus$39",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1701);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$checkStatus$38",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1697);
        // Static lambda with one String errorMessage, matching index 53 except for name and
        // location.
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkStatus$37",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "errorMessage", "",
                "java.lang.Object"), 1696);
        // Static lambda of checkStatus taking a raw List named resources.
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkStatus$36",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.List", "resources", "",
                "java.lang.Object"), 1684);
        // Instance void lambda with three parameters: StringBuilder userInfoXml, String key and
        // Object value.
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserInfo$35",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.StringBuilder:java.lang.String:java.lang.Object", "userInfoXml:key:value", "", "void"), 1522);
        // Instance void lambda with four parameters. The last one, String role, is the only one
        // not also a parameter of getRequestLineItemForRoles.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getRequestLineItemForRoles$34",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:java.lang.StringBuilder:java.lang.String:java.lang.String",
                "attributeMap:roleRequestLineItem:provAction:role", "", "void"), 1469);
        // Private, three parameters: an ISAPGRCExceptionHandlerService$ExceptionOperationTypes
        // named operation, a String nativeIdentity and a connector.sdk.webservices.EndpointConfig.
        // It returns a List and declares ConnectorException. Its lambda at index 81 takes
        // operation and a java.time.Instant named start.
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeEndpointAndHandleException",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.connector.sapgrc.service.ISAPGRCExceptionHandlerService$ExceptionOperationTypes:java.lang.String:connector.sdk.webservices.EndpointConfig",
                "operation:nativeIdentity:endpointConfig", "branobex.connector.ConnectorException", "java.util.List"),
                332);
        // The lambda name is used as it stands. It is static, takes one String role and returns
        // Object.
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$null$33", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.String", "role", "", "java.lang.Object"), 1504);
        // Instance void lambda taking String defaultValidfromDate and Object validTo.
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$prepareSystemValidityMap$32",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String:java.lang.Object",
                "defaultValidfromDate:validTo", "", "void"), 1386);
        // Static lambdas 29 and 31 both return primitive boolean and take an Object dateRow, so
        // each descriptor describes a predicate-shaped method.
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareSystemValidityMap$31",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Object", "dateRow", "", "boolean"),
                1383);
        // Instance void lambda taking an Object validFrom.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$prepareSystemValidityMap$30",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Object", "validFrom", "", "void"),
                1365);
        // Static, (Object dateRow) returning boolean; same shape as index 62.
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareSystemValidityMap$29",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Object", "dateRow", "", "boolean"),
                1362);
        // Static void lambda with four parameters: StringBuilder systemRequestLineItem, String
        // provAction, String key and Object value.
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareSystemRequestLineItem$28",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.StringBuilder:java.lang.String:java.lang.String:java.lang.Object",
                "systemRequestLineItem:provAction:key:value", "", "void"), 1324);
        // Instance void lambda taking the StringBuilder requestedLineItems and a String
        // individualStatus.
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$createOrModifySystemRequestLineItem$27",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.StringBuilder:java.lang.String",
                "requestedLineItems:individualStatus", "", "void"), 1245);
        // Static no-argument lambda of createOrModifySystemRequestLineItem, returning Object.
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createOrModifySystemRequestLineItem$26",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1220);
        // Indexes 68 and 69 are static no-argument lambdas of getReqLineItemToEnableDisableUser,
        // both returning Object.
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getReqLineItemToEnableDisableUser$25",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1148);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getReqLineItemToEnableDisableUser$24",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 1142);
        // setRequestResult is public void with three parameters: a List resources, a
        // ProvisioningResult result and an AccountRequest accountReq. It declares no exceptions.
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setRequestResult", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.List:branobex.object.ProvisioningResult:branobex.object.ProvisioningPlan$AccountRequest",
                "resources:result:accountReq", "", "void"), 368);
        // Static lambda of getRequestLineItem taking the StringBuilder requestedLineItems.
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRequestLineItem$23",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.StringBuilder",
                "requestedLineItems", "", "java.lang.Object"), 1133);
        // getRequestHeaderData has four lambdas, indexes 71 to 74. Numbers 21 and 22 are static
        // and take the attribute map; 19 is static with no arguments; 20 is an instance lambda
        // with no arguments.
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRequestHeaderData$22",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 992);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRequestHeaderData$21",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 977);
        // Instance, no-argument lambda of getRequestHeaderData; the static one with the same shape
        // is index 74.
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getRequestHeaderData$20",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 971);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRequestHeaderData$19",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 966);
        // prepareParameterMap has three lambdas, indexes 75 to 77. Number 16 returns boolean for
        // one Object parameter, 17 is static void over (Map parameterMap, Object para), and 18 is
        // an instance void lambda over a StringBuilder and a key and value.
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$prepareParameterMap$18",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.StringBuilder:java.lang.String:java.lang.Object", "parameterLineItems:key:value", "", "void"),
                516);
        // Static void lambda taking a Map parameterMap and an Object para.
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareParameterMap$17",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map:java.lang.Object",
                "parameterMap:para", "", "void"), 502);
        // Static lambda returning primitive boolean for one Object named parameter.
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareParameterMap$16",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.Object", "parameter", "", "boolean"),
                499);
        // Instance void lambda taking String requestNo, a List roleAttributeReqList and an
        // AttributeRequest attrReq.
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setAttributeLevelStatus$15",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.String:java.util.List:branobex.object.ProvisioningPlan$AttributeRequest",
                "requestNo:roleAttributeReqList:attrReq", "", "void"), 393);
        // Five parameters, the longest list here: StringBuilder roleCount, AttributeRequest
        // attrReq, String requestNo, List roleAttributeReqList and String role. Types and names
        // are split at colons and paired by position.
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$null$14", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.lang.StringBuilder:branobex.object.ProvisioningPlan$AttributeRequest:java.lang.String:java.util.List:java.lang.String",
                "roleCount:attrReq:requestNo:roleAttributeReqList:role", "", "void"), 406);
        // Private void method taking an AccountRequest and a String requestNo. Its lambdas are
        // indexes 78 and 79.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setAttributeLevelStatus",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.object.ProvisioningPlan$AccountRequest:java.lang.String", "accountReq:requestNo", "", "void"),
                387);
        // Static lambda of setRequestResult taking a String reqId and returning Object.
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setRequestResult$13",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "reqId", "",
                "java.lang.Object"), 373);
        // Instance lambda of executeEndpointAndHandleException taking the operation value and a
        // java.time.Instant start, and returning Object.
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$executeEndpointAndHandleException$12",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "branobex.connector.sapgrc.service.ISAPGRCExceptionHandlerService$ExceptionOperationTypes:java.time.Instant",
                "operation:start", "", "java.lang.Object"), 336);
        // enableUser's lambdas are indexes 82 to 84. As with createUser, modifyUser and
        // disableUser, there is one lambda taking attributeMap, one taking the String finalXmlBody
        // and one taking nothing, all static.
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enableUser$11",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 314);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enableUser$10",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "finalXmlBody", "",
                "java.lang.Object"), 303);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enableUser$9",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 298);
        // disableUser's lambdas, indexes 85 to 87, follow the same three-lambda pattern:
        // attributeMap, finalXmlBody and no argument.
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disableUser$8",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 277);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disableUser$7",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "finalXmlBody", "",
                "java.lang.Object"), 266);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disableUser$6",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 261);
        // modifyUser's no-argument lambda. Its finalXmlBody and attributeMap lambdas are indexes
        // 89 and 90.
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$5",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 239);
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$4",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "finalXmlBody", "",
                "java.lang.Object"), 229);
        // Public method, (Map attributeMap, ObjectOperation operation) returning String and
        // declaring ConnectorException.
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getXmlBodyForUserAccess",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner",
                "java.util.Map:branobex.object.ProvisioningPlan$ObjectOperation", "attributeMap:operation",
                "branobex.connector.ConnectorException", "java.lang.String"), 479);
        // Static lambda of modifyUser taking the attribute map and returning Object.
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$3",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 224);
        // createUser's lambdas are indexes 91 to 93, numbered 2, 1 and 0, the lowest lambda
        // numbers in the class.
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$2",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "", "", "", "java.lang.Object"), 204);
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$1",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.lang.String", "finalXmlBody", "",
                "java.lang.Object"), 194);
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$0",
                "branobex.connector.sapgrc.SAPGRCConnectorProvisioner", "java.util.Map", "attributeMap", "",
                "java.lang.Object"), 189);
        // This is the only descriptor built with makeInitializerSig. It takes just the modifier
        // mask "8" (static) and the class name, because a static initializer has no name,
        // parameters or return type.
        ajc$tjp_94 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.sapgrc.SAPGRCConnectorProvisioner"), 150);
    }
}
