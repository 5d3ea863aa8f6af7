// Stand-in for the HR layer's permission service: the admin orgs a user may see, from perm_userperm.
package kd.hr.hbp.business.openservicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;

/**
 * Only userId is read, while the HR service also checks the app, entity and permission item given.
 */
public class HRPermissionServiceHelper {
    public static AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entity, String permItem, String property) {
        DynamicObject perm = Store.get("perm_userperm", userId);
        List<Object> orgs = perm == null || perm.get("adminorgs") == null ? List.of() : (List<Object>) perm.get("adminorgs");
        return new AuthorizedOrgResultWithSub(perm != null && perm.getBoolean("allorg"),
                orgs.stream().map(id -> new OrgSubInfo((Long) id)).collect(Collectors.toList()));
    }
}
