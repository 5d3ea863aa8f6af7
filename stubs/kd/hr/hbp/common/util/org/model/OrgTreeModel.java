// Stand-in for the HR layer's org tree model over an org structure entity (adminorg, parentorg).
package kd.hr.hbp.common.util.org.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class OrgTreeModel {
    private final String structEntity;

    public OrgTreeModel(String structEntity, String detailEntity, Boolean showRoot, Boolean lazyLoad, Boolean showDisabled) {
        this.structEntity = structEntity;
    }

    /** The org, then every org under it in the structure when withSub is true. */
    public List<Long> getOrgIds(Long orgId, boolean withSub) {
        List<Long> ids = new ArrayList<>(Collections.singletonList(orgId));
        for (int i = 0; withSub && i < ids.size(); i++) {
            for (DynamicObject struct : Store.query(structEntity, List.of(new QFilter("parentorg", "=", ids.get(i))), null)) {
                ids.add(struct.getLong("adminorg.id"));
            }
        }
        return ids;
    }
}
