/*
 * Holds a table of static AspectJ JoinPoint.StaticPart descriptors for SAPHRInternalConnector,
 * indexed 0 to 135, and fills every entry in one pass through an
 * org.aspectj.runtime.reflect.Factory. Each entry pairs a join point kind with a signature and an
 * integer source position. The kind is "method-execution", "constructor-execution" or
 * "staticinitialization", and the signature is built from plain strings. Only ajc$preClinit writes
 * the fields, so until it has run each one holds null, and any reader must come after that call.
 * The shown class declares no instance state, and its one method only builds these descriptors.
 */
package branobex.connector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Extends SAPInternalConnector. The shown members are all static and describe methods of this
 * class by name and type, so instances here add nothing per object.
 */
public class SAPHRInternalConnector extends SAPInternalConnector {

    /**
     * Each ajc$tjp_N field is static, so all instances share one descriptor per index. There are
     * 136 of them, numbered 0 through 135, and each is assigned exactly once in ajc$preClinit in
     * index order.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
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
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;
    private static JoinPoint.StaticPart ajc$tjp_114;
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;

    // Builds the AspectJ join point descriptors for the woven methods of this class
    private static void ajc$preClinit() {
        // The file name string and the Class object given here go into the source location of
        // every descriptor this factory makes. All 136 assignments below go through this single
        // instance.
        Factory factory = new Factory(
                "SAPHRInternalConnector.java", SAPHRInternalConnector.class);
        // makeMethodSig takes its arguments in order: modifiers, name, declaring type, parameter
        // types, parameter names, exception types, return type. Modifier "1" is
        // java.lang.reflect.Modifier.PUBLIC. The empty strings record no parameters and no throws
        // clause, and the '$' in the return type is the binary-name separator for the nested
        // SAPHRIterator class.
        ajc$tjp_0 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getSaphrIterator",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "branobex.connector.SAPHRInternalConnector$SAPHRIterator"),
                        475);
        // Parameter type and name strings line up by position. Here the one type,
        // SAPHRInternalConnector$SAPHRIterator, pairs with the one name, saphrIterator. The return
        // type is recorded as the keyword void.
        ajc$tjp_1 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "setSaphrIterator",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                                "saphrIterator", "", "void"), 479);

        // makeConstructorSig has no name or return-type argument, because a constructor has
        // neither. It records a public constructor taking one branobex.object.Application named
        // app and declaring no exceptions. Index order is not position order: this entry's 92
        // falls between 479 and 513.
        ajc$tjp_2 = factory
                .makeSJP(
                        "constructor-execution",
                        factory.makeConstructorSig(
                                "1",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Application", "app", ""), 92);
        // Public, no parameters, no exceptions. A primitive return type is written as the bare
        // keyword "int", not as a class name.
        ajc$tjp_3 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "getBucketSize",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "int"), 513);
        // Both parameter strings are empty, so this descriptor records a public void method named
        // setBucketSize that takes zero arguments.
        ajc$tjp_4 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "setBucketSize",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 520);
        // Returns java.lang.String. Reference types in these signatures are always written fully
        // qualified, primitives as keywords.
        ajc$tjp_5 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "getSpBapiName",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "java.lang.String"), 540);
        // As with the setBucketSize entry, the empty type and name strings record a public void
        // method with no arguments.
        ajc$tjp_6 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "setSpBapiName",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 547);
        // Public, no arguments, declared to return primitive boolean with an empty exception list.
        ajc$tjp_7 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "isSPBAPINamePresent",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "boolean"), 560);
        // Public void initializeConfigAttributes with no parameters and no declared exceptions.
        ajc$tjp_8 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1",
                                "initializeConfigAttributes",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 571);
        // Modifier "2" is Modifier.PRIVATE, so this entry describes a private method. The name is
        // kept with its exact mixed casing, setisSAPUpgradedFeatureFlagValue.
        ajc$tjp_9 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "setisSAPUpgradedFeatureFlagValue",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 623);
        // The sixth argument is the throws list. Here it holds the single type
        // branobex.connector.ConnectorException for a public void method with no parameters.
        ajc$tjp_10 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "validateAttribute",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "",
                                "branobex.connector.ConnectorException",
                                "void"), 643);
        // Same shape as the validateAttribute entry: public, no parameters, declares
        // ConnectorException, returns void.
        ajc$tjp_11 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "upgrade",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "",
                                "branobex.connector.ConnectorException",
                                "void"), 698);
        // Public checkForOldApp taking nothing and returning boolean. The empty exception string
        // means no throws clause is recorded.
        ajc$tjp_12 = factory.makeSJP("method-execution", factory
                .makeMethodSig("1", "checkForOldApp",
                        "branobex.connector.SAPHRInternalConnector", "", "",
                        "", "boolean"), 718);
        // Public void checkForError with no parameters that declares ConnectorException.
        ajc$tjp_13 = factory.makeSJP("method-execution", factory
                .makeMethodSig("1", "checkForError",
                        "branobex.connector.SAPHRInternalConnector", "", "",
                        "branobex.connector.ConnectorException", "void"), 737);
        // One parameter, type branobex.object.Schema named schema. Returns boolean and declares no
        // exceptions.
        ajc$tjp_14 = factory.makeSJP("method-execution", factory
                .makeMethodSig("1", "isNativeIdentityCP",
                        "branobex.connector.SAPHRInternalConnector",
                        "branobex.object.Schema", "schema", "", "boolean"),
                750);
        // Public void with empty parameter, name and exception strings.
        ajc$tjp_15 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1",
                                "checkForSearchAdditionalField",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 764);
        // Same public, no-argument, void, no-exception shape as the checkForSearchAdditionalField
        // entry just above.
        ajc$tjp_16 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1",
                                "checkForTerminationOffset",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 820);
        // One java.lang.String parameter named value, returning boolean with no declared
        // exceptions.
        ajc$tjp_17 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "validateRange",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String", "value", "", "boolean"),
                        873);
        // Public, no arguments, returns java.lang.String.
        ajc$tjp_18 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "getLastAggregationDate",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "java.lang.String"), 894);
        // Public void initializeAttributeMap with no parameters or exceptions.
        ajc$tjp_19 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "initializeAttributeMap",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 917);
        // Public, no arguments, returns java.lang.String, no throws clause.
        ajc$tjp_20 = factory.makeSJP("method-execution", factory
                .makeMethodSig("1", "getConnectorType",
                        "branobex.connector.SAPHRInternalConnector", "", "",
                        "", "java.lang.String"), 979);
        // Lists are joined with ':'. The types String, String, Map pair by position with
        // objectType, identity, options, and four exception types follow in the same form. This
        // getObject overload and the one at index 125 share a name and are told apart only by
        // their parameter lists.
        ajc$tjp_21 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getObject",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.String:java.util.Map",
                                "objectType:identity:options",
                                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                                "branobex.object.ResourceObject"), 995);
        // Private. The throws list mixes connector exceptions with java.text.ParseException and
        // com.sap.conn.jco.JCoException from the SAP JCo library. Parameters identity, schema and
        // state pair with String, Schema and Map.
        ajc$tjp_22 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getObjectBasedOnNativeIdentity",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Schema:java.util.Map",
                                "identity:schema:state",
                                "branobex.connector.ConnectorException:java.text.ParseException:branobex.connector.ObjectNotFoundException:com.sap.conn.jco.JCoException",
                                "branobex.object.ResourceObject"), 1057);
        // Public, taking String centralPersonId and Schema schema. The return type is the raw
        // java.util.List: none of these signature strings carries generic type arguments.
        ajc$tjp_23 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getPersonIdFromCPWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Schema",
                                "centralPersonId:schema",
                                "branobex.connector.ObjectNotFoundException:branobex.connector.ConnectorException:java.text.ParseException:com.sap.conn.jco.JCoException",
                                "java.util.List"), 1150);
        // Private. Its parameters are String identity and Schema schema, and its throws list has
        // three types: ConnectorException, ParseException and ObjectNotFoundException.
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig(
                "2", "getEmpObjFromPersonIdWithSPBAPI",
                "branobex.connector.SAPHRInternalConnector",
                "java.lang.String:branobex.object.Schema", "identity:schema",
                "branobex.connector.ConnectorException:java.text.ParseException:branobex.connector.ObjectNotFoundException",
                "java.util.List"), 1201);
        // Same modifiers, parameters, exceptions and return type as the WithSPBAPI entry above.
        // The two descriptors differ only in method name and source position.
        ajc$tjp_25 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getEmpObjFromPersonId",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Schema",
                                "identity:schema",
                                "branobex.connector.ConnectorException:java.text.ParseException:branobex.connector.ObjectNotFoundException",
                                "java.util.List"), 1247);
        // Public. It mirrors index 23 in parameter list, four-type throws list and List return;
        // only the name differs.
        ajc$tjp_26 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getPersonIdFromCP",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Schema",
                                "centralPersonId:schema",
                                "branobex.connector.ObjectNotFoundException:branobex.connector.ConnectorException:java.text.ParseException:com.sap.conn.jco.JCoException",
                                "java.util.List"), 1294);
        // Takes java.util.List employeeNumbers and returns java.lang.String, with no declared
        // exceptions.
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1", "getEmpNumberFromEmpObj",
                "branobex.connector.SAPHRInternalConnector", "java.util.List",
                "employeeNumbers", "", "java.lang.String"), 1340);
        // Modifier "4" is Modifier.PROTECTED. The return type is the nested
        // SAPHRInternalConnector$Employee class, again named with '$'.
        ajc$tjp_28 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "4",
                                "processEachCPInGetObjCall",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:branobex.object.Schema",
                                "empList:schema",
                                "branobex.connector.ConnectorException",
                                "branobex.connector.SAPHRInternalConnector$Employee"),
                        1356);
        // Public. Takes the nested Employee type as emp, returns boolean, and declares
        // ConnectorException.
        ajc$tjp_29 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "checkForOffsetExceptions",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.connector.SAPHRInternalConnector$Employee",
                                "emp",
                                "branobex.connector.ConnectorException",
                                "boolean"), 1379);
        // Four parameters. The primitive int for suggestedPartitionCount is written as a keyword
        // among the qualified types, e.g.
        // "java.lang.String:int:branobex.object.Filter:java.util.Map".
        ajc$tjp_30 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getIteratorPartitions",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:int:branobex.object.Filter:java.util.Map",
                                "objectType:suggestedPartitionCount:filter:ops",
                                "branobex.connector.ConnectorException",
                                "java.util.List"), 1424);
        // Protected. It takes only the first two of the parameters in the getIteratorPartitions
        // entry, objectType and suggestedPartitionCount, and returns List.
        ajc$tjp_31 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "4",
                                "getIteratorPartitionsForCP",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:int",
                                "objectType:suggestedPartitionCount",
                                "branobex.connector.ConnectorException",
                                "java.util.List"), 1522);
        // Public void with no parameters. Its throws list names two types,
        // ConnectionFailedException then ConnectorException.
        ajc$tjp_32 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "testConfiguration",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                                "void"), 1596);
        // First of two iterateObjects overloads. It takes a single branobex.object.Partition and
        // returns branobex.tools.CloseableIterator.
        ajc$tjp_33 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "iterateObjects",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Partition",
                                "partition",
                                "branobex.connector.ConnectorException",
                                "branobex.tools.CloseableIterator"), 1632);
        // Private. Takes (String type, int currentPartition, int total) and returns
        // java.lang.String with no declared exceptions.
        ajc$tjp_34 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getPartitionName",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:int:int",
                                "type:currentPartition:total", "",
                                "java.lang.String"), 1655);
        // Second iterateObjects overload. Its parameters (String, Filter, Map) differ from the
        // Partition version at index 33, which keeps the two descriptors distinct.
        ajc$tjp_35 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "iterateObjects",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Filter:java.util.Map",
                                "objectType:filter:options",
                                "branobex.connector.ConnectorException",
                                "branobex.tools.CloseableIterator"), 1662);

        // Public void taking one Schema. It declares ConnectorException.
        ajc$tjp_36 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeManagerRelationshipModel",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Schema",
                                "schema",
                                "branobex.connector.ConnectorException",
                                "void"), 1716);

        // Six parameters, paired by position. The fifth type, java.lang.String, goes with
        // dispNameStat2Next and the sixth with stat2NextStartDate. The first four are
        // JCoDestination, Schema, Attributes and the nested Employee.
        ajc$tjp_37 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateStat2NextWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Schema:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee:java.lang.String:java.lang.String",
                                "destination:schema:attrs:employee:dispNameStat2Next:stat2NextStartDate",
                                "branobex.connector.ConnectorException",
                                "void"), 1753);

        // Takes branobex.object.ProvisioningPlan plan and returns ProvisioningResult. Its one
        // declared exception is branobex.tools.GeneralException, not a connector-package type.
        ajc$tjp_38 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "provision",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.ProvisioningPlan",
                                "plan",
                                "branobex.tools.GeneralException",
                                "branobex.object.ProvisioningResult"), 1816);

        // Private. The parameter type ProvisioningPlan$AbstractRequest is a nested type named with
        // '$'. It declares SchemaNotDefinedException and returns Schema.
        ajc$tjp_39 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "schemaForRequest",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.ProvisioningPlan$AbstractRequest",
                                "request",
                                "branobex.connector.SchemaNotDefinedException",
                                "branobex.object.Schema"), 1887);

        // Private. It declares the broad java.lang.Exception rather than a connector-specific
        // type, and takes Schema, ProvisioningPlan and AbstractRequest as schema, plan and
        // abstrReq.
        ajc$tjp_40 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "handleSapHrObjectRequest",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Schema:branobex.object.ProvisioningPlan:branobex.object.ProvisioningPlan$AbstractRequest",
                                "schema:plan:abstrReq",
                                "java.lang.Exception",
                                "branobex.object.ProvisioningResult"), 1902);
        // Private. Four parameters, the first a String named provisionigOperationRule, followed by
        // schema, plan and request. It declares java.lang.Exception.
        ajc$tjp_41 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "handleSapHrOperations",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Schema:branobex.object.ProvisioningPlan:branobex.object.ProvisioningPlan$AbstractRequest",
                                "provisionigOperationRule:schema:plan:request",
                                "java.lang.Exception",
                                "branobex.object.ProvisioningResult"), 1965);
        // Public. One String parameter named name, returning String, no exceptions.
        ajc$tjp_42 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "resolveDisplayName",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String", "name", "",
                                "java.lang.String"), 2009);
        // Public void with no parameters and no exceptions. The four trailing strings are written
        // one per line here but mean the same as the compact form elsewhere.
        ajc$tjp_43 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeOptionValues",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "void"), 2025);
        // Private void taking com.sap.conn.jco.JCoDestination destination and java.util.List
        // actionCodeList. It declares ConnectorException.
        ajc$tjp_44 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "populateActionCodeAndActionTextData",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.util.List",
                                "destination:actionCodeList",
                                "branobex.connector.ConnectorException",
                                "void"), 2043);

        // Same private modifier, parameter types, names and exception as the entry at index 44;
        // only the method name differs.
        ajc$tjp_45 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "populateActionCodesWithActionReasonData",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.util.List",
                                "destination:actionCodeList",
                                "branobex.connector.ConnectorException",
                                "void"), 2123);
        // Private. Takes one String inputDate, returns String, and declares ConnectorException.
        ajc$tjp_46 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getFormattedDate",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String",
                                "inputDate",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 2218);

        // Private. The last parameter is the boxed java.lang.Boolean named isJSON, so the
        // descriptor records the wrapper class, not primitive boolean. It returns List.
        ajc$tjp_47 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getActionDetailsOfUser",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.lang.Boolean",
                                "destination:identity:actionCodeList:isJSON",
                                "branobex.connector.ConnectorException",
                                "java.util.List"), 2248);

        // Parameter list, names, exception and return type are identical to the
        // getActionDetailsOfUser entry at index 47.
        ajc$tjp_48 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getActionDetailsOfUserWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.lang.Boolean",
                                "destination:identity:actionCodeList:isJSON",
                                "branobex.connector.ConnectorException",
                                "java.util.List"), 2331);

        // Private, three parameters. It differs from getActionDetailsOfUser by having no isJSON
        // flag and by returning String rather than List.
        ajc$tjp_49 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getActionDetailsOfEmployees",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List",
                                "destination:identity:actionCodeList",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 2395);

        // Matches index 49 in every string except the method name.
        ajc$tjp_50 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getActionDetailsOfEmployeesWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List",
                                "destination:identity:actionCodeList",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 2468);

        // Private. Takes String actionTypes, List userActionInfoRow and Map fieldsTable. There is
        // no throws list, and it returns List.
        ajc$tjp_51 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "arrangeActionTypeResult",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.util.List:java.util.Map",
                                "actionTypes:userActionInfoRow:fieldsTable", "",
                                "java.util.List"), 2520);
        // Private. Takes one String actionTypes and returns java.util.List with no declared
        // exceptions.
        ajc$tjp_52 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "actionTypesToList",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String", "actionTypes", "",
                                "java.util.List"), 2543);

        // The return type org.apache.commons.collections4.MultiMap comes from Apache Commons
        // Collections 4 and is recorded by its full name like any other type.
        ajc$tjp_53 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "prepareMapFromResultString",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:java.util.Map",
                                "userActionInfoRow:fieldsTable", "",
                                "org.apache.commons.collections4.MultiMap"),
                        2563);
        // Public void taking JCoDestination destination and String id. It declares
        // ConnectorException.
        ajc$tjp_54 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateActionMaps",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String",
                                "destination:id",
                                "branobex.connector.ConnectorException",
                                "void"), 2614);

        // Same parameter and exception strings as the populateActionMaps entry above, under the
        // WithSPBAPI name.
        ajc$tjp_55 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateActionMapsWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String",
                                "destination:id",
                                "branobex.connector.ConnectorException",
                                "void"), 2649);
        // Private void. Takes String header and java.lang.StringBuilder jsonString and declares
        // nothing.
        ajc$tjp_56 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "prepareHeader",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.StringBuilder",
                                "header:jsonString", "", "void"), 2678);
        // Private void with the single parameter StringBuilder jsonString. Unlike prepareHeader,
        // it declares ConnectorException.
        ajc$tjp_57 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "prepareFooter",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.StringBuilder",
                                "jsonString",
                                "branobex.connector.ConnectorException",
                                "void"), 2692);
        // Private void with four parameters: String userActionInfoRow, StringBuilder jsonString,
        // String identity and Map fieldsTable.
        ajc$tjp_58 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "prepareActionJSONData",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.StringBuilder:java.lang.String:java.util.Map",
                                "userActionInfoRow:jsonString:identity:fieldsTable",
                                "branobex.connector.ConnectorException",
                                "void"), 2712);
        // Private. Takes a String row, returns String, and declares ConnectorException.
        ajc$tjp_59 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "prepareActionCSVData",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String",
                                "userActionInfoRow",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 2770);
        // Protected, shown by modifier "4". Takes destination, schema, the nested Employee emp and
        // a Map state, and declares two exceptions. It returns ResourceObject.
        ajc$tjp_60 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "4",
                                "buildAccountObject",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Schema:branobex.connector.SAPHRInternalConnector$Employee:java.util.Map",
                                "destination:schema:emp:state",
                                "branobex.connector.ConnectorException:com.sap.conn.jco.JCoException",
                                "branobex.object.ResourceObject"), 2828);
        // Private. Here java.lang.Exception is the parameter type of e, not a throws entry; the
        // exception string is empty. It returns boolean.
        ajc$tjp_61 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "checkExceptionToIgnore",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.Exception", "e", "", "boolean"),
                        2884);
        // Public. Its parameters are Schema, nested Employee and ResourceObject, and it returns
        // branobex.object.Attributes. It declares ConnectorException and JCoException.
        ajc$tjp_62 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "fetchAdditionalAttributes",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Schema:branobex.connector.SAPHRInternalConnector$Employee:branobex.object.ResourceObject",
                                "schema:emp:object",
                                "branobex.connector.ConnectorException:com.sap.conn.jco.JCoException",
                                "branobex.object.Attributes"), 2911);
        // Private void. The first parameter is com.sap.conn.jco.JCoTable outputTable, then schema
        // and attrs.
        ajc$tjp_63 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "readAdditionalAttributesFromTable",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoTable:branobex.object.Schema:branobex.object.Attributes",
                                "outputTable:schema:attrs",
                                "branobex.connector.ConnectorException",
                                "void"), 2940);
        // Public void. Takes String id and StringBuilder logMsg, with no declared exceptions.
        ajc$tjp_64 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "logApplicationNameAndEmployeeId",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.StringBuilder",
                                "id:logMsg", "", "void"), 2978);
        // Private. Takes String strCondition and String object, and returns String.
        ajc$tjp_65 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "createQueryString",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.String",
                                "strCondition:object", "",
                                "java.lang.String"), 2990);
        // Public void initializeAttrMapperDisName with no parameters and no exceptions.
        ajc$tjp_66 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeAttrMapperDisName",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "void"), 3005);
        // Public, five parameters ending in a java.util.List named allow. It returns boolean with
        // an empty throws list.
        ajc$tjp_67 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "employeeDetails",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.connector.SAPHRInternalConnector$Employee:branobex.object.Attributes:com.sap.conn.jco.JCoDestination:branobex.object.Schema:java.util.List",
                                "employee:attrs:destination:schema:allow",
                                "", "boolean"), 3038);
        // Public. Takes List supervisorList and Map fieldsTable, returns List, and declares
        // ConnectorException.
        ajc$tjp_68 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateFutureDataManagerForSSModel",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:java.util.Map",
                                "supervisorList:fieldsTable",
                                "branobex.connector.ConnectorException",
                                "java.util.List"), 3242);
        // Public void taking String supervisor and String startDate, declaring nothing.
        ajc$tjp_69 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateSupervisorForFutureData",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.String",
                                "supervisor:startDate", "", "void"), 3282);
        // Public void. Takes JCoDestination, String id and StringBuilder jsonString.
        ajc$tjp_70 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateFutureLastNames",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.StringBuilder",
                                "destination:id:jsonString", "", "void"), 3322);
        // Same six parameter types and names, same exception and void return as the WithSPBAPI
        // entry at index 37.
        ajc$tjp_71 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "populateStat2Next",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Schema:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee:java.lang.String:java.lang.String",
                                "destination:schema:attrs:employee:dispNameStat2Next:stat2NextStartDate",
                                "branobex.connector.ConnectorException",
                                "void"), 3369);
        // Public void taking a single JCoDestination. It declares ConnectorException.
        ajc$tjp_72 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeAllAttributes",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination",
                                "destination",
                                "branobex.connector.ConnectorException",
                                "void"), 3430);
        // Public void modifyTermOffset, with all three list strings empty.
        ajc$tjp_73 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "modifyTermOffset",
                                "branobex.connector.SAPHRInternalConnector",
                                "", "", "", "void"), 3453);
        // Public void with no parameters that declares ConnectorException.
        ajc$tjp_74 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeTerminationOffset",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "branobex.connector.ConnectorException",
                                "void"), 3471);
        // Same shape as initializeTerminationOffset: no parameters, void, throws
        // ConnectorException.
        ajc$tjp_75 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeOffset",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "branobex.connector.ConnectorException",
                                "void"), 3521);
        // Public void taking JCoDestination destination, with ConnectorException declared.
        ajc$tjp_76 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "initializeAllBapiHandles",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination",
                                "destination",
                                "branobex.connector.ConnectorException",
                                "void"), 3568);
        // Public void with no parameters. Unlike initializeAllBapiHandles, it takes no
        // destination, yet it still declares ConnectorException.
        ajc$tjp_77 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "cleanAllBapiHandles",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "branobex.connector.ConnectorException",
                                "void"), 3583);
        // Public void with four parameters. The order String employeeId, Attributes attrs, String
        // todayDate, JCoDestination destination puts the destination last.
        ajc$tjp_78 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getOrgUnitDetail",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Attributes:java.lang.String:com.sap.conn.jco.JCoDestination",
                                "employeeId:attrs:todayDate:destination", "",
                                "void"), 3601);
        // Public void. It takes String id, Attributes, JCoDestination and Schema, with no throws
        // list.
        ajc$tjp_79 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getActionData",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Attributes:com.sap.conn.jco.JCoDestination:branobex.object.Schema",
                                "id:attrs:destination:schema",
                                "",
                                "void"), 3681);
        // Same four parameters and void return as the getActionData entry, under the WithSPBAPI
        // name.
        ajc$tjp_80 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getActionDataWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Attributes:com.sap.conn.jco.JCoDestination:branobex.object.Schema",
                                "id:attrs:destination:schema",
                                "",
                                "void"), 3709);
        // Public. Takes List idList, JCoDestination and Schema, and returns List with no declared
        // exceptions.
        ajc$tjp_81 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getActionDataOfEmployees",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:com.sap.conn.jco.JCoDestination:branobex.object.Schema",
                                "idList:destination:schema",
                                "",
                                "java.util.List"), 3740);
        // Public void. Takes the nested Employee, Attributes, JCoDestination and a List named
        // allow.
        ajc$tjp_82 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getAddressData",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.connector.SAPHRInternalConnector$Employee:branobex.object.Attributes:com.sap.conn.jco.JCoDestination:java.util.List",
                                "employee:attrs:destination:allow",
                                "",
                                "void"), 3781);
        // Private. Takes String personnelNumber and JCoDestination, and returns String with no
        // throws list.
        ajc$tjp_83 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getPersonExternalId",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:com.sap.conn.jco.JCoDestination",
                                "personnelNumber:destination",
                                "",
                                "java.lang.String"), 3811);
        // Public void. Takes String companyCode, Attributes attrs and JCoDestination destination.
        ajc$tjp_84 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getCompanyData",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:branobex.object.Attributes:com.sap.conn.jco.JCoDestination",
                                "companyCode:attrs:destination",
                                "",
                                "void"), 3863);
        // Public void with five parameters: Attributes, String latestRecord, List fields,
        // JCoDestination and Map fieldsTable.
        ajc$tjp_85 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "fillAttribute",
                                "branobex.connector.SAPHRInternalConnector",
                                "branobex.object.Attributes:java.lang.String:java.util.List:com.sap.conn.jco.JCoDestination:java.util.Map",
                                "attrs:latestRecord:fields:destination:fieldsTable",
                                "",
                                "void"), 3905);
        // Public. Takes List recordList and Map fieldsTable, and returns String.
        ajc$tjp_86 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getLatestRecord",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:java.util.Map",
                                "recordList:fieldsTable",
                                "",
                                "java.lang.String"), 3957);
        // Public. Takes String record and Map fieldsTable, and returns String with no declared
        // exceptions.
        ajc$tjp_87 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getDateFromRecord",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.util.Map",
                                "record:fieldsTable",
                                "",
                                "java.lang.String"), 3997);
        // Private void with five parameters: destination, schema, attrs, the nested Employee, and
        // allow.
        ajc$tjp_88 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getPersonalInformation",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Schema:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee:java.util.List",
                                "destination:schema:attrs:employee:allow",
                                "",
                                "void"), 4058);
        // Private. The underscore in getOrgData_InternalData is part of the recorded name. Takes
        // destination, attrs and Employee, and returns boolean.
        ajc$tjp_89 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getOrgData_InternalData",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee",
                                "destination:attrs:employee",
                                "branobex.connector.ConnectorException",
                                "boolean"), 4196);
        // Same private modifier, parameter strings, ConnectorException and boolean return as index
        // 89.
        ajc$tjp_90 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getOrgDataUsingTable",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee",
                                "destination:attrs:employee",
                                "branobex.connector.ConnectorException",
                                "boolean"), 4303);
        // Private. No parameters, returns java.util.List, declares nothing.
        ajc$tjp_91 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getOrgUnitFields",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "java.util.List"), 4391);
        // Private void. The first parameter is com.sap.conn.jco.JCoFunction function, the second
        // the nested Employee. It declares ConnectorException.
        ajc$tjp_92 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "setIntervals",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoFunction:branobex.connector.SAPHRInternalConnector$Employee",
                                "function:employee",
                                "branobex.connector.ConnectorException",
                                "void"), 4425);
        // Private void. Takes destination, attrs, the nested Employee and List allow, with an
        // empty throws list.
        ajc$tjp_93 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getCommData",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:branobex.object.Attributes:branobex.connector.SAPHRInternalConnector$Employee:java.util.List",
                                "destination:attrs:employee:allow",
                                "",
                                "void"), 4454);
        // Private. Takes destination, String id, String position and Schema. It declares
        // java.lang.Exception and returns String.
        ajc$tjp_94 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getSupervisor",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:branobex.object.Schema",
                                "destination:id:position:schema",
                                "java.lang.Exception",
                                "java.lang.String"), 4510);
        // Public. Its parameter order differs from getSupervisor: Schema comes third and position
        // fourth. It declares ConnectorException.
        ajc$tjp_95 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getSupervisorByCustomModel",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:branobex.object.Schema:java.lang.String",
                                "destination:id:schema:position",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4541);
        // Private. Takes destination, id and position, returns String, and throws
        // ConnectorException.
        ajc$tjp_96 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getSupervisorBySSModel",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String",
                                "destination:id:position",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4578);
        // Identical strings to the getSupervisorBySSModel entry apart from the method name.
        ajc$tjp_97 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getSupervisorByOOSPModel",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String",
                                "destination:id:position",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4619);
        // Private with four parameters. Here position comes before orgUnitForPosition and id comes
        // last.
        ajc$tjp_98 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getSupervisorOfEmployee",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                                "destination:position:orgUnitForPosition:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4668);
        // Private with five parameters: destination, chiefPosition, orgUnit, position, id. It
        // returns String.
        ajc$tjp_99 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getEmployeePositionRelation",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String:java.lang.String",
                                "destination:chiefPosition:orgUnit:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4721);
        // Matches index 99 in every string except the WithSPBAPI name.
        ajc$tjp_100 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getEmployeePositionRelationWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String:java.lang.String",
                                "destination:chiefPosition:orgUnit:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4791);
        // Private. Four parameters, the last named employeeId rather than id.
        ajc$tjp_101 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getSupervisorOfParentOrg",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                                "destination:orgUnit:position:employeeId",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4841);
        // Private. Takes destination, orgUnit, position and id, returns String, and declares
        // ConnectorException.
        ajc$tjp_102 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getChiefPosition",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                                "destination:orgUnit:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4872);
        // Modifier "1", so this variant is public while the getChiefPosition entry just above is
        // private. All other strings besides the name match.
        ajc$tjp_103 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getChiefPositionWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                                "destination:orgUnit:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4925);
        // Private. Same four parameter types and names as getChiefPosition.
        ajc$tjp_104 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getParentOrganization",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                                "destination:orgUnit:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 4967);
        // Private. Takes destination, position and id. It returns String and declares
        // ConnectorException.
        ajc$tjp_105 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getOrganizationOfPosition",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String",
                                "destination:position:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5003);
        // Modifier "9" is 1 + 8, that is Modifier.PUBLIC | Modifier.STATIC. It is the only method
        // descriptor in this table carrying the static bit.
        ajc$tjp_106 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "9",
                                "getEmployeeOOSPDetails",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.String:java.lang.String",
                                "id:position:orgUnit",
                                "",
                                "java.lang.String"), 5035);
        // Private. Its one List parameter keeps the name postionAndDateTextResultData exactly as
        // given. It returns String.
        ajc$tjp_107 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getPositionID",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List",
                                "postionAndDateTextResultData",
                                "",
                                "java.lang.String"), 5053);
        // Private. Takes destination and id, returns String, and declares ConnectorException.
        ajc$tjp_108 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getFullOrgDescription",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String",
                                "destination:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5093);
        // Same private (JCoDestination, String) shape and ConnectorException as the
        // getFullOrgDescription entry.
        ajc$tjp_109 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getFullJobDescription",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String",
                                "destination:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5112);
        // Same shape again: private, destination and id, String return, ConnectorException.
        ajc$tjp_110 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getFullPositionDescription",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String",
                                "destination:id",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5131);
        // The WithSPBAPI description variants add two String parameters, date and lang, after
        // destination and id, for four in all.
        ajc$tjp_111 = factory.makeSJP("method-execution", factory
                .makeMethodSig("2", "getFullOrgDescriptionWithSPBAPI",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                        "destination:id:date:lang",
                        "branobex.connector.ConnectorException",
                        "java.lang.String"), 5159);
        // Same four parameters as index 111 (destination, id, date, lang), private, throwing
        // ConnectorException.
        ajc$tjp_112 = factory.makeSJP("method-execution", factory
                .makeMethodSig("2", "getFullJobDescriptionWithSPBAPI",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                        "destination:id:date:lang",
                        "branobex.connector.ConnectorException",
                        "java.lang.String"), 5189);
        // Same four-parameter private shape as the other two WithSPBAPI description entries above.
        ajc$tjp_113 = factory.makeSJP("method-execution", factory
                .makeMethodSig("2", "getFullPositionDescriptionWithSPBAPI",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                        "destination:id:date:lang",
                        "branobex.connector.ConnectorException",
                        "java.lang.String"), 5219);
        // Private with four parameters: destination, then Strings named otype, plvar and id. It
        // returns String.
        ajc$tjp_114 = factory.makeSJP("method-execution", factory
                .makeMethodSig("2", "getDescriptionFromHRP1000",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String:java.lang.String",
                        "destination:otype:plvar:id",
                        "branobex.connector.ConnectorException",
                        "java.lang.String"), 5239);
        // Private. Takes destination, id and position, and returns String while declaring
        // ConnectorException.
        ajc$tjp_115 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "lookupSupervisor",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String",
                                "destination:id:position",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5276);
        // Same strings as the lookupSupervisor entry under the WithSPBAPI name.
        ajc$tjp_116 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "lookupSupervisorWithSPBAPI",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.String",
                                "destination:id:position",
                                "branobex.connector.ConnectorException",
                                "java.lang.String"), 5361);
        // Private void. Takes JCoDestination, JCoFunction and a List named acceptErrors, and
        // declares ConnectorException.
        ajc$tjp_117 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "executeFunction",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:com.sap.conn.jco.JCoFunction:java.util.List",
                                "destination:function:acceptErrors",
                                "branobex.connector.ConnectorException",
                                "void"), 5407);
        // Private void taking one JCoDestination, declaring ConnectorException.
        ajc$tjp_118 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "initializeServerDate",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination",
                                "destination",
                                "branobex.connector.ConnectorException",
                                "void"), 5443);
        // Private and declared void even though the name begins with get. It takes a single
        // JCoDestination.
        ajc$tjp_119 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getLowInterval",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination",
                                "destination",
                                "branobex.connector.ConnectorException",
                                "void"), 5477);
        // Same private void (JCoDestination) shape as the getLowInterval entry.
        ajc$tjp_120 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getHighInterval",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination",
                                "destination",
                                "branobex.connector.ConnectorException",
                                "void"), 5503);
        // Private. No parameters, returns String, no declared exceptions.
        ajc$tjp_121 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getTodaysDateFormatted",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "java.lang.String"), 5523);
        // Private. Takes List listOfValues, String type and String id, and returns String.
        ajc$tjp_122 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "getOneValue",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.List:java.lang.String:java.lang.String",
                                "listOfValues:type:id",
                                "",
                                "java.lang.String"), 5534);

        // Private void. The third parameter is the boxed java.lang.Boolean isDirectAPICall, and
        // the fourth a List allowErrors. It declares ConnectorException and JCoException.
        ajc$tjp_123 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "executeAndComputeTime",
                                "branobex.connector.SAPHRInternalConnector",
                                "com.sap.conn.jco.JCoDestination:com.sap.conn.jco.JCoFunction:java.lang.Boolean:java.util.List",
                                "destination:function:isDirectAPICall:allowErrors",
                                "branobex.connector.ConnectorException:com.sap.conn.jco.JCoException",
                                "void"), 5583);

        // Private void with empty parameter and exception strings. Its source position, 9130,
        // jumps far past the 5583 of the entry before it, since positions are independent of index
        // order.
        ajc$tjp_124 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "2",
                                "updateCommunicationMap",
                                "branobex.connector.SAPHRInternalConnector",
                                "",
                                "",
                                "",
                                "void"), 9130);

        
        // Second getObject overload. Its parameter list adds a fourth Map named state to the three
        // at index 21, which is what separates the two descriptors. The four exception types are
        // the same.
        ajc$tjp_125 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getObject",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.lang.String:java.lang.String:java.util.Map:java.util.Map",
                                "objectType:identity:options:state",
                                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                                
                                "branobex.object.ResourceObject"), 9158);

        // Private. No parameters, returns primitive boolean, no throws list.
        ajc$tjp_126 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "2",
                        "getImprovedCPRelationFlag",
                        "branobex.connector.SAPHRInternalConnector",
                        "",
                        "",
                        "",
                        "boolean"), 9208);

        // Public with seven parameters. Both java.util.List and java.util.Collection appear, and
        // the last name, Option, is capitalised as given. It returns com.sap.conn.jco.JCoFunction
        // and declares ConnectorException.
        ajc$tjp_127 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "initializeParamsCPRelation",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.util.List:java.util.Collection:java.lang.String:java.lang.String",
                        "destination:tableName:conditions:conditionsAND:fields:delimiter:Option",
                        "branobex.connector.ConnectorException",
                        "com.sap.conn.jco.JCoFunction"), 9238);
        
        // Public with six parameters. Besides the Employee, attrs, destination, schema and allow
        // seen in the employeeDetails entry, it adds a List bucketList in second place. It returns
        // boolean.
        ajc$tjp_128 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "getEmployeeDetails",
                        "branobex.connector.SAPHRInternalConnector",
                        "branobex.connector.SAPHRInternalConnector$Employee:java.util.List:branobex.object.Attributes:com.sap.conn.jco.JCoDestination:branobex.object.Schema:java.util.List",
                        "employee:bucketList:attrs:destination:schema:allow",
                        "",
                        "boolean"), 9319);
        // Private. Takes one List bucketList and returns List, with no declared exceptions.
        ajc$tjp_129 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "2",
                        "getListOfInactiveAndActiveEmployees",
                        "branobex.connector.SAPHRInternalConnector",
                        "java.util.List",
                        "bucketList",
                        "",
                        "java.util.List"), 9525);

        // Public void. Takes List bucketList, JCoDestination and Schema, and declares
        // ConnectorException.
        ajc$tjp_130 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "prepareDataForEmployees",
                        "branobex.connector.SAPHRInternalConnector",
                        "java.util.List:com.sap.conn.jco.JCoDestination:branobex.object.Schema",
                        "bucketList:destination:schema",
                        "branobex.connector.ConnectorException",
                        "void"), 9546);

        // Private void. Takes StringBuilder jsonString and a java.util.Set named recordList, and
        // declares ConnectorException.
        ajc$tjp_131 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "2",
                        "formJSONString",
                        "branobex.connector.SAPHRInternalConnector",
                        "java.lang.StringBuilder:java.util.Set",
                        "jsonString:recordList",
                        "branobex.connector.ConnectorException",
                        "void"), 9583);

        // Private. Takes List emplList and returns List with no throws list.
        ajc$tjp_132 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "2",
                        "getIdsFromEmployeeList",
                        "branobex.connector.SAPHRInternalConnector",
                        "java.util.List",
                        "emplList",
                        "",
                        "java.util.List"), 9602);

        // Public. Takes a java.util.Set employeeList and returns java.util.Map with no declared
        // exceptions.
        ajc$tjp_133 = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "getEmployeeIdMap",
                                "branobex.connector.SAPHRInternalConnector",
                                "java.util.Set",
                                "employeeList",
                                "",
                                "java.util.Map"), 9621);

        // Public with nine parameters, the largest list here, pairing by position from destination
        // through conditionSettingStrategy. The last type is ConditionQueryStrategyForSPBAPI from
        // branobex.connector.sap.tables.conditions. It returns List.
        ajc$tjp_134 = factory
        .makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "querySAPTableWithSPBAPI",
                        "branobex.connector.SAPHRInternalConnector",
                        "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.util.Collection:java.lang.String:java.lang.String:java.lang.String:java.lang.String:branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI",
                        "destination:tableName:listConditionValue:selColumn:delimiter:spBapiName:listQuery:listConditionField:conditionSettingStrategy",
                        "branobex.connector.ConnectorException",
                        "java.util.List"), 9655);

        // The last index, 135, uses kind "staticinitialization". makeInitializerSig takes only
        // modifiers and declaring type, and "8" is Modifier.STATIC, marking the class's static
        // initializer.
        ajc$tjp_135 = factory.makeSJP("staticinitialization", factory
                .makeInitializerSig("8",
                        "branobex.connector.SAPHRInternalConnector"), 90);
    }

}
