/*
 * Keeps AspectJ join-point descriptors for the SAP HR connector and its nested SAPHRIterator. The
 * outer class declares 67 static JoinPoint.StaticPart slots and the iterator declares nine more,
 * and the iterator's ajc$preClinit fills them from a single org.aspectj.runtime.reflect.Factory.
 * Each descriptor pairs a join-point kind (constructor execution, method execution or static
 * initialization) with a signature built from strings: modifiers, declaring type, parameter types
 * and names, declared exceptions and return type. Indices 0 to 8 go into the iterator's own
 * fields, while indices 9 to 66 resolve to the enclosing class's fields of the same names. Every
 * slot holds null until ajc$preClinit runs.
 */
package branobex.connector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The class SAPHRInternalConnector extends the SAPInternalConnector to implement features specific
 * to the SAP HR resource.
 */
public class SAPHRInternalConnector extends SAPInternalConnector {
    /**
     * Inside SAPHRIterator the simple names ajc$tjp_0 through ajc$tjp_8 refer to the iterator's
     * own static fields, which shadow these nine outer fields, so the iterator's ajc$preClinit
     * never writes slots 0 to 8 of this class and nothing in this class body assigns them.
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
    /**
     * From here through ajc$tjp_66 the iterator declares no field of the same name, so the
     * iterator's ajc$preClinit assigns these outer static fields directly, because a nested class
     * can reach its enclosing class's private statics by simple name.
     */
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
    /**
     * Receives the staticinitialization descriptor rather than a method-execution one; these
     * fields are non-final, so a second ajc$preClinit call would replace each descriptor with a
     * fresh object.
     */
    private static JoinPoint.StaticPart ajc$tjp_66;

    /**
     * Iterator over the SAP HR employee records.
     */
    public class SAPHRIterator extends SAPInternalConnector.SAPJCOIterator {
        /**
         * The iterator's own slots 0 to 8 shadow the outer fields of the same names, so
         * descriptors stored here cannot be reached through SAPHRInternalConnector.ajc$tjp_0 and
         * the others.
         */
        private static JoinPoint.StaticPart ajc$tjp_0;
        private static JoinPoint.StaticPart ajc$tjp_1;
        private static JoinPoint.StaticPart ajc$tjp_2;
        private static JoinPoint.StaticPart ajc$tjp_3;
        private static JoinPoint.StaticPart ajc$tjp_4;
        private static JoinPoint.StaticPart ajc$tjp_5;
        private static JoinPoint.StaticPart ajc$tjp_6;
        private static JoinPoint.StaticPart ajc$tjp_7;
        /**
         * This is the highest index the iterator declares; any ajc$tjp name with a higher index
         * used inside the iterator resolves outward to SAPHRInternalConnector.
         */
        private static JoinPoint.StaticPart ajc$tjp_8;

        /**
         * Builds the AspectJ join point descriptors for the iterator's constructor and methods.
         */
        private static void ajc$preClinit() {
            // One Factory builds every descriptor below. It records the file name and
            // SAPHRIterator.class as the lexical context, and each makeSJP call stores its final
            // integer argument in that descriptor's source location.
            Factory factory = new Factory("SAPHRInternalConnector.java", SAPHRIterator.class);
            // Fills iterator slot 0 with a constructor-execution descriptor. The parameter list
            // names the enclosing SAPHRInternalConnector as this$0, because an inner-class
            // constructor receives its outer instance as an implicit first argument, and then the
            // Schema. Modifier string "1" is the java.lang.reflect.Modifier PUBLIC bit, and "2",
            // "4" and "8" below are PRIVATE, PROTECTED and STATIC.
            ajc$tjp_0 = factory.makeSJP("constructor-execution",
                    factory.makeConstructorSig("1", "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector:branobex.object.Schema", "this$0:schema",
                    "branobex.connector.ConnectorException"), 5614);
            // Empty parameter-type and parameter-name strings encode a no-argument method. Each
            // assignment here is independent, so the index order 0, 1, 10, 11 and on is harmless
            // and could be changed without effect.
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getObjectIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "java.util.Iterator"), 5648);
            // Writes SAPHRInternalConnector.ajc$tjp_10. The signature is a public
            // getCPEmployeeRelation that takes one Set named empList, declares no exceptions (an
            // empty string) and returns a commons-collections4 MultiMap.
            ajc$tjp_10 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getCPEmployeeRelation",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.Set", "empList", "",
                    "org.apache.commons.collections4.MultiMap"), 5999);
            // Outer slot 11: public getFinalEmployeeIdsList takes a Set, returns a Set and
            // declares no exceptions.
            ajc$tjp_11 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getFinalEmployeeIdsList",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.Set", "employeeList", "",
                    "java.util.Set"), 6085);
            // Outer slot 12: modifier "4" marks getIntegerArrayList as protected; it takes a
            // Collection and returns a List.
            ajc$tjp_12 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "getIntegerArrayList",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.Collection", "stringArray",
                    "", "java.util.List"), 6113);
            // Outer slot 13: public checkForOffset takes the nested Employee type, written with a
            // dollar sign as binary class names are, and returns boolean.
            ajc$tjp_13 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "checkForOffset",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$Employee", "emp", "", "boolean"), 6127);
            // Outer slot 14: protected getModifiedEmployeeList takes a MultiMap, returns a Set and
            // declares ConnectorException.
            ajc$tjp_14 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "getModifiedEmployeeList",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "org.apache.commons.collections4.MultiMap", "empCpMap", "branobex.connector.ConnectorException",
                    "java.util.Set"), 6174);
            // Outer slot 15: the protected method takes a List named empList, returns a single
            // Employee and declares ConnectorException.
            ajc$tjp_15 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "processMutipleAssignment",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List", "empList",
                    "branobex.connector.ConnectorException", "branobex.connector.SAPHRInternalConnector$Employee"),
                    6196);
            // Outer slot 16: for two parameters, both the type string and the name string are
            // colon-joined, here date1 and date2 as String, for a private compareActionDates that
            // returns boolean.
            ajc$tjp_16 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "compareActionDates",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.lang.String:java.lang.String",
                    "date1:date2", "branobex.connector.ConnectorException", "boolean"), 6324);
            // Outer slot 17: the same two-String shape as slot 16, for a private
            // areActionDatesEqual with no declared exceptions.
            ajc$tjp_17 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "areActionDatesEqual",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.lang.String:java.lang.String",
                    "date1:date2", "", "boolean"), 6350);
            // Outer slot 18: private compareConcurrentEmployments takes two Employee values,
            // employee1 and employee2, and returns boolean.
            ajc$tjp_18 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "compareConcurrentEmployments",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$Employee:branobex.connector.SAPHRInternalConnector$Employee",
                    "employee1:employee2", "", "boolean"), 6380);
            // Outer slot 19: private compareActionDatesWithEqual again maps two Strings to a
            // boolean with no declared exceptions.
            ajc$tjp_19 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "compareActionDatesWithEqual",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.lang.String:java.lang.String",
                    "date1:date2", "", "boolean"), 6406);
            // Iterator slot 2: private getAggregationIdsWithCPAsNativeIdentity takes no arguments,
            // returns an Iterator and declares ConnectorException.
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getAggregationIdsWithCPAsNativeIdentity",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "java.util.Iterator"), 5684);
            // Outer slot 20: protected processEachCP takes a List, returns a List and declares
            // ConnectorException.
            ajc$tjp_20 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "processEachCP",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List", "empList",
                    "branobex.connector.ConnectorException", "java.util.List"), 6430);
            // Outer slot 21: protected skipEmployee takes the nested EmploymentStatus and an
            // Employee, named status and emp, and returns boolean.
            ajc$tjp_21 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "skipEmployee",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus:branobex.connector.SAPHRInternalConnector$Employee",
                    "status:emp", "", "boolean"), 6459);
            // Outer slot 22: private prepareEmployeeCPMap takes three parameters, a List and two
            // Maps named resultDataList, employeesMap and fieldsTable, and returns a MultiMap.
            ajc$tjp_22 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "prepareEmployeeCPMap",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.util.List:java.util.Map:java.util.Map", "resultDataList:employeesMap:fieldsTable", "",
                    "org.apache.commons.collections4.MultiMap"), 6490);
            // Outer slot 23: private getAggregationIds takes no arguments, returns an Iterator and
            // declares ConnectorException, the same shape as iterator slot 2.
            ajc$tjp_23 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getAggregationIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "java.util.Iterator"), 6513);
            // Outer slot 24: private populatePersonIds takes an EmploymentStatus and a List named
            // fields, returns a List and declares ConnectorException.
            ajc$tjp_24 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "populatePersonIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.util.List", "status:fields",
                    "branobex.connector.ConnectorException", "java.util.List"), 6574);
            // Outer slot 25: public isSPBAPIRelatedError takes a java.lang.Exception named e and
            // returns boolean.
            ajc$tjp_25 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "isSPBAPIRelatedError",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.lang.Exception", "e", "",
                    "boolean"), 6626);
            // Outer slot 26 has the longest signature, nine colon-separated parameters running
            // from a JCoDestination through a MultiFieldQueryForSPBAPI to an EmploymentStatus. The
            // n-th name belongs to the n-th type, and the two declared exceptions,
            // ConnectorException and ParseException, are colon-joined the same way.
            ajc$tjp_26 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "querySAPTableWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String:java.lang.StringBuffer:java.util.List:java.lang.StringBuffer:java.util.List:java.lang.String:branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI:branobex.connector.SAPHRInternalConnector$EmploymentStatus",
                    "destination:tableName:listQuery:conditions:queryField:fields:delimiter:conditionSettingStrategy:status",
                    "branobex.connector.ConnectorException:java.text.ParseException", "java.util.List"), 6658);
            // Outer slot 27: public getColumnValuesWithSPBAPI takes a JCoFunction, two String keys
            // and an EmploymentStatus, returns a List and may throw ConnectorException or
            // ParseException.
            ajc$tjp_27 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getColumnValuesWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoFunction:java.lang.String:java.lang.String:branobex.connector.SAPHRInternalConnector$EmploymentStatus",
                    "function:tableKey:rowKey1:status",
                    "branobex.connector.ConnectorException:java.text.ParseException", "java.util.List"), 6717);
            // Outer slot 28: private populateOptionMapWithSPBAPI returns void and takes an
            // EmploymentStatus, two StringBuffer values and a List.
            ajc$tjp_28 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "populateOptionMapWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.lang.StringBuffer:java.util.List:java.lang.StringBuffer",
                    "status:listQuery:queryFieldValues:queryField", "branobex.connector.ConnectorException", "void"),
                    6783);
            // Outer slot 29 has the same parameter types and names as slot 28, so only the method
            // name tells the two descriptors apart.
            ajc$tjp_29 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "populateOptionMapForCPWIthSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.lang.StringBuffer:java.util.List:java.lang.StringBuffer",
                    "status:listQuery:queryFieldValues:queryField", "branobex.connector.ConnectorException", "void"),
                    6845);
            // Iterator slot 3: protected getCPfromEmployeeList takes a MultiMap and a Set, returns
            // a Set and declares no exceptions.
            ajc$tjp_3 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "getCPfromEmployeeList",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "org.apache.commons.collections4.MultiMap:java.util.Set", "empCPMap:employeeIdsList", "",
                    "java.util.Set"), 5763);
            // Outer slot 30: public populateFilteredPersonIds takes one EmploymentStatus, returns
            // a List and declares ConnectorException.
            ajc$tjp_30 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "populateFilteredPersonIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus", "status",
                    "branobex.connector.ConnectorException", "java.util.List"), 6906);
            // Outer slot 31: private generateCustomException takes an EmploymentStatus and an
            // Exception, returns void and lists ConnectorException as its declared exception.
            ajc$tjp_31 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "generateCustomException",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.lang.Exception", "status:e",
                    "branobex.connector.ConnectorException", "void"), 6960);
            // Outer slot 32: public readDataFromTable takes a JCoTable and an EmploymentStatus and
            // returns a List.
            ajc$tjp_32 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "readDataFromTable",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoTable:branobex.connector.SAPHRInternalConnector$EmploymentStatus",
                    "table:status", "branobex.connector.ConnectorException", "java.util.List"), 7000);
            // Outer slot 33: public querySAPTable takes seven parameters. Unlike slot 26, its
            // fields parameter is typed Collection rather than List, and it also declares both
            // ConnectorException and ParseException.
            ajc$tjp_33 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "querySAPTable",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String:java.util.List:java.util.Collection:java.lang.String:branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.lang.String",
                    "destination:tableName:conditions:fields:resultName:status:delimiter",
                    "branobex.connector.ConnectorException:java.text.ParseException", "java.util.List"), 7062);
            // Outer slot 34: getColumnValues has the same four parameter types and names as slot
            // 27's SPBAPI variant.
            ajc$tjp_34 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getColumnValues",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoFunction:java.lang.String:java.lang.String:branobex.connector.SAPHRInternalConnector$EmploymentStatus",
                    "function:tableKey:rowKey1:status",
                    "branobex.connector.ConnectorException:java.text.ParseException", "java.util.List"), 7128);
            // Outer slot 35: private convertStringToEmployee takes an employeeId String, an
            // EmploymentStatus and three Strings named actionStartDate, actionEndDate and stat2,
            // and returns an Employee.
            ajc$tjp_35 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "convertStringToEmployee",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.lang.String:branobex.connector.SAPHRInternalConnector$EmploymentStatus:java.lang.String:java.lang.String:java.lang.String",
                    "employeeId:status:actionStartDate:actionEndDate:stat2", "branobex.connector.ConnectorException",
                    "branobex.connector.SAPHRInternalConnector$Employee"), 7224);
            // Outer slot 36: private populateOptionMap takes a List named options and an
            // EmploymentStatus and returns void.
            ajc$tjp_36 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "populateOptionMap",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.util.List:branobex.connector.SAPHRInternalConnector$EmploymentStatus", "options:status",
                    "branobex.connector.ConnectorException", "void"), 7247);
            // Outer slot 37: populateOptionMapForCP has the same parameters, return type and
            // declared exception as slot 36.
            ajc$tjp_37 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "populateOptionMapForCP",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.util.List:branobex.connector.SAPHRInternalConnector$EmploymentStatus", "options:status",
                    "branobex.connector.ConnectorException", "void"), 7307);
            // Outer slot 38: private getPartitionAggregationIds takes no arguments, returns an
            // Iterator and declares ConnectorException.
            ajc$tjp_38 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getPartitionAggregationIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "java.util.Iterator"), 7362);
            // Outer slot 39: getDeltaAggregationIds has the same shape as slot 38.
            ajc$tjp_39 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getDeltaAggregationIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "java.util.Iterator"), 7396);
            // Iterator slot 4: protected getEmployeeIdsFromEmpObjects takes a Collection and
            // returns a Set.
            ajc$tjp_4 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "getEmployeeIdsFromEmpObjects",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.Collection", "empObjectList",
                    "", "java.util.Set"), 5791);
            // Outer slot 40: private createEmpObjectFromIds takes no parameters, returns void and
            // declares ConnectorException.
            ajc$tjp_40 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "createEmpObjectFromIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "void"), 7433);
            // Outer slot 41: public getDeltaIds takes a JCoDestination, returns a List and
            // declares the broad java.lang.Exception.
            ajc$tjp_41 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getDeltaIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "com.sap.conn.jco.JCoDestination",
                    "destination", "java.lang.Exception", "java.util.List"), 7462);
            // Outer slot 42: getDeltaIdsWithSPBAPI has the same signature shape as slot 41.
            ajc$tjp_42 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getDeltaIdsWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "com.sap.conn.jco.JCoDestination",
                    "destination", "java.lang.Exception", "java.util.List"), 7714);
            // Outer slot 43: private getCPIdsfromPersonnelIdsWithSPBAPI takes a Set named
            // personnelIds and a destination and returns a Set.
            ajc$tjp_43 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getCPIdsfromPersonnelIdsWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.util.Set:com.sap.conn.jco.JCoDestination", "personnelIds:destination",
                    "branobex.connector.ConnectorException", "java.util.Set"), 8024);
            // Outer slot 44: public getInlinePositionsWithSPBAPI takes a destination and a
            // positionId String, returns a Set and declares no exceptions.
            ajc$tjp_44 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getInlinePositionsWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.Set"),
                    8066);
            // Outer slot 45: getSubOrdinatesWithSPBAPI takes the same two parameters but returns a
            // List rather than a Set.
            ajc$tjp_45 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getSubOrdinatesWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.List"),
                    8111);
            // Outer slot 46: the same destination-plus-String shape returning a Set, except that
            // the String is named organizationId instead of positionId.
            ajc$tjp_46 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getPositionForEachOrganizationWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:organizationId", "",
                    "java.util.Set"), 8149);
            // Outer slot 47: getAssignedOrganizationWithSPBAPI takes a destination and a
            // positionId and returns a Set.
            ajc$tjp_47 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getAssignedOrganizationWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.Set"),
                    8191);
            // Outer slot 48: getAssignedPositionsWithSPBAPI names its String parameter id.
            ajc$tjp_48 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getAssignedPositionsWithSPBAPI",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:id", "", "java.util.Set"), 8234);
            // Outer slot 49: getCPIdsfromPersonnelIds has the same private shape and
            // ConnectorException as slot 43, without the SPBAPI suffix.
            ajc$tjp_49 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getCPIdsfromPersonnelIds",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.util.Set:com.sap.conn.jco.JCoDestination", "personnelIds:destination",
                    "branobex.connector.ConnectorException", "java.util.Set"), 8278);
            // Iterator slot 5: protected poplatePersonIdsWithCPNativeIdentity takes a List named
            // fields, returns a List and declares ConnectorException.
            ajc$tjp_5 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "poplatePersonIdsWithCPNativeIdentity",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List", "fields",
                    "branobex.connector.ConnectorException", "java.util.List"), 5810);
            // Outer slot 50: public getListOfSubOrdinatesSSPModel takes a destination and an id
            // and returns a List.
            ajc$tjp_50 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getListOfSubOrdinatesSSPModel",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:id", "", "java.util.List"), 8317);
            // Outer slot 51: getInlinePositions is the counterpart of slot 44 without the SPBAPI
            // suffix.
            ajc$tjp_51 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getInlinePositions",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.Set"),
                    8388);
            // Outer slot 52: getListOfSubordinatesOOSPPModel has the same shape as slot 50.
            ajc$tjp_52 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getListOfSubordinatesOOSPPModel",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:id", "", "java.util.List"), 8429);
            // Outer slot 53: getSubOrdinates is the counterpart of slot 45 and returns a List.
            ajc$tjp_53 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getSubOrdinates",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.List"),
                    8527);
            // Outer slot 54: getPositionForEachOrganization is the counterpart of slot 46 and
            // takes organizationId.
            ajc$tjp_54 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getPositionForEachOrganization",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:organizationId", "",
                    "java.util.Set"), 8564);
            // Outer slot 55: getAssignedOrganization is the counterpart of slot 47.
            ajc$tjp_55 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getAssignedOrganization",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:positionId", "", "java.util.Set"),
                    8604);
            // Outer slot 56: getAssignedPositions is the counterpart of slot 48, with its String
            // parameter named id.
            ajc$tjp_56 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getAssignedPositions",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "com.sap.conn.jco.JCoDestination:java.lang.String", "destination:id", "", "java.util.Set"), 8646);
            // Outer slot 57: public getCalculatedDate takes a String initialDate, a String offset
            // and a boolean toSubtract; primitive types are written by their keyword alone.
            ajc$tjp_57 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getCalculatedDate",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.lang.String:java.lang.String:boolean", "initialDate:offset:toSubtract", "",
                    "java.lang.String"), 8687);
            // Outer slot 58: public getNextObject returns a branobex.object.ResourceObject and
            // declares ConnectorException.
            ajc$tjp_58 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getNextObject",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "",
                    "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 8716);
            // Outer slot 59: public next also returns a ResourceObject but, unlike getNextObject,
            // declares no exceptions.
            ajc$tjp_59 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "next", "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "",
                    "", "", "branobex.object.ResourceObject"), 8775);
            // Iterator slot 6: protected removeDuplicateEmployeeRecord takes a List and returns a
            // List.
            ajc$tjp_6 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "removeDuplicateEmployeeRecord",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List", "employeeList", "",
                    "java.util.List"), 5890);
            // Outer slot 60: public close takes no arguments and returns void.
            ajc$tjp_60 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "close", "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "",
                    "", "", "void"), 8790);
            // Outer slot 61: public generateAuditSummary takes no arguments and returns void.
            ajc$tjp_61 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "generateAuditSummary",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "", "", "void"), 8817);
            // Outer slot 62: public printList takes a java.lang.Iterable named list and returns a
            // String.
            ajc$tjp_62 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "printList", "branobex.connector.SAPHRInternalConnector$SAPHRIterator",
                    "java.lang.Iterable", "list", "", "java.lang.String"), 8880);
            // Outer slot 63: public setLastAggregationDate takes no arguments and returns void.
            ajc$tjp_63 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "setLastAggregationDate",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "", "", "", "void"), 8907);
            // Outer slot 64: "[B" is the JVM type descriptor for byte[], so private bytesToString
            // takes a byte array, returns a String and may throw branobex.tools.GeneralException.
            ajc$tjp_64 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "bytesToString",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "[B", "bytes",
                    "branobex.tools.GeneralException", "java.lang.String"), 8940);
            // Outer slot 65: private getDetectedCharset takes a byte[] named input and a String
            // named defaultCharset and returns a String.
            ajc$tjp_65 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "getDetectedCharset",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "[B:java.lang.String",
                    "input:defaultCharset", "", "java.lang.String"), 8962);
            // Outer slot 66 is the only staticinitialization descriptor. makeInitializerSig takes
            // just a modifier string and a type, "8" is the STATIC bit, and 0 is passed as the
            // final makeSJP argument.
            ajc$tjp_66 = factory.makeSJP("staticinitialization",
                    factory.makeInitializerSig("8", "branobex.connector.SAPHRInternalConnector$SAPHRIterator"), 0);
            // Iterator slot 7: protected setTerminationOffsetFlag takes a List and returns a List.
            ajc$tjp_7 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "setTerminationOffsetFlag",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List", "employeeList", "",
                    "java.util.List"), 5917);
            // Iterator slot 8, the last index the iterator declares: protected
            // getIntersectionOfLists takes two Lists and returns a List.
            ajc$tjp_8 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "getIntersectionOfLists",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List:java.util.List",
                    "employeeList1:employeeList2", "", "java.util.List"), 5934);
            // Slot 9 is the lowest index that resolves to the outer class's field; protected
            // removeEmployeeList takes two Lists, employeeList1 and employeeList2, and returns a
            // List.
            ajc$tjp_9 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("4", "removeEmployeeList",
                    "branobex.connector.SAPHRInternalConnector$SAPHRIterator", "java.util.List:java.util.List",
                    "employeeList1:employeeList2", "", "java.util.List"), 5965);
        }
    }
}
