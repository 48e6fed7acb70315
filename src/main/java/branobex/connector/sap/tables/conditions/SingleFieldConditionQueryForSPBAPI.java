package branobex.connector.sap.tables.conditions;

/**
 * One field, one placeholder: the first value list.
 */
public class SingleFieldConditionQueryForSPBAPI extends MultiFieldQueryForSPBAPI {
}
