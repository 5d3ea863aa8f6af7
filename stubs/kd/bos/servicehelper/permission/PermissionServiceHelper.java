// Stand-in for the platform's permission service: a user's orgs, from perm_userperm.
package kd.bos.servicehelper.permission;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        DynamicObject perm = Store.get("perm_userperm", userId);
        List<Long> orgs = perm == null || perm.get("orgs") == null ? List.of() : (List<Long>) perm.get("orgs");
        return new HasPermOrgResult(perm != null && perm.getBoolean("allorg"), orgs);
    }
}
