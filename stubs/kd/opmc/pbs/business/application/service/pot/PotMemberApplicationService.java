// Stand-in for the performance base app's objective pool service, over the store's pools (pbs_pot).
package kd.opmc.pbs.business.application.service.pot;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class PotMemberApplicationService {
    private static final PotMemberApplicationService INSTANCE = new PotMemberApplicationService();

    public static PotMemberApplicationService getInstance() { return INSTANCE; }

    /** The pools directly under that parent (0 for the top pools). */
    public DynamicObjectCollection queryPotByParentId(Long parentId) {
        DynamicObjectCollection pots = new DynamicObjectCollection();
        pots.addAll(Store.query("pbs_pot", List.of(new QFilter("parent", "=", parentId)), null));
        return pots;
    }
}
