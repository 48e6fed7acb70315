/*
 * Exercises CIBExample against example/apps/cib.json and cib-scim.json: reading single objects,
 * iterating with filter expressions and paging, and authenticating. It also checks that
 * IIQRequestObject turns word operators into the same filter as Filter.compile. For failed logins
 * it checks that each error arrives as the matching exception type, with its message or its top
 * stack frame.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import branobex.connector.AuthenticationFailedException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.cib.request.IIQRequestObject;
import branobex.object.Filter;
import branobex.object.ResourceObject;

class CIBExampleTest {

    @Test
    void getsAnObjectAndIteratesWithAFilterAndPaging() throws Exception {
        CIBExample cib = new CIBExample("example/apps/cib.json");
        assertEquals("Michigan State", cib.get("account", "aalder", null).get("college"));
        assertEquals(List.of("aalder", "ccedar", "ffern"), cib.get("group", "offense", null).get("members"));
        // The literal a&b=100% puts &, = and % inside quotes, and they must stay text; the
        // negation leaves only eelm from Kansas State.
        List<ResourceObject> kansas = cib.iterate("account", "college == \"Kansas State\" && !(id == \"ccedar\" || id == \"a&b=100%\")", 0, 10);
        assertEquals(List.of("eelm"), kansas.stream().map(ResourceObject::getIdentity).toList());
        assertEquals(List.of("ccedar"), cib.iterate("account", "email startsWith \"C\" || email isNull", 0, 10)
            .stream().map(ResourceObject::getIdentity).toList());
        // With no filter, the arguments 1 and 2 yield exactly ccedar and eelm.
        assertEquals(List.of("ccedar", "eelm"), cib.iterate("account", null, 1, 2).stream().map(ResourceObject::getIdentity).toList());
    }

    @Test
    void operatorWordsInsideLiteralsStayText() {
        // The escaped quote and the words and, or inside the literal must not end the string or
        // act as operators.
        assertEquals(Filter.compile("college == \"A and B \\\" or C\" && id != \"x\"").toString(),
            new IIQRequestObject().buildFilterFromString("college eq \"A and B \\\" or C\" and id nq \"x\"").toString());
    }

    @Test
    void authenticatesAndRebuildsTheGatewayErrors() throws Exception {
        CIBExample cib = new CIBExample("example/apps/cib.json");
        assertEquals("aalder", cib.authenticate("aalder", "Secret1").getIdentity());
        assertEquals("Password was invalid for user: aalder",
            assertThrows(AuthenticationFailedException.class, () -> cib.authenticate("aalder", "wrong")).getMessage());
        ExpiredPasswordException expired = assertThrows(ExpiredPasswordException.class, () -> cib.authenticate("eelm", "Secret5"));
        assertEquals("eelm", expired.getResourceObject().getIdentity());
        // The top stack frame must name cibgateway.CIBGateway find, so the error keeps the frames
        // where it was first thrown.
        StackTraceElement top = assertThrows(ObjectNotFoundException.class, () -> cib.authenticate("nobody", "x")).getStackTrace()[0];
        assertEquals("cibgateway.CIBGateway find", top.getClassName() + " " + top.getMethodName());
    }

    @Test
    void scimRequestsTranslateTheAttributeSelection() throws Exception {
        ResourceObject user = new CIBExample("example/apps/cib-scim.json").get("account", "aalder", List.of("email", "college"));
        // Only the requested attributes come back; sorting makes the check independent of map
        // order.
        assertEquals(List.of("college", "email"), user.getAttributes().keySet().stream().sorted().toList());
    }
}
