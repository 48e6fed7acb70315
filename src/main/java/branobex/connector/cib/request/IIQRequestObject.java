/*
 * Request object with no behaviour of its own: one constructor resets the inherited request fields
 * to empty values, and the other fills them from a servlet request and path.
 */
package branobex.connector.cib.request;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IIQRequestObject extends AbstractRequestObject {

    public IIQRequestObject()
    {
        super();
        _resource = null;
        _targetSystem = null;
        _subResource = null;
        _resourceID = null;
        _queryParam = null;
        _isTargetedRequest = false;
        _options = null;
        _filter = null;
        _blockSize = 0;
        _pageNo = 0;
    }

    /**
     * The implicit superclass constructor runs first, then buildRequestInfo populates the
     * inherited fields.
     */
    public IIQRequestObject(HttpServletRequest req, HttpServletResponse res, List path)
    {
        buildRequestInfo(req, res, path);
    }
}
