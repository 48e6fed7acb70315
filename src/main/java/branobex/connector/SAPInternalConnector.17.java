/*
 * Runs SAP table reads over JCo for the connector: each method gets a function from the
 * destination, fills its import parameters and tables, executes it and turns one result table into
 * a list of strings. Two families exist: a configurable function named by the caller that uses
 * IM_TAB_DTLS, SEL_COLUMN, LIST_QUERY and LIST_CONDITIONS and returns SAIL_DATA, and the fixed
 * RFC_READ_TABLE and RFC_GET_TABLE_ENTRIES calls. Parameters must be filled before
 * executeFunction, because the call sends whatever the function holds at that moment. Every method
 * turns an empty result into null, so callers must check for null rather than for an empty list.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import branobex.tools.Message;

/**
 * Holds no per-call state; each method builds and uses its own JCoFunction, so calls do not share
 * parameter tables.
 */
public class SAPInternalConnector extends AbstractConnector {

    /**
     * Static logger shared by all instances; the methods use it for a debug trace and for error
     * dumps before they rethrow.
     */
    static Log log;

    /**
     * Table name, delimiter, query text and columns are each sent only when non-empty, so the
     * function's own defaults apply to any that are omitted. Conditions are written by the given
     * strategy, which receives the LIST_CONDITIONS table directly; with a null strategy no
     * conditions are sent. The rows come from SAIL_DATA, column LINE.
     */
    public List<String> querySAPTableWithSPBAPI(JCoDestination destination, String tableName, List<List<String>> listConditionValue, Collection<String> selColumn, String delimiter, String spBapiName, String listQuery, String listConditionField, ConditionQueryStrategyForSPBAPI conditionSettingStrategy) throws ConnectorException {

        List<String> results = null;
        // The function is fetched outside the try, so a failure here propagates as thrown instead
        // of gaining the table and query context added below.
        JCoFunction readTable = getFunction(destination, spBapiName);

        try {
            if (!Util.isNullOrEmpty(tableName)) {
                JCoStructure listTables = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
                listTables.setValue("IM_TABLENAM", tableName);
            }

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isNullOrEmpty(listQuery)) {
                // LIST_QUERY gets one row holding the whole query string. Splitting or formatting
                // is left to the caller.
                JCoTable queries = readTable.getImportParameterList().getTable("LIST_QUERY");
                queries.appendRow();
                queries.setValue("LINE", listQuery);

            }

            if (!Util.isEmpty(selColumn)) {
                JCoTable selColumns = readTable.getImportParameterList().getTable("SEL_COLUMN");

                // Each requested column becomes its own row, written by column index 0 rather than
                // by name.
                for (String field : selColumn) {
                    selColumns.appendRow();
                    selColumns.setValue(0, field);
                }
            }

            log.debug("Table being queried: " + tableName + ", LIST_QUERY: " + listQuery);


            if (conditionSettingStrategy != null) {
                // The strategy runs last, after the other inputs are set. It only writes into the
                // table handed to it and must finish before execution.
                conditionSettingStrategy.setConditionQuerySPBAPI(listConditionValue, listConditionField, readTable.getImportParameterList().getTable("LIST_CONDITIONS"));
            }

            executeFunction(destination, readTable);

            // The BAPI name is passed along with the table and column names so the reader can act
            // on the function that produced the rows.
            results = getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE", spBapiName);
        } catch (RuntimeException e) {
            // This catch comes before the general one, so unchecked failures are logged here and
            // rethrown unchecked, while checked ones fall through to the ConnectorException path.
            log.error("=========== tableName : " + tableName + " :: listConditionField : " + listConditionField + " :: LIST_QUERY: " + listQuery + " :: delimiter : " + delimiter + " :: BAPI Name : " + spBapiName);
            StringBuilder conditionValue = new StringBuilder();
            if (!Util.isEmpty(listConditionValue)) {

                // The builder is not cleared between inner lists, so each log line holds all
                // values so far: [[a],[b]] logs "a --- " and then "a --- b --- ".
                for (List<String> obj : listConditionValue) {
                    for (String cv : obj) {
                        conditionValue.append(cv).append(" --- ");
                    }
                    log.error("=========== listConditionValue : " + conditionValue.toString());
                }
            }
            conditionValue = new StringBuilder();
            if (selColumn != null) {
                for (String cv : selColumn) {
                    conditionValue.append(cv).append(" --- ");
                }
            }
            log.error("=========== setColumns : " + conditionValue.toString());


            // Builds a comma list with a trailing separator, e.g. [BNAME, GLTGV] gives "BNAME,
            // GLTGV, ", passed as an argument of the localized message.
            StringBuffer fieldsList = new StringBuffer();
            if (selColumn != null) {
                for (String field : selColumn) {
                    fieldsList.append(field);
                    fieldsList.append(", ");
                }
            }

            String msg = new Message("sapgrc_assign_type_conflict_message", new Object[]{"ASSIGN_TYPE_CONFLICT", tableName, fieldsList, "/SAILPOIN/CONF"}).toString();
            // The original exception is kept as the cause so its stack trace survives the message
            // rewrite.
            throw new RuntimeException(msg, e);


        } catch (Exception e) {
            log.error("=========== tableName : " + tableName + " :: listConditionField : " + listConditionField + " :: LIST_QUERY: " + listQuery + " :: delimiter : " + delimiter + " :: BAPI Name : " + spBapiName);
            StringBuilder conditionValue = new StringBuilder();
            if (!Util.isEmpty(listConditionValue)) {

                for (List<String> obj : listConditionValue) {
                    for (String cv : obj) {
                        conditionValue.append(cv).append(" --- ");
                    }
                    log.error("=========== listConditionValue : " + conditionValue.toString());
                }
            }
            conditionValue = new StringBuilder();
            if (selColumn != null) {
                for (String cv : selColumn) {
                    conditionValue.append(cv).append(" --- ");
                }
            }
            log.error("=========== setColumns : " + conditionValue.toString());

            // The ConnectorException message adds the table name and query text to the original
            // message. The same condition and column dump as above is logged first.
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName + " LIST_QUERY: " + listQuery, e);
        }

        // An empty list is returned as null, so callers see null both for no rows and for no
        // result table.
        return Util.isEmpty(results) ? null : results;
    }
    
    /**
     * A paged read through the named function: PAGE_SIZE is always sent, while ROWSKIPS is sent
     * only when it is non-zero. With pageSize 100 and rowSkips 200, one call asks for the third
     * page. No conditions or query text are sent, so the whole table is paged.
     */
    public List<String> getUserIdsWithSPBAPI(JCoDestination destination, String tableName, Collection<String> fields, String delimiter, String spBapiName,int pageSize, int rowSkips			) throws ConnectorException {

		List<String> results = null;
		JCoFunction readTable = getFunction(destination, spBapiName);

		try {
			if (!Util.isNullOrEmpty(tableName)) {
				JCoStructure listTables = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
				listTables.setValue("IM_TABLENAM", tableName);
			}

			readTable.getImportParameterList().setValue("PAGE_SIZE", pageSize);
			// A zero skip leaves ROWSKIPS at whatever the function defaults to rather than writing
			// 0 explicitly.
			if(rowSkips!=0){
				readTable.getImportParameterList().setValue("ROWSKIPS", rowSkips);
			}

			if(Util.isNotNullOrEmpty(delimiter)) {
				readTable.getImportParameterList().setValue("DELIMITER", delimiter);
			}

			if (!Util.isEmpty(fields)) {
				JCoTable selColumns = readTable.getImportParameterList().getTable("SEL_COLUMN");

				for (String field : fields) {
					selColumns.appendRow();
					selColumns.setValue(0, field);
				}
			}

			executeFunction(destination, readTable);

			results = getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE",spBapiName);

		} catch (Exception e) {
			// The table name is joined with no space before the label, unlike the other methods'
			// messages.
			throw new ConnectorException(e.getMessage() + "SAP TABLE QUERIED:" + tableName, e);
		}

		return Util.isEmpty(results) ? null : results;
	}


    /**
     * Reads through RFC_READ_TABLE and joins the conditions into OPTIONS rows, choosing the
     * connector per condition. The result table is named by the caller, and its rows are read from
     * column WA.
     */
    public List<String> querySAPTableForLicense(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    // The first condition has no connector. A later one is prefixed " OR " if its
                    // text contains the uppercase substring IN, and " AND " otherwise. For
                    // example, ["A = 'X'", "B IN ('1')", "C = 'Y'"] gives rows "A = 'X'", " OR B
                    // IN ('1')", " AND C = 'Y'".
                    if (i > 0) {
                        if (condition.contains("IN"))
                            t_condition = " OR " + condition;
                        else
                            t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    // FIELDS rows are set by the FIELDNAME column name, unlike the index-based
                    // SEL_COLUMN writes above.
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }


    /**
     * Unlike the other RFC_READ_TABLE methods, conditions are sent verbatim, one per OPTIONS row,
     * so the caller must include any AND or OR between them. The result table is fixed to DATA.
     */
    public List<String> querySAPTableUsingConditionList(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    // No connector is added, so ["A = 'X'", "AND B = 'Y'"] must already carry its
                    // own AND to form a valid clause.
                    jcoConditions.setValue("TEXT", condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table Using Pagination
     */
    public List<String> querySAPTableWithPagination(JCoDestination destination, String tableName, Collection<String> fields, String resultName, String delimiter, int pageSize, int rowSkips) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            readTable.getImportParameterList().setValue("ROWCOUNT", pageSize);

            // ROWSKIPS is always set here, including 0, unlike getUserIdsWithSPBAPI, which omits a
            // zero skip.
            readTable.getImportParameterList().setValue("ROWSKIPS", rowSkips);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table
     */
    public List<String> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    if (i > 0) {
                        t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table without a delimiter. The table name is set before
     * the guarded block, so a failure there is not wrapped.
     */
    public List<String> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        // QUERY_TABLE must be set before execution. Its position here only changes which failures
        // are wrapped.
        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

        try {

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    if (i > 0) {
                        t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Return a null list in the event that the result from the query was blank.
     */
    public List<String> getSAPTableEntries(JCoDestination destination, String tableName, String resultKey) throws ConnectorException {
        List<String> results = null;
        JCoFunction getTableEntries = getFunction(destination, "RFC_GET_TABLE_ENTRIES");

        getTableEntries.getImportParameterList().setValue("TABLE_NAME", tableName);

        // Not wrapped in a try, so any failure from fetching or executing the function reaches the
        // caller without the table-name context the other methods add.
        executeFunction(destination, getTableEntries);

        results = getColumnValues(getTableEntries, resultKey, "WA", "RFC_GET_TABLE_ENTRIES");

        return Util.isEmpty(results) ? null : results;
    }

}
