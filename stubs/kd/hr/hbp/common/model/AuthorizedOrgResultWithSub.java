// Stand-in for the HR layer's authorised admin orgs of a user.
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResultWithSub {
    private final boolean hasAllOrgPerm;
    private final List<OrgSubInfo> hasPermOrgsWithSub;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
    }

    public boolean isHasAllOrgPerm() { return hasAllOrgPerm; }
    public List<OrgSubInfo> getHasPermOrgsWithSub() { return hasPermOrgsWithSub; }
    @Override public String toString() { return "all=" + hasAllOrgPerm + " orgs=" + hasPermOrgsWithSub.size(); }
}
