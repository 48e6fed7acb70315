/*
 * Builds a table of AspectJ join-point descriptors for SAPGRCRFCServiceProvider: 131 static
 * JoinPoint.StaticPart fields, ajc$tjp_0 through ajc$tjp_130, each filled once by ajc$preClinit
 * from a single Factory. Each descriptor pairs a join-point kind with a signature written entirely
 * as strings (modifier bits, member name, declaring type, colon-separated parameter types and
 * names, declared exceptions, return type) and an integer source position. Of the 131, one
 * describes constructor execution, one the static initialization of the class, and the other 129
 * method execution, 66 of them for members whose names begin with lambda$. The fields are null
 * until ajc$preClinit has run, so it must run before any of them is read.
 */
package branobex.connector.sapgrc.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Provides supporting methods to perform operations on SAP GRC objects like User, Role, Profile etc
 */
public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {
    /**
     * Descriptor fields, indexed only by their numeric suffix. The first twenty, ajc$tjp_0 through
     * ajc$tjp_19, hold public get, set and is accessor signatures, all with modifier string "1".
     * The suffix is not the order in which ajc$preClinit fills the fields. Every field is static
     * and non-final, so it holds whatever the latest call to ajc$preClinit stored, and it holds
     * null before the first call.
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
    /**
     * ajc$tjp_20 is the only constructor-execution descriptor in the table. Its signature comes
     * from makeConstructorSig, which takes the modifier string, declaring type, parameter types
     * and names, and exceptions, but no member name and no return type.
     */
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
    /**
     * ajc$tjp_41 is the only descriptor built with modifier string "4", the protected bit; every
     * other method descriptor uses "1", "2", "100a" or "1002".
     */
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
    /**
     * From ajc$tjp_64 through ajc$tjp_129, every field names a member beginning with lambda$, 66
     * in all. ajc$tjp_0 through ajc$tjp_63 name the constructor and ordinary methods, so a new
     * ordinary descriptor does not fit the numbering pattern of this block.
     */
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
    /**
     * ajc$tjp_130 is the only descriptor of kind staticinitialization. The other 130 describe
     * method or constructor execution.
     */
    private static JoinPoint.StaticPart ajc$tjp_130;

    /**
     * Builds the static join point descriptors for the methods and constructor of this class
     */
    private static void ajc$preClinit() {
        // A single Factory builds every descriptor, so all of them share its two settings. The
        // file name given here is the source file each descriptor reports. The class argument is
        // recorded as the lexical type of each source location and supplies the class loader used
        // to resolve the type names in the signature strings below.
        Factory factory = new Factory("SAPGRCRFCServiceProvider.java", SAPGRCRFCServiceProvider.class);
        // Each assignment has the same shape. makeSJP takes the join-point kind, a signature, and
        // an integer stored as the position within the source file. makeMethodSig takes, in order:
        // the modifier bits as a hexadecimal string, the member name, the declaring type,
        // colon-separated parameter types, colon-separated parameter names, colon-separated
        // declared exceptions, and the return type. Here "1" parses to 0x1, the public bit, and
        // java.lang.String is resolved to a Class by name.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getCustomBAPIName",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.String"), 102);
        // With one parameter, the type and name lists each hold a single entry, so
        // java.lang.String pairs with customBAPIName. The return type void is a primitive keyword,
        // which the Factory maps to the primitive class instead of loading it by class name.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setCustomBAPIName",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "customBAPIName", "",
                "void"), 106);
        // Assignments run in string order of the field suffix, not numeric order. ajc$tjp_10
        // follows ajc$tjp_1 and precedes ajc$tjp_100, and ajc$tjp_11 only comes after ajc$tjp_100
        // through ajc$tjp_109. To find a field's signature, search for its name rather than
        // counting statements. A new descriptor needs both a field declaration above and its own
        // assignment in this method; without the assignment its field stays null.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setAliasAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "aliasAttrPresent", "",
                "void"), 142);
        // The modifier string "100a" is hexadecimal 0x100a, which is 4096 + 8 + 2: the 0x1000
        // synthetic bit, the 0x8 static bit and the 0x2 private bit. Every lambda$ descriptor in
        // this method uses either this string or "1002", and no other descriptor uses either.
        ajc$tjp_100 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserRoles$29",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 843);
        // "1002" is 0x1002, which is 4096 + 2: synthetic and private without the static bit, so
        // the signature describes an instance member. It takes one java.time.Instant named start
        // and returns java.lang.Object. Many of the "1002" lambda descriptors in this method carry
        // exactly that parameter and return.
        ajc$tjp_101 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserRoles$28",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 833);
        ajc$tjp_102 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getManagerDeptDetails$27",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 799);
        ajc$tjp_103 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getManagerDeptDetails$26",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 789);
        ajc$tjp_104 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserOtherDetails$25",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 758);
        // One java.lang.String named user and a primitive boolean return. ajc$tjp_108 records the
        // same parameter and return for its getUserBasicDetails lambda, and only the member name
        // and position separate the two.
        ajc$tjp_105 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserOtherDetails$24",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "user", "",
                "boolean"), 754);
        ajc$tjp_106 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserOtherDetails$23",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 749);
        ajc$tjp_107 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserBasicDetails$22",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 712);
        ajc$tjp_108 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserBasicDetails$21",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "user", "",
                "boolean"), 707);
        ajc$tjp_109 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserBasicDetails$20",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 702);
        // The declared return boolean is a primitive keyword, like void. The getter and setter
        // descriptors pair up: each is or get here has a matching set descriptor that takes one
        // parameter of that same type.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isAliasAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 146);
        ajc$tjp_110 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateChildRolesComposite$19",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 662);
        ajc$tjp_111 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateChildRolesComposite$18",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 650);
        // The three parameter types, split at the colons, pair by position with the three names:
        // conditions is a java.util.List, key a java.lang.String and value a
        // branobex.connector.sapgrc.dto.Role. Both strings must keep the same count and order, or
        // names get attached to the wrong types. ajc$tjp_115 and ajc$tjp_84 record the same three
        // types under the names conditions, k and v.
        ajc$tjp_112 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateChildRolesComposite$17",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:java.lang.String:branobex.connector.sapgrc.dto.Role", "conditions:key:value", "",
                "void"), 614);
        ajc$tjp_113 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateChildRolesCompositeCUA$16",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 594);
        ajc$tjp_114 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateChildRolesCompositeCUA$15",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 581);
        ajc$tjp_115 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateChildRolesCompositeCUA$14",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:java.lang.String:branobex.connector.sapgrc.dto.Role", "conditions:k:v", "", "void"),
                547);
        // ajc$tjp_116 and ajc$tjp_117 have identical parameter lists, a java.util.Map named
        // roleDetails and a java.lang.String named e, and both return boolean. Only their member
        // names and position arguments, 526 and 525, tell them apart.
        ajc$tjp_116 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$excludeCachedRoleFromRoleList$13",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map:java.lang.String",
                "roleDetails:e", "", "boolean"), 526);
        ajc$tjp_117 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$excludeCachedRoleFromRoleList$12",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map:java.lang.String",
                "roleDetails:e", "", "boolean"), 525);
        // The list pairs roList with java.util.List and start with java.time.Instant, and the
        // return is java.lang.Object. ajc$tjp_119 below starts with the same roList but follows it
        // with a java.util.Map named userRODetail and returns void.
        ajc$tjp_118 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetails$11",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.time.Instant",
                "roList:start", "", "java.lang.Object"), 504);
        ajc$tjp_119 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetails$10",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "roList:userRODetail", "", "void"), 502);
        // The parameter name logonLangAttrPresent is recorded exactly as given. A name string
        // carries no type information, so a change to a setter's parameter type must be made in
        // the type string.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setLogonLangAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "logonLangAttrPresent", "",
                "void"), 150);
        ajc$tjp_120 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetails$9",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map:java.lang.String",
                "userDetails:userId", "", "void"), 496);
        // The widest signature apart from ajc$tjp_95: nine types and nine names, paired in order.
        // userRoles is a Map; roleTypeFilterForLambda, busProcessFilterLambda and
        // subProcessFilterLambda are Lists; profileDetails, userAccessDetails and userDetails are
        // Maps; key is a String; value is an Object. Dropping or reordering one entry in either
        // string shifts every later pairing.
        ajc$tjp_121 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetails$8",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.util.List:java.util.List:java.util.List:java.util.Map:java.util.Map:java.util.Map:java.lang.String:java.lang.Object",
                "userRoles:roleTypeFilterForLambda:busProcessFilterLambda:subProcessFilterLambda:profileDetails:userAccessDetails:userDetails:key:value",
                "", "void"), 394);
        // The member name lambda$null$7 is recorded as it stands. Its parameters are a
        // java.util.List named invalidRoleList and a java.lang.String named key, and it returns
        // java.lang.Object. ajc$tjp_123 and ajc$tjp_96 also carry lambda$null names, so only the
        // full name with its suffix identifies each one.
        ajc$tjp_122 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$null$7",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "invalidRoleList:key", "", "java.lang.Object"), 457);
        ajc$tjp_123 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$null$6",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String:java.lang.String",
                "child:n", "", "boolean"), 421);
        // Two java.util.List parameters, conditions and conditionsForRole, then a java.lang.String
        // named userId; the return is void, with modifier "1002".
        ajc$tjp_124 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetails$5",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:java.util.List:java.lang.String", "conditions:conditionsForRole:userId", "", "void"),
                316);
        ajc$tjp_125 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserDetails$4",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 310);
        ajc$tjp_126 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserDetails$3",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 287);
        // Map, String and Map pair with userDetails, key and value. Two of the three entries share
        // a raw type, so only the position of each entry ties the name to its type.
        ajc$tjp_127 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$appendUsersDetails$2",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.lang.String:java.util.Map", "userDetails:key:value", "", "void"), 270);
        ajc$tjp_128 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareCustomBAPIAttributes$1",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 248);
        ajc$tjp_129 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareCustomBAPIAttributes$0",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 241);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isLogonLangAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 154);
        // Initializer descriptors use makeInitializerSig, which takes only the modifier string and
        // the declaring type. "8" is 0x8, the static bit, and the kind is staticinitialization
        // instead of method-execution.
        ajc$tjp_130 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider"), 41);
        // Like the other accessors from ajc$tjp_0 to ajc$tjp_19, this setter is public ("1") and
        // takes a single primitive boolean.
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setParameterAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "parameterAttrPresent", "",
                "void"), 158);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isParameterAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 162);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setPersonnelNoAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "personnelNoAttrPresent", "",
                "void"), 166);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isPersonnelNoAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 170);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setCompanyAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "companyAttrPresent", "",
                "void"), 174);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isCompanyAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 178);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isSNCAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 110);
        // The constructor signature is public ("1") and lists three parameters: a
        // branobex.object.Schema named schema, a SAPGRCConnectorService named
        // sapGRCConnectorService and a com.sap.conn.jco.JCoDestination named jcoDestination. The
        // type names are resolved through the Factory's class loader, which comes from
        // SAPGRCRFCServiceProvider.
        ajc$tjp_20 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "branobex.object.Schema:branobex.connector.sapgrc.service.SAPGRCConnectorService:com.sap.conn.jco.JCoDestination",
                "schema:sapGRCConnectorService:jcoDestination", ""), 58);
        // From here on, most non-accessor methods carry "2", the private bit. ajc$tjp_23,
        // ajc$tjp_42, ajc$tjp_44 to ajc$tjp_49, ajc$tjp_54, ajc$tjp_56, ajc$tjp_58 and ajc$tjp_62
        // are the public ones.
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareCustomBAPIAttributes",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "void"), 239);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "appendUsersDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map:java.util.Map",
                "userDetails:currentUserDetails", "", "void"), 269);
        // The sixth argument holds declared exceptions; here that is
        // branobex.connector.ConnectorException. The return is the raw java.util.List. Types are
        // recorded as plain class names with no generic arguments, so a descriptor can tell a List
        // from a Map but not what either holds.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "userIds:operation", "branobex.connector.ConnectorException", "java.util.List"), 287);
        // buildRoleDetails is private and returns void. Like every method descriptor that names
        // branobex.connector.ConnectorException, it lists that exception as the only entry in the
        // sixth argument.
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildRoleDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "",
                "branobex.connector.ConnectorException", "void"), 516);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "excludeCachedRoleFromRoleList",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map", "roleDetails", "",
                "void"), 525);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateChildRolesCompositeCUA",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map", "roleDetails", "",
                "void"), 536);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateChildRolesComposite",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map", "roleDetails", "",
                "void"), 606);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserBasicDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "conditions", "",
                "java.util.Map"), 678);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserOtherDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "conditions:userDetails", "", "void"), 728);
        // The parameter name isSNCAttrPresent is recorded as it stands, with type boolean. The
        // matching getter is ajc$tjp_2.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setSNCAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "isSNCAttrPresent", "",
                "void"), 114);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getManagerDeptDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "conditions", "",
                "java.util.Map"), 773);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserRoles",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "conditions", "",
                "java.util.Map"), 816);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserProfiles",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "conditions", "",
                "java.util.Map"), 859);
        // Three parameters pair as userDetails java.util.List, usersRODetails java.util.Map and
        // fieldNamesByOrder java.util.Map; the method is private and returns void.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildUserOtherDetailsMap",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:java.util.Map:java.util.Map", "userDetails:usersRODetails:fieldNamesByOrder", "",
                "void"), 906);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareMultiValuedAttributes",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.util.Map:java.lang.String", "userDetails:usersRODetails:attributeName", "", "void"),
                1040);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildUserDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "userDetails:fieldNamesByOrder", "", "java.util.Map"), 1061);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createBasicUserDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map:java.lang.String",
                "fieldNamesByOrder:user", "", "branobex.object.Attributes"), 1093);
        // "[Ljava.lang.String;:int" splits at the colon into two entries. "[Ljava.lang.String;" is
        // the binary name of String[], and its trailing semicolon is part of the name, not a
        // separator. The second entry is the primitive int. They pair with attributeValues and
        // indexOfAttributeValue, and the return is a primitive boolean.
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "doesArrayContainValidValueForAttribute",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "[Ljava.lang.String;:int",
                "attributeValues:indexOfAttributeValue", "", "boolean"), 1155);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildDepartmentManagerMap",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "userDetails:fieldNamesByOrder", "", "java.util.Map"), 1173);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildUserRoleMap",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "userDetails:fieldNamesByOrder", "", "java.util.Map"), 1216);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isFuncAreaAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 118);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildUserProfilesMap",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.util.Map",
                "userDetails:fieldNamesByOrder", "", "java.util.Map"), 1274);
        // Modifier "4" marks this descriptor protected. Four parameters pair as destination
        // JCoDestination, conditions List, fields List and tablename String. It declares
        // ConnectorException and returns java.lang.String.
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "querySAPTableForRoleUUID",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "com.sap.conn.jco.JCoDestination:java.util.List:java.util.List:java.lang.String",
                "destination:conditions:fields:tablename", "branobex.connector.ConnectorException", "java.lang.String"),
                1333);
        // Six parameters pair as destination, tableName, conditions, fields, resultName and
        // delimiter. Here fields is a java.util.Collection rather than a List, unlike the fields
        // parameter of ajc$tjp_41. It is public, declares ConnectorException and returns
        // java.util.List.
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "querySAPTableToFetchRoleDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.util.Collection:java.lang.String:java.lang.String",
                "destination:tableName:conditions:fields:resultName:delimiter",
                "branobex.connector.ConnectorException", "java.util.List"), 1364);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setOptionsTable",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:com.sap.conn.jco.JCoFunction", "conditions:readTable", "", "void"), 1410);
        // Public, with a java.lang.String named identity and a JCoDestination named
        // jcoDestination. It returns java.util.Map and declares ConnectorException.
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRoleNameFromUUID",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:com.sap.conn.jco.JCoDestination", "identity:jcoDestination",
                "branobex.connector.ConnectorException", "java.util.Map"), 1452);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateRoleOtherDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map", "roleDetails",
                "branobex.connector.ConnectorException", "void"), 1501);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateBUSRoleOtherDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.Map", "roleDetails",
                "branobex.connector.ConnectorException", "void"), 1577);
        // populateAccountRoleRefIdMapping is public, returns void and declares ConnectorException.
        // ajc$tjp_79 later describes a lambda$ member with the same method name in it.
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateAccountRoleRefIdMapping",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "",
                "branobex.connector.ConnectorException", "void"), 1642);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRoleUUID", "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:com.sap.conn.jco.JCoDestination", "roleMap:jcoDestination",
                "branobex.connector.ConnectorException", "java.lang.String"), 1716);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getBUSHierarchy",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:com.sap.conn.jco.JCoDestination", "roleID:jcoDestination",
                "branobex.connector.ConnectorException", "java.util.List"), 1782);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setFuncAreaAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "isFuncAreaAttrPresent", "",
                "void"), 122);
        // The three private lookups getAssociatedBusinessRoleDetails, getAssociatedProfileDetails
        // and getChildRoleDetails each take one java.util.List and return a java.util.List. Only
        // the parameter name differs: businessRoleIds, profileRoleIds or roleIds.
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAssociatedBusinessRoleDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "businessRoleIds",
                "branobex.connector.ConnectorException", "java.util.List"), 1838);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAssociatedProfileDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "profileRoleIds",
                "branobex.connector.ConnectorException", "java.util.List"), 1879);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getChildRoleDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "roleIds",
                "branobex.connector.ConnectorException", "java.util.List"), 1936);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getBusinessRoleRelation",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:com.sap.conn.jco.JCoDestination", "roleID:jcoDestination",
                "branobex.connector.ConnectorException", "java.util.Map"), 1998);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getCOMHierarchy",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:com.sap.conn.jco.JCoDestination", "roleID:jcoDestination",
                "branobex.connector.ConnectorException", "java.util.List"), 2064);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getCompositeRoleRelation",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:com.sap.conn.jco.JCoDestination", "roleID:jcoDestination",
                "branobex.connector.ConnectorException", "java.util.List"), 2124);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getAdditionalRoleDetails",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List", "roleList",
                "branobex.connector.ConnectorException", "java.util.Map"), 2169);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createMapOfAdditionalAttrs",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.util.List:java.util.Map", "roleDetails:results:fieldNamesByOrder", "",
                "java.util.Map"), 2253);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserDetailsFromBAPI",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userID", "",
                "java.util.Map"), 2310);
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "readUserDetailsStructure",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "com.sap.conn.jco.JCoTable",
                "userDetails", "", "java.util.Map"), 2356);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isFunctionAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 126);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "readParametersData",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "com.sap.conn.jco.JCoStructure",
                "userDetails", "", "java.util.List"), 2483);
        // checkAdditionalAttributeConfiguration declares
        // branobex.connector.SchemaNotDefinedException. It is the only descriptor here whose
        // exception is not ConnectorException.
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkAdditionalAttributeConfiguration",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "",
                "branobex.connector.SchemaNotDefinedException", "void"), 2504);
        // readGroupsData is public ("1"), while the neighbouring readers in ajc$tjp_59, ajc$tjp_60
        // and ajc$tjp_63 are private. It takes a JCoStructure named userDetails and a String named
        // system, and returns java.util.List.
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "readGroupsData",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "com.sap.conn.jco.JCoStructure:java.lang.String", "userDetails:system", "", "java.util.List"), 2531);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "readDataFromUserDetailsStructure",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "com.sap.conn.jco.JCoStructure:java.lang.String:java.lang.String",
                "userDetails:structureName:fieldName", "", "java.lang.String"), 2559);
        // Field index and lambda suffix run independently. ajc$tjp_64 names
        // lambda$getUserDetailsFromBAPI$65, while ajc$tjp_65 names the same method's $64. Locate a
        // lambda's descriptor by its full member name, never by matching numbers.
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserDetailsFromBAPI$65",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 2341);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserDetailsFromBAPI$64",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 2319);
        // Eight parameters: six ints (indexOfBPROC, indexOfBSUBPROC, indexOfRoleStatus,
        // indexOfRoleId, indexOfConnGRP and indexOfRoleName), then a Map named roleDetails and a
        // String named result. "1002" makes it an instance member returning void.
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$createMapOfAdditionalAttrs$63",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "int:int:int:int:int:int:java.util.Map:java.lang.String",
                "indexOfBPROC:indexOfBSUBPROC:indexOfRoleStatus:indexOfRoleId:indexOfConnGRP:indexOfRoleName:roleDetails:result",
                "", "void"), 2264);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createMapOfAdditionalAttrs$62",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 2260);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAdditionalRoleDetails$61",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 2228);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getAdditionalRoleDetails$60",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 2221);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setFunctionAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "isFunctionAttrPresent", "",
                "void"), 130);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAdditionalRoleDetails$59",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:userId", "", "void"), 2184);
        // The parameter type connector.sdk.webservices.resource.Resource is named map and the
        // return is java.lang.String. ajc$tjp_72 takes the same parameter but returns boolean, so
        // the two differ in return type as well as name.
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAdditionalRoleDetails$58",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "connector.sdk.webservices.resource.Resource", "map", "", "java.lang.String"), 2176);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAdditionalRoleDetails$57",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "connector.sdk.webservices.resource.Resource", "map", "", "boolean"), 2174);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getCOMHierarchy$56",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:roleUUID", "", "void"), 2075);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getChildRoleDetails$55",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:roleUUID", "", "void"), 1941);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAssociatedProfileDetails$54",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:roleUUID", "", "void"), 1885);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getAssociatedBusinessRoleDetails$53",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:roleUUID", "", "void"), 1844);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getBUSHierarchy$52",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 1821);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRoleUUID$51",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "roleName", "",
                "java.lang.Object"), 1759);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateAccountRoleRefIdMapping$50",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 1675);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "isUserGroupsAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "boolean"), 134);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateBUSRoleOtherDetails$49",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 1607);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateBUSRoleOtherDetails$48",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.util.List:java.lang.String",
                "conditions:roleId", "", "void"), 1586);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateRoleOtherDetails$47",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "roleId", "",
                "java.lang.Object"), 1556);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateRoleOtherDetails$46",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 1533);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$populateRoleOtherDetails$45",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.List:java.lang.String:branobex.connector.sapgrc.dto.Role", "conditions:k:v", "", "void"),
                1509);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$querySAPTableToFetchRoleDetails$44",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "tableName", "",
                "java.lang.Object"), 1391);
        // Five parameters: three ints (indexOfUserId, indexOfUserSystem, indexOfUserProfile), a
        // Map named userDetailsMap and a String named user. ajc$tjp_88 has six, with an extra int,
        // indexOfBusinessRoleId, placed after its Map rather than with the other ints.
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildUserProfilesMap$43",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "int:int:int:java.util.Map:java.lang.String",
                "indexOfUserId:indexOfUserSystem:indexOfUserProfile:userDetailsMap:user", "", "void"), 1283);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildUserProfilesMap$42",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 1281);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildUserRoleMap$41",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "int:int:int:java.util.Map:int:java.lang.String",
                "indexOfUserId:indexOfUserSystem:indexOfRoleId:userDetailsMap:indexOfBusinessRoleId:user", "", "void"),
                1226);
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildUserRoleMap$40",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 1224);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserGroupsAttrPresent",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "boolean", "isUserGroupsAttrPresent", "",
                "void"), 138);
        // The parameter order mixes types: two ints, then a Map named usersRODetails, then a third
        // int, indexOfUserId, and finally a String named user. Position decides the pairing, not
        // grouping by type.
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildDepartmentManagerMap$39",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "int:int:java.util.Map:int:java.lang.String",
                "indexOfManagerId:indexOfDepartment:usersRODetails:indexOfUserId:user", "", "void"), 1184);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildDepartmentManagerMap$38",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 1181);
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildUserDetails$37",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.util.Map:java.lang.String", "fieldNamesByOrder:usersRODetails:user", "", "void"),
                1068);
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildUserDetails$36",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 1065);
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareMultiValuedAttributes$35",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.util.Map:java.lang.String:java.lang.String:java.lang.Object",
                "usersRODetails:attributeName:key:value", "", "void"), 1041);
        // The widest signature, with fifteen paired entries. The ints indexOfUserId, indexOfSystem
        // and indexOfUserGroup come first. After them come userGroup Map, usersRODetails Map,
        // indexOfUserType int, userType Map, indexOfValidFrom int, userValidFrom Map,
        // indexOfUserStatusInactive int, usersStatusOnAllSystems List, userStatus Map,
        // indexOfValidTo int, userValidTo Map and user String. Counting both strings after an edit
        // keeps them aligned.
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildUserOtherDetailsMap$34",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "int:int:int:java.util.Map:java.util.Map:int:java.util.Map:int:java.util.Map:int:java.util.List:java.util.Map:int:java.util.Map:java.lang.String",
                "indexOfUserId:indexOfSystem:indexOfUserGroup:userGroup:usersRODetails:indexOfUserType:userType:indexOfValidFrom:userValidFrom:indexOfUserStatusInactive:usersStatusOnAllSystems:userStatus:indexOfValidTo:userValidTo:user",
                "", "void"), 927);
        // branobex.connector.sapgrc.service.UserStatusOnSystem$Status is the binary name of the
        // nested type Status inside UserStatusOnSystem; the $ is part of the name. It pairs with
        // loggableStatus, the third of four parameters, between userId and masterSystemName.
        ajc$tjp_96 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$null$33",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider",
                "java.lang.String:java.lang.String:branobex.connector.sapgrc.service.UserStatusOnSystem$Status:java.lang.String",
                "systemName:userId:loggableStatus:masterSystemName", "", "java.lang.Object"), 978);
        ajc$tjp_97 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildUserOtherDetailsMap$32",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.lang.String", "userRow", "",
                "boolean"), 924);
        ajc$tjp_98 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getUserProfiles$31",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "", "", "", "java.lang.Object"), 885);
        // This is the last statement. Once it has run, every field from ajc$tjp_0 to ajc$tjp_130
        // holds a descriptor, because each is assigned exactly once in this method. A second call
        // would reassign all 131 fields.
        ajc$tjp_99 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserProfiles$30",
                "branobex.connector.sapgrc.service.SAPGRCRFCServiceProvider", "java.time.Instant", "start", "",
                "java.lang.Object"), 875);
    }
}
