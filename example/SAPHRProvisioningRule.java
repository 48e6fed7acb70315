package example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;

import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningResult;

/**
 * An SAP HR provisioning rule, as the customer writes it: the connector hands it the plan (and, for the per-operation
 * rules, the request) with the SAP destination, and the rule keeps the employee's communication data (infotype 0105)
 * in step with the account. Create, Modify and Enable write the Email, Telephone and system user name of the request;
 * Disable ends the system user name yesterday, Delete all three; Unlock releases the employee lock. An SAP error
 * fails the rule.
 */
public class SAPHRProvisioningRule implements Function<Map<String, Object>, Object> {

    private static final String[][] COMM = { {"System user name (SY-UNAME)", "0001"}, {"Email", "0010"}, {"Telephone", "0020"} };

    @Override
    public Object apply(Map<String, Object> context) {
        JCoDestination destination = (JCoDestination) context.get("destination");
        List<AbstractRequest> requests = new ArrayList<>();
        if (context.get("request") != null)
            requests.add((AbstractRequest) context.get("request"));
        else
            requests.addAll(((ProvisioningPlan) context.get("plan")).getAllRequests());
        try {
            for (AbstractRequest req : requests)
                provision(destination, req);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        ProvisioningResult result = new ProvisioningResult();
        result.setStatus(ProvisioningResult.STATUS_COMMITTED);
        return result;
    }

    private void provision(JCoDestination destination, AbstractRequest req) throws Exception {
        String pernr = req.getNativeIdentity();
        if (req.getOp() == ProvisioningPlan.ObjectOperation.Unlock) {
            call(destination, "BAPI_EMPLOYEE_DEQUEUE", "NUMBER", pernr);
            return;
        }
        JCoContext.begin(destination);
        try {
            call(destination, "BAPI_EMPLOYEE_ENQUEUE", "NUMBER", pernr);
        } catch (Exception e) {
            JCoContext.end(destination);
            throw e;
        }
        try {
            String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
            for (String[] comm : COMM) {
                switch (req.getOp()) {
                    case Create: case Modify: case Enable:
                        AttributeRequest ar = req.getAttributeRequest(comm[0]);
                        if (ar != null && ar.getValue() != null)
                            call(destination, "BAPI_EMPLCOMM_CREATE", "EMPLOYEENUMBER", pernr, "SUBTYPE", comm[1],
                                "COMMUNICATIONID", ar.getValue().toString());
                        break;
                    case Disable: case Delete:
                        if (req.getOp() == ProvisioningPlan.ObjectOperation.Delete || comm[1].equals("0001"))
                            call(destination, "BAPI_EMPLCOMM_DELIMIT", "EMPLOYEENUMBER", pernr, "SUBTYPE", comm[1],
                                "DELIMITDATE", yesterday);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            try {
                call(destination, "BAPI_EMPLOYEE_DEQUEUE", "NUMBER", pernr);
            } finally {
                JCoContext.end(destination);
            }
        }
    }

    /** Runs a function module with the given imports; a RETURN of type E or A is an error, but for "no data" (009). */
    private void call(JCoDestination destination, String name, String... imports) throws Exception {
        JCoFunction f = destination.getRepository().getFunction(name);
        for (int i = 0; i < imports.length; i += 2)
            f.getImportParameterList().setValue(imports[i], imports[i + 1]);
        f.execute(destination);
        JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
        if (("E".equals(ret.getString("TYPE")) || "A".equals(ret.getString("TYPE"))) && !"009".equals(ret.getString("NUMBER")))
            throw new Exception(name + ": " + ret.getString("MESSAGE"));
    }
}
