package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.LogContext;
import connector.sdk.webservices.EndpointConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import eldevan.ConnectorConfig;
import eldevan.InvalidRequestException;
import eldevan.Item;
import eldevan.Result;

public class TAMConnectorFacadeV2 extends TAMConnectorFacade {

    /**
     * Logger.
     */
    private static final ConnectorLogger log = ConnectorLogger.getLogger(TAMConnectorFacadeV2.class);

    ConnectorConfig config;

    private String objectType;

    @Override
    public Result update(String nativeIdentifier, List<Item> items) {
        Result result = new Result(Result.Status.Committed);
        List additionalGroups = new ArrayList();
        validateConfigAttribute();
        if ("account".equals(objectType) && items != null) {
            List updateActItems = new ArrayList();
            String attName = null;
            Object value = null;
            Map gsoItemMap = new HashMap();

            for(Item item : items) {
                attName = item.getName();
                value = item.getValue();
                Item.Operation op = item.getOperation();
                switch (op) {
                    case Add:
                        if (attName.equals("groups")) {
                            List group = new ArrayList();
                            if (value instanceof String) {
                                group.add(value);
                            } else {
                                group = ( List)value;
                            }
                            List finalGroup1 = group;
                            log.debug(() -> "Group/s - " + finalGroup1);
                            for(int i = 0; i < group.size(); i++) {
                                try {
                                    addEntitlement(nativeIdentifier, (String)group.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)group.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                updateGSOCreds(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                updateGSOCreds(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Add gsoGroupCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        } else {
                            updateActItems.add(item);
                        }
                        break;
                    case Set:
                        if (attName.equals("groups")) {
                            if (value instanceof String) {
                                additionalGroups.add(value);
                            } else {
                                additionalGroups.addAll( ( List)value);
                            }
                            Map user = new HashMap();
                            user = getUserConnectedGroup(nativeIdentifier, user);
                            List groups = ( List)user.get("groups");
                            additionalGroups.removeAll(groups);
                            for(int i = 0; i < additionalGroups.size(); i++) {
                                try {
                                    addEntitlement(nativeIdentifier, (String)additionalGroups.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)additionalGroups.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if(attName.equalsIgnoreCase("password")){
                            StringBuilder setpsw = new StringBuilder();
                            LogContext.addSensitiveValue(value);
                            setpsw.append("'user modify \"" + nativeIdentifier + "\" password \"" + value + "\"'");
                            EndpointConfig setPswEp = TAMConnectorV2Util.getSetPswEndpoint(config, setpsw);
                            executeEndpoint(setPswEp, null);
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                removeExistingGSOWebCred(nativeIdentifier);
                                updateGSOCreds(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                removeExistingGSOGroupCred(nativeIdentifier);
                                updateGSOCreds(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        } else {
                            updateActItems.add(item);
                        }
                        break;
                    case Remove:
                        if (attName.equals("groups")) {
                            List group = new ArrayList();
                            if (value instanceof String) {
                                group.add(value);
                            } else {
                                group = ( List)value;
                            }
                            List finalGroup = group;
                            log.debug(() -> "Group/s - " + finalGroup);
                            for(int i = 0; i < group.size(); i++) {
                                try {
                                    removeEntitlement(nativeIdentifier, (String)group.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)group.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                removeGSOCred(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Remove gsoWebCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                removeGSOCred(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Remove gsoGroupCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        }
                        log.debug(() -> "remove gso cred " + gsoItemMap.entrySet());
                        break;
                    default:
                        throw new InvalidRequestException("Unknown operation: " + op, "Ensure the provisioning plan is configured with correct operation code.",  null);
                }
            }
            if (!Util.isEmpty(updateActItems)) {
                updateAccount(nativeIdentifier, updateActItems);
            }
            if (!Util.isEmpty(gsoItemMap)) {
                assignNewGsoCred(nativeIdentifier, gsoItemMap);
            }
        }
        if ("group".equals(objectType) && items != null) {
            Map upGrpAttrMap = new HashMap();
            Object value = null;
            for(Item item : items) {
                value = item.getValue();
                Item.Operation op = item.getOperation();
                switch (op) {
                    case Add:
                        if (item.getName().equals("members")) {
                            List users = new ArrayList();
                            if (item.getValue() instanceof String) {
                                users.add(item.getValue());
                            } else {
                                users = ( List)item.getValue();
                            }
                            List finalUsers = users;
                            log.debug(() -> "Users/s - " + finalUsers);
                            for(int i = 0; i < users.size(); i++) {
                                try {
                                    addEntitlement(nativeIdentifier, (String)users.get(i));
                                } catch (Exception e) {
                                    Object finalValue = value;
                                    log.warn(() -> "Add user  " + finalValue + " to group " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        }
                        break;
                    case Set:
                        upGrpAttrMap.put(item.getName(), item.getValue());
                        break;
                    default:
                        throw new InvalidRequestException("Unknown operation: " + op, "Ensure the provisioning plan is configured with correct operation code.", null);
                }
                if (!Util.isEmpty(upGrpAttrMap)) {
                    updateGroup(nativeIdentifier, upGrpAttrMap);
                }
            }
        }

        if (Util.isNotNullOrEmpty(nativeIdentifier)) {
            Map resultMap = read(nativeIdentifier);
            if (!Util.isEmpty(resultMap)) {
                result.setObject(resultMap);
            }
        }
        return result;
    }
}
